/*
 * Reply bar for a post with two modes: an action row (like, reply count, hint text) and a reply
 * editor with a text field, attach buttons and an image grid. Clicks and focus changes switch
 * between the modes and report to an optional OnReplyCallback, which does the real work. Attached
 * image paths live in one list shared by the layout and its grid adapter, so the paths added
 * through the adapter are the ones the send button turns into image spans. While the grid is open,
 * isAttachViewVisible keeps a loss of focus from collapsing the editor.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyLayout extends RelativeLayout implements View.OnClickListener,
        View.OnFocusChangeListener, TextWatcher {

    private LikeImageView mLike;
    private NumberImageView mReplies;
    private ViewGroup mActionView;
    private ViewGroup mReplyView;
    private TextView mReplyButton;
    private TextView mHintText;
    private ImageButton mAttachImage;
    private ImageButton mAttachPhoto;
    private ComposeEditText mEditText;
    private GridView mImageGrid;
    private ImageGridAdapter mImageAdapter;

    private InputMethodManager inputMethodManager;

    private OnReplyCallback mReplyCallback;
    private boolean isAttachViewVisible;
    /**
     * The same list object is handed to ImageGridAdapter, so additions and removals in the grid
     * change it directly.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();

    public interface OnReplyCallback {
        void onLikeClick();

        void onRepliesClick();

        void onReplyClick(CharSequence text);

        void onTextHintClick();

        /**
         * hasText is true when the edit text still held text as the editor closed.
         */
        void onCancel(Boolean hasText);

        void onAttachImage();

        void onAttachPhoto();

    }

    public ReplyLayout(Context context) {
        this(context, null);
    }

    public ReplyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All child lookups happen in init, so reply_layout must provide every id used there.
     */
    public ReplyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.reply_layout, this);

        mEditText = (ComposeEditText) findViewById(R.id.edit_text);

        mLike = (LikeImageView) findViewById(android.R.id.button1);
        mLike.setOnClickListener(this);
        mReplies = (NumberImageView) findViewById(android.R.id.button2);
        mReplies.setOnClickListener(this);

        mActionView = (ViewGroup) findViewById(R.id.action_view);
        mReplyView = (ViewGroup) findViewById(R.id.reply_view);

        mReplyButton = (TextView) findViewById(android.R.id.button3);
        mReplyButton.setOnClickListener(this);
        mHintText = (TextView) findViewById(R.id.text_hint);
        mHintText.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);

        mAttachImage = (ImageButton) findViewById(R.id.attach_image);
        mAttachImage.setOnClickListener(this);

        mAttachPhoto = (ImageButton) findViewById(R.id.attach_photo);
        mAttachPhoto.setOnClickListener(this);

        mImageGrid = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageGridAdapter(mImagePaths);
        mImageGrid.setAdapter(mImageAdapter);

    }

    /**
     * Does nothing while the attachment grid is open. Otherwise it returns to the action row,
     * hides the keyboard and tells the callback whether text is left.
     */
    public void showActionView() {
        if (!isAttachViewVisible) {
            mActionView.setVisibility(VISIBLE);
            mReplyView.setVisibility(GONE);
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            if (mReplyCallback != null) {
                mReplyCallback.onCancel(!TextUtils.isEmpty(mEditText.getText()));
            }
        }
    }

    public void hideAttachView() {
        if (isAttachViewVisible) {
            isAttachViewVisible = false;
            mAttachImage.setEnabled(true);
            mImageGrid.setVisibility(GONE);
        }
    }

    /**
     * The hint names the author being replied to, or is generic when author is null.
     */
    public void showReplyView(String author) {
        mActionView.setVisibility(GONE);
        mReplyView.setVisibility(VISIBLE);
        mEditText.requestFocus();
        if (author != null) {
            mEditText.setHint(getContext().getString(R.string.reply_post_hint, author));
        } else {
            mEditText.setHint(getContext().getString(R.string.reply_hint));
        }
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setActionVisible(boolean show) {
        mLike.setVisibility(show ? VISIBLE : GONE);
        mReplies.setVisibility(show ? VISIBLE : GONE);
    }

    public void setReplies(long replies) {
        mReplies.setNum(FormatUtil.formatNumberal(getContext(), replies));
    }

    public void setLike(boolean like) {
        mLike.setActivated(like);
    }

    /**
     * Unlike setLike, this plays the animation, and only when the post becomes liked, not when it
     * is unliked.
     */
    public void updateLike(boolean liked) {
        mLike.setActivated(liked);
        if (liked) {
            mLike.showAnim();
        }
    }

    public void setReplyCallback(OnReplyCallback callback) {
        this.mReplyCallback = callback;
    }

    public void addImage(String path) {
        mImageAdapter.add(path);
    }

    public void addImage(List<String> list) {
        mImageAdapter.add(list);
    }

    /**
     * Adds the photo just taken with the camera to the attached images.
     */
    public void dealTakePhotoCallback(java.io.File photo) {
        // A missing or zero-byte file is ignored, so nothing empty is attached.
        if (photo.exists() && photo.length() > 0) {
            addImage(photo.getAbsolutePath());
        }
    }

    public boolean isAttachViewVisible() {
        return isAttachViewVisible;
    }

    public void getEditTextFocus() {
        mEditText.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.button1:
                if (mReplyCallback != null) {
                    mReplyCallback.onLikeClick();
                }
                break;
            case android.R.id.button2:
                if (mReplyCallback != null) {
                    mReplyCallback.onRepliesClick();
                }
                break;
            case android.R.id.button3:

                // Nothing happens without a callback. Each path is appended as an image span after
                // the typed text before the text is handed over, so two paths add two spans.
                // hideAttachView must run before showActionView, which otherwise skips itself
                // while the grid is open. The text is cleared only after showActionView, so
                // onCancel still sees text and gets true.
                if (mReplyCallback != null) {
                    if (mImagePaths.size() != 0) {
                        for (String path : mImagePaths) {
                            mEditText.appendImageSpan(UriUtil.buildFileUri(path));
                        }
                    }
                    mReplyCallback.onReplyClick(mEditText.getText());

                    hideAttachView();
                    showActionView();
                    mEditText.setText("");
                    mImageAdapter.clear();
                }
                break;
            // Opening the grid disables the image button until hideAttachView re-enables it, and
            // hides the keyboard. Unlike attach_photo, this needs no callback.
            case R.id.attach_image:
                isAttachViewVisible = true;
                mAttachImage.setEnabled(false);
                mImageGrid.setVisibility(VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                break;
            // Opens the grid the same way and then asks the callback to take a photo, whose file
            // can be added through dealTakePhotoCallback.
            case R.id.attach_photo:
                if (mReplyCallback != null) {
                    isAttachViewVisible = true;
                    mAttachImage.setEnabled(false);
                    mImageGrid.setVisibility(VISIBLE);
                    inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                    mReplyCallback.onAttachPhoto();
                }
                break;
            case R.id.text_hint:
                if (mReplyCallback != null) {
                    mReplyCallback.onTextHintClick();
                }
                break;
        }
    }

    /**
     * Losing focus returns to the action row, unless the grid is open.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            showActionView();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        //do nothing
    }

    /**
     * The send button is enabled only while the text is non-empty, so images alone cannot be sent.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        mReplyButton.setEnabled(!TextUtils.isEmpty(editable));
    }

    /**
     * Grid over the shared path list, plus a trailing add cell.
     */
    private class ImageGridAdapter extends BaseAdapter {

        private ArrayList<String> paths;

        public ImageGridAdapter(ArrayList<String> paths) {
            this.paths = paths;
        }

        // One extra cell at the end for the "add image" button
        @Override
        public int getCount() {
            return paths.size() + 1;
        }

        /**
         * Valid only for positions below paths.size(); the last position is the add cell and has
         * no path.
         */
        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        /**
         * Ids are positions, so they shift when an earlier image is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public void clear() {
            paths.clear();
            notifyDataSetChanged();
        }

        public void add(String path) {
            this.paths.add(path);
            notifyDataSetChanged();
        }

        public void add(List<String> paths) {
            for (String path : paths) {
                this.paths.add(path);
            }
            notifyDataSetChanged();
        }

        /**
         * With two paths, positions 0 and 1 show images and position 2 is the add cell. The add
         * cell is always inflated fresh and ignores convertView. Image cells reuse convertView and
         * clear its click listener, because a recycled add cell would otherwise still call
         * onAttachImage.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (position == getCount() - 1) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.image_attach_item, parent, false);
                ImageView image = (ImageView) view.findViewById(android.R.id.content);
                ImageButton removeButton = (ImageButton) view.findViewById(R.id.remove_attachment);
                image.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_image));
                removeButton.setVisibility(GONE);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mReplyCallback != null) {
                            mReplyCallback.onAttachImage();
                        }
                    }
                });
            } else {
                if (convertView != null) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.image_attach_item, parent, false);
                }

                ImageView image = (ImageView) view.findViewById(android.R.id.content);
                ImageButton removeButton = (ImageButton) view.findViewById(R.id.remove_attachment);
                ImageUtils.loadLimitImage(image, getItem(position), null);
                removeButton.setVisibility(VISIBLE);

                view.setOnClickListener(null);
                // The listener captures the position this view was bound at. Removing deletes that
                // index from the shared list and redraws the grid, so the remaining cells rebind
                // to their new positions.
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        paths.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }
    }
}
