// Stand-in for the Kotlin function types of two and three arguments.
package functions

fun interface BinaryFunction {
    fun call(first: Any?, second: Any?): Any?
}

fun interface TernaryFunction {
    fun call(first: Any?, second: Any?, third: Any?): Any?
}
