/*
 * Model for one board entry or list row: the server fields (id, name, icon, url, description,
 * follow state and follower count) plus fields used only by the list layout. The org.json
 * constructor fills it with missing keys falling back to empty strings, false or 0, and packCircle
 * and parseCircle turn it into and back from a JSON string holding only those seven server fields,
 * so mType, mCategoryPosition and the other public fields do not survive the round trip.
 */
package com.miui.miuibbs.business.circle.circlemanager;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleTreeInfo {

    public static final String KEY_FOLLOW = "on";
    public static final String KEY_UNFOLLOW = "off";

    /**
     * Row kinds read by the adapter as view types; their values 0 to 2 fit its three view types.
     */
    public static final int ITEM_TITLE = 1;
    public static final int ITEM_NORMAL = 0;
    public static final int ITEM_EMPTY = 2;

    public static final String ID = "id";
    public static final String ICON = "icon";
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String DESCRIPTION = "description";
    public static final String FOLLOWING = "following";
    public static final String FOLLOWS = "follows";

    public static final String CIRCLE_ID = "circleId";
    public static final String TYPE = "type";

    /** 只用于隐藏最后一条分类的分割线 */
    public boolean mHideBottomLine;

    /** 只用于标识当前板块在分类中的第几个 */
    public int mCategoryPosition = -1;
    /** 列表项类型 取值：0：内容；1：标题，大分类；2：空  */
    public int mType = CircleTreeInfo.ITEM_NORMAL;

    /**
     * Neither the JSON constructor nor toJson touches these four; they get values from Gson's
     * field mapping or direct assignment.
     */
    public int allowPost;
    public int displayorder;
    public String fid;
    public String typeid;

    public String name;
    public String id;
    public String icon;
    public String url;
    public String description;
    public boolean following;
    public int follows;

    CircleTreeInfo(String name) {
        this.name = name;
    }

    CircleTreeInfo() {

    }

    public CircleTreeInfo(JSONObject json) throws JSONException {
        id = json.optString(ID);
        name = json.optString(NAME);
        icon = json.optString(ICON);
        url = json.optString(URL);
        description = json.optString(DESCRIPTION);
        following = json.optBoolean(FOLLOWING);
        follows = json.optInt(FOLLOWS);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public boolean getFollowing() {
        return following;
    }

    public int getFollows() {
        return follows;
    }

    public void setCategoryPosition(int position) {
        mCategoryPosition = position;
    }

    public int getCategoryPosition() {
        return mCategoryPosition;
    }

    /**
     * Two items are equal when both name and id match; other fields, such as follow state, are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CircleTreeInfo)) {
            return false;
        }

        CircleTreeInfo tInfo = (CircleTreeInfo) obj;

        return name.equals(tInfo.getName()) && id.equals(tInfo.getId());
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ID, id);
        json.put(NAME, name);
        json.put(ICON, icon);
        json.put(URL, url);
        json.put(DESCRIPTION, description);
        json.put(FOLLOWING, following);
        json.put(FOLLOWS, follows);
        return json;
    }

    /**
     * A null item gives null rather than throwing.
     */
    public static String packCircle(CircleTreeInfo circleTreeInfo) throws JSONException {
        return circleTreeInfo == null ? null : circleTreeInfo.toJson().toString();
    }

    /**
     * A null string gives null; malformed text throws JSONException from the JSONObject
     * constructor.
     */
    public static CircleTreeInfo parseCircle(String circle) throws JSONException {
        if (circle == null) {
            return null;
        }
        JSONObject json = new JSONObject(circle);
        return new CircleTreeInfo(json);
    }
}
