/*
 * Shows Identifiable items in inflated item layouts, with one placeholder row when the list is
 * empty. Item count and view type both switch on emptiness, so an empty list yields a single EMPTY
 * row at position 0. Subclasses supply the item holder through createViewHolder and draw values in
 * bindCustomView.
 */
package uk.co.disciplemedia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.Identifiable

/**
 * A list of Identifiable items, each in the itemLayoutId layout; with no items it shows the
 * emptyListItemId layout once.
 */
abstract class BaseEndlessListAdapter(
        private val emptyListItemId: Int,
        private val itemLayoutId: Int
) : RecyclerView.Adapter<BaseEndlessListViewHolder2>() {
    private var items: List<Identifiable> = emptyList()

    abstract fun createViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2

    fun setItems(items: List<Identifiable>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * For example, 0 items give 1 row and 3 items give 3 rows.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

    override fun getItemViewType(position: Int): Int = if (items.isEmpty()) EMPTY else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseEndlessListViewHolder2 {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == EMPTY) {
            BaseEndlessListViewHolder2(inflater.inflate(emptyListItemId, parent, false))
        } else {
            createViewHolder(inflater.inflate(itemLayoutId, parent, false), viewType)
        }
    }

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder2, position: Int) {
        // The placeholder row gets no binding; with items, each holder gets its item and null
        // options.
        if (items.isNotEmpty()) {
            holder.bindCustomView(items[position], null)
        }
    }

    companion object {
        private const val EMPTY = 0
        private const val ITEM = 1
    }
}
