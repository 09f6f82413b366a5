/*
 * Feeds a list of followed users or fans to a list view, one MyFollowItemView per row, for the tab
 * given at construction. It holds the list it is handed, so removeItem and changeFollowStatus
 * change that same list, and each ends with notifyDataSetChanged so the rows rebind.
 */
package com.miui.miuibbs.business.myspace.myfollows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public class MyFollowListAdapter extends BaseAdapter {
  private List<MyFollowResult.UserFollowsDTO> mDataList;
  private int mTab;
  private MyFollowActivity mActivity;

  public MyFollowListAdapter(MyFollowActivity activity, int tab) {
    mActivity = activity;
    mTab = tab;
  }

  public void setDataList(List<MyFollowResult.UserFollowsDTO> dataList) {
    mDataList = dataList;
    // A null list becomes an empty one, so getCount reports 0.
    if (mDataList == null) {
      mDataList = new LinkedList<>();
    }
    notifyDataSetChanged();
  }


  @Override
  public int getCount() {
    return mDataList == null || mDataList.isEmpty() ? 0 : mDataList.size();
  }

  @Override
  public MyFollowResult.UserFollowsDTO getItem(int position) {
    return mDataList == null || position < 0 || mDataList.size() <= position ? null : mDataList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MyFollowResult.UserFollowsDTO item = getItem(position);
    if (item != null) {

      MyFollowItemView v;
      if (convertView instanceof MyFollowItemView) {
        v = (MyFollowItemView) convertView;
      } else {
        v = new MyFollowItemView(mActivity);
      }

      // Stamping the adapter's tab on the item makes the row pick follows or fans button rules;
      // the activity receives the button taps.
      item.tab = mTab;
      v.updateView(item);
      v.setFollowClickListener(mActivity);
      return v;
    }
    // Positions with no item produce no view.
    return null;
  }

  /**
   * 移除指定uid的item
   */
  void removeItem(long uid) {

    // Requires setDataList to have run first, since mDataList is null until then; the same holds
    // for changeFollowStatus.
    int tSize = mDataList.size();
    for (int i = 0; i < tSize; i++) {
      MyFollowResult.UserFollowsDTO tItem = mDataList.get(i);
      // Only the first item with a matching uid is removed; breaking right after keeps the loop
      // from indexing past the shortened list with the old tSize.
      if (uid == tItem.uid) {
        mDataList.remove(i);
        break;
      }
    }
    notifyDataSetChanged();
  }


  /**
   * 切换指定uid的item的关注状态
   */
  void changeFollowStatus(long uid) {
    int tSize = mDataList.size();
    for (int i = 0; i < tSize; i++) {
      MyFollowResult.UserFollowsDTO tItem = mDataList.get(i);
      if (uid == tItem.uid) {
        // Flips status between 0 and 1; the rebind from notifyDataSetChanged then redraws the
        // button.
        tItem.setStatusToOpposite();
        break;
      }
    }
    notifyDataSetChanged();
  }

}
