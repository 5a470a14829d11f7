/*
 * Anything with a string id, as BaseEndlessListAdapter's items are.
 */
package app.common

interface Identifiable {
    val id: String
}
