/*
 * Lists the two player engines a MovieServerOption can name.
 */
package com.example.ui.player

enum class PlayerEngineType { EXOPLAYER, WEBVIEW }
