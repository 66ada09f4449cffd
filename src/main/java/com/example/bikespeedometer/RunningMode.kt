/*
 * Names the source that feeds the trip: none, the simulator, or GPS fixes.
 */
package com.example.bikespeedometer

enum class RunningMode {
    IDLE,
    SIMULATION,
    GPS,
}
