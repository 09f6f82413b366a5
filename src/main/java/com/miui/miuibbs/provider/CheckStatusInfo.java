package com.miui.miuibbs.provider;

/*
 * 签到状态对象信息
 */

public class CheckStatusInfo {

    private String lxtimes;
    private String rich;
    private String checkSign;
    private WeekSignInfo[] weekSignInfo;
    private Award award;
    private CopyRight copyright;

    /**
     * String codes kept as text, like the status fields; nothing in this class compares them.
     */
    public static final String STATUS_CHECKED = "1";
    public static final String ZERO = "0";

    public String getLxtimes() {
        return lxtimes;
    }

    public String getRich() {
        return rich;
    }

    public String getCheckSign() {
        return checkSign;
    }

    public Award getAward() {
        return award;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen by every
     * later call.
     */
    public WeekSignInfo[] getWeekSignInfo() {
        return weekSignInfo;
    }

    public CopyRight getCopyright() {
        return copyright;
    }

    /**
     * This and the other nested types are inner, not static, classes: each instance belongs to an
     * enclosing CheckStatusInfo and cannot be created without one.
     */
    public class CopyRight {
        private String word;
        private String button;
        private String url;

        public String getWord() {
            return word;
        }

        public String getButton() {
            return button;
        }

        public String getUrl() {
            return url;
        }
    }

    public class Award {
        private String rank;
        private String rich;
        private String credit;

        public String getRich() {
            return rich;
        }

        public String getCredit() {
            return credit;
        }

        public String getRank() {
            return rank;
        }
    }

    public class WeekSignInfo {
        private String date;
        private String rich;
        private String credit;
        private String sign;

        public String getSign() {
            return sign;
        }

        public String getDate() {
            return date;
        }

        public String getRich() {
            return rich;
        }

        public String getCredit() {
            return credit;
        }

    }

}
