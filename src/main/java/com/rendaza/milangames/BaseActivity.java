/*
 * Wraps each subclass's base context before any resources load, so that its strings follow the
 * language saved in prefs.
 */
package com.rendaza.milangames;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.rendaza.milangames.Utility.App;

/**
 * An activity that shows the saved language, as the App does.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(App.localeManager.setLocale(base));
    }
}
