/* Stand-in for the OneSignal push SDK (see com/onesignal/OneSignal.java): a received notification. */
package com.onesignal.notifications;

import org.json.JSONObject;

public interface INotification {
    JSONObject getAdditionalData();
}
