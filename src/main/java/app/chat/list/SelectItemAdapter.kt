/*
 * Shows an array of strings as a single-choice list, with a checkbox on each row. A row is checked
 * only when its position equals the index given at construction. Taps report the position to the
 * listener; the adapter never changes its selection itself.
 */
package app.chat.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ren68.rexing.R

class SelectItemAdapter(values: Array<String>, i: Int, onItemClick: OnItemClickListener) : RecyclerView.Adapter<SelectItemAdapter.ViewHolder>() {

    private var items: Array<String>? = values
    /**
     * Nothing reassigns this index, so the checked row stays fixed. An index such as -1 leaves
     * every row unchecked.
     */
    private var selectedIndex = i
    private var listener = onItemClick

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.label.text = items!![position]
        // Assigning both true and false clears the stale check state on recycled rows.
        holder.checkBox.isChecked = (selectedIndex == position)

        holder.itemLayout.setOnClickListener {
            listener.onResult(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.dialog_select_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null array yields zero rows, so onBindViewHolder is never called.
        return if (items == null) 0 else items!!.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemLayout: RelativeLayout = itemView.findViewById(R.id.item_views)
        var label: TextView = itemView.findViewById(R.id.value_str)
        var checkBox: CheckBox = itemView.findViewById(R.id.check)
    }

    interface OnItemClickListener {
        fun onResult(position: Int)
    }
}
