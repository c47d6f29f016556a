/*
 * Sets a LoadMoreRecyclerView's status from the length of a loaded result, then ends its loading
 * state.
 */
package com.pelvonor.chat.ktx

import com.pelvonor.chat.customview.LoadMoreRecyclerView

fun LoadMoreRecyclerView.finishLoading(resultLength: Int) {
    // -1 and -2 must be checked first because they would otherwise match the "< 10" branch; 7
    // gives STATUS_NO_MORE_DATA, 10 or more gives STATUS_NORMAL.
    when {
        resultLength == -1 -> setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL)
        resultLength == -2 -> setStatus(LoadMoreRecyclerView.Status.STATUS_NONE)
        resultLength < 10 -> setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA)
        else -> setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL)
    }
    loadingComplete()
}
