// Stand-in for the account SDK's MiAccountManager: "com.xiaomi" accounts kept in Android's AccountManager.
// Adding an account asks for a name and password in a plain dialog and refuses an empty password; the
// name becomes the account, its user id (the cUserId cookie) and, with a new token, its serviceToken.
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * No account server checks the name or password, so any non-empty pair becomes a stored account
 * and tokens are made on the device, whereas the account SDK signs in and gets its tokens through
 * the account service.
 */
public class MiAccountManager {
    private static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";
    private static final String KEY_ENCRYPTED_USER_ID = "encrypted_user_id";
    private static final String KEY_BOOLEAN_RESULT = "booleanResult";

    private static MiAccountManager sInstance;

    private final Context mContext;
    private boolean mUseSystem;

    private MiAccountManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MiAccountManager get(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new MiAccountManager(context);
        }
        return sInstance;
    }

    private AccountManager am() {
        return AccountManager.get(mContext);
    }

    /** This stand-in has no system account service: accounts live in the app's AccountManager. */
    public boolean canUseSystem() {
        return false;
    }

    public boolean isUseSystem() {
        return mUseSystem;
    }

    public void setUseSystem() {
        mUseSystem = true;
    }

    public void setUseLocal() {
        mUseSystem = false;
    }

    public Account getXiaomiAccount() {
        Account[] accounts = am().getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Shows the sign-in dialog on the activity. An empty name or password is refused in place; a
     * filled one stores the account and answers {booleanResult: true}; cancelling answers with
     * OperationCanceledException.
     */
    public AccountManagerFuture<Bundle> addAccount(final String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        final Result<Bundle> result = new Result<>(callback, handler);
        // With no activity the future fails at once with AuthenticatorException, whereas Android's
        // AccountManager.addAccount answers with a sign-in Intent under KEY_INTENT.
        if (activity == null) {
            result.fail(new AuthenticatorException("an activity is needed to sign in"));
            return result;
        }
        final EditText name = new EditText(activity);
        name.setHint("Account");
        name.setSingleLine();
        final EditText password = new EditText(activity);
        password.setHint("Password");
        password.setSingleLine();
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name);
        form.addView(password);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(form)
                .setPositiveButton("Sign in", null)
                .setNegativeButton(android.R.string.cancel, null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        result.fail(new OperationCanceledException());
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String user = name.getText().toString().trim();
                        String secret = password.getText().toString();
                        if (TextUtils.isEmpty(user)) {
                            name.setError("Enter the account");
                            return;
                        }
                        if (TextUtils.isEmpty(secret)) {
                            password.setError("Enter the password");
                            return;
                        }
                        Account account = new Account(user, accountType);
                        Bundle userData = new Bundle();
                        userData.putString(KEY_ENCRYPTED_USER_ID, user);
                        // No server verifies the pair here, so any non-empty name and password
                        // sign in, unlike the account SDK.
                        am().addAccountExplicitly(account, secret, userData);
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                        bundle.putBoolean(KEY_BOOLEAN_RESULT, true);
                        result.set(bundle);
                    }
                });
            }
        });
        dialog.show();
        return result;
    }

    public AccountManagerFuture<Boolean> removeXiaomiAccount(AccountManagerCallback<Boolean> callback,
            Handler handler) {
        Account account = getXiaomiAccount();
        if (account == null) {
            return null;
        }
        Result<Boolean> result = new Result<>(callback, handler);
        result.set(am().removeAccountExplicitly(account));
        return result;
    }

    public String getUserData(Account account, String key) {
        return am().getUserData(account, key);
    }

    /** The account's token for the type, made on first use. */
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        // The options and notifyAuthFailure arguments are ignored, so a missing token never leads
        // to a sign-in prompt or notification.
        Result<Bundle> result = new Result<>(callback, handler);
        if (account == null) {
            result.fail(new IllegalArgumentException("account is null"));
            return result;
        }
        // A missing token is replaced by a random UUID stored for the account and token type, so
        // later calls return that same one until it is invalidated; the account SDK fetches its
        // tokens from the account service instead.
        String token = am().peekAuthToken(account, authTokenType);
        if (token == null) {
            token = UUID.randomUUID().toString();
            am().setAuthToken(account, authTokenType, token);
        }
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
        result.set(bundle);
        return result;
    }

    /** A future that is answered once and then calls back on the handler (or the main thread). */
    private static class Result<V> implements AccountManagerFuture<V> {
        private final AccountManagerCallback<V> mCallback;
        private final Handler mHandler;
        private V mValue;
        private Exception mError;
        private boolean mDone;

        Result(AccountManagerCallback<V> callback, Handler handler) {
            mCallback = callback;
            mHandler = handler;
        }

        void set(V value) {
            finish(value, null);
        }

        void fail(Exception error) {
            finish(null, error);
        }

        private void finish(V value, Exception error) {
            synchronized (this) {
                if (mDone) {
                    return;
                }
                mValue = value;
                mError = error;
                mDone = true;
                notifyAll();
            }
            if (mCallback != null) {
                Handler handler = mHandler != null ? mHandler : new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.run(Result.this);
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            fail(new OperationCanceledException());
            return true;
        }

        @Override
        public synchronized boolean isCancelled() {
            return mError instanceof OperationCanceledException;
        }

        @Override
        public synchronized boolean isDone() {
            return mDone;
        }

        @Override
        public V getResult() throws OperationCanceledException, java.io.IOException, AuthenticatorException {
            return getResult(0, null);
        }

        @Override
        public synchronized V getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, java.io.IOException, AuthenticatorException {
            // Unlike Android's AccountManager futures, this wait does not refuse the main thread
            // and never throws IOException.
            long end = unit == null ? 0 : System.currentTimeMillis() + unit.toMillis(timeout);
            while (!mDone) {
                long wait = end == 0 ? 0 : end - System.currentTimeMillis();
                if (end != 0 && wait <= 0) {
                    throw new OperationCanceledException("timed out");
                }
                try {
                    wait(wait);
                } catch (InterruptedException e) {
                    throw new OperationCanceledException(e);
                }
            }
            if (mError instanceof OperationCanceledException) {
                throw (OperationCanceledException) mError;
            }
            if (mError instanceof AuthenticatorException) {
                throw (AuthenticatorException) mError;
            }
            if (mError instanceof RuntimeException) {
                throw (RuntimeException) mError;
            }
            return mValue;
        }
    }
}
