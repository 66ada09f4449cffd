/*
 * Owns the recording session. startRecording starts the tracker and then attaches one speed
 * source: a coroutine that ticks the simulator every 500 ms, or platform GPS updates delivered to
 * locationListener. stopRecording detaches both, stops the tracker, cancels the ongoing
 * notification and returns mode to IDLE. The UI reads everything through StateFlows, and the
 * tracker's own flow is exposed as state unchanged. The unit is read from SettingsStore once at
 * construction, and setUnit writes each change to the store and to the flow.
 */
package com.example.bikespeedometer

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.bikespeedometer.data.SettingsStore
import com.example.bikespeedometer.data.SpeedSimulator
import com.example.bikespeedometer.data.SpeedState
import com.example.bikespeedometer.data.SpeedUnit
import com.example.bikespeedometer.data.TripTracker
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Joins the trip's parts: the unit kept in [SettingsStore], and [TripTracker] fed by
 * [SpeedSimulator] or by the platform's GPS fixes while a trip records.
 */
class SpeedViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = SettingsStore(application)
    internal val tracker = TripTracker()
    private val simulator = SpeedSimulator()
    /**
     * getSystemService can return null, so every use of these two managers goes through ?. and is
     * silently skipped when the service is absent.
     */
    private val locationManager = application.getSystemService(LocationManager::class.java)
    private val notificationManager = application.getSystemService(NotificationManager::class.java)

    val state: StateFlow<SpeedState> = tracker.state

    private val _mode = MutableStateFlow(RunningMode.IDLE)
    val mode: StateFlow<RunningMode> = _mode.asStateFlow()

    private val _unit = MutableStateFlow(settings.unit)
    val unit: StateFlow<SpeedUnit> = _unit.asStateFlow()

    /**
     * This starts false even when the permission is held, so the truth comes only from
     * MainActivity's calls.
     */
    private val _hasLocationPermission = MutableStateFlow(false)
    val hasLocationPermission: StateFlow<Boolean> = _hasLocationPermission.asStateFlow()

    private var simulationJob: Job? = null
    /**
     * Location.speed is in metres per second. The coordinates are passed too, so each fix can also
     * add a track point.
     */
    private val locationListener = LocationListener {
        tracker.onSpeed(it.speed.toDouble(), it.latitude, it.longitude)
    }

    fun setUnit(unit: SpeedUnit) {
        settings.unit = unit
        _unit.value = unit
    }

    fun setLocationPermission(granted: Boolean) {
        _hasLocationPermission.value = granted
    }

    /**
     * The tracker is started before any source is attached. With IDLE, no source feeds it, but the
     * tracker is still started and the notification still posted.
     */
    fun startRecording(mode: RunningMode) {
        tracker.start()
        _mode.value = mode
        when (mode) {
            // tick(0.5) advances the simulator by the same half second that delay(500) waits. The
            // loop ends only when stopRecording cancels the job, and delay is where that
            // cancellation takes effect.
            RunningMode.SIMULATION -> simulationJob = viewModelScope.launch {
                while (true) {
                    tracker.onSpeed(simulator.tick(0.5))
                    delay(500)
                }
            }
            // Updates arrive at most every 500 ms, with a minimum distance of 0 so that fixes keep
            // coming while standing still. They are delivered on the main looper, the same thread
            // that collects state.
            RunningMode.GPS -> locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 500L, 0f, locationListener, Looper.getMainLooper(),
            )
            RunningMode.IDLE -> Unit
        }
        postNotification()
    }

    /**
     * This is called from the UI and from onCleared. The job is nulled so that a later stop does
     * not cancel a job twice.
     */
    fun stopRecording() {
        simulationJob?.cancel()
        simulationJob = null
        locationManager?.removeUpdates(locationListener)
        tracker.stop()
        notificationManager?.cancel(NOTIFICATION_ID)
        _mode.value = RunningMode.IDLE
    }

    /**
     * Only the totals and the simulator are cleared; the mode and any attached source stay as they
     * are.
     */
    fun resetTrip() {
        tracker.reset()
        simulator.reset()
    }

    /**
     * This detaches the GPS listener and removes the notification, which would otherwise outlive
     * the view model.
     */
    override fun onCleared() = stopRecording()

    private fun postNotification() {
        val app = getApplication<Application>()
        val channelId = app.getString(R.string.notification_channel)
        // Creating a channel whose id already exists does not duplicate it, so calling this on
        // every start is harmless.
        notificationManager?.createNotificationChannel(
            NotificationChannel(
                channelId,
                app.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            )
        )
        // setOngoing keeps the user from swiping the notification away; only stopRecording's
        // cancel with NOTIFICATION_ID removes it.
        val notification = Notification.Builder(app, channelId)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle(app.getString(R.string.notification_title))
            .setContentText(app.getString(R.string.notification_text))
            .setOngoing(true)
            .build()
        notificationManager?.notify(NOTIFICATION_ID, notification)
    }

    private companion object {
        /**
         * Posting and cancelling share this id, so a repeated start replaces the notification
         * rather than adding another.
         */
        const val NOTIFICATION_ID = 1
    }
}
