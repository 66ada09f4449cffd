package com.example.bikespeedometer.data

import kotlin.math.sin
import kotlin.random.Random

/**
 * Generates a simulated bike-speed waveform in m/s.
 */
class SpeedSimulator(seed: Int = 42) {
    private val random = Random(seed)
    private var t = 0.0
    private var stopped = false
    private var stopRemaining = 0.0

    fun tick(dtSeconds: Double = 0.5): Double {
        t += dtSeconds
        // Random idle stops for variety.
        if (!stopped && random.nextDouble() < 0.02) {
            stopped = true
            // Stop length is 3–12 seconds of simulated time, counted down by dtSeconds.
            stopRemaining = random.nextDouble(3.0, 12.0)
        }
        if (stopped) {
            stopRemaining -= dtSeconds
            if (stopRemaining <= 0.0) stopped = false
        }
        // The tick that ends a stop already returns a moving speed.
        if (stopped) return 0.0

        // Base speed of 4.5 m/s with slow rolling waves and noise.
        val base = 4.5
        val hill = sin(t / 18.0) * 1.6
        val wave = sin(t / 5.0) * 0.9
        val noise = (random.nextDouble() - 0.5) * 0.8
        // The summed terms span about 1.6 to 7.4 m/s, so only idle stops yield 0.
        return (base + hill + wave + noise).coerceIn(1.2, 9.0)
    }

    /**
     * The random generator is not reseeded, so the sequence continues.
     */
    fun reset() {
        t = 0.0
        stopped = false
        stopRemaining = 0.0
    }
}
