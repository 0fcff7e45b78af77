/*
 * Resumes downloads flagged for auto-resume when a network becomes available: a coroutine on the
 * manager's scope waits, filters the shared download list and resumes each match.
 */
package com.example.data.download

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NetworkAutoResumeCallback(private val appCtx: Context) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // Once the network is back, resume paused or failed downloads marked for auto-resume
        MovieDownloadManager.scope.launch {
            delay(1500L)
            val pending = MovieDownloadManager._downloads.value.filter {
                // Excludes ids in pausedIds or deletedIds and any with a still-active job, so a
                // running download is not started twice.
                it.autoResumePending && it.id !in MovieDownloadManager.pausedIds && it.id !in MovieDownloadManager.deletedIds && MovieDownloadManager.activeJobs[it.id]?.isActive != true &&
                        (it.status == DownloadStatus.PAUSED || it.status == DownloadStatus.FAILED)
            }
            for (item in pending) {
                MovieDownloadManager.resumeDownload(appCtx, item.id)
            }
        }
    }
}
