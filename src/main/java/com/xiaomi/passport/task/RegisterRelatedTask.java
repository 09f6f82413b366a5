/*
 * Runs a caller-supplied registration step off the main thread behind a progress dialog, then
 * turns its int result code into a callback or an error message. A Builder collects the activity,
 * the work runnable and optional handlers, which the constructor copies into final fields.
 * onPreExecute shows the dialog, doInBackground calls the work runnable, and onPostExecute
 * dismisses the dialog before passing a non-null result to handleOnPostExecute. Dismissing the
 * dialog cancels the task.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.ui.SimpleDialogFragment.AlertDialogFragmentBuilder;

public class RegisterRelatedTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Result codes returned by the RegisterRelatedRunnable; handleOnPostExecute maps each to a
     * callback or a message, and codes with no case (ERROR_TOKEN_EXPIRED, ERROR_UNKNOWN, or any
     * value outside 0 to 11) get the unknown-error text.
     */
    public static final int RESULT_OK = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_SIM_NOT_READY = 3;
    public static final int ERROR_INVALID_DEV_ID = 4;
    public static final int ERROR_VERIFY_CODE = 5;
    public static final int ERROR_PHONE_ERROR = 6;
    public static final int ERROR_NEED_CAPTCHA = 7;
    public static final int ERROR_TOKEN_EXPIRED = 8;
    public static final int ERROR_SEND_CODE_EXCEED_LIMIT = 9;
    public static final int ERROR_EMAIL_REGISTERED_BEFORE = 10;
    public static final int ERROR_UNKNOWN = 11;

    /**
     * Supplies the strings and the fragment manager for both dialogs and is the activity checked
     * before results are handled.
     */
    protected final Activity mActivity;

    private final RegisterRelatedRunnable mRegRelatedRunnable;
    private final Runnable mRegSuccessRunnable;
    private final Runnable mNeedCaptchaRunnable;
    private final Runnable mEmailRegisteredBeforeRunnable;
    private final RegisterFailedRunnable mRegisterFailedRunnable;
    private final String mProgressDialogMessage;

    /**
     * Created in onPreExecute, so it is null until the task starts; dismissProgressDialog checks
     * for that.
     */
    private SimpleDialogFragment mProgressDialog;

    public interface RegisterRelatedRunnable {
        int run();
    }

    public interface RegisterFailedRunnable {
        void run(String description);
    }

    /**
     * Copies the builder's fields, so setters called on the builder afterwards do not change a
     * task already built.
     */
    protected RegisterRelatedTask(Builder builder) {
        mActivity = builder.mActivity;
        mProgressDialogMessage = builder.mProgressDialogMessage;
        mRegRelatedRunnable = builder.mRegRelatedRunnable;
        mRegSuccessRunnable = builder.mRegSuccessRunnable;
        mNeedCaptchaRunnable = builder.mNeedCaptchaRunnable;
        mRegisterFailedRunnable = builder.mRegisterFailedRunnable;
        mEmailRegisteredBeforeRunnable = builder.mEmailRegisteredBeforeRunnable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        final AlertDialogFragmentBuilder builder =
                new AlertDialogFragmentBuilder(2);
        // A null or empty custom message falls back to the checking-account string.
        mProgressDialog = builder.setMessage(
                TextUtils.isEmpty(mProgressDialogMessage) ? mActivity.
                        getString(R.string.passport_checking_account)
                        : mProgressDialogMessage).create();
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal from any source cancels the task; if the work is still running,
                // onCancelled runs in place of onPostExecute, so no result callbacks fire.
                cancel(true);
            }
        });
        mProgressDialog.showAllowingStateLoss(
                mActivity.getFragmentManager(), "RegRelatedProgress");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Without a work runnable the task yields null, which onPostExecute skips, so neither a
        // callback nor an error dialog appears.
        if (mRegRelatedRunnable == null) {
            return null;
        }

        return mRegRelatedRunnable.run();
    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        dismissProgressDialog();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        dismissProgressDialog();

        if (result != null) {
            handleOnPostExecute(mActivity, result);
        }
    }

    /**
     * Returns early if the activity is null or finishing, since the dialogs and string lookups
     * need a live activity. Success, captcha and duplicate-email codes can go to their own
     * runnables; other codes pick a message, which goes to the failure runnable if set and
     * otherwise to an error dialog. For example, result 8 has no case, reaches default, and
     * reports the unknown-error text.
     */
    protected void handleOnPostExecute(Activity activity, int result) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String text;
        switch (result) {
            case RESULT_OK:
                if (mRegSuccessRunnable != null) mRegSuccessRunnable.run();
                return;

            case ERROR_NEED_CAPTCHA:
                if (mNeedCaptchaRunnable != null) {
                    mNeedCaptchaRunnable.run();
                    return;
                }

            case ERROR_NETWORK:
                text = activity.getString(R.string.passport_error_network);
                break;
            case ERROR_SERVER:
                text = activity.getString(R.string.passport_error_server);
                break;
            case ERROR_SIM_NOT_READY:
                text = activity.getString(R.string.passport_error_sim_not_ready);
                break;
            case ERROR_INVALID_DEV_ID:
                text = activity.getString(R.string.passport_error_invalid_dev_id);
                break;
            case ERROR_VERIFY_CODE:
                text = activity.getString(R.string.passport_wrong_vcode);
                break;
            case ERROR_PHONE_ERROR:
                text = activity.getString(R.string.passport_error_phone_error);
                break;
            case ERROR_SEND_CODE_EXCEED_LIMIT:
                text = activity.getString(R.string.passport_send_too_many_code);
                break;
            case ERROR_EMAIL_REGISTERED_BEFORE:
                // With no duplicate-email handler, this code is reported as an ordinary failure
                // carrying the duplicate-email message.
                if (mEmailRegisteredBeforeRunnable != null) {
                    mEmailRegisteredBeforeRunnable.run();
                    return;
                }
                text = activity.getString(R.string.passport_error_dup_email);
                break;
            default:
                text = activity.getString(R.string.passport_error_unknown);
                break;
        }
        // A failure runnable replaces the built-in error dialog entirely.
        if (mRegisterFailedRunnable != null) {
            mRegisterFailedRunnable.run(text);
        } else {
            showErrorDialog(activity, text);
        }
    }

    /**
     * Shows a dialog titled with the registration-failed string and one button labelled with the
     * platform cancel string and given no listener; a null text shows nothing.
     */
    protected void showErrorDialog(Activity activity, String text) {
        if (activity == null || text == null) {
            return;
        }

        AlertDialogFragmentBuilder builder =
                new AlertDialogFragmentBuilder(1);
        builder.setTitle(activity.getString(R.string.passport_reg_failed)).setMessage(text);

        SimpleDialogFragment dialog = builder.create();
        dialog.setPositiveButton(android.R.string.cancel, null);
        dialog.showAllowingStateLoss(activity.getFragmentManager(), "register_fail_dialog");
    }

    /**
     * Dismisses only while the dialog is attached to a non-finishing activity, using the
     * state-loss-allowing dismiss.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.getActivity() != null &&
                !mProgressDialog.getActivity().isFinishing()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Only the activity is taken by the constructor; each handler left unset is skipped or
     * replaced by default behaviour, and an unset work runnable makes the task do nothing.
     */
    public static class Builder {
        private Activity mActivity;
        private Runnable mRegSuccessRunnable;
        private Runnable mNeedCaptchaRunnable;
        private Runnable mEmailRegisteredBeforeRunnable;
        private RegisterFailedRunnable mRegisterFailedRunnable;
        private String mProgressDialogMessage;
        private RegisterRelatedRunnable mRegRelatedRunnable;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setProgressDialogMessage(String message) {
            mProgressDialogMessage = message;
            return this;
        }

        public Builder setRegRelatedRunnable(RegisterRelatedRunnable runnable) {
            mRegRelatedRunnable = runnable;
            return this;
        }

        public Builder setRegSuccessRunnable(Runnable runnable) {
            mRegSuccessRunnable = runnable;
            return this;
        }

        public Builder setNeedCaptchaRunnable(Runnable runnable) {
            mNeedCaptchaRunnable = runnable;
            return this;
        }

        public Builder setRegisterFailedRunnable(RegisterFailedRunnable runnable) {
            mRegisterFailedRunnable = runnable;
            return this;
        }

        public Builder setEmailRegisteredBeforeRunnable(Runnable runnable) {
            mEmailRegisteredBeforeRunnable = runnable;
            return this;
        }

        /**
         * Each call returns a new task, since an AsyncTask can execute only once.
         */
        public RegisterRelatedTask build() {
            return new RegisterRelatedTask(Builder.this);
        }
    }
}
