/*
 * A marker interface with one type parameter and an empty default implementation.
 */
package subjects

interface DataSubject<T>

class DefaultDataSubject<T> : DataSubject<T>
