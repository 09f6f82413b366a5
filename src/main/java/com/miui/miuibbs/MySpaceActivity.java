/*
 * Container for the personal-space screens. It starts with MySpaceEntryFragment and, as a
 * MySpaceController, swaps in the private-message, conversation or notification fragment when
 * asked. Each swap is added to the back stack, so Back returns to the previous pane. Both the
 * title-bar home button and Back hide the soft keyboard first.
 */
package com.miui.miuibbs;

import com.miui.miuibbs.myspace.MySpaceController;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.miui.miuibbs.widget.TitleActionBar;

import miui.app.Activity;

public class MySpaceActivity extends Activity implements MySpaceController {

    private TitleActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space);
        mActionBar = new TitleActionBar(getActionBar());
        // Home goes through onBackPressed, so it hides the keyboard and pops the back stack
        // exactly as the Back key does.
        mActionBar.setOnHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only on a fresh start. After recreation the fragment manager restores the current pane,
        // and replacing it here would discard that pane.
        if (savedInstanceState == null) {
            Fragment fragment = MySpaceEntryFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.content_pane, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mActionBar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mActionBar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token so the keyboard is hidden whichever view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    public void showEntry(String entry, String tid, String author) {
        // Only "message_list" uses tid and author. An unknown entry name throws
        // IllegalArgumentException instead of doing nothing.
        if ("message_list".equals(entry)) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_pane, MyPrivateMessageFragment.newInstance(tid, author))
                    .addToBackStack(MyPrivateMessageFragment.TAG)
                    .commitAllowingStateLoss();
        } else if ("conversation".equals(entry)) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_pane, MyConversationFragment.newInstance())
                    .addToBackStack(MyConversationFragment.TAG)
                    .commitAllowingStateLoss();
        } else if ("notification".equals(entry)) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_pane, MyNotificationFragment.newInstance())
                    .addToBackStack(MyNotificationFragment.TAG)
                    .commitAllowingStateLoss();
        } else {
            throw new IllegalArgumentException("Illegal entry name for my space!");
        }
    }
}
