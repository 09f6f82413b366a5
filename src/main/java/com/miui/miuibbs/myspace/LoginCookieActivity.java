/*
 * Gives subclasses the application's Volley queue and a cookie loaded off the main thread.
 * loadCookie starts a LoadCookieAsyncTask, skipping this while Util.isAsyncTaskAvailable accepts
 * the previous task. The task's result is stored in mCookie only if the task was not cancelled and
 * the activity is still usable, and onCookieLoaded runs only for a non-null cookie.
 */
package com.miui.miuibbs.myspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;

import java.util.Map;

/**
 * A my-space screen that reads with the signed-in user's cookie. Subclasses call loadCookie()
 * once Util.ensureLogin passes; when the sign-in it starts (request 16) is left, the screen
 * closes. onCookieLoaded runs once the cookie is in mCookie.
 */
public abstract class LoginCookieActivity extends SwipeBaseActivity {

    protected Map<String, String> mCookie;
    protected RequestQueue queue;
    private LoadCookieAsyncTask mLoadCookieTask;

    protected abstract void onCookieLoaded();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, which subclasses call first, so onCookieLoaded always has a queue to
        // add to.
        queue = ((BbsApplication) getApplicationContext()).getQueue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // login request
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    // Success starts the cookie load again, which ends in onCookieLoaded.
                    loadCookie();
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void loadCookie() {
        if (!Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            mLoadCookieTask = new LoadCookieAsyncTask() {
                @Override
                protected void onPostExecute(Object o) {
                    // A task that finishes after cancellation or after the activity is gone has
                    // its result dropped. A null cookie stops here, so onCookieLoaded never sees
                    // one.
                    if (!isCancelled() && Util.isActivityAvailable(LoginCookieActivity.this)) {
                        mCookie = (Map<String, String>) o;
                        if (mCookie != null) {
                            onCookieLoaded();
                        }
                    }
                }
            };
            mLoadCookieTask.execute(this);
        }
    }
}
