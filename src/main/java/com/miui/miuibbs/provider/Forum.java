/*
 * Forum holds a board's ids, name, url and post counts and can be passed between components as a
 * Parcelable. writeToParcel writes the six fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The static helpers search or filter
 * a list of forums by id or by parent id; they build new results and leave the input list
 * unchanged.
 */
package com.miui.miuibbs.provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A forum board of the forum list. fup is the id of the group or board it belongs to.
 */
public class Forum implements Parcelable {
    public String fid;
    public String fup;
    public String name;
    public String url;
    public long posts;
    public long todayposts;

    public Forum(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering only one side
     * would put strings into the wrong fields and misread the two longs.
     */
    protected Forum(Parcel in) {
        fid = in.readString();
        fup = in.readString();
        name = in.readString();
        url = in.readString();
        posts = in.readLong();
        todayposts = in.readLong();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns null when no forum has the id.
     */
    public static Forum findById(List<Forum> forums, String fid) {
        // A null list or a null id gives null. With duplicate ids, the first match in list order
        // wins.
        if (forums != null && fid != null) {
            for (Forum forum : forums) {
                if (fid.equals(forum.fid)) {
                    return forum;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the forums whose id is in fids, in the order of forums.
     */
    public static List<Forum> filterById(List<Forum> forums, Collection<String> fids) {
        List<Forum> result = new ArrayList<Forum>();
        // Both forums and fids must be non-null. The order of forums is kept, so forums with fids
        // 1, 2 and 3, filtered by {3, 1}, give [1, 3].
        for (Forum forum : forums) {
            if (fids.contains(forum.fid)) {
                result.add(forum);
            }
        }
        return result;
    }

    public static List<Forum> filterByParent(List<Forum> forums, String fup) {
        List<Forum> result = new ArrayList<Forum>();
        for (Forum forum : forums) {
            // fup must be non-null because equals is called on it. A forum whose own fup is null
            // never matches.
            if (fup.equals(forum.fup)) {
                result.add(forum);
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeString(fup);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(posts);
        dest.writeLong(todayposts);
    }

    public static final Creator<Forum> CREATOR = new Creator<Forum>() {
        @Override
        public Forum createFromParcel(Parcel in) {
            return new Forum(in);
        }

        @Override
        public Forum[] newArray(int size) {
            return new Forum[size];
        }
    };
}
