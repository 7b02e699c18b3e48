package hydraulic.utils.hashing

import java.nio.file.Path

/**
 * Fingerprints the file named first, printing each progress report, then prints each following
 * word's fingerprint and colour (an integer word's colour is that of the Int).
 */
fun main(args: Array<String>) {
    println(Path.of(args[0]).fingerprint { println(it) })
    for (word in args.drop(1)) {
        println("$word ${word.fingerprint()} ${hashToHSLColor(word.toIntOrNull() ?: word)}")
    }
}
