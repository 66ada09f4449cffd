/*
 * Converts m/s into a display unit with its label.
 */
package com.example.bikespeedometer.data

import kotlin.math.roundToInt

enum class SpeedUnit(val label: String) {
    KILOMETERS("km/h"),
    MILES("mph");

    fun fromMetersPerSecond(mps: Double): Double = when (this) {
        KILOMETERS -> mps * 3.6
        MILES -> mps * 2.23694
    }

    /**
     * Under 0.05 m/s it shows 0; otherwise it rounds, so 4.5 m/s is 16.2 km/h and is shown as 16.
     */
    fun format(mps: Double): String {
        val v = fromMetersPerSecond(mps)
        // Rounded to whole units; show 0 when essentially stopped.
        return if (mps < 0.05) "0" else v.roundToInt().toString()
    }
}
