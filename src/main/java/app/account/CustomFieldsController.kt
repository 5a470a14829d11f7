/*
 * Receives value taps and field edits from CustomFieldsViewModel, which passes itself along.
 */
package app.account

interface CustomFieldsController {
    fun onValueTapped(viewModel: CustomFieldsViewModel, value: String)
    fun onFieldChanged(viewModel: CustomFieldsViewModel, name: String, value: String)
}
