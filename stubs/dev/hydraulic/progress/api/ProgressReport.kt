// Stand-in for the progress library's ProgressReport: only the members that this library calls.
package dev.hydraulic.progress.api

/** [completed] of [expected] [units] done of the task called [name]. */
data class ProgressReport(val name: String, val expected: Long, val completed: Long, val units: Units) {
    enum class Units { BYTES }

    /** Handed in by the caller: receives each new report. */
    fun interface Tracker {
        fun report(report: ProgressReport)
    }

    companion object {
        fun create(name: String, expected: Long, completed: Long, units: Units) =
            ProgressReport(name, expected, completed, units)
    }
}
