/*
 * Holds the loaded follow entries; each entry's tab is overwritten by the adapter before its row
 * is drawn.
 */
package com.miui.miuibbs.business.myspace.myfollows;

import java.util.List;

public class MyFollowResult {

  List<UserFollowsDTO> dataList;

  static class UserFollowsDTO {
    String avatar;
    String name;
    int status;
    long uid;
    String bio;
    int tab;

    public void setStatusToOpposite() {
      // Mutual becomes unrelated and any other value becomes mutual: 1 gives 0, 0 gives 1, and 2
      // gives 1.
      if (status == MyFollowItemView.FOLLOW_EACH_OTHER) {
        status = MyFollowItemView.UNRELATED;
      } else {
        status = MyFollowItemView.FOLLOW_EACH_OTHER;
      }
    }

  }

}
