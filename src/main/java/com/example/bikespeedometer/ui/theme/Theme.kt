/*
 * Defines a fixed dark colour scheme plus extra colours used outside it, such as darkCard for
 * TripStats. BikeSpeedometerTheme applies that scheme whatever the system setting, and any slot
 * not set here keeps the darkColorScheme default.
 */
package com.example.bikespeedometer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val accent = Color(0xFF4ADE80)
val accentSoft = Color(0xFF166534)
val darkCard = Color(0xFF1F2937)

private val darkScheme = darkColorScheme(
    primary = Color(0xFF60A5FA),
    background = Color(0xFF0B0F14),
    surface = Color(0xFF111827),
    onSurfaceVariant = Color(0xFF9CA3AF),
    error = Color(0xFFB91C1C),
)

@Composable
fun BikeSpeedometerTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = darkScheme, content = content)
}
