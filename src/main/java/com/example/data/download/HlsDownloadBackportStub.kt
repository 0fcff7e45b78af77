/*
 * Declares an empty internal class with no members or behaviour.
 */
package com.example.data.download

internal class HlsDownloadBackportStub
