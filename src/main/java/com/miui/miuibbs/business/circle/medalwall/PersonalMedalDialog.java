/*
 * Full-screen dialog that shows one medal's image, name, description and, when the medal is
 * ranked, its rank. Each constructor builds the same set of views once. setMedal stores the medal
 * and show binds its fields after the window appears, so one dialog can be reused for different
 * medals by calling setMedal and then show each time. Tapping the content pane, the close icon or
 * the area outside the window cancels it.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.widget.CircleTransform;

public class PersonalMedalDialog extends Dialog {

    public static final String TAG  = PersonalMedalDialog.class.getSimpleName();

    private View mContentView;

    private ImageView mIvIcon;

    private TextView mTvName;

    private TextView mTvDescription;

    private TextView mTvRank;

    private ImageView mIvClose;

    /**
     * Must be set before show, which reads it directly.
     */
    private Medal mMedal;

    public PersonalMedalDialog(Context context) {
        super(context);
        initViews();
    }

    public PersonalMedalDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    public PersonalMedalDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                               Context mContext) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    public void setMedal(Medal medal) {
        mMedal = medal;
    }

    private void initViews() {
        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, since Android rejects window
        // features once content is set.
        setContentView(R.layout.dialog_personal_medal);
        mContentView = findViewById(R.id.content_pane);
        mIvIcon = (ImageView) findViewById(R.id.iv_medal_icon);
        mTvName = (TextView) findViewById(R.id.tv_medal_name);
        mTvDescription = (TextView) findViewById(R.id.tv_medal_description);
        mTvRank = (TextView) findViewById(R.id.tv_medal_rank);
        mIvClose = (ImageView) findViewById(R.id.ivMedalClose);

        setFullScreen();
        initListener();
    }

    private void setFullScreen() {
        // 设置dialog占满全屏
        Window tWindow = getWindow();
        tWindow.setWindowAnimations(R.style.PersonalMedalDialogAnimationStyle);
        Display display = tWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = tWindow.getAttributes();
        // Width and height are copied from the display's size, so the window covers the whole
        // screen regardless of the theme's default dialog size.
        params.width = display.getWidth();
        params.height = display.getHeight();
        tWindow.setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    private void initListener() {
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        CircleTransform circleTransform = new CircleTransform(getContext());

        // The image is loaded through a circle transform only when img has text.
        if (StringUtils.notEmpty(mMedal.img)) {
            ImageUtils.loadTransformImage(mIvIcon, mMedal.img, circleTransform);
        }
        mTvName.setText(mMedal.name);
        mTvDescription.setText(mMedal.description);

        // A rank of 5 shows the rank string formatted with 5. A rank of 0 or below hides the view,
        // so no rank from a previously shown medal stays visible.
        if (mMedal.rank > 0) {
            mTvRank.setText(String.format(getContext().getString(R.string.personal_medal_rank), mMedal.rank));
            mTvRank.setVisibility(View.VISIBLE);
        } else {
            mTvRank.setVisibility(View.GONE);
        }
    }
}
