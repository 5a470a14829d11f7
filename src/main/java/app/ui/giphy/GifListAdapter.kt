/*
 * Feeds GIF results into the endless list base adapter, giving it the item and empty layouts and
 * creating one GifViewHolder per row.
 */
package app.ui.giphy

import android.view.View
import uk.co.disciplemedia.adapter.BaseEndlessListAdapter
import uk.co.disciplemedia.adapter.BaseEndlessListViewHolder2
import uk.co.disciplemedia.disciple.core.repository.giphy.model.GifResult
import uk.co.disciplemedia.dmp.R

class GifListAdapter(private val onClick: (GifResult, View) -> Unit) : BaseEndlessListAdapter(
    emptyListItemId = R.layout.empty_list_element_blank,
    itemLayoutId = R.layout.item_giphy
) {
    override fun createViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 {
        // Every holder shares the same click callback.
        return GifViewHolder(view, onClick)
    }
}
