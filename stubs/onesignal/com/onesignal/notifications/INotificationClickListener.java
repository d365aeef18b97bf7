/* Stand-in for the OneSignal push SDK (see com/onesignal/OneSignal.java): told of each tap. */
package com.onesignal.notifications;

public interface INotificationClickListener {
    void onClick(INotificationClickEvent event);
}
