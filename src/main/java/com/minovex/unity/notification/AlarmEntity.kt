/*
 * Holds one scheduled notification and the rules for moving it on. delay moves a repeating alarm
 * forward by whole periods, and isDead tells when the alarm should be dropped.
 */
package com.minovex.unity.notification

/**
 * One local notification. loopType is its repeat period in days (0: it fires once); deadline is
 * the last time it may fire (-1: none).
 */
class AlarmEntity(
    val id: Int,
    val title: String,
    val content: String,
    var time: Long,
    val txtKey: String,
    val loopType: Int,
    val deadline: Long,
    val pushType: Int,
    val version: Int
) {
    private var missed = false

    /** Moves a repeating alarm to its first time after [from]; one that fires once is missed. */
    fun delay(from: Long) {
        val period = loopType * DAY
        if (period <= 0) {
            missed = true
            return
        }
        if (time <= from) {
            // For example, with a one-day period, time at 10:00 on day 1 and from at 15:00 on day
            // 3, the gap holds two whole days. Three periods are added, so time becomes 10:00 on
            // day 4. A time equal to from moves one period on.
            time += ((from - time) / period + 1) * period
        }
    }

    /** A late alarm that is still to be shown keeps [time] and fires at once. */
    fun delaySave(time: Long) {
        this.time = time
    }

    /**
     * With a deadline of -1, only a missed one-shot alarm is dead.
     */
    fun isDead(): Boolean = missed || (deadline >= 0 && time > deadline)

    private companion object {
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
