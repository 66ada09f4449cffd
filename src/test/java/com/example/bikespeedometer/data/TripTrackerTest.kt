/*
 * Tests TripTracker's timing rules by moving Robolectric's system clock between samples. The
 * tracker is started in its field initialiser, so each test begins recording. after() advances the
 * clock, feeds one sample and returns the resulting state.
 */
package com.example.bikespeedometer.data

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.bikespeedometer"])
class TripTrackerTest {
    private val tracker = TripTracker().apply { start() }

    private fun after(millis: Long, speedMps: Double, lat: Double? = null, lon: Double? = null): SpeedState {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis))
        tracker.onSpeed(speedMps, lat, lon)
        return tracker.state.value
    }

    @Test
    fun samplesWhileNotRecordingLeaveTheTotals() {
        after(2000, 4.0)
        tracker.stop()
        val totals = tracker.state.value
        // Once stopped, a sample still updates the current speed but leaves distance, time and
        // averages as they were.
        assertEquals(totals.copy(speedMps = 6.0), after(3000, 6.0))
    }

    @Test
    fun wholeSecondsCountAndRemaindersCarry() {
        // Worked trace: 700 ms gives 0 whole seconds. Adding 500 ms makes 1200 ms, which is 1 s
        // with 200 ms carried, and 1.2 m over 1 s gives an average of 1.2. Adding 900 ms makes
        // 1100 ms more, so 2 s in total.
        val first = after(700, 1.0)
        assertEquals(0L, first.elapsedSeconds)
        assertEquals(0.0, first.avgSpeedMps, 0.0) // no whole second yet
        val second = after(500, 1.0)
        assertEquals(1L, second.elapsedSeconds)
        assertEquals(1.2, second.avgSpeedMps, 1e-9)
        assertEquals(2L, after(900, 1.0).elapsedSeconds)
    }

    @Test
    fun anIntervalIsClampedAtFiveSeconds() {
        // The 20 s gap counts as 5 s, so 2 m/s × 5 s = 10 m.
        val state = after(20_000, 2.0)
        assertEquals(10.0, state.distanceMeters, 1e-9)
        assertEquals(5L, state.elapsedSeconds)
    }

    @Test
    fun aTrackPointNeedsBothCoordinates() {
        // The first two samples each lack one coordinate, so only the third adds a point.
        after(100, 1.0, lat = 40.0)
        after(100, 1.0, lon = -3.7)
        after(100, 1.0, 40.0, -3.7)
        assertEquals(listOf(40.0 to -3.7), tracker.trackPoints)
    }
}
