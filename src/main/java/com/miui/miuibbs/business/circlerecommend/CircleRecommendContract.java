/*
 * Pairs the recommendation card view with its presenter: the presenter pushes fetched circles, an
 * empty result or a refused follow's request params back through these view callbacks.
 */
package com.miui.miuibbs.business.circlerecommend;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.business.circle.circlelist.RecommendInfo;

import java.util.List;
import java.util.Map;

public interface CircleRecommendContract {

    interface MVPView extends IBBSView {


        void updateRecommendView(List<RecommendInfo> infos);

        void hasNoRecommendData();

        void requestFollowCircleError(Map<String, String> params);
    }

    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {
        public MVPPresenter(MVPView mView) {
            super(mView);
        }


    }
}
