/*
 * Holds a credit market page: a wealth count, two banners and two arrays of activity entries. The
 * outer getters read the private Banner fields directly, which Java allows for a nested class, and
 * they treat banner1 as the left banner and banner2 as the right one. activity1 is returned as the
 * entry list and activity2 as the entry grid.
 */
package com.miui.miuibbs.provider;

public class CreditMarketInfo {
    
    public static class Banner {
        private String img;
        private String url;
    }
    
    public static class ActivityEntry {
        /**
         * Int codes kept next to the int type field; nothing in this class compares them with it.
         */
        public static final int LOTTERY = 1;
        public static final int PRIZE = 2;
        
        private String name;
        private String cover;
        private String url;
        private int type;
        private String icon;
        private String cost;
        private String status;
        private String ins;
        
        public String getName() {
            return name;
        }
        
        public String getIcon() {
            return icon;
        }
        
        public String getCover() {
            return cover;
        }
        
        public String getUrl() {
            return url;
        }
        
        public int getType() {
            return type;
        }
        
        public String getCost() {
            return cost;
        }
        
        /**
         * Exposes the field ins under a longer name.
         */
        public String getInstruction() {
            return ins;
        }
        
        public String getStatus() {
            return status;
        }
    }
    
    private int wealth;
    
    private Banner banner1;
    private Banner banner2;
    
    private ActivityEntry[] activity1;
    private ActivityEntry[] activity2;
    
    public int getWealth() {
        return wealth;
    }
    
    /**
     * All four banner getters dereference banner1 or banner2 without a check. The matching banner
     * must be set, or a NullPointerException is thrown instead of null being returned.
     */
    public String getLeftBannerImg() {
        return banner1.img;
    }
    
    public String getLeftBannerUrl() {
        return banner1.url;
    }
    
    public String getRightBannerImg() {
        return banner2.img;
    }
    
    public String getRightBannerUrl() {
        return banner2.url;
    }
    
    /**
     * Returns the array itself, not a copy; the same holds for getEntryGrid.
     */
    public ActivityEntry[] getEntryList() {
        return activity1;
    }
    
    public ActivityEntry[] getEntryGrid() {
        return activity2;
    }
}
