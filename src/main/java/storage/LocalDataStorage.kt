/*
 * A memberless class handed to the profile view models on construction.
 */
package storage

class LocalDataStorage
