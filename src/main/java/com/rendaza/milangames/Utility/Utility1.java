/*
 * Holds one helper that uses reflection to call the runtime's hidden-API exemption setting. Every
 * failure is swallowed, so callers get no sign of whether it took effect.
 */
package com.rendaza.milangames.Utility;

import java.lang.reflect.Method;

public class Utility1 {

    /**
     * Exempts every hidden platform API from the runtime's access checks. The runtime's methods are
     * reached through reflection on reflection, so the lookup itself is not filtered. Where the
     * platform has no such runtime or refuses, nothing changes.
     */
    public static void bypassHiddenApiRestrictions() {
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", new Class[0]);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions", new Class[]{String[].class});
            // "L" begins every class type descriptor, so this single prefix matches all
            // signatures.
            setHiddenApiExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Throwable ignored) {
            // not a runtime that has hidden API checks, or it refused
        }
    }
}
