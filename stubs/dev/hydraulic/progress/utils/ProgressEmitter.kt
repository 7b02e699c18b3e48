// Stand-in for the progress library's ProgressEmitter: only the members that this library calls.
package dev.hydraulic.progress.utils

import dev.hydraulic.progress.api.ProgressReport

/** Counts progress on [report] and hands each updated report to [tracker]. */
class ProgressEmitter(private var report: ProgressReport, private val tracker: ProgressReport.Tracker) {
    /** Adds [amount] to the completed amount; synchronized so that parallel workers report in order. */
    @Synchronized
    fun increment(amount: Int) {
        report = report.copy(completed = report.completed + amount)
        tracker.report(report)
    }
}
