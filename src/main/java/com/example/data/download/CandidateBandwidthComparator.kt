/*
 * Orders candidate variants with a wrapped comparator, using bandwidth only to break its ties.
 */
package com.example.data.download

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class CandidateBandwidthComparator(private val base: Comparator<CandidateVariant>) : Comparator<CandidateVariant> {
    override fun compare(a: CandidateVariant, b: CandidateVariant): Int {
        val res = base.compare(a, b)
        if (res != 0) return res
        // Only reached on a base tie; the lower bandwidth sorts first.
        return compareValues(a.bandwidth, b.bandwidth)
    }
}
