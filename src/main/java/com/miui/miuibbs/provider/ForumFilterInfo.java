package com.miui.miuibbs.provider;

/**
 * One filter group of a forum: the query key it sets and the values to choose from.
 */
public class ForumFilterInfo {
    private String key;
    private String name;
    private Values[] values;

    public static class Values {
        private String label;
        private String value;
        private transient boolean selected;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Values[] getValues() {
        return values;
    }

    /**
     * Clears the selection of every value.
     */
    public void initValues() {
        if (values != null) {
            for (Values v : values) {
                v.setSelected(false);
            }
        }
    }
}
