/*
 * Provides a reply screen where the user writes a message addressed to one author in a topic,
 * attaches images and hands the result to a background service. The host activity must implement
 * ComposeController. onCreate takes it from getActivity(), and onActivityCreated then uses it to
 * set the title and route both dialog buttons back to this fragment's onClick. The tid, pid and
 * author strings come from the arguments on first creation and from saved state afterwards, so
 * onSaveInstanceState must keep writing the same three keys. Picked images come back through
 * onActivityResult into the attachment container, and its URIs are sent with the post.
 */
package com.miui.miuibbs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.widget.AttachmentContainer;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class ComposePostFragment extends Fragment
        implements View.OnClickListener{

    public static final String TAG = ComposePostFragment.class.getSimpleName();

    private EditText mEditMessage;
    private String mTid;
    private String mPid;
    private String mAuthor;

    private ComposeController mController;

    private AttachmentContainer mAttachContainer;
    private ImageButton mAttachImageButton;

    /**
     * Packs the three identifiers into the argument bundle under the same keys that onCreate and
     * onSaveInstanceState read and write.
     */
    public static ComposePostFragment newInstance(String tid, String pid, String author) {
        ComposePostFragment frag = new ComposePostFragment();

        Bundle args = new Bundle();
        args.putString("tid", tid);
        args.putString("pid", pid);
        args.putString("author", author);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, so after recreation the values come from
        // onSaveInstanceState rather than newInstance. With neither present, the three fields stay
        // null.
        if (savedInstanceState != null) {
            mTid = savedInstanceState.getString("tid");
            mPid = savedInstanceState.getString("pid");
            mAuthor = savedInstanceState.getString("author");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                mTid = args.getString("tid");
                mPid = args.getString("pid");
                mAuthor = args.getString("author");
            }

        }

        // The cast throws ClassCastException if the host activity does not implement
        // ComposeController.
        mController = (ComposeController) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreate, so mController is already set. Both buttons are routed to
        // onClick, which tells them apart by view id.
        mController.setTitle(R.string.title_reply_topic);
        mController.setPositiveButton(R.string.post, this);
        mController.setNegativeButton(android.R.string.cancel, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_compose_post, container, false);

        mEditMessage = (EditText) v.findViewById(R.id.message);
        // The hint names the author being replied to; for example, author "alice" gives "@alice:".
        mEditMessage.setHint("@" + mAuthor + ":");
        mEditMessage.setBackground(null); // 去掉EditText的下划线

        mAttachContainer = (AttachmentContainer) v.findViewById(R.id.attach_container);
        mAttachImageButton = (ImageButton) v.findViewById(R.id.attach_image);
        mAttachImageButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tid", mTid);
        outState.putString("pid", mPid);
        outState.putString("author", mAuthor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics are opened here and closed in onPause, tagged with the class's simple
        // name.
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentExtra.REQUEST_PICK_IMAGE: // attach image request
                // Only a successful pick that carries an Intent adds the returned URI. Other
                // request codes go to the superclass.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    mAttachContainer.addAttachment(uri);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean ensurePostField() {
        // Delegates the check of the message field to UiUtil.ensureTextField, passing the message
        // label resource. onClick posts only when this returns true.
        return UiUtil.ensureTextField(mEditMessage, R.string.message_label, 3, -1);
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();

        switch (view.getId()) {
            case android.R.id.button1:
                // Abandons the reply: the activity receives RESULT_CANCELED and then goes back as
                // if Back were pressed.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.onBackPressed();
                break;
            case android.R.id.button2:
                // Starts SyncService with action "post_comment", both ids, the trimmed message and
                // the attachment URIs. It then finishes the activity with RESULT_OK without
                // waiting for the service.
                if (ensurePostField()) {
                    Intent intent = new Intent(activity, SyncService.class)
                            .setAction("post_comment")
                            .putExtra("tid", mTid)
                            .putExtra("message", mEditMessage.getText().toString().trim())
                            .putExtra("pid", mPid)
                            .putParcelableArrayListExtra("attach_uris", mAttachContainer.getAttachmentUris());
                    activity.startService(intent);

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;
            case R.id.attach_image: {
                // Opens an image picker over external media. The chosen image comes back in
                // onActivityResult under REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IntentExtra.REQUEST_PICK_IMAGE);
                break;
            }
        }
    }
}
