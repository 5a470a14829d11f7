/*
 * A two-case result type: fold picks a function by case, and the extensions build on it; flatMap
 * runs a step only on a Right and passes a Left through.
 */
package either

import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError

/**
 * A result that is either an error (Left) or a value (Right).
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()

    fun <T> fold(ifLeft: (L) -> T, ifRight: (R) -> T): T = when (this) {
        is Left -> ifLeft(value)
        is Right -> ifRight(value)
    }
}

fun <L, R, T> Either<L, R>.flatMap(f: (R) -> Either<L, T>): Either<L, T> = fold({ Either.Left(it) }, f)

fun <L> Either<L, *>.leftOrNull(): L? = fold({ it }, { null })

fun <R> Either<*, R>.rightOrNull(): R? = fold({ null }, { it })

/**
 * Wraps a throwable as a BasicError, using toString when it has no message.
 */
fun Throwable.toBasicError(): BasicError = BasicError(this, message ?: toString())
