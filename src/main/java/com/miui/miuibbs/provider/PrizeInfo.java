/*
 * Holds a prize count and an array of prizes, each with a name, description, icon URL and action
 * URL, exposed through getters only. The class assigns no field beyond count's default.
 */
package com.miui.miuibbs.provider;

/**
 * Prize json pojo
 *
 */

public class PrizeInfo {

    /**
     * -1 stays when no count is supplied, which keeps an absent count apart from a real zero.
     */
    private int count = -1;

    private Prize[] prizes;

    public int getCount() {
        return count;
    }

    public Prize[] getPrizes() {
        return prizes;
    }

    public static class Prize {

        private String description;
        private String prizeName;
        private int winnerId;
        private String url;
        private String icon;

        public String getName() {
            return prizeName;
        }

        public String getDescription() {
            return description;
        }

        public String getIconUrl() {
            return icon;
        }

        public String getActionUrl() {
            return url;
        }

    }
}
