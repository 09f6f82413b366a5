/*
 * Header strip above a topic or reply, showing the author name, group badge, sticky marker, time,
 * floor label and posting client. init inflates the layout into this frame once and caches the
 * text views. updateTopic and updatePost then fill those views from the model, and updateTopic
 * always labels the floor as the topic author. The author-color overload of updatePost sets the
 * name color before delegating. Only updatePost sets the sticky marker and makes the name open the
 * author's home page.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.provider.User;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ShapeBuilder;

public class PostInfoView extends FrameLayout {
    private TextView mAuthorName;
    private TextView mAuthorGroup;
    private TextView mSticky;
    private TextView mDateline;
    private TextView mPosition;
    private TextView mFromClient;


    public PostInfoView(Context context) {
        super(context);
        init();
    }

    public PostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.post_info_layout, this);

        mAuthorName = UiUtil.findTextViewById(root, R.id.author_name);
        mSticky = UiUtil.findTextViewById(root, R.id.sticky);
        mAuthorGroup = UiUtil.findTextViewById(root, R.id.author_group);
        mDateline = UiUtil.findTextViewById(root, R.id.dateline);
        mPosition = UiUtil.findTextViewById(root, R.id.position);
        mFromClient = UiUtil.findTextViewById(root, R.id.from_client);
    }

    private void setAuthorName(String authorName) {
        mAuthorName.setText(authorName);
    }

    private void setAuthorColor(int authorColor) {
        mAuthorName.setTextColor(authorColor);
    }

    private void setAuthorGroup(String groupid, String authorGroup) {
        mAuthorGroup.setText(authorGroup);
        // groupid must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException. The id then picks both the badge fill color and the text color
        // through User.
        Integer id = Integer.valueOf(groupid);
        // A fresh background is built on every call, from the transparent rectangle drawable
        // filled with the group's color.
        Drawable labelBg = new ShapeBuilder(getContext(), R.drawable.solid_transparent_rectangle)
                .setSolidColor(User.getGroupBgColorRes(id)).create();
        mAuthorGroup.setBackground(labelBg);
        mAuthorGroup.setTextColor(ContextCompat.getColor(getContext(), User.getGroupTextColorRes(id)));
    }

    private void setDateline(String dateline) {
        // The time view is made visible each time a time is set, whatever its visibility in the
        // layout.
        mDateline.setVisibility(VISIBLE);
        mDateline.setText(dateline);
    }

    private void setPosition(long position) {
        String positionTxt;
        // Positions 1 to 3 get named labels, and any other value uses the floor format with the
        // full long value. For example, 7 produces the floor string containing "7".
        switch ((int) position) {
            case 1:
                positionTxt = getContext().getString(R.string.topic_author);
                break;
            case 2:
                positionTxt = getContext().getString(R.string.first_position);
                break;
            case 3:
                positionTxt = getContext().getString(R.string.second_position);
                break;
            default:
                positionTxt = getContext().getString(R.string.floor, String.valueOf(position));
                break;
        }

        mPosition.setText(positionTxt);
    }

    private void setFromClient(String fromClient) {
        // The client name is placed into the localized format first, so the cut below applies to
        // the whole formatted text.
        String string = getContext().getString(R.string.from, fromClient);
        String s;
        // Keeps only the text before the first hyphen; if the formatted text is "from Phone-8",
        // only "from Phone" is shown.
        if (string.contains("-"))
            s = string.substring(0, string.indexOf("-"));
        else
            s = string;
        mFromClient.setText(s);
    }

    private void setSticky(boolean sticky) {
        mSticky.setVisibility(sticky ? VISIBLE : GONE);
    }

    public void updateTopic(Topic topic) {
        setAuthorName(topic.getAuthor());
        setAuthorGroup(topic.getGroupid(), topic.getGrouptitle());
        setDateline(topic.getDatelineString(getContext()));
        // A topic header is always position 1, which gives the topic-author label.
        setPosition(1L);
        setFromClient(topic.getFromClient());
    }

    public void updatePost(final Post post, int authorColor) {
        setAuthorColor(authorColor);
        updatePost(post);
    }

    public void updatePost(final Post post) {
        setAuthorName(post.author);
        setAuthorGroup(post.groupid, post.grouptitle);
        // The raw dateline is turned into relative-time text before display.
        setDateline(FormatUtil.formateRelativeTime(getContext(), post.dateline));
        setPosition(post.position);
        setFromClient(post.fromClient);
        setSticky(post.sticky);

        // The listener is replaced on each update, so the name always opens the latest post's
        // author; the final post is captured for that.
        mAuthorName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.viewHomePage(v.getContext(), post.authorid);
            }
        });
    }

}
