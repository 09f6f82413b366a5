package com.miui.miuibbs.business.qanda.qandadetail;

import android.content.Context;

import com.android.volley.Response;
import com.miui.miuibbs.business.postdetail.PostListRequest;
import com.miui.miuibbs.provider.Post;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the question (the topic's first post) and its answers page by page from the post list.
 * The rows handed to the callback start with the all-replies title; the no-answer placeholder
 * follows when there is no answer.
 */
public class QAndADetailListRequest extends PostListRequest<Post, QAndADetailListRequest.ResponseCallback> {
    private static final String TAG = QAndADetailListRequest.class.getSimpleName();
    private static final int ROW_ALL_TITLE = 2;
    private static final int ROW_EMPTY = 3;

    /**
     * onResponseSuccess, onResponseFail, onRefreshDownUpdateView, onUpdateFirstPost and
     * onNetWorkNotAvailable, for Post rows, and the topic delete status.
     */
    public interface ResponseCallback extends ListCallback<Post> {
        void onUpdateDeleteStatus(boolean deleteStatus);
    }

    public QAndADetailListRequest(Context context) {
        super(context, TAG);
    }

    @Override
    protected Post createPost(JSONObject object) throws JSONException {
        return new Post(object);
    }

    @Override
    protected Post createAllTitleRow() {
        return createRow(ROW_ALL_TITLE);
    }

    @Override
    protected Post createEmptyRow() {
        return createRow(ROW_EMPTY);
    }

    private static Post createRow(int itemType) {
        Post tRow = new Post();
        tRow.itemType = itemType;
        return tRow;
    }

    @Override
    protected String getPid(Post post) {
        return post.pid;
    }

    @Override
    protected long getPosition(Post post) {
        return post.position;
    }

    @Override
    protected void onDeliverPosts(List<Post> posts) {
        // Every answer but the last draws its bottom line.
        for (int i = 0; i < posts.size(); i++) {
            posts.get(i).hasBottomLine = i < posts.size() - 1;
        }
    }

    @Override
    public void sendDeleteRequest(String pathKey, Map<String, String> params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A topic delete stays marked until the fragment's listeners clear it.
        if ("Path1/DELETE_TOPIC".equalsIgnoreCase(pathKey) && mResponseCallback != null) {
            mResponseCallback.onUpdateDeleteStatus(true);
        }
        super.sendDeleteRequest(pathKey, params, listener, errorListener);
    }

    /**
     * Drops a deleted post from the rows on screen.
     */
    public void deleteSpecialPost(String pid) {
        deletePost(pid);
    }
}
