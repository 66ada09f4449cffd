/*
 * Unit tests for the simulator's output range, rounding in SpeedUnit.format, and SettingsStore's
 * defaults and stored unit. They run under Robolectric so that SettingsStore gets a real
 * Application.
 */
package com.example.bikespeedometer.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpeedRulesTest {
    @Test
    fun simulatedSpeedsStayInRangeAndStopsYieldZero() {
        val simulator = SpeedSimulator()
        // 2000 ticks of 0.5 s simulate 1000 s, enough to see both riding and stops.
        val speeds = List(2000) { simulator.tick(0.5) }
        assertTrue(speeds.all { it == 0.0 || it in 1.2..9.0 })
        assertTrue(speeds.any { it == 0.0 })
    }

    @Test
    fun formatRoundsAndShowsZeroWhenStopped() {
        // 0.04 m/s × 3.6 = 0.144 km/h, which rounds to "0".
        assertEquals("0", SpeedUnit.KILOMETERS.format(0.04))
        assertEquals("18", SpeedUnit.KILOMETERS.format(5.0))
        // 5 m/s × 2.23694 ≈ 11.18 mph, shown as "11".
        assertEquals("11", SpeedUnit.MILES.format(5.0))
        assertEquals("3", SpeedUnit.KILOMETERS.format(0.7)) // 2.52 rounds up
    }

    @Test
    fun settingsDefaultsAndTheUnitReadBack() {
        val app = RuntimeEnvironment.getApplication()
        val store = SettingsStore(app)
        assertEquals(SpeedUnit.KILOMETERS, store.unit)
        assertEquals(2155, store.wheelSizeMm)
        assertTrue(store.smoothSpeed)
        store.unit = SpeedUnit.MILES
        // A second store on the same application reads back the unit written by the first.
        assertEquals(SpeedUnit.MILES, SettingsStore(app).unit)
    }
}
