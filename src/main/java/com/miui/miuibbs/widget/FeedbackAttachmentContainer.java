/*
 * A row of up to MAX_ATTACHMENT thumbnail tiles kept in step with a list of image Uris, followed
 * by one fixed last child. Each tile is inserted just before that last child, so tile positions
 * match list positions, and a tile's remove button drops both by that shared index. The view with
 * id attach_screenshot is hidden once the list reaches MAX_ATTACHMENT and shown again after any
 * removal.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAttachmentContainer extends LinearLayout implements View.OnClickListener {
    public static final int MAX_ATTACHMENT = 4;
    private List<Uri> mAttachmentUris = new ArrayList<Uri>();

    public FeedbackAttachmentContainer(Context context) {
        super(context);
    }

    public FeedbackAttachmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackAttachmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAttachment(Uri uri) {
        View attachment = LayoutInflater.from(getContext()).inflate(
                R.layout.feedback_screenshot_tile, this, false);
        // Inserting at getChildCount() - 1 keeps the fixed last child at the end; the first tile
        // goes to index 0 and the second to index 1, matching the Uri list.
        addView(attachment, getChildCount() - 1);
        mAttachmentUris.add(uri);
        ImageUtils.loadImage((ImageView) attachment.findViewById(R.id.attachment_thumbnail),
                uri.toString(), R.drawable.loading_placeholder);

        attachment.findViewById(R.id.remove_attachment).setOnClickListener(this);
        if (mAttachmentUris.size() == MAX_ATTACHMENT) {
            findViewById(R.id.attach_screenshot).setVisibility(GONE);
        }
    }

    /**
     * Adds a picked image by its file path.
     */
    public void addAttachment(com.miui.miuibbs.ui.utility.ImageItem item) {
        addAttachment(Uri.fromFile(new java.io.File(item.getData())));
    }

    /**
     * Removes every attachment tile, keeping the add tile.
     */
    public void removeAllAttachment() {
        while (getChildCount() > 1) {
            removeViewAt(0);
        }
        mAttachmentUris.clear();
        findViewById(R.id.attach_screenshot).setVisibility(VISIBLE);
    }

    public ArrayList<Uri> getAttachmentUris() {
        return new ArrayList<>(mAttachmentUris);
    }

    @Override
    public void onClick(View v) {
        // The remove button must be a direct child of its tile root, since that root's index in
        // this layout is also used as the index into the Uri list.
        View pRoot = (View) v.getParent();
        int index = indexOfChild(pRoot);
        mAttachmentUris.remove(index);
        removeView(pRoot);
        findViewById(R.id.attach_screenshot).setVisibility(VISIBLE);
    }
}
