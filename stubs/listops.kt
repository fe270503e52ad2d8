// Stand-in for the Kotlin standard library's list concatenation.
package listops

object ListOps {
    fun concat(first: Collection<*>, second: Collection<*>): List<Any?> = first + second
}
