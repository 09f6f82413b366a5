/*
 * A title bar view that inflates one layout with a status-bar spacer and left, center and right
 * slots. Its setters fill each slot with text, an icon or a caller-supplied view, and each of
 * these setters also makes its slot visible. Construction runs init, which binds the child views,
 * sizes the spacer to the status-bar height and attaches a gesture detector to the root. A double
 * tap on the root then scrolls a registered ListView or WebView back to its top. An optional popup
 * action menu is anchored to the right container; initActionMenu has to run before
 * invalidateActionMenu, and showActionMenu does nothing until it has.
 */
package com.miui.miuibbs.business.maintab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ViewUtils;
import com.miui.miuibbs.widget.ActionMenu;

public class CustomActionBar extends LinearLayout {
    // 透明Title使用的控件
    private LinearLayout llTransRoot;
    /**
     * Spacer whose height is set to the status-bar height, so the bar's own content starts below
     * the system status bar.
     */
    private View vStatusBar;
    private LinearLayout llLeftContainer;
    private ImageView ivLeft;
    private TextView tvLeft;
    private RelativeLayout rlCenterContainer;
    private GestureDetector mGestureDetector;
    private TextView tvTitle;
    private LinearLayout llRightContainer;
    private ImageView ivRight;
    private TextView tvRight;
    private ActionMenu actionMenu;

    /**
     * View that a double tap on the title bar scrolls to the top; only a ListView or a WebView is
     * acted on.
     */
    private View vScrollTopViews;

    private View vBottomLine;


    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * initView must come first, because the other two steps use the views it binds.
     */
    private void init(){
        initView();
        setStatusBarHeight();
        setGestureDetectorForTitle();
    }

    private void initView(){
        // With this view as root the layout is attached to it and the call returns the root
        // itself, so the lookups below search this bar's children.
        View contentView = inflate(getContext(), R.layout.actionbar_trans_layout, this);
        llTransRoot = (LinearLayout) contentView.findViewById(R.id.llTransRoot);
        vStatusBar = contentView.findViewById(R.id.vStatusBar);
        llLeftContainer = (LinearLayout) contentView.findViewById(R.id.llLeftContainer);
        ivLeft = (ImageView) contentView.findViewById(R.id.ivLeft);
        tvLeft = (TextView) contentView.findViewById(R.id.tvLeft);

        rlCenterContainer = (RelativeLayout) contentView.findViewById(R.id.rlCenterContainer);
        tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);

        llRightContainer = (LinearLayout) contentView.findViewById(R.id.llRightContainer);
        ivRight = (ImageView) contentView.findViewById(R.id.ivRight);
        tvRight = (TextView) contentView.findViewById(R.id.tvRight);
        vBottomLine = contentView.findViewById(R.id.vBottomLine);
    }

    private void setGestureDetectorForTitle() {
        mGestureDetector = new GestureDetector(getContext(), new DoubleClickListener());
        llTransRoot.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning true claims the touch, so the rest of the same gesture keeps arriving
                // here; the detector needs both taps' down and up events to recognise a double
                // tap.
                return true;
            }
        });
    }

    private void setStatusBarHeight() {
        ViewGroup.LayoutParams params = vStatusBar.getLayoutParams();
        // The spacer's height is the value ViewUtils reports for the status bar.
        params.height = ViewUtils.getStatusHeight(getContext());
        vStatusBar.setLayoutParams(params);
    }

    public void setNeedTranslucent() {
        // 移除背景，使标题栏透明
        llTransRoot.setBackgroundDrawable(null);
    }

    public void setLeftTitle(int strId) {
        // An id of 0 or less counts as no resource; the left slot is still shown, with empty text.
        if (strId > 0) {
            setLeftTitle(getContext().getString(strId));
        } else {
            setLeftTitle("");
        }
    }

    /**
     * 设置左侧标题
     */
    public void setLeftTitle(String leftTitle) {
        llLeftContainer.setVisibility(VISIBLE);
        tvLeft.setText(leftTitle);
        tvLeft.setVisibility(VISIBLE);
    }

    public void setLeftTitleSize(int sizeId) {
        // getDimensionPixelSize already returns pixels, so the unit is PX; passing the number as
        // sp would scale it a second time.
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeId));
    }

    public void setLeftTitleColor(int colorId) {
        tvLeft.setTextColor(getResources().getColor(colorId));
    }

    public void showLeftWhiteIcon() {
        setLeftIcon(R.drawable.action_bar_back_white);
    }

    public void showLeftBlackIcon() {
        setLeftIcon(R.drawable.left_array_normal);
    }

    public void setLeftIcon(int iconId) {
        llLeftContainer.setVisibility(VISIBLE);
        ivLeft.setImageResource(iconId);
        ivLeft.setVisibility(VISIBLE);
    }

    public void setLeftIconContentDescription(CharSequence contentDescription) {
        ivLeft.setContentDescription(contentDescription);
    }

    public void setCustomLeftView(int leftViewId) {
        // Inflating against the container without attaching it gives the view layout params that
        // suit a LinearLayout; the overload below then adds it.
        View view = LayoutInflater.from(getContext()).inflate(leftViewId, llLeftContainer, false);
        setCustomLeftView(view);
    }

    /**
     * removeAllViews also takes out the built-in icon and text, so later setLeftIcon or
     * setLeftTitle calls change views that are no longer shown.
     */
    public void setCustomLeftView(View centerView) {
        llLeftContainer.removeAllViews();
        llLeftContainer.addView(centerView);
        llLeftContainer.setVisibility(VISIBLE);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        llLeftContainer.setOnClickListener(listener);
    }


    /**
     * 设置右侧标题
     */
    public void setRightTitle(int strId) {
        // As with the left title, an id of 0 or less shows the right slot with empty text.
        if (strId > 0) {
            setRightTitle(getContext().getString(strId));
        } else {
            setRightTitle("");
        }
    }

    /**
     * 设置右侧标题
     */
    public void setRightTitle(String leftTitle) {
        llRightContainer.setVisibility(VISIBLE);
        tvRight.setText(leftTitle);
        tvRight.setVisibility(VISIBLE);
    }

    public String getRightTitle(){
        return tvRight.getText().toString();
    }

    public void hideRightTitle(){
        tvRight.setVisibility(GONE);
    }

    public void setRightTitleColor(int colorId) {
        tvRight.setTextColor(getResources().getColor(colorId));
    }

    public void setRightTitleSize(int sizeId) {
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeId));
    }

    public void setRightTitleBackground(int drawableId) {
        // An id of 0 or less leaves the current background and gravity as they are.
        if(drawableId > 0) {
            tvRight.setBackgroundDrawable(getResources().getDrawable(drawableId));
            tvRight.setGravity(Gravity.CENTER);
        }
    }

    public void setRightIcon(int iconId) {
        llRightContainer.setVisibility(VISIBLE);
        ivRight.setImageResource(iconId);
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightIcon(int iconId, CharSequence contentDescription) {
        setRightIcon(iconId);
        ivRight.setContentDescription(contentDescription);
    }

    public void setRightIconContentDescription(CharSequence contentDescription) {
        ivRight.setContentDescription(contentDescription);
    }

    public void setCustomRightView(int rightViewId) {
        View view = LayoutInflater.from(getContext()).inflate(rightViewId, llRightContainer, false);
        setCustomRightView(view);
    }

    /**
     * Replaces the built-in right icon and text; initActionMenu anchors its popup to this same
     * container.
     */
    public void setCustomRightView(View centerView) {
        llRightContainer.removeAllViews();
        llRightContainer.addView(centerView);
        llRightContainer.setVisibility(VISIBLE);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        llRightContainer.setOnClickListener(listener);
    }


    /**
     * Unlike the side titles, an id of 0 or less hides the whole center container instead of
     * showing empty text.
     */
    public void setTitle(int strId) {
        if (strId > 0) {
            setTitle(getContext().getString(strId));
        } else {
            rlCenterContainer.setVisibility(View.GONE);
        }
    }

    public void setTitle(String strTitle) {
        // Null or empty text hides the center container, so the bar then has no visible title.
        if (!TextUtils.isEmpty(strTitle)) {
            rlCenterContainer.setVisibility(VISIBLE);
            tvTitle.setText(strTitle);
        } else {
            rlCenterContainer.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(int colorId) {
        tvTitle.setTextColor(getResources().getColor(colorId));
    }

    public void setOnClickTitleListener(OnClickListener listener) {
        // The listener is set on the built-in title text only, so it stops being reachable once
        // setCustomCenterView has replaced the center content.
        tvTitle.setOnClickListener(listener);
    }

    public void setCustomCenterView(int viewId) {
        View view = LayoutInflater.from(getContext()).inflate(viewId, rlCenterContainer, false);
        setCustomCenterView(view);
    }

    public void setCustomCenterView(View centerView) {
        rlCenterContainer.removeAllViews();
        rlCenterContainer.addView(centerView);
        rlCenterContainer.setVisibility(VISIBLE);
    }

    public void setBottomLineVisible(boolean isVisible) {
        vBottomLine.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * actionBar的初始化
     *
     * @param callBack 菜单显示、点击等监听事件
     */
    public void initActionMenu(ActionMenu.PopupMenuCallBack callBack) {
        // The popup is anchored to the right container, so its position follows whatever that
        // container holds.
        actionMenu = new ActionMenu(getContext(), llRightContainer);
        actionMenu.initializePopupMenu(callBack);
    }

    /**
     * 注入数据后的刷新
     */
    public void invalidateActionMenu() {
        // actionMenu is only created by initActionMenu, so this call needs that method to have run
        // first.
        actionMenu.invalidateOptionsMenu();
    }

    public void showActionMenu(){
        if(actionMenu != null){
            actionMenu.showPopupMenu();
        }
    }

    /**
     * Only the reference is kept; pass null to make double taps do nothing.
     */
    public void setViewCanScrollTop(View view){
        this.vScrollTopViews = view;
    }

    private class DoubleClickListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean isCanScrollTop = false;
            if(vScrollTopViews != null) {
                if (vScrollTopViews instanceof ListView) {
                    ListView scrollView = (ListView) vScrollTopViews;
                    scrollView.setSelection(0);
                    scrollView.smoothScrollBy(0, 0);
                    isCanScrollTop = true;
                } else if (vScrollTopViews instanceof WebView) {
                    WebView webView = (WebView) vScrollTopViews;
                    webView.scrollTo(0, 0);
                    webView.flingScroll(0, 0);
                    isCanScrollTop = true;
                }
            }
            // True only when a ListView or WebView was found and scrolled; otherwise the double
            // tap counts as not handled.
            return isCanScrollTop;
        }
    }
}
