package com.miui.miuibbs.business.postdetail;

import android.content.Context;

import com.miui.miuibbs.util.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the post shown in the header (the post pid, or the topic's first post) and the topic's
 * other posts page by page from the post list. The rows handed to the callback start with the
 * all-replies title; the no-reply placeholder follows when there is no post.
 */
public class PostDetailListRequest extends PostListRequest<FolderPostBean, PostDetailListRequest.ResponseCallback> {
    private static final String TAG = PostDetailListRequest.class.getSimpleName();

    /**
     * onResponseSuccess, onResponseFail, onRefreshDownUpdateView, onUpdateFirstPost and
     * onNetWorkNotAvailable, for FolderPostBean rows.
     */
    public interface ResponseCallback extends ListCallback<FolderPostBean> {
    }

    public PostDetailListRequest(Context context) {
        super(context, TAG);
    }

    @Override
    protected void putFirstPostQuery(Map<String, String> query) {
        if (StringUtils.notEmpty(mPid)) {
            query.put("pid", mPid);
        } else {
            // Without a pid the header shows the topic's first post.
            super.putFirstPostQuery(query);
        }
    }

    @Override
    protected FolderPostBean createPost(JSONObject object) throws JSONException {
        return new FolderPostBean(object);
    }

    @Override
    protected FolderPostBean createAllTitleRow() {
        return new FolderPostBean(FolderPostBean.ITEM_TYPE_ALL_TITLE);
    }

    @Override
    protected FolderPostBean createEmptyRow() {
        return new FolderPostBean(FolderPostBean.ITEM_TYPE_EMPTY);
    }

    @Override
    protected String getPid(FolderPostBean post) {
        return post.pid;
    }

    @Override
    protected long getPosition(FolderPostBean post) {
        return post.position;
    }

    /**
     * Drops a deleted post from the rows on screen.
     */
    public void deleteSpecailPost(String pid) {
        deletePost(pid);
    }
}
