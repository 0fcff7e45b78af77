/*
 * Starts a Wi-Fi hotspot for sharing. On Android 8.0 and later it requests a local-only hotspot
 * and passes its SSID and passphrase to the caller. Otherwise, or on failure, it opens a settings
 * screen so the user can turn tethering on by hand. The object holds the reservation and started
 * flag that the hotspot callbacks, closeLocalOnlyHotspot and outside readers share.
 */
package com.example.ui.components.share

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Lint's permission check is silenced here; a SecurityException from the Wi-Fi call is caught by
 * the Throwable handler in openOrEnableHotspot.
 */
@SuppressLint("MissingPermission")
object HotspotAutoHelper {

    // Held while the local-only hotspot is on; closing it turns the hotspot off.
    private var reservation: WifiManager.LocalOnlyHotspotReservation? = null
    /**
     * True from onStarted until onStopped or closeLocalOnlyHotspot; readable from outside but
     * written only inside this object.
     */
    var localOnlyStarted = false
        private set

    fun openOrEnableHotspot(
        context: Context,
        onStarted: ((String?, String?) -> Unit)? = null
    ) {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            try {
                manager.startLocalOnlyHotspot(object : WifiManager.LocalOnlyHotspotCallback() {
                    override fun onStarted(reservation: WifiManager.LocalOnlyHotspotReservation?) {
                        super.onStarted(reservation)
                        // The name is qualified because the callback parameter shadows the field.
                        HotspotAutoHelper.reservation = reservation
                        localOnlyStarted = true
                        val config = reservation?.wifiConfiguration
                        val ssid = config?.SSID
                        val password = config?.preSharedKey
                        // The toast and onStarted run on the main thread; ssid or password can be
                        // null when the reservation carries no configuration.
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(context, "\uD83D\uDD25 Hotspot imewashwa tayari!", Toast.LENGTH_SHORT).show()
                            onStarted?.invoke(ssid, password)
                        }
                    }

                    override fun onStopped() {
                        super.onStopped()
                        reservation = null
                        localOnlyStarted = false
                    }

                    override fun onFailed(reason: Int) {
                        super.onFailed(reason)
                        openTetheringSettings(context)
                    }
                }, Handler(Looper.getMainLooper()))
                // Returning skips the settings fallback, because the result arrives later through
                // the callback, where onFailed opens settings instead.
                return
            } catch (e: Throwable) {
            }
        }
        // This is reached on older Android, when no WifiManager is available, or when the request
        // threw; if a hotspot from an earlier call is still up, no screen opens.
        if (!localOnlyStarted) {
            openTetheringSettings(context)
        }
    }

    /** Turns off the local-only hotspot this app started, if it is on. */
    fun closeLocalOnlyHotspot() {
        reservation?.close()
        reservation = null
        localOnlyStarted = false
    }

    /**
     * Inafungua Tethering / Mipangilio ya Hotspot mwenyewe.
     */
    fun openTetheringSettings(context: Context) {
        // Tried in order; the first screen that opens wins
        val intents = listOf(
            Intent().setComponent(ComponentName("com.android.settings", "com.android.settings.TetherSettings")),
            Intent("android.settings.WIRELESS_SETTINGS"),
            Intent("android.settings.WIFI_TETHER_SETTINGS"),
            Intent("android.settings.WIFI_SETTINGS")
        )
        for (intent in intents) {
            try {
                // NEW_TASK lets a non-activity context start the screen; a missing screen throws,
                // and the next intent is tried.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                Toast.makeText(context, "Washa Hotspot yako hapa kisha rudi kutuma", Toast.LENGTH_SHORT).show()
                return
            } catch (e: Exception) {
            }
        }
        // The last resort is the main settings page; a failure here is ignored.
        try {
            val intent = Intent("android.settings.SETTINGS")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
