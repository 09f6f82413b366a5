package com.miui.miuibbs.model;

/**
 * One ad as parsed from an element's "data" object of the ad reply. Fields have only getters; any
 * of them is null when the reply leaves its key out.
 */
public class AdData {
    private String id;
    private String title;
    private String summary;
    private String source;
    private String template;
    private String actionUrl;
    private String landingPageUrl;
    private String iconUrl;
    private String[] imgUrls;
    private String[] clickMonitorUrls;
    private String[] viewMonitorUrls;
    private String ex;
    private long allDownloadNum;
    private Extra extra;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSource() {
        return source;
    }

    public String getTemplate() {
        return template;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String[] getImgUrls() {
        return imgUrls;
    }

    public String[] getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public String[] getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    public String getEx() {
        return ex;
    }

    public long getAllDownloadNum() {
        return allDownloadNum;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * Shop ads carry their prices here; the field names keep the reply's snake_case keys.
     */
    public static class Extra {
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
