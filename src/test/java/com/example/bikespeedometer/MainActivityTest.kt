package com.example.bikespeedometer

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchShowsTheSpeedometerScreen() {
        rule.onNodeWithText("Velocímetro").assertExists()
        rule.onNodeWithText("0").assertExists()
        rule.onAllNodesWithText("km/h").assertCountEquals(2) // chip and speed label
        rule.onNodeWithText("Simulación").assertExists()
        rule.onNodeWithText("GPS").assertExists()
        rule.onNodeWithContentDescription("Reiniciar").assertExists()
    }
}
