/*
 * Pairs a view that only receives the history list to render with a presenter that fetches a page
 * (fresh when isRefresh is true, otherwise the next one) or clears the history.
 */
package com.miui.miuibbs.business.myspace.history;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;

import java.util.List;

public interface ViewHistoryContract {

    interface MVPView extends IBBSView {

        void updateView(List<HistoryTopicInfo> result);

    }

    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {

        public MVPPresenter(MVPView mvpView) {
            super(mvpView);
        }

        abstract void sendListRequest(boolean isRefresh);

        abstract void sendDeleteRequest();
    }

}
