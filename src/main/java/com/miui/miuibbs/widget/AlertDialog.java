/*
 * Custom bottom-anchored alert built on a plain Dialog. The FrameLayout itself serves as the
 * DialogInterface handed to button listeners and as the holder of the Dialog and its views. The
 * content lives in the inflated alert_dialog layout. Builder calls the private setters on one
 * instance, and show, cancel and dismiss forward to the Dialog.
 */
package com.miui.miuibbs.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;

public class AlertDialog extends FrameLayout implements DialogInterface {
    private View mAlertButtonLayout;
    private Button mAlertNegativeButton;
    private Button mAlertPositiveButton;
    private TextView mAlertTitle;
    private TextView mAlertMessage;
    private ViewGroup mDefaultLayout;
    /**
     * Created in every constructor through initDialog. All other members depend on it and on the
     * views it inflates.
     */
    private Dialog mDialog;

    /**
     * Each setter changes the same AlertDialog immediately, so create returns that instance and
     * show on the Builder shows it. setCancelable and setOnCancelListener go straight to the inner
     * Dialog.
     */
    public static class Builder {
        private AlertDialog mAlert;

        public Builder(Context context) {
            mAlert = new AlertDialog(context);
        }

        public Builder setTitle(int resId) {
            mAlert.setTitle(resId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mAlert.setTitle(title);
            return this;
        }

        public Builder setMessage(int resId) {
            mAlert.setMessage(resId);
            return this;
        }

        public Builder setMessage(String title) {
            mAlert.setMessage(title);
            return this;
        }

        public Builder setView(View view) {
            mAlert.setView(view);
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener onClickListener) {
            mAlert.setNegativeButton(resId, onClickListener);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener onClickListener) {
            mAlert.setPositiveButton(resId, onClickListener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mAlert.mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mAlert.mDialog.setOnCancelListener(onCancelListener);
            return this;
        }

        public void show() {
            mAlert.show();
        }

        public AlertDialog create() {
            return mAlert;
        }
    }

    public AlertDialog(Context context) {
        super(context);
        initDialog();
    }

    public AlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialog();
    }

    public AlertDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDialog();
    }

    private void initDialog() {
        mDialog = new Dialog(getContext(), R.style.Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent because setContentView below attaches it to the dialog window.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog, null);
        mDefaultLayout = (ViewGroup) UiUtil.findViewById(dialogView, R.id.alert_dialog_layout);
        Window window = mDialog.getWindow();
        // Anchors the dialog at the bottom of the screen, full width and wrapped height, with
        // dialog_padding on all four sides of the decor view.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AlertDialogStyle);
        int padding = (int)getResources().getDimension(R.dimen.dialog_padding);
        window.getDecorView().setPadding(padding, padding, padding, padding);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        mDialog.setContentView(dialogView);

        // Views are looked up from dialogView, not from this FrameLayout, because the FrameLayout
        // never receives the inflated content.
        mAlertTitle = UiUtil.findTextViewById(dialogView, R.id.alert_title);
        mAlertMessage = UiUtil.findTextViewById(dialogView, R.id.alert_message);
        mAlertButtonLayout = dialogView.findViewById(R.id.alert_button_layout);
        mAlertNegativeButton = (Button) UiUtil.findViewById(dialogView, R.id.negative_button);
        mAlertPositiveButton = (Button) UiUtil.findViewById(dialogView, R.id.positive_button);
    }

    /**
     * Setting either button also reveals the shared button bar. A click only notifies the listener
     * with this AlertDialog and BUTTON_NEGATIVE; the dialog stays open unless the listener calls
     * dismiss or cancel. The listener must be non-null because it is invoked without a check.
     */
    public void setNegativeButton(int resourceId, final DialogInterface.OnClickListener listener) {
        mAlertButtonLayout.setVisibility(View.VISIBLE);
        mAlertNegativeButton.setVisibility(View.VISIBLE);
        mAlertNegativeButton.setText(resourceId);
        mAlertNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeButtonEvent(listener);
            }
        });
    }

    private void negativeButtonEvent(DialogInterface.OnClickListener listener) {
        listener.onClick(this, BUTTON_NEGATIVE);
    }

    public void setPositiveButton(int resourceId, final DialogInterface.OnClickListener listener) {
        mAlertButtonLayout.setVisibility(View.VISIBLE);
        mAlertPositiveButton.setVisibility(View.VISIBLE);
        mAlertPositiveButton.setText(resourceId);
        mAlertPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveButtonEvent(listener);
            }
        });
    }

    private void positiveButtonEvent(DialogInterface.OnClickListener listener) {
        listener.onClick(this, BUTTON_POSITIVE);
    }

    /**
     * The title view is made visible only when a title is set.
     */
    private void setTitle(int resId) {
        mAlertTitle.setVisibility(View.VISIBLE);
        mAlertTitle.setText(resId);
    }

    private void setTitle(CharSequence title) {
        mAlertTitle.setVisibility(View.VISIBLE);
        mAlertTitle.setText(title);
    }

    private void setMessage(int resId) {
        mAlertMessage.setText(resId);
    }

    private void setMessage(CharSequence message) {
        mAlertMessage.setText(message);
    }

    /**
     * Replaces the message with a custom view. Each call adds another child to the default layout
     * rather than replacing the previous one.
     */
    private void setView(View view) {
        mAlertMessage.setVisibility(View.GONE);
        mDefaultLayout.setVisibility(View.VISIBLE);
        mDefaultLayout.addView(view);
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void cancel() {
        mDialog.cancel();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Searches the dialog's window, which holds the inflated layout and any view added through
     * setView.
     */
    public View findById(int id) {
        return mDialog.findViewById(id);
    }
}
