/*
 * Display data for one provider; priority defaults to 1.
 */
package com.example.data.provider

data class ProviderMetadata(
    val id: ProviderId,
    val name: String,
    val badge: String,
    val description: String,
    val priority: Int = 1
)
