/*
 * Hosts the app's Compose UI and sets up startup services, double-back-to-exit handling and a
 * silent update check. onCreate configures the global image loader, asks for notification
 * permission on Android 13 and later, schedules background checks, forces an update check, then
 * sets content. If any of these steps throws, the fallback content is shown instead. A found
 * update is stored in the Compose-observed updateVersionInfo field, which shows the dialog.
 * Dismissing the dialog records that version code, so this activity instance does not offer the
 * same version again. onNewIntent bumps intentTrigger so the main screen recomposes for the new
 * intent.
 */
package com.example

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.ImageLoader
import com.example.data.api.AppVersionDto
import com.example.data.donation.SonicPesaDonationManager
import com.example.data.network.SmartDns
import com.example.notification.MovieNotificationManager
import com.example.notification.NewMovieBackgroundWorker
import com.example.ui.MovieMainScreen
import com.example.ui.components.AppLocaleWrapper
import com.example.ui.splash.SplashScreen
import com.example.ui.theme.TechboyTvTheme
import com.example.update.AutoUpdateManager
import com.example.update.UpdateDialog
import com.example.update.UpdatePrefs
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private var backPressedTime = 0L
    private var lastUpdateCheckTimestamp = 0L
    /**
     * Non-null only while the update dialog should show; because it is Compose state, setting it
     * from the coroutine recomposes the content.
     */
    private var updateVersionInfo by mutableStateOf<AppVersionDto?>(null)
    /**
     * Starts at -1 so no real version code is suppressed until the user dismisses a dialog.
     */
    private var dismissedInSessionCode by mutableIntStateOf(-1)
    private var intentTrigger by mutableIntStateOf(0)

    private fun checkSilentAppUpdate(force: Boolean = false) {
        val currentTimeMillis = System.currentTimeMillis()
        // Without force, a call within 60 seconds of the last check is dropped. The timestamp is
        // set before the coroutine runs, so a check that fails still starts the 60-second window.
        if (!force && currentTimeMillis - lastUpdateCheckTimestamp < 60000L) {
            return
        }
        lastUpdateCheckTimestamp = currentTimeMillis
        lifecycleScope.launch {
            // Update checks are silent; any failure is ignored.
            try {
                val info = AutoUpdateManager.checkForUpdate(this@MainActivity)
                // A version is shown only if it was not dismissed in this session and the stored
                // preferences allow a popup for it against the installed version code.
                if (info != null && info.latest_version_code != dismissedInSessionCode &&
                    UpdatePrefs.shouldShowUpdatePopup(this@MainActivity, info.latest_version_code, BuildConfig.VERSION_CODE)
                ) {
                    updateVersionInfo = info
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecks only when no dialog is pending and more than 180 seconds have passed; for
        // example, 200 s after the last check it runs, but at 120 s it does not.
        if (updateVersionInfo == null && System.currentTimeMillis() - lastUpdateCheckTimestamp > 180000L) {
            checkSilentAppUpdate(false)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the activity's intent lets later getIntent calls see the new one; the counter
        // change is what makes the UI react.
        setIntent(intent)
        intentTrigger++
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            Coil.setImageLoader(
                ImageLoader.Builder(this)
                    .okHttpClient(SmartDns.okHttpClient)
                    .crossfade(true)
                    .build()
            )
            enableEdgeToEdge()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
            }
            MovieNotificationManager.initChannels(this)
            NewMovieBackgroundWorker.scheduleBackgroundChecks(this)
            SonicPesaDonationManager.init(this)
            // A second back press within two seconds closes the app.
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (backPressedTime + 2000L > System.currentTimeMillis()) {
                        // Disabling this callback first lets the re-dispatched press reach the
                        // default handling instead of looping back here; it is enabled again for
                        // when that handling only moves the app to the back.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                        return
                    }
                    backPressedTime = System.currentTimeMillis()
                    Toast.makeText(this@MainActivity, "Bonyeza tena ili kufunga app", Toast.LENGTH_SHORT).show()
                }
            })
            // Forced so this first check bypasses the 60-second throttle.
            checkSilentAppUpdate(true)
            setContent {
                AppLocaleWrapper {
                    TechboyTvTheme {
                        // The flag lives in the companion object, so the splash plays once per
                        // process even when the activity is recreated.
                        var showSplash by remember { mutableStateOf(!hasShownSplashInProcess) }
                        if (showSplash) {
                            SplashScreen {
                                hasShownSplashInProcess = true
                                showSplash = false
                            }
                        } else {
                            MovieMainScreen(Modifier.fillMaxSize(), intentTrigger)
                            updateVersionInfo?.let { info ->
                                UpdateDialog(info) {
                                    // Records the dismissed code before clearing the info, so a
                                    // later check this session does not reopen the dialog for the
                                    // same version.
                                    dismissedInSessionCode = info.latest_version_code
                                    updateVersionInfo = null
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Shows only the main screen, without the splash, the update dialog or the intent
            // trigger.
            setContent(content = ComposableSingletonsMainActivity.fallbackContent)
        }
    }

    companion object {
        private var hasShownSplashInProcess = false
    }
}
