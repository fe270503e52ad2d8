// Stand-in for the Kotlin error thrown when no branch of a when matches.
package errors

class UnmatchedBranchError(value: Int) : NoWhenBranchMatchedException("No branch matches $value")
