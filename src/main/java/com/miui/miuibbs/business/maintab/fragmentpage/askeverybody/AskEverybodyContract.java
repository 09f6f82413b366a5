/*
 * Pairs the view and presenter roles for the ask-everybody page: the view accepts a list of
 * QAndAInfoResult entries and an IndexTab for its header, and the presenter is bound to its view
 * at construction.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.askeverybody;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;

import java.util.List;

public interface AskEverybodyContract {
    interface MVPView extends IBBSView {
        void setQAndAInfoList(List<QAndAInfoResult> qAndAInfoList);
        void setAnswerTab(IndexTab indexTab);
    }

    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {
        public MVPPresenter(MVPView view) {
            super(view);
        }
    }
}
