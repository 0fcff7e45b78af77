package com.example.ui.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandNeonCyan
import kotlinx.coroutines.delay

/** The brand shown for a moment at start; [onFinished] runs once it has been seen. */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    LaunchedEffect(Unit) {
        delay(1500L)
        onFinished()
    }
    Box(
        modifier = Modifier.fillMaxSize().background(BrandDarkBg).testTag("splash_screen"),
        contentAlignment = Alignment.Center
    ) {
        Text("Techboy TV", color = BrandNeonCyan, fontSize = 34.sp, fontWeight = FontWeight.Black)
    }
}
