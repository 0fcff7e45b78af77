/*
 * Enumerates two tab values, DIRECT_QUALITY and NXSHA_WEB, for one view.
 */
package com.example.ui.components.movie

enum class NhdDownloadViewTab {
    DIRECT_QUALITY,
    NXSHA_WEB
}
