package hydraulic.utils.concurrency

import java.util.stream.Stream

/**
 * A parallel stream over the collection's elements.
 */
fun <T> Collection<T>.safeParallelStream(): Stream<T> = parallelStream()
