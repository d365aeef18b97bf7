/* Stand-in for the OneSignal push SDK (see com/onesignal/OneSignal.java): its log levels. */
package com.onesignal.debug;

public enum LogLevel {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}
