package com.example.ui.player

import com.example.data.movie.NhdApiManager
import com.example.data.provider.ProviderId

/**
 * Options that leave provider fields unset use the NHD primary provider and server index 1; the
 * other modes' pages are ScreenScape's, so picking them makes that provider the active one.
 */
data class MovieServerOption(
    val id: Int,
    val name: String,
    val description: String,
    val engine: PlayerEngineType,
    val providerMode: NhdApiManager.StreamProviderMode = NhdApiManager.StreamProviderMode.NHD_PRIMARY,
    val nhdServerIndex: Int = 1,
    val primaryColor: String = "00E5FF"
) {
    val providerId get() = if (providerMode == NhdApiManager.StreamProviderMode.NHD_PRIMARY) ProviderId.NHDAPI else ProviderId.SCREENSCAPE
}
