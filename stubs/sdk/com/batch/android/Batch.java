// Stand-in for the Batch push/in-app messaging SDK (not served): lifecycle calls do nothing, no message is ever pending.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.EnumSet;

public final class Batch {

    public static void onStart(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    public static void onNewIntent(Activity activity, Intent intent) {}

    public static final class Messaging {
        /** Last value asked for (read by tests). */
        public static boolean doNotDisturbEnabled;

        public static void setDoNotDisturbEnabled(boolean enabled) {
            doNotDisturbEnabled = enabled;
        }

        public static BatchMessage popPendingMessage() {
            return null;
        }

        public static void show(Context context, BatchMessage message) {}
    }

    public static final class Push {
        /** Last set asked for (read by tests). */
        public static EnumSet<PushNotificationType> notificationsType;

        public static void setNotificationsType(EnumSet<PushNotificationType> types) {
            notificationsType = types;
        }
    }
}
