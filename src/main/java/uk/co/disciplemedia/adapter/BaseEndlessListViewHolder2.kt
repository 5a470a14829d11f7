/*
 * A holder whose bindCustomView is a no-op until a subclass overrides it.
 */
package uk.co.disciplemedia.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.Identifiable

open class BaseEndlessListViewHolder2(root: View) : RecyclerView.ViewHolder(root) {
    open fun bindCustomView(value: Identifiable, options: Any?) {}
}
