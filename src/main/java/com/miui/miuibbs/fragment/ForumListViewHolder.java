/*
 * A single holder with public fields covering the children of every row layout in the list:
 * author, thread texts, counters, vote count, picture slots and an ad view. It also has an int
 * type and three container layouts, so one holder class can describe any row kind.
 */
package com.miui.miuibbs.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.widget.AdView;

public class ForumListViewHolder {
    public ImageView avatar;
    public TextView name;
    public TextView group;
    public TextView forumName;
    public TextView forumTitle;
    public TextView forumSummary;
    public TextView forumType;
    public TextView forumDateline;
    public TextView forumViews;
    public TextView forumReplies;
    public TextView voterNumber;
    public ImageView singleImageView;
    public ImageView forumImageOne;
    public ImageView forumImageTwo;
    public ImageView forumImageThree;
    public AdView adView;
    public int type;
    public RelativeLayout headView;
    public LinearLayout imageLayout;
    public RelativeLayout voterLayout;
}
