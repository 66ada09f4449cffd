/*
 * Renders the bike speedometer screen from state held by SpeedViewModel. MainScreen collects the
 * view model's state, mode, unit and permission flows, converts the raw meters-per-second values
 * into the chosen unit, and passes the results to the gauge, stats and control composables. The
 * private composables in this file hold no state of their own. Every tap goes back up as a
 * callback that calls into the view model, and the new flow values then recompose the screen.
 * Starting GPS recording depends on the collected permission flag, and without it the screen falls
 * back to the caller-supplied permission request.
 */
package com.example.bikespeedometer.ui.speedometer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.bikespeedometer.RunningMode
import com.example.bikespeedometer.SpeedViewModel
import com.example.bikespeedometer.data.SpeedUnit
import com.example.bikespeedometer.ui.theme.accent

@Composable
fun MainScreen(
    viewModel: SpeedViewModel,
    onRequestLocationPermission: () -> Unit = {},
) {
    // Each collectAsState subscribes for as long as this composable is in the composition, so any
    // new value from these flows recomposes the screen and recomputes the derived values below.
    val state by viewModel.state.collectAsState()
    val mode by viewModel.mode.collectAsState()
    val unit by viewModel.unit.collectAsState()
    val hasLocationPermission by viewModel.hasLocationPermission.collectAsState()

    // Sets the gauge's full-scale value in the selected unit. The when has no else branch, so
    // adding a SpeedUnit entry stops this from compiling until a gauge range is chosen for it.
    val maxGauge = when (unit) {
        SpeedUnit.KILOMETERS -> 60
        SpeedUnit.MILES -> 40
    }

    // The text readouts go through format, while the gauge fraction below uses the numeric
    // conversion, so the two stay separate paths from the same meters-per-second value.
    val currentDisplay = unit.format(state.speedMps)
    // Shows how much of the gauge is filled. For example, if fromMetersPerSecond returns 30 in
    // km/h, the fraction is 30 / 60 = 0.5. Nothing limits it here, so a speed above maxGauge gives
    // a value above 1 that is passed on as is.
    val fraction = unit.fromMetersPerSecond(state.speedMps).toFloat() / maxGauge
    val maxDisplay = unit.format(state.maxSpeedMps)
    val avgDisplay = unit.format(state.avgSpeedMps)

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Choosing a unit calls setUnit. When the unit flow changes, the gauge maximum, the
            // labels and every formatted number are recomputed on the next recomposition.
            TopBar(unit = unit, onUnitChange = { viewModel.setUnit(it) })

            Spacer(Modifier.height(8.dp))

            SpeedometerGauge(
                speedFraction = fraction,
                maxSpeed = maxGauge.toFloat(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(280.dp)
            )

            Spacer(Modifier.height(4.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = currentDisplay,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 64.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = unit.label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            Spacer(Modifier.height(12.dp))

            // Max and average arrive already formatted with the unit label appended, while
            // distance and elapsed time are passed raw.
            TripStats(
                distanceMeters = state.distanceMeters,
                elapsedSeconds = state.elapsedSeconds,
                maxDisplay = "$maxDisplay ${unit.label}",
                avgDisplay = "$avgDisplay ${unit.label}",
            )

            Spacer(Modifier.height(24.dp))

            // Controls receives only lambdas, and each one calls into the view model, so the
            // buttons never change state themselves.
            Controls(
                isRecording = state.isRecording,
                mode = mode,
                onStartSim = { viewModel.startRecording(RunningMode.SIMULATION) },
                onStartGps = {
                    // GPS recording needs the location permission first
                    if (hasLocationPermission) {
                        // With the permission already granted, GPS recording starts right away.
                        viewModel.startRecording(RunningMode.GPS)
                    } else {
                        // Without the permission, the request goes to the caller, and this tap
                        // does not start recording.
                        onRequestLocationPermission()
                    }
                },
                onStop = { viewModel.stopRecording() },
                onReset = { viewModel.resetTrip() },
            )
        }
    }
}

/**
 * Places the title on the left and the unit chips on the right, pushed apart by SpaceBetween. It
 * only reports the tapped unit and leaves storing it to the caller.
 */
@Composable
private fun TopBar(unit: SpeedUnit, onUnitChange: (SpeedUnit) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("⚡", color = accent, fontSize = 20.sp)
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Velocímetro",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each chip's selected flag comes from the current unit, and SpeedUnit has only these
            // two entries, so exactly one chip is highlighted.
            UnitChip(
                label = "km/h",
                selected = unit == SpeedUnit.KILOMETERS,
                onClick = { onUnitChange(SpeedUnit.KILOMETERS) },
            )
            Spacer(Modifier.width(6.dp))
            UnitChip(
                label = "mph",
                selected = unit == SpeedUnit.MILES,
                onClick = { onUnitChange(SpeedUnit.MILES) },
            )
        }
    }
}

@Composable
private fun UnitChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip gets the accent fill with black text, and an unselected one uses the surface
    // colors. Tapping the chip that is already selected still calls onClick.
    Button(
        onClick = onClick,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (selected) accent else MaterialTheme.colorScheme.surface,
            contentColor = if (selected) Color.Black else MaterialTheme.colorScheme.onSurfaceVariant,
        ),
        contentPadding = PaddingValues(
            horizontal = 16.dp,
            vertical = 6.dp,
        ),
    ) {
        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Switches between two layouts based on isRecording. The idle layout shows the two start buttons
 * plus reset, and the recording layout shows stop and a mode label.
 */
@Composable
private fun Controls(
    isRecording: Boolean,
    mode: RunningMode,
    onStartSim: () -> Unit,
    onStartGps: () -> Unit,
    onStop: () -> Unit,
    onReset: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (!isRecording) {
            // weight(1f) on both start buttons splits the row's remaining width equally between
            // them once the reset icon has its size.
            Button(
                onClick = onStartSim,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = accent,
                    contentColor = Color.Black,
                ),
            ) {
                Text("Simulación")
            }
            OutlinedButton(
                onClick = onStartGps,
                modifier = Modifier.weight(1f),
            ) {
                Icon(Icons.Filled.LocationOn, contentDescription = null)
                Spacer(Modifier.size(6.dp))
                Text("GPS")
            }
            // Reset is offered only while not recording, so a running trip can only be stopped,
            // not cleared.
            IconButton(onClick = onReset) {
                Icon(
                    Icons.Filled.Refresh,
                    contentDescription = "Reiniciar",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            Button(
                onClick = onStop,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = Color.White,
                ),
            ) {
                Icon(Icons.Filled.Stop, contentDescription = null)
                Spacer(Modifier.size(8.dp))
                Text("Detener")
            }
            // mode is read only while recording. Any mode other than SIMULATION is shown in the
            // primary color and labelled as GPS.
            val modeColor = if (mode == RunningMode.SIMULATION) accent else MaterialTheme.colorScheme.primary
            val modeText = if (mode == RunningMode.SIMULATION) "SIMULACIÓN" else "GPS ACTIVO"
            Text(
                text = modeText,
                color = modeColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
