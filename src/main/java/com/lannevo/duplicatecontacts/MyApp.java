/*
 * Application subclass holding process-wide state: a static FilterOptions built with all eight
 * flags true, and two typefaces loaded from assets in onCreate. getInstance caches the Application
 * the first time an activity asks for it; setInstance never replaces an instance once set.
 */
package com.lannevo.duplicatecontacts;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

import com.lannevo.duplicatecontacts.DeleteContact.FilterOptions;

public class MyApp extends Application {
    public static FilterOptions filterOptions = new FilterOptions(true, true, true, true, true, true, true, true);

    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    private Typeface italicTypeface, regularTypeface;

    private static MyApp instance = null;

    /**
     * Needs an activity whose application is MyApp, otherwise the cast throws; every later call
     * returns the cached instance and ignores its argument.
     */
    public static MyApp getInstance(Activity activity) {
        if (instance == null) {
            MyApp.setInstance((MyApp) activity.getApplication());
        }
        return instance;
    }

    public static void setInstance(MyApp application) {
        if (instance == null) {
            instance = application;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded once per process; getRegularTypeface returns null if called before onCreate has
        // run.
        italicTypeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/arap_ori_Italic.ttf");
        regularTypeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/ostri_ori_regular.ttf");

    }
}
