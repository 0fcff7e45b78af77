/*
 * Keeps the active stream provider as observable state and maps it to a provider singleton. One
 * MutableStateFlow starts at NHDAPI and is written by setProvider, toggleProvider and
 * triggerFailover. Observers read it through the read-only activeProviderId. currentProvider and
 * getService turn an id into one of the two provider objects, and failover flips the id before
 * posting a Toast to the main thread.
 */
package com.example.data.provider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MultiProviderManager {
    /**
     * Ordered as the metadata priorities, 1 then 2.
     */
    val availableProviders = listOf(
        NhdProviderService,
        ScreenScapeProviderService
    )

    private val _activeProviderId = MutableStateFlow(ProviderId.NHDAPI)
    val activeProviderId: StateFlow<ProviderId> = _activeProviderId.asStateFlow()

    /**
     * Evaluated on every read, so it reflects the latest stored id.
     */
    val currentProvider: ProviderService
        get() = when (_activeProviderId.value) {
            ProviderId.NHDAPI -> NhdProviderService
            ProviderId.SCREENSCAPE -> ScreenScapeProviderService
        }

    fun setProvider(providerId: ProviderId) {
        if (_activeProviderId.value != providerId) {
            _activeProviderId.value = providerId
        }
    }

    /**
     * From NHDAPI it stores and returns SCREENSCAPE; from SCREENSCAPE it stores and returns
     * NHDAPI.
     */
    fun toggleProvider(): ProviderId {
        val next = if (_activeProviderId.value == ProviderId.NHDAPI) {
            ProviderId.SCREENSCAPE
        } else {
            ProviderId.NHDAPI
        }
        _activeProviderId.value = next
        return next
    }

    // Switches to the other provider and tells the user on the main thread.
    fun triggerFailover(context: Context, reason: String = "Imeshindikana"): ProviderService {
        val current = _activeProviderId.value
        val nextId = if (current == ProviderId.NHDAPI) {
            ProviderId.SCREENSCAPE
        } else {
            ProviderId.NHDAPI
        }
        _activeProviderId.value = nextId
        // Read after the write above, so the Toast and the return value both name the new
        // provider.
        val nextService = currentProvider
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                context.applicationContext,
                "Seva imebadilishwa kiotomatiki kwenda: ${nextService.metadata.name}",
                Toast.LENGTH_SHORT
            ).show()
        }
        return nextService
    }

    fun getService(id: ProviderId): ProviderService {
        return when (id) {
            ProviderId.NHDAPI -> NhdProviderService
            ProviderId.SCREENSCAPE -> ScreenScapeProviderService
        }
    }
}
