/*
 * Models a feedback field whose rules object maps option keys to display names, turned into a list
 * of Item sorted by numeric key, largest first. format picks a subclass by option id before
 * construction. Lookups by key or by name scan the list in order and return null or -1 when
 * nothing matches. Subclasses can override formatItem, which the constructor calls once for each
 * key and name pair.
 */
package com.miui.miuibbs.provider.option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSelectOption extends FeedbackOption {

    public final List<Item> items;

    public FeedbackSelectOption(JSONObject json) throws JSONException {
        super(json);
        items = new ArrayList<>();
        // Rules must be a JSONObject here, or the cast throws ClassCastException; the order of its
        // keys does not matter, because the list is sorted afterwards.
        JSONObject jRules = (JSONObject) rules;
        for (Iterator<String> i = jRules.keys(); i.hasNext(); ) {
            String key = i.next();
            items.add(formatItem(key, jRules.getString(key)));
        }
        Collections.sort(items);
    }

    public static class Item implements Comparable<Item> {
        public final String key;
        public final String name; // value

        public Item(String key, String name) {
            this.key = key;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public int compareTo(Item another) {
            // Sorts by key in descending order: for keys "3" and "10", with this at 3 and another
            // at 10, the result is 7, so 10 comes first; every key must parse as an integer.
            return Integer.valueOf(another.key) - Integer.valueOf(this.key);
        }

    }

    public static FeedbackSelectOption format(JSONObject json) throws JSONException {
        final String id = json.getString(OPTIONID);
        // PhoneModelOption.ID is "69", built from PHONE_MODEL.
        if (PhoneModelOption.ID.equals(id)) {
            return new PhoneModelOption(json);
        } else if (VersionOption.ID.equals(id)) {
            return new VersionOption(json);
        } else if (StageOption.ID.equals(id)) {
            return new StageOption(json);
        }

        return new FeedbackSelectOption(json);
    }

    /**
     * Returns the name of the first item with the key, or null if no item has it.
     */
    public static String get(List<Item> items, String key) {
        for (Item item : items) {
            if (item.key.equals(key)) {
                return item.name;
            }
        }
        return null;
    }

    public Item formatItem(String key, String name) {
        return new Item(key, name);
    }

    public Item findItemByKey(String key) {
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (item.key.equals(key)) {
                return item;
            }
        }

        return null;
    }

    public int findIndexByKey(String key) {
        // Gives -1 when no item has the key, since indexOf(null) finds nothing in a list with no
        // null items.
        return items.indexOf(findItemByKey(key));
    }

    public Item searchItemByName(String name) {
        // A null name matches nothing and returns null.
        if (name != null) {
            for (Iterator<Item> i = items.iterator(); i.hasNext(); ) {
                Item item = i.next();
                if (name.equals(item.name)) {
                    return item;
                }
            }
        }
        return null;
    }

}
