/*
 * Binds each Topic to a recycled or newly inflated row that shows subject, author, last-post time,
 * view count and the author's avatar. Avatars come from the shared UserCache. On a cache miss the
 * row falls back to the default image and a JSON request goes on the app-wide Volley queue. Its
 * response fills the cache and sets the avatar only if the row's tag still matches that author id.
 */
package com.miui.miuibbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.provider.User;
import com.miui.miuibbs.provider.utility.UserCache;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.UrlImageViewCrop;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicListAdapter extends ArrayAdapter<Topic> {
    private final RequestQueue mQueue;
    private final ImageLoader mImageLoader;

    /**
     * Passes 0 as the resource id because getView inflates its own layout. The queue and image
     * loader are shared from the Application, so the context must belong to a BbsApplication.
     */
    public TopicListAdapter(Context context) {
        super(context, 0);

        // we will get user info in this adapter.
        BbsApplication app = (BbsApplication) context.getApplicationContext();
        mQueue = app.getQueue();
        mImageLoader = app.getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one; inflating with attachToRoot false lets the
        // ListView attach the row itself.
        final ViewGroup itemView =  convertView != null ? (ViewGroup) convertView :
                (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(R.layout.topic_list_item, parent, false);

        Topic topic = getItem(position);

        TextView subject = (TextView) UiUtil.findViewById(itemView, R.id.subject);
        subject.setText(topic.subject);

        TextView author = (TextView) UiUtil.findViewById(itemView, R.id.author);
        author.setText(topic.author);

        TextView date = (TextView) UiUtil.findViewById(itemView, R.id.date);
        date.setText(topic.getLastpostString(getContext()));

        TextView views = (TextView) UiUtil.findViewById(itemView, R.id.views);
        views.setText(FormatUtil.formatNumberal(getContext(), topic.views));

        User user = UserCache.getInstance().get(topic.authorid);
        final String uid = topic.authorid;
        final UrlImageViewCrop author_avatar = (UrlImageViewCrop) UiUtil.findViewById(itemView, R.id.author_avatar);
        // Tagging the avatar view with the author id lets the later response check whether this
        // recycled row still belongs to the same author.
        author_avatar.setTag(uid);
        author_avatar.setDefaultImageResId(R.drawable.default_avatar);
        if (user != null && user.avatar_small != null) {
            author_avatar.setImageUrl(user.avatar_small, mImageLoader);
        } else {
            // Resets the avatar URL before the lookup, so the row does not keep the URL of the
            // topic it showed before being recycled.
            author_avatar.setImageUrl(null, mImageLoader);

            // For uid 123 this builds the app/user/avatar path with query uid=123; the response
            // must carry an "avatar" string, or the JSONException branch runs.
            String uri = UriUtil.buildUri("app/user/avatar", UriUtil.queryBuilder().put("uid", uid).build()).toString();
            JsonObjectRequest request = new JsonObjectRequest(uri, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        User user = new User(uid, response.getString("avatar"));
                        // Caching first means later getView calls for this author take the cached
                        // branch and send no request.
                        UserCache.getInstance().put(uid, user);
                        // Only set the image if the row still shows this author's topic.
                        if (author_avatar.getTag() == uid) {
                            author_avatar.setImageUrl(user.avatar_small, mImageLoader);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            mQueue.add(request);
        }

        return itemView;
    }
}
