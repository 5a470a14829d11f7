/*
 * Maps each ProfileItem subclass to a view type number, creates the matching view in code and
 * binds it. The three view-model items bind through their view's bind with the screen as owner,
 * and posts show as plain text. The view made for each type must stay in step with
 * onBindViewHolder, whose casts assume it.
 */
package app.friend.profile

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountHeaderView
import app.account.BadgesView
import app.account.ProfileFieldsView
import items.ProfileItem

/**
 * A profile's items, each in its view, bound with the screen as LifecycleOwner.
 */
class ProfileItemsAdapter(private val owner: LifecycleOwner) : RecyclerView.Adapter<ProfileItemsAdapter.Holder>() {
    private var items: List<ProfileItem> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(items: List<ProfileItem?>) {
        // Null entries are dropped, so positions count only present items, and every change
        // redraws the whole list.
        this.items = items.filterNotNull()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Exhaustive over the sealed class, so a new subclass fails to compile until it gets a type
     * here.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ProfileItem.AccountItem -> 0
        is ProfileItem.CustomFieldsItem -> 1
        is ProfileItem.BadgesItem -> 2
        is ProfileItem.PostItem -> 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = when (viewType) {
            0 -> AccountHeaderView(parent.context)
            1 -> ProfileFieldsView(parent.context)
            2 -> BadgesView(parent.context)
            else -> TextView(parent.context).apply { setPadding(24, 24, 24, 24) }
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val item = items[position]) {
            is ProfileItem.AccountItem -> (holder.itemView as AccountHeaderView).bind(owner, item.vm)
            is ProfileItem.CustomFieldsItem -> (holder.itemView as ProfileFieldsView).bind(owner, item.vm)
            is ProfileItem.BadgesItem -> (holder.itemView as BadgesView).bind(owner, item.vm)
            is ProfileItem.PostItem -> (holder.itemView as TextView).text = item.text
        }
    }
}
