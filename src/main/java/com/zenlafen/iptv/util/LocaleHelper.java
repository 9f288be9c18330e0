/*
 * Saves the chosen language code in the default shared preferences and applies it to both the JVM
 * default locale and the given context's resources. setLocale does both steps, persisting first
 * and then updating the resources. getPersistedLanguage returns the saved code, or the current
 * default locale's language when nothing has been saved yet.
 */
package com.zenlafen.iptv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    public static String getPersistedLanguage(Context context) {
        return loadLanguage(context, Locale.getDefault().getLanguage());
    }

    public static void setLocale(Context context, String language) {
        persistLanguage(context, language);
        updateResources(context, language);
    }

    private static String loadLanguage(Context context, String defaultLanguageCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("Locale.Helper.Selected.Language", defaultLanguageCode);
    }

    private static void persistLanguage(Context context, String languageCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("Locale.Helper.Selected.Language", languageCode).apply();
    }

    /**
     * The existing Configuration object is changed in place and then pushed through
     * updateConfiguration, which affects only the resources of the context passed in.
     */
    private static void updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
