/*
 * Switches Batch push notifications between full alerting (alert, lights, sound and vibration) and
 * none, by replacing the notification type set given to Batch.Push.
 */
package com.misator.scienceetvie.manager

import com.batch.android.Batch
import com.batch.android.PushNotificationType
import java.util.EnumSet

object PushManager {
    fun setPush(enable: Boolean) {
        if (enable)
            Batch.Push.setNotificationsType(EnumSet.of(
                PushNotificationType.ALERT,
                PushNotificationType.LIGHTS,
                PushNotificationType.SOUND,
                PushNotificationType.VIBRATE))
        else
            Batch.Push.setNotificationsType(EnumSet.of(
                PushNotificationType.NONE))
    }
}
