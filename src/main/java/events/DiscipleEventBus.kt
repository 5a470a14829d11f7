/*
 * A memberless class that ProfileActivity creates for the view models.
 */
package events

class DiscipleEventBus
