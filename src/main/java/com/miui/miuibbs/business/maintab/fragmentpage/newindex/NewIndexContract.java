/*
 * Pairs the callbacks that the index page presenter pushes results into with an abstract presenter
 * base bound to that view type.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean.HotHeadLine;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean.SearchListItem;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean.SlideItem;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.provider.IndexRecommendInfo;

import java.util.ArrayList;
import java.util.List;

public interface NewIndexContract {
    /**
     * Each method receives one part of the index page: banner images, the recommend list, header
     * hot lines, the search list, the column tabs or the banner ad. getIndexListError signals that
     * the recommend list failed.
     */
    interface MVPView extends IBBSView {
        void setBannerImageList(ArrayList<SlideItem> pSlideList);

        void setIndexList(List<IndexRecommendInfo> pIndexList);

        void getIndexListError();

        void onBannerAdLoadFinished(AdData pAdData);

        void setHorizontalColumnList(IndexTab pColumnList);

        void setHeaderHotList(ArrayList<HotHeadLine> pHotHeadLines);

        void setSearchList(ArrayList<SearchListItem> pSearchList);
    }

    /**
     * The view is handed to BBSBasePresenter when the presenter is built.
     */
    abstract static class MVPPresenter extends BBSBasePresenter<MVPView> {

        public MVPPresenter(MVPView pView) {
            super(pView);
        }
    }
}
