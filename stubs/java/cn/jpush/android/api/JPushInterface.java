// Plain stand-in for JPush (cn.jpush.android.api), a push service that is not rebuilt here: init
// registers this install under a random id, and no message ever arrives.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {
    private static String registrationId = "";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        if (registrationId.isEmpty()) registrationId = UUID.randomUUID().toString();
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
