/*
 * Filter bar above a circle list with a category picker, a toggle shown by tvMarrow and a
 * sort-type picker; each tap is forwarded to a Callback. Children exist only after
 * onFinishInflate, so the view must be inflated from XML, and no setter may run before that. While
 * mMarrowActivated is on, the sort-type text and arrow are hidden and the sort callback is
 * blocked. disableSelectCategory likewise blocks the category callback.
 */
package com.miui.miuibbs.business.circle.circlelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;

public class CircleSelectCategoryView extends RelativeLayout {

    public final static String TAG = CircleSelectCategoryView.class.getSimpleName();

    private LinearLayout llFirstContainer;

    private LinearLayout llSecondContainer;

    private TextView tvSelectCategory;

    private TextView tvSelectSortType;

    private ImageView ivFirstArrow;

    private ImageView ivSecondArrow;

    private TextView tvMarrow;

    private boolean mDisableSelectCategory;

    public interface Callback {
        public void onSelectCategory();

        public void onSelectMarrow(int type);

        public void onSelectSortType();
    }

    private Callback mCallback;

    private boolean mMarrowActivated;

    public CircleSelectCategoryView(Context context) {
        super(context);
    }

    public CircleSelectCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleSelectCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        inflate(getContext(), R.layout.select_category_layout, this);
        llFirstContainer = (LinearLayout) findViewById(R.id.llFirstContainer);
        tvSelectCategory = (TextView) findViewById(R.id.tvSelectCategory);
        ivFirstArrow = (ImageView) findViewById(R.id.ivFirstArrow);
        tvMarrow = (TextView) findViewById(R.id.tvMarrow);

        llSecondContainer = (LinearLayout) findViewById(R.id.llSecondContainer);
        tvSelectSortType = (TextView) findViewById(R.id.tvSelectSortType);
        ivSecondArrow = (ImageView) findViewById(R.id.ivSecondArrow);

        initListener();
    }

    @Override
    protected void onFinishInflate() {
        // Children are inflated before the superclass callback, so they exist by the time it
        // returns.
        initViews();
        super.onFinishInflate();
    }

    private void initListener() {
        llFirstContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dealCategorySelectEvent();
            }
        });

        tvMarrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click flips the state and updates visibility but not the text color; only
                // updateMarrowStatus recolors tvMarrow.
                mMarrowActivated = !mMarrowActivated;
                setSecondContainerVisibility();
                if (mCallback != null) {
                    // Reports the new state as 1 for on and 0 for off.
                    mCallback.onSelectMarrow(mMarrowActivated ? 1 : 0);
                }
            }
        });

        llSecondContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dealSortTypeSelectEvent();
            }
        });
    }

    private void dealCategorySelectEvent() {
        if (!mDisableSelectCategory && mCallback != null) {
            mCallback.onSelectCategory();
        }

    }

    private void dealSortTypeSelectEvent() {
        // While the toggle is on, the sort container still receives clicks, but they are dropped
        // here.
        if (!mMarrowActivated && mCallback != null) {
            mCallback.onSelectSortType();
        }
    }

    private void setSecondContainerVisibility() {
        ivSecondArrow.setVisibility(mMarrowActivated ? GONE : VISIBLE);
        tvSelectSortType.setVisibility(mMarrowActivated ? GONE : VISIBLE);
    }

    /**
     * Sets the toggle state from outside and recolors tvMarrow: color_000000 when on,
     * color_72000000 when off. It hides or shows the sort text to match, and unlike a click it
     * does not notify the callback.
     */
    public void updateMarrowStatus(boolean marrowActivated) {
        mMarrowActivated = marrowActivated;

        tvMarrow.setTextColor(marrowActivated ? getResources().getColor(R.color.color_000000) : getResources().getColor(R.color.color_72000000));

        setSecondContainerVisibility();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setSelectCategoryText(int position, String text) {
        tvSelectCategory.setText(text);
        // Position 0 gets color_black_55 and any other position, such as 3, gets color_000000.
        tvSelectCategory.setTextColor(position != 0 ? getResources().getColor(R.color.color_000000) : getResources().getColor(R.color.color_black_55));
    }

    public void setSelectSortTypeText(String text) {
        tvSelectSortType.setText(text);
    }

    /**
     * Only hides the toggle; its state and click listener stay as they were.
     */
    public void disableMarrowView() {
        tvMarrow.setVisibility(GONE);
    }

    /**
     * Hides the arrow and blocks the category callback, but the container stays clickable and
     * nothing clears the flag again.
     */
    public void disableSelectCategory() {
        ivFirstArrow.setVisibility(GONE);
        mDisableSelectCategory = true;
    }
}
