/*
 * A search bar view that inflates one layout holding a vertically switching keyword view, a
 * message area and a new-message dot. A tap on the bar opens search with the keyword shown at that
 * moment and counts a statistics event. The scroll methods pass straight through to
 * UpDownSwitchView, while the caller sets the message area's visibility, its dot and its click
 * listener.
 */
package com.miui.miuibbs.business.maintab;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.widget.UpDownSwitchView;

import java.util.ArrayList;

public class SearchLayout extends LinearLayout {
    private UpDownSwitchView upDownSwitchView;
    private RelativeLayout rlMessageLayout;
    private ImageView ivHasNewMessage;

    public SearchLayout(Context context) {
        super(context);
        initView();
    }

    public SearchLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        final View tView = LayoutInflater.from(getContext()).inflate(R.layout.search_layout, this);
        upDownSwitchView = (UpDownSwitchView) tView.findViewById(R.id.upDownSwitchView);
        rlMessageLayout = (RelativeLayout) tView.findViewById(R.id.rlMessageLayout);
        ivHasNewMessage = (ImageView) tView.findViewById(R.id.ivHasNewMessage);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is read when the tap happens, so search opens with whichever entry
                // the switcher is showing at that moment.
                ActionUtil.viewSearch(getContext(), getCurrentKeyWord());
                BBSMiStatInterface.recordCountEvent("search_index", "click");
            }
        });
    }

    public void setScrollList(ArrayList<UpDownSwitchView.UpDownSwitchBean> scrollList){
        // The new list is set first and updateUpScrollView runs right after, so the switcher works
        // from the list just passed in.
        upDownSwitchView.setScrollList(scrollList);
        upDownSwitchView.updateUpScrollView();
    }

    public void updateUpScrollView(){
        upDownSwitchView.updateUpScrollView();
    }

    public void restartUpScrollView(){
        upDownSwitchView.restartScroll();
    }

    public void cancelScroll(){
        upDownSwitchView.cancelScroll();
    }

    public void updateNewMessageStatus(boolean hasNewMessage){
        ivHasNewMessage.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
    }

    public String getCurrentKeyWord(){
        return upDownSwitchView.getCurrentKeyWord();
    }

    public void setMessageLayoutVisible(boolean isVisible){
        rlMessageLayout.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Setting a listener makes the message area clickable, so taps on it go to this listener
     * instead of opening search.
     */
    public void setOnClickMessageListener(OnClickListener listener){
        rlMessageLayout.setOnClickListener(listener);
    }
}
