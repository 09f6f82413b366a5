/*
 * A bottom-tab view made of an icon, a title and a red-dot image, inflated from tab_item_view.
 * Callers set its text, color, icon and selected state. setNewMessageVisible decides the red dot
 * from the server flag and a per-position time stored in preferences, and clearRed writes that
 * time when the tab is pressed.
 */
package com.miui.miuibbs.business.maintab.newtablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.util.BBSCalendarUtil;
import com.miui.miuibbs.util.PreferencesUtil;

public class NewTabItemView extends LinearLayout {
    private View mRootView;
    private ImageView ivTabItem;
    private TextView tvTabItem;
    private ImageView ivNewMessage;

    /**
     * Set by the first setNewMessageVisible call. After that, position 4 takes the
     * direct-visibility branch.
     */
    private boolean isNotFirstTime = false;
    private String mPageName = BbsActivity.class.getName();

    public NewTabItemView(Context context) {
        super(context);
        initView();
    }

    public NewTabItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView(){
        // attachToRoot is true, so the returned root is this view itself and the children are
        // found under it.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_view,this,true);
        ivTabItem = (ImageView) mRootView.findViewById(R.id.ivTabItem);
        tvTabItem = (TextView) mRootView.findViewById(R.id.tvTabItem);
        ivNewMessage = (ImageView) mRootView.findViewById(R.id.ivNewMessage);
    }

    public void setItemText(String text) {
        tvTabItem.setText(text);
    }

    public void setItemImage(Drawable icon) {
        ivTabItem.setImageDrawable(icon);
    }

    public void setItemTextColor(ColorStateList colorStateList) {
        tvTabItem.setTextColor(colorStateList);
    }

    public void setItemTextColor(int color) {
        tvTabItem.setTextColor(color);
    }

    /**
     * 主界面小红点
     * 规则：按下标签时记录当天最后一个时刻，此后且服务器要求显示时才显示小红点
     * @param position 标签位置，按 page_位置 分别存储
     * @param isVisible 小红点是否可为红
     */
    public void setNewMessageVisible(final int position,final boolean isVisible) {
        // Preference key per position, e.g. BbsActivity's class name followed by "_2" for position
        // 2.
        String tSPKey = mPageName + "_" + position;
        // On later calls, position 4 shows the dot exactly as isVisible says, and when the dot is
        // hidden it stores getEndTimeToday() under its key.
        if (position == 4 && isNotFirstTime){
            ivNewMessage.setVisibility(isVisible ? VISIBLE : GONE);
            if (!isVisible) {
                //存未来小红点会显示的时间为今天最后一个时刻
                PreferencesUtil.putLong(getContext(), tSPKey, BBSCalendarUtil.getEndTimeToday());
            }
        }else {
            long tBeforeClickTime = PreferencesUtil.getLong(getContext(), tSPKey, 0);
            // With no stored time, the default 0 lets the dot show whenever isVisible is true.
            // After a press, the dot stays hidden until the clock passes the stored time.
            boolean tIsVisibleRed = System.currentTimeMillis() - tBeforeClickTime > 0 && isVisible;
            ivNewMessage.setVisibility(tIsVisibleRed ? VISIBLE : GONE);
            isNotFirstTime = true;
            //注册用于监听事件
            mRootView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so click handling on the tab
                    // still runs.
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        clearRed(position);
                    }
                    return false;
                }
            });
        }
    }

    public void clearRed(int position){
        String tSPKey = mPageName + "_" + position;
        // Position 4 is skipped here; its stored time is written only in setNewMessageVisible.
        if (position != 4) {
            PreferencesUtil.putLong(getContext(), tSPKey, BBSCalendarUtil.getEndTimeToday());
            ivNewMessage.setVisibility(GONE);
        }
    }

    public void setItemSelected(boolean isSelected) {
        ivTabItem.setSelected(isSelected);
        tvTabItem.setSelected(isSelected);
    }

    public ImageView getImageView() {
        return ivTabItem;
    }
}
