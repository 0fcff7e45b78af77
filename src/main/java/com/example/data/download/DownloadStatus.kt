/*
 * Five download states; the foreground service counts PENDING and DOWNLOADING as active.
 */
package com.example.data.download

enum class DownloadStatus {
    PENDING, DOWNLOADING, PAUSED, COMPLETED, FAILED
}
