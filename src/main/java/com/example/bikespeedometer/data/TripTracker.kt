/*
 * Builds a ride from speed samples, publishing each SpeedState through a StateFlow and collecting
 * track points. start() clears the state and begins recording, onSpeed() integrates each sample
 * over the nanoTime gap since the last call, stop() freezes the totals, and reset() clears
 * everything.
 */
package com.example.bikespeedometer.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class TripTracker {

    private val _state = MutableStateFlow(SpeedState())
    val state: StateFlow<SpeedState> = _state.asStateFlow()

    private val _trackPoints = mutableListOf<Pair<Double, Double>>()
    /**
     * Exposes the backing list itself, so it changes as samples arrive.
     */
    val trackPoints: List<Pair<Double, Double>> get() = _trackPoints

    private var lastUpdateNanos: Long = 0L
    private var lastSpeed = 0.0

    // Sub-second remainder of elapsed time not yet counted in elapsedSeconds.
    private var elapsedFraction = 0.0

    fun start() {
        _state.value = SpeedState(isRecording = true)
        lastUpdateNanos = System.nanoTime()
        elapsedFraction = 0.0
        _trackPoints.clear()
    }

    /** Feed a new speed sample (m/s) plus optional coordinates. */
    fun onSpeed(speedMps: Double, lat: Double? = null, lon: Double? = null) {
        val now = System.nanoTime()
        val current = _state.value

        // While not recording, only the live speed and position change, and the totals stay as
        // they were.
        if (!current.isRecording) {
            _state.update {
                it.copy(speedMps = speedMps, latitude = lat, longitude = lon)
            }
            lastSpeed = speedMps
            lastUpdateNanos = now
            return
        }

        // A zero timestamp counts as no prior sample, so nothing is added.
        val dt = if (lastUpdateNanos == 0L) 0.0
        else (now - lastUpdateNanos) / 1_000_000_000.0
        // Clamp the interval to at most 5 seconds.
        val safeDt = dt.coerceIn(0.0, 5.0)
        // Carries the fraction forward: 0.4 left over plus a 1.7 s gap gives 2.1, which adds 2
        // whole seconds and keeps 0.1.
        val elapsedTime = elapsedFraction + safeDt
        val wholeSeconds = elapsedTime.toLong()
        elapsedFraction = elapsedTime - wholeSeconds

        _state.update {
            val distance = it.distanceMeters + speedMps * safeDt
            val elapsed = it.elapsedSeconds + wholeSeconds
            val maxSpeed = maxOf(it.maxSpeedMps, speedMps)
            // Average is distance over whole elapsed seconds, and it is 0 until the first full
            // second.
            val avg = if (elapsed > 0) distance / elapsed else 0.0
            // Points are appended only when both coordinates are present.
            if (lat != null && lon != null) _trackPoints.add(lat to lon)
            it.copy(
                speedMps = speedMps,
                distanceMeters = distance,
                elapsedSeconds = elapsed,
                maxSpeedMps = maxSpeed,
                avgSpeedMps = avg,
                latitude = lat,
                longitude = lon,
                isRecording = true,
            )
        }
        lastSpeed = speedMps
        lastUpdateNanos = now
    }

    fun stop() {
        // Totals are kept, and a later start() replaces them with a fresh state.
        _state.update { it.copy(isRecording = false) }
    }

    fun reset() {
        _state.value = SpeedState()
        lastSpeed = 0.0
        lastUpdateNanos = 0L
        elapsedFraction = 0.0
        _trackPoints.clear()
    }
}
