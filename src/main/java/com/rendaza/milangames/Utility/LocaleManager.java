/*
 * Reads the saved "language" code from the shared prefs, makes it the JVM default locale, and
 * returns a context whose configuration uses it. getLocale reports the first locale a Resources
 * object is currently set to.
 */
package com.rendaza.milangames.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language saved in the app's prefs (English when none is saved) to a context.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language";
    private final SharedPreferences prefs;

    public LocaleManager(Context context) {
        prefs = context.getSharedPreferences("MilnGMMEsNSharePrfs", Context.MODE_PRIVATE);
    }

    public Context setLocale(Context context) {
        Locale locale = new Locale(prefs.getString(LANGUAGE_KEY, "en"));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // This also changes the passed context's own resources, in addition to the new context
        // returned below.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }
}
