/*
 * Sets up the application process. It wraps the base context with a locale, starts OneSignal with
 * verbose logging and asks for notification permission. It also picks the screen that a tapped
 * notification opens.
 */
package com.rendaza.milangames.Utility;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.rendaza.milangames.ChatActivity;
import com.rendaza.milangames.Home;
import com.rendaza.milangames.NotificationActivity;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

import org.json.JSONObject;

public class App extends Application {

    public static final String TAG = "App";

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    /**
     * Assigned in attachBaseContext, which Android calls before onCreate, so the field is set
     * before any activity runs.
     */
    public static LocaleManager localeManager;
    @Override
    public void onCreate() {
        super.onCreate();
        Utility1.bypassHiddenApiRestrictions();
        // Verbose OneSignal logs
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        // Initialize OneSignal
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);
        // The permission result is discarded through Continue.none(), so startup goes on whether
        // or not the user allows notifications.
        OneSignal.getNotifications().requestPermission(false, Continue.none());

        OneSignal.getNotifications().addClickListener(new INotificationClickListener() {
            @Override
            public void onClick(INotificationClickEvent event) {

                JSONObject data = event.getNotification().getAdditionalData();

                if (data != null) {

                    // type_id picks the screen: "1" opens ChatActivity, "2" opens
                    // NotificationActivity, and any other value opens Home, including a missing
                    // key, which reads as "0". A notification with no additional data opens
                    // nothing here.
                    String type_id = data.optString("type_id", "0");

                    Intent intent;

                    switch (type_id) {

                        case "1":
                            intent = new Intent(getApplicationContext(), ChatActivity.class);
                            break;

                        case "2":
                            intent = new Intent(getApplicationContext(), NotificationActivity.class);
                            break;

                        case "3":
                        case "":
                        case "0":
                        default:
                            intent = new Intent(getApplicationContext(), Home.class);
                            break;
                    }

                    // NEW_TASK is required because the start comes from the application context
                    // rather than an activity; REORDER_TO_FRONT brings an existing instance of the
                    // target forward instead of stacking a new one.
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    );

                    startActivity(intent);
                }
            }
        });


    }
    @Override
    protected void attachBaseContext(Context base) {
        localeManager = new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls setLocale again after a configuration change, because such a change replaces the
        // resource configuration.
        localeManager.setLocale(this);
        Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
    }

}
