/*
 * Identifies the two providers; every when over it must name both.
 */
package com.example.data.provider

enum class ProviderId {
    NHDAPI,
    SCREENSCAPE
}
