package com.miui.miuibbs;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.MsgSegmentLinearView;
import com.miui.miuibbs.widget.PostInfoView;

/**
 * Replies of a topic, one row per post in the posts table: the author's avatar, the post info line
 * and the message. Taps on a row are handled by the list's owner.
 */
public class PostListAdapter extends CursorAdapter {

    public PostListAdapter(Context context) {
        // No cursor and flags 0: rows appear when the owner's loader calls changeCursor.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.post_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final Post post = new Post(cursor);
        ImageView avatar = (ImageView) UiUtil.findViewById(view, R.id.post_avatar);
        PostInfoView postInfo = (PostInfoView) UiUtil.findViewById(view, R.id.post_info);
        MsgSegmentLinearView content = (MsgSegmentLinearView) UiUtil.findViewById(view, R.id.post_content);

        UiUtil.loadUserAvater(avatar, post.authorid);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(v.getContext(), post.authorid);
            }
        });
        postInfo.updatePost(post);
        content.fillSegment(post.msgSegments);
    }
}
