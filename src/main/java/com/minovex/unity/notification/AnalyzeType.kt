/*
 * Names the two kinds of alarm event reported through AnalyzeUtils.
 */
package com.minovex.unity.notification

enum class AnalyzeType {
    /** Overdue alarms were set again. */
    Set,

    /** An alarm was missed by more than the maximum delay. */
    Lose
}
