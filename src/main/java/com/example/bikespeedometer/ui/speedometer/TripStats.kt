/*
 * Renders the trip summary card. It turns elapsed seconds into a clock string and metres into
 * kilometres, then lays out four labelled values in one evenly spaced row through the private Stat
 * helper. Max and average arrive already formatted, so the unit choice is made by the caller.
 */
package com.example.bikespeedometer.ui.speedometer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.bikespeedometer.ui.theme.darkCard

/**
 * Trip distance, elapsed time (m:ss, or h:mm:ss past an hour), max and average speed.
 */
@Composable
fun TripStats(
    distanceMeters: Double,
    elapsedSeconds: Long,
    maxDisplay: String,
    avgDisplay: String,
) {
    // Example: 3725 s gives hours 1, minutes 125 / 60 = 2 and seconds 5, so "1:02:05". For 65 s it
    // gives "1:05", because minutes are not zero-padded in the short form.
    val hours = elapsedSeconds / 3600
    val minutes = elapsedSeconds % 3600 / 60
    val seconds = elapsedSeconds % 60
    val time = if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds)
    else "%d:%02d".format(minutes, seconds)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = darkCard,
        shape = RoundedCornerShape(16.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // For example, 1234.5 m gives "1.23 km". format uses the default locale, so the
            // decimal separator follows it.
            Stat("Distancia", "%.2f km".format(distanceMeters / 1000.0))
            Stat("Tiempo", time)
            Stat("Máx", maxDisplay)
            Stat("Media", avgDisplay)
        }
    }
}

@Composable
private fun Stat(label: String, value: String) {
    // The value is stacked above its label, both centred.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}
