/*
 * Hosts the Compose UI and keeps the view model's location permission flag current. onCreate reads
 * the grant state once before building the screen, and the screen's request callback opens the
 * system dialog, whose answer reaches the view model by the same setter.
 */
package com.example.bikespeedometer

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.example.bikespeedometer.ui.speedometer.MainScreen
import com.example.bikespeedometer.ui.theme.BikeSpeedometerTheme

class MainActivity : ComponentActivity() {
    private val viewModel: SpeedViewModel by viewModels()

    /**
     * The launcher is registered at property initialisation because activity result launchers must
     * be registered before the activity reaches STARTED.
     */
    private val locationPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            viewModel.setLocationPermission(granted)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContent so that the first composition already sees the real grant
        // state and not the flow's initial false.
        viewModel.setLocationPermission(
            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
        setContent {
            BikeSpeedometerTheme {
                MainScreen(
                    viewModel,
                    onRequestLocationPermission = {
                        locationPermissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                    },
                )
            }
        }
    }
}
