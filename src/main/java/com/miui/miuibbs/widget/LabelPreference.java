/*
 * A preference row with optional pieces (a message line, a label, a content text and a right
 * arrow) that are shown or hidden by flags. Each public setter stores its value in a field and
 * calls notifyChanged, so the hosting list rebinds the row; onBindView then looks up the child
 * views again and applies every flag and text. Because state lives only in fields, the setters may
 * be called before any row view exists. The arrow starts visible and the other pieces start
 * hidden.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.miuibbs.R;

/**
 * Constructs a LabelPreference
 */
public class LabelPreference extends Preference {
    private TextView mMessage;
    private boolean mShowMessage;
    private boolean mShowLabel;
    /**
     * The arrow is the only piece visible by default; every other show flag starts false.
     */
    private boolean mShowArrow = true;
    private View mRightArrow;
    private boolean mShowContent;
    private String mValue;
    private TextView mContent;
    private String mMessageValue;
    private View mLabel;
    private View divider;

    /**
     * Passes the style straight to Preference; the shorter constructors funnel into this one.
     */
    public LabelPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor for LabelPreference which takes in a context and a set of
     * attributes.
     *
     * @param context The Context that this Preference is associated with.
     * @param attrs   The attributes of the XML tag that is inflating this
     *                Preference.
     */
    public LabelPreference(Context context, AttributeSet attrs) {
        // XML-inflated rows get their default look from the theme's labelPreferenceStyle
        // attribute.
        this(context, attrs, R.attr.labelPreferenceStyle);
    }

    /**
     * Constructor that uses a default style defined in the theme or style.
     */
    public LabelPreference(Context context) {
        this(context, null);
    }

    public void showLabel(boolean showLabel) {
        mShowLabel = showLabel;
        notifyChanged();
    }

    public void showArrow(boolean showArrow) {
        mShowArrow = showArrow;
        notifyChanged();
    }

    public void showContent(boolean showContent) {
        mShowContent = showContent;
        notifyChanged();
    }

    public void setContent(String value) {
        mValue = value;
        notifyChanged();
    }

    public void showMessage(boolean showMessage) {
        mShowMessage = showMessage;
        notifyChanged();
    }

    public void setMessage(String messageValue) {
        mMessageValue = messageValue;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Views are looked up on every bind because the framework may hand over a different row
        // view each time, so cached references from an earlier bind cannot be reused.
        mLabel = view.findViewById(R.id.message_label);
        mRightArrow = view.findViewById(R.id.arrow_right);
        mContent = (TextView) view.findViewById(R.id.content);
        mMessage = (TextView) view.findViewById(android.R.id.message);

        // GONE rather than INVISIBLE, so a hidden piece takes no space in the row.
        mMessage.setVisibility(mShowMessage ? View.VISIBLE : View.GONE);
        mLabel.setVisibility(mShowLabel ? View.VISIBLE : View.GONE);
        mContent.setVisibility(mShowContent ? View.VISIBLE : View.GONE);
        mRightArrow.setVisibility(mShowArrow ? View.VISIBLE : View.GONE);

        // Content text is replaced only once a value has been set; before that the layout's own
        // text stays.
        if (mValue != null) {
            mContent.setText(mValue);
        }

        if (mMessage != null) {
            mMessage.setText(mMessageValue);
        }

        divider = view.findViewById(R.id.divider);
        if ("default channel".equals("english")) {
            divider.setVisibility(View.GONE);
        }
    }

}
