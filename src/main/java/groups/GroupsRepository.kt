/*
 * Has no members; ProfileActivity constructs one for each view model.
 */
package groups

class GroupsRepository
