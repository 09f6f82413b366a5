/*
 * Keeps mAttachmentUris parallel to the child views: addAttachment appends a tile and its Uri at
 * the same index, and a click on a remove button finds that tile's index and drops both. The
 * pairing holds only while tiles are added solely through addAttachment. Thumbnails load through
 * ImageUtils, with a placeholder shown meanwhile.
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

/**
 * Row of attached image tiles, each with a remove button. The tiles are the only children, in
 * the order added.
 */
public class AttachmentContainer extends LinearLayout implements View.OnClickListener {
    /**
     * Entry i is the Uri of child view i.
     */
    private List<Uri> mAttachmentUris = new ArrayList<Uri>();

    public AttachmentContainer(Context context) {
        super(context);
    }

    public AttachmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAttachment(Uri uri) {
        View attachment = LayoutInflater.from(getContext()).inflate(
                R.layout.feedback_screenshot_tile, this, false);
        addView(attachment);
        mAttachmentUris.add(uri);
        ImageUtils.loadImage((ImageView) attachment.findViewById(R.id.attachment_thumbnail),
                uri.toString(), R.drawable.loading_placeholder);
        attachment.findViewById(R.id.remove_attachment).setOnClickListener(this);
    }

    public ArrayList<Uri> getAttachmentUris() {
        // Returns a copy, so changes by the caller do not reach the container.
        return new ArrayList<>(mAttachmentUris);
    }

    @Override
    public void onClick(View v) {
        // The remove button must be a direct child of the tile. With tiles A, B and C, a click on
        // B's button gives index 1, which removes B's Uri and then B's tile.
        View tile = (View) v.getParent();
        int index = indexOfChild(tile);
        // The Uri is removed before the view, while the index still points at the same position in
        // both.
        mAttachmentUris.remove(index);
        removeView(tile);
    }
}
