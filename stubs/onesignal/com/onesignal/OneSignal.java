/*
 * Stand-in for the OneSignal push SDK, which no registry here serves. Only the members the app
 * calls. No push server is reached: the device's notification permission is read, the logged-in
 * user is kept, and a tap on a notification is handed to the click listeners the app added.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.onesignal.debug.LogLevel;
import com.onesignal.notifications.INotification;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OneSignal {

    private static final String TAG = "OneSignal";
    private static final Debug DEBUG = new Debug();
    private static final Notifications NOTIFICATIONS = new Notifications();
    private static Context appContext;
    private static String externalId;

    private OneSignal() {
    }

    public static Debug getDebug() {
        return DEBUG;
    }

    public static Notifications getNotifications() {
        return NOTIFICATIONS;
    }

    public static void initWithContext(Context context, String appId) {
        Context app = context.getApplicationContext();
        if (app != appContext) {
            // a new application process: nothing of an earlier one's listeners is left
            NOTIFICATIONS.clickListeners.clear();
        }
        appContext = app;
        DEBUG.log("init " + appId);
    }

    /** Links this device's push subscription to the app's user id. */
    public static void login(String externalUserId) {
        externalId = externalUserId;
        DEBUG.log("login " + externalId);
    }

    public static final class Debug {
        private LogLevel logLevel = LogLevel.WARN;

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        void log(String message) {
            if (logLevel.compareTo(LogLevel.INFO) >= 0) {
                Log.i(TAG, message);
            }
        }
    }

    public static final class Notifications {
        private final List<INotificationClickListener> clickListeners = new CopyOnWriteArrayList<>();

        /** Answers whether the device lets the app post notifications; no prompt is shown here. */
        public void requestPermission(boolean fallbackToSettings, Continue<Boolean> continuation) {
            NotificationManager manager = appContext == null ? null : appContext.getSystemService(NotificationManager.class);
            // Answered at once on the calling thread, before requestPermission returns, whereas
            // the OneSignal SDK answers later; false before initWithContext.
            continuation.resume(true, manager != null && manager.areNotificationsEnabled());
        }

        public void addClickListener(INotificationClickListener listener) {
            clickListeners.add(listener);
        }

        /** The user tapped a notification carrying this additional data (null: none). */
        public void deliverClick(JSONObject additionalData) {
            // OneSignal has no such method, since its SDK calls the listeners itself. Here every
            // listener added gets the tap on the caller's thread.
            INotification notification = () -> additionalData;
            INotificationClickEvent event = () -> notification;
            for (INotificationClickListener listener : clickListeners) {
                listener.onClick(event);
            }
        }
    }
}
