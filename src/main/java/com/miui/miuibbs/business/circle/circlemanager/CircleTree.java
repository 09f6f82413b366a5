/*
 * One category of the board tree as Gson builds it from the server's array: a name plus its child
 * boards, which the default Gson mapping fills from the name and children keys. print renders a
 * debug string by appending each child's packed JSON after the name.
 */
package com.miui.miuibbs.business.circle.circlemanager;

import android.util.Log;

import java.util.List;

public class CircleTree {


    public static final String TAG = CircleTree.class.getSimpleName();

    private static final String TAG_NAME = "name: ";
    private static final String TAG_CIRCLE_LIST = ", circleList: ";

    CircleTree(String name, List<CircleTreeInfo> circleList) {
        this.name = name;
        this.children = circleList;
    }

    private String name;   // 分类
    private List<CircleTreeInfo> children;  // 板块

    public String getName() {
        return name;
    }

    public List<CircleTreeInfo> getCircleList() {
        return children;
    }

    public String print() {
        StringBuilder tBuilder = new StringBuilder();
        tBuilder.append(TAG_NAME).append(name).append(TAG_CIRCLE_LIST);
        // Children are appended back to back without separators; a child whose JSON packing fails
        // is logged and skipped so the rest still print.
        for (int i = 0; i < children.size(); i++) {
            CircleTreeInfo tInfo = children.get(i);
            try {
                tBuilder.append(CircleTreeInfo.packCircle(tInfo));
            } catch (Exception e) {
                Log.d(TAG, "error: " + e.toString());
            }
        }
        return tBuilder.toString();
    }

}
