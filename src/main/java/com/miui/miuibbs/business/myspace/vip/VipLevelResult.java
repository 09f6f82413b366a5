/*
 * Plain data holder for the parsed VIP level response: current level, icon and avatar, the
 * privilege list, and the next level with its per-task progress entries.
 */
package com.miui.miuibbs.business.myspace.vip;

import com.miui.miuibbs.base.BBSBaseResult;

import java.util.List;

public class VipLevelResult extends BBSBaseResult {

    NextLevel nextLevel;
    List<Privilege> privilege;
    String icon;
    String avatar;
    String level;

    static class NextLevel {
        List<Progress> progressList;
        String level;
    }

    static class Privilege {
        long id;
        String img;
        String text;
    }

    static class Progress {
        int totalForAnimation;
        int finishForAnimation;
        String icon;
        String iconName;
        String name;
        String unit;
        String url;
        String description;
        int finish;
        int total;

        private static final int LEFT_SHIFT_BIT = 4;

        /**
         * Scales both counts by 16 for smoother progress bars; finish 3 of total 5 becomes 48 of
         * 80. It must run before binding, because the progress adapter reads only these scaled
         * fields.
         */
        void initAnimationData() {
            totalForAnimation = total << LEFT_SHIFT_BIT;
            finishForAnimation = finish << LEFT_SHIFT_BIT;
        }
    }

}
