/*
 * Mutable event record. Each section is created with the event, so callers fill it through the
 * getters without null checks, and any string left unset stays null. The sections have setters
 * only; nothing here reads the values back.
 */
package com.xiaomi.ad.ecom.model;

/**
 * One ecom event (a click or a payment). JsonUtil writes it field by field, so the field names
 * are the keys of the uploaded JSON; the parts are static classes so they hold no outer
 * reference.
 */
public class LogEvent {
    /**
     * The sections are created here and never replaced, so every getter returns the same non-null
     * object for the whole life of the event.
     */
    private User user = new User();
    private Media media = new Media();
    private Advertiser advertiser = new Advertiser();
    private Product product = new Product();
    private Action action = new Action();
    private Conversion conversion = new Conversion();
    /**
     * Free-form payload of whatever type the caller passes; it stays null until setExtra is
     * called.
     */
    private Object extra;

    public User getUser() {
        return user;
    }

    public Media getMedia() {
        return media;
    }

    public Advertiser getAdvertiser() {
        return advertiser;
    }

    public Product getProduct() {
        return product;
    }

    public Action getAction() {
        return action;
    }

    public Conversion getConversion() {
        return conversion;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public static class User {
        /**
         * Field names are the keys of the written JSON, so renaming a field changes the data that
         * is sent.
         */
        private String imeimd5;
        private String mid;

        public void setImeimd5(String imeimd5) {
            this.imeimd5 = imeimd5;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }
    }

    public static class Media {
        private String cid;
        private String subcid;

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setSubcid(String subcid) {
            this.subcid = subcid;
        }
    }

    public static class Advertiser {
        private String advertiserName;
        private String alimamaTaokePid;

        /**
         * Meant for Const.ADVERTISER_NAME_TAOBAO or ADVERTISER_NAME_JINGDONG, though any string is
         * accepted.
         */
        public void setAdvertiserName(String advertiserName) {
            this.advertiserName = advertiserName;
        }

        public void setAlimamaTaokePid(String alimamaTaokePid) {
            this.alimamaTaokePid = alimamaTaokePid;
        }
    }

    public static class Product {
        private String productId;
        /**
         * A second product id kept next to productId; each is stored exactly as given.
         */
        private String productId2;
        private String productUrl;

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setProductId2(String productId2) {
            this.productId2 = productId2;
        }

        public void setProductUrl(String productUrl) {
            this.productUrl = productUrl;
        }
    }

    public static class Action {
        private String actionType;
        /**
         * Stored as a string, so the caller decides the time format.
         */
        private String actionTime;

        public void setActionType(String actionType) {
            // Meant for Const.ACTION_TYPE_CLICK or ACTION_TYPE_PAY.
            this.actionType = actionType;
        }

        public void setActionTime(String actionTime) {
            this.actionTime = actionTime;
        }
    }

    public static class Conversion {
        /**
         * The order counts are held as strings, not numbers.
         */
        private String paidOrders;
        private String unPaidOrders;

        public void setPaidOrders(String paidOrders) {
            this.paidOrders = paidOrders;
        }

        public void setUnPaidOrders(String unPaidOrders) {
            this.unPaidOrders = unPaidOrders;
        }
    }
}
