/*
 * Pairs the Q&A screen with its presenter: the view receives question and answer lists, and the
 * presenter loads them. The reFetch methods serve first load and pull-to-refresh, the fetch
 * methods a list scrolled to its foot.
 */
package com.miui.miuibbs.business.myspace.myqanda;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;

import java.util.List;

public interface MyQAndAContract {

  interface MVPView extends IBBSView {
    void updateQuestionListView(List<MyQuestionItem> list);
    void updateAnswerListView(List<MyAnswerItem> list);
  }

  abstract class MVPPresenter extends BBSBasePresenter<MVPView> {

    public MVPPresenter(MVPView mvpView) {
      super(mvpView);
    }

    abstract void reFetchQuestionInfo();

    abstract void fetchQuestionInfo();

    abstract void reFetchAnswerInfo();

    abstract void fetchAnswerInfo();
  }

}
