/*
 * Tab bar configuration: a background ('#' color or image URL) and, per tab, icon URLs, link,
 * text, red-dot flag and color strings.
 */
package com.miui.miuibbs.business.maintab.newtablayout;

import java.util.ArrayList;

public class TabBean {
   public String tabBackground;
   public ArrayList<TabItem> tabList;


   public static class TabItem{
       public String icon;
       public String url;
       public String text;
       public boolean red;
       public String color;
       public String activeColor;
       public String activeIcon;
   }
}
