/*
 * Keeps the speed unit, wheel size in millimetres and smoothing flag in private shared
 * preferences, read fresh on each get and written with apply() on each set.
 */
package com.example.bikespeedometer.data

import android.content.Context

class SettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("bike_speedometer", Context.MODE_PRIVATE)

    /**
     * Saved as one boolean, so reads default to KILOMETERS.
     */
    var unit: SpeedUnit
        get() = if (prefs.getBoolean("use_mph", false)) SpeedUnit.MILES else SpeedUnit.KILOMETERS
        set(value) {
            prefs.edit().putBoolean("use_mph", value == SpeedUnit.MILES).apply()
        }

    var wheelSizeMm: Int
        get() = prefs.getInt("wheel_size_mm", 2155)
        set(value) {
            prefs.edit().putInt("wheel_size_mm", value).apply()
        }

    var smoothSpeed: Boolean
        get() = prefs.getBoolean("smooth_speed", true)
        set(value) {
            prefs.edit().putBoolean("smooth_speed", value).apply()
        }
}
