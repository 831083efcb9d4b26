// Stand-in for the Batch SDK's notification kinds (not served).
package com.batch.android;

public enum PushNotificationType {
    ALERT, LIGHTS, SOUND, VIBRATE, NONE
}
