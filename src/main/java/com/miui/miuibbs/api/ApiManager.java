/*
 * Maps keys of the form prefix/NAME to API paths read from asset properties files. init loads one
 * Properties per PropertiesEnum entry, and getPath picks the entry by prefix and returns the value
 * stored for NAME. getPath reads what init stored, so init must run first.
 */
package com.miui.miuibbs.api;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class ApiManager {
    private static ApiManager mInstance;
    private Context mContext;

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        if (mInstance == null) {
            synchronized (ApiManager.class) {
                if (mInstance == null) {
                    mInstance = new ApiManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // The application context keeps the singleton from holding an activity.
        this.mContext = context.getApplicationContext();
        for (PropertiesEnum item : PropertiesEnum.values()) {
            item.properties = getProperties(mContext, item.filename);
        }
    }

    /**
     * Path1/CHECK_IN splits into Path1 and CHECK_IN, so the value comes from path1.properties; an
     * unknown prefix or name yields null.
     */
    public String getPath(String key) {
        String[] apiPath = getApiPath(key);
        for (PropertiesEnum item : PropertiesEnum.values()) {
            if (item.prefix.equals(apiPath[0])) {
                return item.properties.getProperty(apiPath[1]);
            }
        }
        return null;
    }

    public static Properties getProperties(Context context, String path) {
        Properties properties = new Properties();
        // A file that fails to open or parse leaves an empty Properties, so its lookups return
        // null.
        try {
            InputStream inputStream = context.getAssets().open(path);
            properties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    public static String[] getApiPath(String pathkey) {
        return pathkey.split("/");
    }

    enum PropertiesEnum {
        Properties1("Path1", "properties/path1.properties"),
        Properties2("Path2", "properties/path2.properties");
        private String prefix;
        private String filename;
        private Properties properties;

        PropertiesEnum(String apiPrefix, String filePath) {
            this.prefix = apiPrefix;
            this.filename = filePath;
        }

    }
}
