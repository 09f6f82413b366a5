/*
 * Shows one post's message text with a like icon and a like count. The caller inflates the item
 * layout into this view with init, and the child views are looked up in onFinishInflate.
 * fillSegment joins the message segments, turning tag links into spans, and trims trailing line
 * breaks and tabs before the text is shown.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlelist.Message;
import com.miui.miuibbs.business.circle.circlelist.MostLikePost;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;

import java.util.List;

public class MostLikePostView extends RelativeLayout {

    private TextView tvMessage;
    private LinearLayout llLikePost;

    private ImageView ivLikeIcon;
    private TextView tvLikeNumbers;

    private Context mContext;


    public MostLikePostView(Context context) {
        super(context);
    }

    public MostLikePostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MostLikePostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflation is not started by the constructors; the caller has to call this to attach the item
     * layout to this view.
     */
    public void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_circle_most_like_post, this);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvMessage = UiUtil.findViewById(this, R.id.message);
        llLikePost = UiUtil.findViewById(this, R.id.llLikePost);

        ivLikeIcon = UiUtil.findViewById(this, R.id.ivLikeIcon);

        tvLikeNumbers = UiUtil.findViewById(this, R.id.like_numbers);

    }

    public View getLikePostView() {
        return llLikePost;
    }


    public void updateLikeStatus(boolean liked, int numbers) {
        // The activated state of the icon shows whether the post is liked, and the count's color
        // is chosen to match.
        ivLikeIcon.setActivated(liked);
        tvLikeNumbers.setText(String.valueOf(numbers));
        tvLikeNumbers.setTextColor(liked ? getResources().getColor(R.color.color_ec785a) : getResources().getColor(R.color.color_8d000000));
    }

    public void updateMostLikePostView(MostLikePost item) {
        // With a null or empty message list the view is left as it is; it is not hidden.
        if(item.getMessage() != null && !item.getMessage().isEmpty()){
            setVisibility(VISIBLE);
            tvMessage.setText(fillSegment(item.getMessage(), null));
            updateLikeStatus(item.isLiked(), item.getLikes());
        }
    }

    private CharSequence getSpannableString(Message message) {
        return message.getTxt();
    }

    public SpannableStringBuilder getMessage(SpannableStringBuilder msgBuilder) {
        //去除rtf末尾可能有的换行符
        if (null != msgBuilder) {
            // An empty builder is returned as it is, and a null builder passes through as null.
            int messageLen = msgBuilder.length();
            if (0 == messageLen) {
                return msgBuilder;
            }

            // Walks back from the end and removes each trailing newline, tab or carriage return,
            // stopping at the first other character, so "abc\n\r" becomes "abc".
            for(int i=messageLen;i>0;i--){
                char c=msgBuilder.charAt(i-1);
                if( c == '\n' || c == '\t' || c =='\r'){
                    msgBuilder = msgBuilder.replace(i -1, i, "");
                }else{
                    break;
                }
            }
        }

        return msgBuilder;
    }

    public SpannableStringBuilder fillSegment(List<Message> list, CharSequence prefix) {
        SpannableStringBuilder msgBuilder = null;

        // A non-empty prefix starts the text; otherwise the builder is created only when the first
        // usable segment appears.
        if (null != prefix && prefix.length() > 0) {
            msgBuilder = new SpannableStringBuilder(prefix);
        }

        for (Message item: list) {
            // Null items and items without text are skipped, so a list with no usable text and no
            // prefix gives null.
            if (null == item || null == item.getTxt()) {
                continue;
            }

            if (null == msgBuilder) {
                msgBuilder = new SpannableStringBuilder();
            }

            // Each segment goes through UriUtil.parseTagLink before it is appended, so tag links
            // become spans in the result.
            CharSequence spanseString = UriUtil.parseTagLink(item.txt);
            if (null != msgBuilder) {
                msgBuilder.append(spanseString);
            }
        }
        return getMessage(msgBuilder);
    }


}
