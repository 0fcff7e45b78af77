package com.example.data.download

import java.io.IOException

/** Signals that a transfer was interrupted by a network failure. */
internal class NetworkInterruptedException(
    message: String,
    cause: Throwable? = null
) : IOException(message, cause)
