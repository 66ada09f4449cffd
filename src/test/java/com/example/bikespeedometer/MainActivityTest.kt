/*
 * Robolectric tests drive MainActivity through its on-screen texts and check the view model's
 * state, the permission request, GPS delivery, unit persistence and the notification. Time moves
 * only when a test idles the paused main looper for virtual seconds. That runs the simulation's
 * delay steps and advances the clock the tracker reads. Each test gets a new activity, and through
 * the init block a new view model.
 */
package com.example.bikespeedometer

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.bikespeedometer.data.SpeedState
import com.example.bikespeedometer.data.SpeedUnit
import com.example.bikespeedometer.ui.speedometer.SpeedometerGauge
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A phone-sized screen: on Robolectric's default 320x470 the controls are clipped off.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", instrumentedPackages = ["com.example.bikespeedometer"])
class MainActivityTest {
    init {
        // AndroidViewModelFactory keeps the first Application it was given in a static field, and
        // Robolectric gives each test a new Application: clear it so each test's view model gets its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read resolves the view model of the current rule.activity.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[SpeedViewModel::class.java]

    /**
     * idleFor moves Robolectric's virtual clock forward and runs every main-looper task that falls
     * due. waitForIdle then lets Compose recompose with the new state.
     */
    private fun advance(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    private fun click(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    @Test
    fun launchShowsTheSpeedometerScreen() {
        rule.onNodeWithText("Velocímetro").assertExists()
        rule.onNodeWithText("0").assertExists()
        rule.onAllNodesWithText("km/h").assertCountEquals(2) // chip and speed label
        rule.onNodeWithText("Simulación").assertExists()
        rule.onNodeWithText("GPS").assertExists()
        rule.onNodeWithContentDescription("Reiniciar").assertExists()
    }

    @Test
    fun gaugeStrokesItsArcs() {
        // The gauge alone: Robolectric's legacy bitmaps can't draw the screen's vector icons.
        rule.activity.setContent {
            SpeedometerGauge(speedFraction = 0.5f, maxSpeed = 60f, modifier = Modifier.fillMaxSize())
        }
        rule.waitForIdle()
        val arcStyles = mutableListOf<Paint.Style>()
        // The Canvas subclass records only the paint style of each drawArc call. Expecting exactly
        // two STROKE entries checks both the number and the order of arcs.
        rule.activity.window.decorView.draw(object : Canvas() {
            override fun drawArc(
                left: Float, top: Float, right: Float, bottom: Float,
                startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint,
            ) {
                arcStyles += paint.style
            }
        })
        assertEquals(listOf(Paint.Style.STROKE, Paint.Style.STROKE), arcStyles) // track, then value
    }

    @Test
    fun simulationRecordsUntilStopped() {
        click("Simulación")
        advance(3)
        rule.onNodeWithText("SIMULACIÓN").assertExists()
        val state = viewModel.state.value
        // Three virtual seconds of 500 ms ticks must have moved the trip forward on all three
        // totals.
        assertTrue(state.speedMps > 0 && state.distanceMeters > 0 && state.elapsedSeconds > 0)
        rule.onNodeWithText(SpeedUnit.KILOMETERS.format(state.speedMps)).assertExists()
        // The "0:0" prefix holds only while elapsed time is under ten seconds, which three seconds
        // of advance keeps, matching TripStats's m:ss form.
        rule.onNodeWithText("0:0${state.elapsedSeconds}").assertExists()

        click("Detener")
        advance(3)
        // After stopping, further time changes nothing but the recording flag.
        assertEquals(state.copy(isRecording = false), viewModel.state.value)
        rule.onNodeWithText("0:0${state.elapsedSeconds}").assertExists()
        rule.onNodeWithText("Simulación").assertExists()
    }

    @Test
    fun gpsAsksForThePermissionThenRecordsFixes() {
        // Without the permission, the first tap only requests it, so mode stays IDLE.
        click("GPS")
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        assertEquals(RunningMode.IDLE, viewModel.mode.value)

        // The grant is made in the shadow application, and the result is then delivered by hand.
        // It reaches the activity's result callback, which sets the view model's permission flag
        // to true.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        rule.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED),
        )
        click("GPS")
        val locationManager = rule.activity.getSystemService(LocationManager::class.java)!!
        // Each fix first advances one virtual second so that the tracker sees elapsed time.
        // Latitude steps by 0.0001 per fix so that the positions differ.
        fun fix(i: Int) {
            advance(1)
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                speed = 5f
                latitude = 40.0 + i * 0.0001
                longitude = -3.7
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        fix(1)
        fix(2)
        rule.waitForIdle()
        // 5 m/s × 3.6 = 18 km/h.
        rule.onNodeWithText("18").assertExists()
        rule.onNodeWithText("GPS ACTIVO").assertExists()
        // Both fixes carry latitude and longitude, so each adds one track point.
        assertEquals(2, viewModel.tracker.trackPoints.size)

        click("Detener")
        val stopped = viewModel.state.value
        // Once removeUpdates has run, the simulated fix never reaches the listener.
        fix(3) // no longer delivered
        assertEquals(stopped, viewModel.state.value)
    }

    @Test
    fun unitSwitchConvertsSpeedsAndIsKept() {
        // This drives the tracker directly, with no source and no notification. Two seconds at 5
        // m/s gives max 5 and average 10 m / 2 s = 5 m/s, so both read 18 km/h.
        viewModel.tracker.start()
        advance(2)
        viewModel.tracker.onSpeed(5.0)
        rule.waitForIdle()
        rule.onAllNodesWithText("18 km/h").assertCountEquals(2) // max and average
        click("mph")
        // 5 m/s is about 11.18 mph, so the speed reads 11.
        rule.onNodeWithText("11").assertExists()
        rule.onAllNodesWithText("11 mph").assertCountEquals(2)
        // A fresh view model reads its unit from SettingsStore, which shows that setUnit stored
        // the choice.
        assertEquals(SpeedUnit.MILES, SpeedViewModel(rule.activity.application).unit.value)
    }

    @Test
    fun resetClearsAStoppedTrip() {
        click("Simulación")
        advance(3)
        click("Detener")
        rule.onNodeWithContentDescription("Reiniciar").performClick()
        rule.waitForIdle()
        // Reset returns the tracker to a default SpeedState, including zero elapsed time.
        assertEquals(SpeedState(), viewModel.state.value)
        rule.onNodeWithText("0:00").assertExists()
    }

    @Test
    fun notificationShowsWhileRecording() {
        val app = rule.activity.application
        val notificationManager = app.getSystemService(NotificationManager::class.java)!!
        click("Simulación")
        // single() fails if starting posted more than one notification.
        val notification = shadowOf(notificationManager).allNotifications.single()
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.notification_text), notification.extras.getString(Notification.EXTRA_TEXT))
        val channel = notificationManager.getNotificationChannel(notification.channelId)
        assertEquals(app.getString(R.string.notification_channel), channel.id)
        assertEquals(app.getString(R.string.notification_channel_name), channel.name)

        click("Detener")
        // Stopping cancels by NOTIFICATION_ID, leaving nothing posted.
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
    }
}
