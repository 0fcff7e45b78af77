/*
 * Orders candidate variants by height alone, ascending, so equal heights compare as zero.
 */
package com.example.data.download

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class CandidateHeightComparator : Comparator<CandidateVariant> {
    override fun compare(a: CandidateVariant, b: CandidateVariant): Int {
        return compareValues(a.height, b.height)
    }
}
