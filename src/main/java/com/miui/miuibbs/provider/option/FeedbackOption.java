/*
 * Models one field of a feedback form parsed from a JSON object, with the option type deciding
 * which subclass is built. format reads the type string, maps it to a Type and passes the same
 * JSON to the text, image or select subclass; select options are then dispatched again by option
 * id. The constructor parses the shared fields and keeps rules untyped, for subclasses to
 * interpret. The constant ids name particular options, and some of them depend on the channel.
 */
package com.miui.miuibbs.provider.option;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackOption {

    public static final int FORUM_TYPE = 0;

    /**
     * The literals never match, so each channel-dependent id takes its second value: REGION is 104
     * and STAGE is 103.
     */
    public static final int REGION = "default channel".equals("english") ? 79 : 104;
    public static final int VERSION_2 = 70;
    public static final int STAGE = "default channel".equals("english") ? 73 : 103;
    public static final int BUG_DESCRIPTION = "default channel".equals("english") ? 74 : 79;
    public static final int PROBABILITY = "default channel".equals("english") ? 76 : 81;
    public static final int BUG_RETEST = "default channel".equals("english") ? 75 : 80;
    public static final int LOG_FILE = "default channel".equals("english") ? 78 : 83;
    public static final int PHONE_MODEL = 69;

    public static final String OPTIONID = "optionid";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IDENTIFIER = "identifier";
    public static final String TYPE = "type";
    public static final String RULES = "rules";
    public static final String REQUIRED = "required";

    public static final int SUBJECT_MAX_LENGTH = 80;
    public static final int SUBJECT_MIN_LENGTH = 3;
    public static final int DESCRIPTION_MIN_LENGTH = 3;

    public enum Type {
        SELECT, TEXTAREA, IMAGE;

        /**
         * The match ignores case against the lowercase names, so "Select" and "SELECT" both give
         * SELECT; any other string, such as "radio", throws IllegalArgumentException.
         */
        public static Type format(String type) {
            if (type.equalsIgnoreCase(SELECT.toString())) {
                return SELECT;
            } else if (type.equalsIgnoreCase(TEXTAREA.toString())) {
                return TEXTAREA;
            } else if (type.equalsIgnoreCase(IMAGE.toString())) {
                return IMAGE;
            }

            throw new IllegalArgumentException();
        }

        @Override
        public String toString() {
            // Returns the lowercase name, such as "textarea", which is what format compares
            // against.
            return super.toString().toLowerCase();
        }
    }

    public final int optionid;
    public final String title;
    public final String description;
    public final String identifier;
    public final Type type;
    public final Object rules;
    public final boolean required;
    private final String sRequired = "1";

    public FeedbackOption(JSONObject json) throws JSONException {
        // The id arrives as a string, such as "69", and is parsed; a non-numeric value throws
        // NumberFormatException.
        optionid = Integer.valueOf(json.getString(OPTIONID));
        title = json.getString(TITLE);
        description = json.getString(DESCRIPTION);
        identifier = json.getString(IDENTIFIER);
        type = Type.format(json.getString(TYPE));
        // Kept as the raw JSON value; FeedbackSelectOption casts it to a JSONObject.
        rules = json.get(RULES);
        // Only the exact string "1" marks the field required; "0", "true" or "yes" all give false.
        required = json.getString(REQUIRED).equals(sRequired);
    }

    /**
     * Chooses the class from the type; for SELECT, FeedbackSelectOption.format narrows the choice
     * further by option id.
     */
    public static FeedbackOption format(JSONObject json) throws JSONException {
        Type type = Type.format(json.getString(TYPE));
        FeedbackOption entity;
        switch (type) {
            case TEXTAREA:
                entity = new FeedbackTextOption(json);
                break;
            case IMAGE:
                entity = new FeedbackImageOption(json);
                break;
            case SELECT:
                entity = FeedbackSelectOption.format(json);
                break;
            default:
                entity = new FeedbackOption(json);
        }

        return entity;
    }

}
