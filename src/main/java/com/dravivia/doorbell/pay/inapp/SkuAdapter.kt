/*
 * Renders a mixed list of InAppItem rows in a RecyclerView using two layouts. getItemViewType
 * chooses by class: SkuDetailItem gets the purchasable layout and everything else the to-be-used
 * layout. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and
 * reports taps on purchasable rows through SkuClickListener. The list is read directly, so the
 * owner changes it and then notifies the adapter.
 */
package com.dravivia.doorbell.pay.inapp

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.ren68.rexing.R

/**
 * items is the caller's list, not a copy; getItemCount and every bind read it live.
 */
class SkuAdapter(private val items: List<InAppItem>, private val callback: SkuClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder, which RecyclerView always calls before binding a
     * holder that uses it.
     */
    lateinit var context: Context
    private val skuDetailViewType = 1
    private val skuToBeUsedViewType = 2
    private var layoutInflater: LayoutInflater? = null
    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Any item that is not a SkuDetailItem gets type 2 and is later cast to SkuToBeUsedItem, so
     * another InAppItem subclass would throw ClassCastException there.
     */
    override fun getItemViewType(position: Int): Int {
        return if(items[position] is SkuDetailItem) {
            skuDetailViewType
        } else {
            skuToBeUsedViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder class rather than the view type; the two agree because
        // onCreateViewHolder builds the holder from that type.
        if (holder is SkuViewHolder) {
            val skuDetailItemRow = holder as SkuViewHolder
            val skuDetailItem = items.get(position) as SkuDetailItem
            // For days 30 the name reads "30 " followed by the purchase_days string.
            skuDetailItemRow.skuNameView.text = "" + skuDetailItem.days + " " + context.resources.getString(R.string.purchase_days)
            val skuDetailsToBeSet : SkuDetails? = skuDetailItem.skuDetails
            // Color, visibility and text size are set on every bind because holders are recycled
            // between rows.
            skuDetailItemRow.skuPriceView.setTextColor(context.resources.getColor(R.color.blue))
            skuDetailItemRow.skuTimeView.visibility = View.VISIBLE
            skuDetailItemRow.skuPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25F)
            // Falls back to defaultPrice while no store SkuDetails is attached to the item.
            if(skuDetailsToBeSet == null) {
                skuDetailItemRow.skuPriceView.text = skuDetailItem.defaultPrice
            } else {
                skuDetailItemRow.skuPriceView.text = skuDetailsToBeSet.price
            }
            skuDetailItemRow.skuDetailView.setText(skuDetailItem.description)
            // The "" prefix selects the CharSequence setText overload instead of the resource-id
            // one.
            skuDetailItemRow.skuTimeView.setText("" + skuDetailItem.duration)
            // A new listener is attached on each bind so that a recycled row reports the item it
            // currently shows.
            skuDetailItemRow.rootView.setOnClickListener(object: View.OnClickListener{

                override fun onClick(v: View?) {
                    callback.onSkuSelected(skuDetailItem)
                }}
            )
            // Both branches set the background so that a recycled row never keeps a previous row's
            // selected look.
            if(skuDetailItem.selected) {
                skuDetailItemRow.rootView.background = context.resources.getDrawable(R.drawable.device_info_item_single_r_selected, null)
            } else {
                skuDetailItemRow.rootView.background = context.resources.getDrawable(R.drawable.device_info_item_single_r_selector, null)
            }
        } else {
            val skuDetailItemRow = holder as SkuToBeUsedViewHolder
            val skuToBeUsedItem = items.get(position) as SkuToBeUsedItem
            // To-be-used rows put a fixed status string in the price slot, the label in the detail
            // slot and the count in the time slot.
            skuDetailItemRow.skuTimeView.visibility = View.VISIBLE
            skuDetailItemRow.skuPriceView.setText(context.getString(R.string.to_be_used_status))
            skuDetailItemRow.skuDetailView.setText(skuToBeUsedItem.label)
            skuDetailItemRow.skuTimeView.setText("" + skuToBeUsedItem.count)

         }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context
        // The inflater is created once, from the first parent's context, and reused afterwards.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context)
        }
        return if (viewType == skuDetailViewType) {
            // Inflate layout for purchasable SKU items.
            val view = layoutInflater!!.inflate(R.layout.item_sku_detail, parent, false)
            SkuViewHolder(view)
        } else {
            // Inflate layout for to-be-used SKU items.
            val view = layoutInflater!!.inflate(R.layout.item_sku_detail_to_be_used, parent, false)
            SkuToBeUsedViewHolder(view)
        }
    }

    /**
     * Caches the views of a purchasable row so binding needs no repeated lookups.
     */
    inner class SkuViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val skuNameView: TextView = itemView.findViewById(R.id.sku_name)
        val skuDetailView: TextView = itemView.findViewById(R.id.sku_detail)
        val skuTimeView: TextView = itemView.findViewById(R.id.sku_time)
        val rootView : LinearLayout = itemView.findViewById(R.id.root_view)
        val skuPriceView: TextView = itemView.findViewById(R.id.sku_price)
    }
    /**
     * Caches the views of a to-be-used row; it has no name view, unlike SkuViewHolder.
     */
    inner class SkuToBeUsedViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val skuDetailView: TextView = itemView.findViewById(R.id.sku_detail)
        val skuTimeView: TextView = itemView.findViewById(R.id.sku_time)
        val rootView : LinearLayout = itemView.findViewById(R.id.root_view)
        val skuPriceView: TextView = itemView.findViewById(R.id.sku_price)
    }
    /**
     * Implemented by the activity to receive the tapped SkuDetailItem.
     */
    interface SkuClickListener {
        fun onSkuSelected(skuDetailItem: SkuDetailItem)
    }
}
