/*
 * Immutable ride snapshot published by TripTracker; speeds are in m/s, distance is in metres, and
 * coordinates are null when a sample carried none.
 */
package com.example.bikespeedometer.data

data class SpeedState(
    val speedMps: Double = 0.0,
    val distanceMeters: Double = 0.0,
    val elapsedSeconds: Long = 0L,
    val maxSpeedMps: Double = 0.0,
    val avgSpeedMps: Double = 0.0,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isRecording: Boolean = false,
    val isSimulating: Boolean = false,
)
