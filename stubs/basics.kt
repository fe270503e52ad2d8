// Stand-in for the Kotlin standard library's Unit and Pair, under the names the app was built with.
package basics

object Done {
    val instance: Unit get() = Unit
}

typealias ValuePair<A, B> = Pair<A, B>
