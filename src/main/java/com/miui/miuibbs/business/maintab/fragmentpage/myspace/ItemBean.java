/*
 * Holds one row of the personal space list: label and icon resource ids, a key, an optional count,
 * a link, a red dot flag and a divider style, with -1 marking an unset id or count.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.myspace;

class ItemBean {
    static final int DIVIDER_STYLE_GROUP = 0;
    static final int DIVIDER_STYLE_ITEM = 1;
    int label = -1;         //label
    int resID = -1;         //icon resid
    String key;             //key
    int count = -1;         //count
    String url = "";        //link url
    boolean isShowRedDot;   //is show red dot
    int dividerStyle = DIVIDER_STYLE_GROUP;       // divider style

    ItemBean() {}

    ItemBean(int label, int resID, String key, int style) {
        this.label = label;
        this.resID = resID;
        this.key = key;
        this.dividerStyle = style;
    }

    /**
     * Only a positive count is shown, so the default -1 and an explicit 0 both hide it.
     */
    boolean isNeedShowCount() {
        return count > 0;
    }

    void setCount(int count) {
        this.count = count;
    }
}
