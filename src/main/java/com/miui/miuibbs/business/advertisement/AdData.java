/*
 * Holds one advertisement as read from the advertising response, plus shared string constants for
 * ad parameters, template codes and tracking actions. Fields are private and have getters only, so
 * values arrive by JSON deserialization, as AdPresenter does through AdInfo. Field names must
 * therefore match the response keys. The nested Extra carries product pricing text.
 */
package com.miui.miuibbs.business.advertisement;

public class AdData {

    public static final String CID = "cid";
    /**
     * Kept as strings, so the leading zeros in the sub id survive.
     */
    public static final String MISHOP_CID = "112";
    public static final String MISHOP_SUBCID = "000";
    public static final String MISHOP_URL = "http://m.shop.example/p?pid=101";
    public static final String MISHOP_AD = "miShop_ad";
    public static final String COMMODITY_ID = "commodityId";
    /**
     * Template codes are strings, so compare them to getTemplate() with equals rather than
     * numerically.
     */
    public static final String TEMPLATE_1_4 = "1.4";
    public static final String TEMPLATE_2_1 = "2.1";
    public static final String TEMPLATE_2_2 = "2.2";
    public static final String TEMPLATE_2_3 = "2.3";
    public static final String TEMPLATE_2_4 = "2.4";
    public static final String TEMPLATE_2_5 = "2.5";
    public static final String TEMPLATE_2_6 = "2.6";
    public static final String TEMPLATE_5_2 = "5.2";
    public static final String ACTION_VIEW = "VIEW";
    public static final String ACTION_CLICK = "CLICK";
    public static final String TOPIC_TAG_ID = "1.20.d.1";

    private String actionUrl;
    /**
     * Tracking URL lists for clicks and views; an array stays null when the response has no such
     * key.
     */
    private String[] clickMonitorUrls;
    private String ex;
    private String iconUrl;
    private String id;
    private String[] imgUrls;
    private String landingPageUrl;
    private String packageName;
    private String sequence;
    private String source;
    private String summary;
    private String tagId;
    private String targetType;
    private String template;
    private String title;
    private String[] viewMonitorUrls;
    /**
     * Being a primitive, this stays 0 rather than null when the key is missing.
     */
    private long allDownloadNum;
    private Extra extra;

    public String selfId;

    public String getActionUrl() {
        return actionUrl;
    }

    public String getEx() {
        return ex;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSequence() {
        return sequence;
    }

    public String getSource() {
        return source;
    }

    public String getSummary() {
        return summary;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public String[] getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public String[] getImgUrls() {
        return imgUrls;
    }

    public String[] getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    public long getAllDownloadNum() {
        return allDownloadNum;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * An inner, non-static class. Its snake_case field names match the response keys, while its
     * getters use camelCase.
     */
    public class Extra {
        private String product_id;
        private String market_price;
        private String price;

        public String getProductId() {
            return product_id;
        }

        public String getMarketPrice() {
            return market_price;
        }

        public String getPrice() {
            return price;
        }
    }
}
