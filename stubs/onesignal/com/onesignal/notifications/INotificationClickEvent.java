/* Stand-in for the OneSignal push SDK (see com/onesignal/OneSignal.java): a tap on a notification. */
package com.onesignal.notifications;

public interface INotificationClickEvent {
    INotification getNotification();
}
