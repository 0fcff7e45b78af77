package com.example.update

import android.content.Context

object UpdatePrefs {
    /** The update popup is for a version code above the installed one. */
    fun shouldShowUpdatePopup(context: Context, latestVersionCode: Int, currentVersionCode: Int): Boolean =
        latestVersionCode > currentVersionCode
}
