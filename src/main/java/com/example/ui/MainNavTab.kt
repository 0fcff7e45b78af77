/*
 * Three main navigation tabs, each with a fixed title string stored on the constant.
 */
package com.example.ui

enum class MainNavTab(val title: String) {
    HOME("Nyumbani"),
    LIVE("Live TV"),
    WATCHLIST("Orodha")
}
