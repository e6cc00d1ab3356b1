/*
 * A constant holder with no state or behavior of its own.
 */
package com.minovex.unity.notification

object AlarmSetting {
    /** Version stamped on the alarms that setAlarm builds from plain values. */
    const val LOCAL_NOTI_VERSION = 1
}
