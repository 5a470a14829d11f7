/*
 * Shows an alert with a single EditText; OK passes its text to onOk, and cancel only closes it.
 */
package app.dialogs

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/**
 * Asks for a line of text; OK hands it to onOk.
 */
fun showInputDialog(activity: Activity, title: String, message: String, hint: String, onOk: (String) -> Unit) {
    // The text is read when OK is pressed, so onOk gets what is typed at that moment.
    val input = EditText(activity)
    input.hint = hint
    AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
}
