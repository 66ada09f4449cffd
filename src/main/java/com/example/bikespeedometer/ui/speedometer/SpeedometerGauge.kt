/*
 * Draws a speedometer dial on a Compose Canvas: a dark 270-degree track, a gradient arc filled in
 * proportion to speedFraction, 31 tick marks and a needle with a round hub. All sizes and
 * positions come from the canvas size, so the gauge scales with whatever the modifier gives it.
 */
package com.example.bikespeedometer.ui.speedometer

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import com.example.bikespeedometer.ui.theme.accent as themeAccent
import com.example.bikespeedometer.ui.theme.accentSoft
import com.example.bikespeedometer.ui.theme.darkCard
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun SpeedometerGauge(
    speedFraction: Float,       // clamped to 0..1 when drawn
    maxSpeed: Float,
    modifier: Modifier = Modifier,
    accent: Color = themeAccent,
) {
    Canvas(modifier = modifier) {
        // Canvas angles start at 3 o'clock and grow clockwise, so 135 is bottom-left and a 270
        // sweep ends at 45, bottom-right, leaving the gap at the bottom.
        val startAngle = 135f
        val sweepAngle = 270f
        val strokeWidth = size.minDimension * 0.055f
        val centerX = size.width / 2f
        // With a square canvas of height 100, the radius is 42, so the arc's top sits at 54 - 42 =
        // 12.
        val centerY = size.height * 0.54f
        val center = Offset(centerX, centerY)
        val radius = size.minDimension * 0.42f

        // Track
        drawArc(
            color = darkCard,
            startAngle = startAngle,
            sweepAngle = sweepAngle,
            useCenter = false,
            style = Stroke(width = strokeWidth),
            topLeft = Offset(centerX - radius, centerY - radius),
            size = Size(radius * 2f, radius * 2f)
        )

        // Value arc
        val valueSweep = sweepAngle * speedFraction.coerceIn(0f, 1f)
        // A sweep gradient starts at 3 o'clock around the center, not at startAngle, so the arc's
        // start at 135 degrees already shows a colour 135/360 of the way along the gradient.
        val gradient = Brush.sweepGradient(
            0f to accentSoft,
            1f to accent,
            center = center
        )
        drawArc(
            brush = gradient,
            startAngle = startAngle,
            sweepAngle = valueSweep,
            useCenter = false,
            style = Stroke(width = strokeWidth),
            topLeft = Offset(centerX - radius, centerY - radius),
            size = Size(radius * 2f, radius * 2f)
        )

        // Tick marks
        val totalTicks = 30
        // The inclusive range gives 31 ticks, one every 9 degrees, so both ends of the arc get a
        // tick.
        for (i in 0..totalTicks) {
            val tickFraction = i.toFloat() / totalTicks
            val angleDeg = startAngle + sweepAngle * tickFraction
            val angleRad = Math.toRadians(angleDeg.toDouble())
            // Ticks 0, 5, ... 30 are major: they start further in, at 0.80 of the radius, and are
            // brighter.
            val isMajor = i % 5 == 0
            val innerR = radius * if (isMajor) 0.80f else 0.88f
            val outerR = radius * 0.93f
            val sx = centerX + innerR * cos(angleRad).toFloat()
            val sy = centerY + innerR * sin(angleRad).toFloat()
            val ex = centerX + outerR * cos(angleRad).toFloat()
            val ey = centerY + outerR * sin(angleRad).toFloat()
            drawLine(
                color = Color.White.copy(alpha = if (isMajor) 0.9f else 0.35f),
                start = Offset(sx, sy),
                end = Offset(ex, ey)
            )
        }

        // Needle
        val needleAngleDeg = startAngle + sweepAngle * speedFraction.coerceIn(0f, 1f)
        // The same clamp as the value arc keeps the needle on the arc's end; a fraction of 0.5
        // gives 270 degrees, straight up.
        val needleRad = Math.toRadians(needleAngleDeg.toDouble())
        val needleLen = radius * 0.78f
        val nx = centerX + needleLen * cos(needleRad).toFloat()
        val ny = centerY + needleLen * sin(needleRad).toFloat()
        drawLine(
            color = accent,
            start = center,
            end = Offset(nx, ny)
        )
        // The circles are drawn after the needle, so they cover its base, with a white dot on top
        // of the accent disc.
        drawCircle(color = accent, radius = strokeWidth * 1.4f, center = center)
        drawCircle(color = Color.White, radius = strokeWidth * 0.6f, center = center)
    }
}
