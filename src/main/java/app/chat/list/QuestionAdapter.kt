/*
 * Shows a list of Question records as RecyclerView rows inflated from item_questions, and reports
 * row taps back by adapter position through OnItemClickListener. onCreateViewHolder inflates a row
 * and caches its views in ViewHolder. onBindViewHolder then fills those views from the question at
 * the given position, and getItemCount reads the same list. The adapter never modifies the list it
 * was given.
 */
package app.chat.list

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.onlinehelp.bean.Question
import com.ren68.rexing.R

class QuestionAdapter(questions: ArrayList<Question>, onItemClick: OnItemClickListener) : RecyclerView.Adapter<QuestionAdapter.ViewHolder>() {

    /**
     * Nullable, although the constructor always supplies a list; getItemCount still guards against
     * null.
     */
    private var questions: ArrayList<Question>? = questions
    private var listener = onItemClick

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The lambda captures the position passed at bind time, so the callback receives the index
        // from the row's most recent bind.
        holder.container.setOnClickListener {
            listener.onResult(position)
        }
        val item = questions!![position]
        holder.titleView.text = item.title
        holder.deviceIcon.setImageResource(DoorbellApplication.getDeviceIconRes(item.oem, false))
        // TextUtils.isEmpty treats both null and "" as empty. In either case the row falls back to
        // the question's content instead of the last chat message.
        if (TextUtils.isEmpty(item.lastChat)) {
            holder.contentView.text = item.content
        } else {
            holder.contentView.text = item.lastChat
        }
        holder.firmwareView.text = item.devFirmware
        // The bottom-left label holding item.oem is hidden only when these two role values are
        // equal.
        if (DoorbellApplication.roleAdmin == DoorbellApplication.roleGuest) {
            holder.bottomLeft.visibility = View.GONE
        } else {
            holder.bottomLeft.visibility = View.VISIBLE
            holder.bottomLeft.text = item.oem
        }
        // Visibility is set on both branches because recycled rows keep their old state. For
        // example, a count of 3 shows "3未读", while 0 or a negative count hides the badge.
        if (item.unReadCount <= 0) {
            holder.bottomRight.visibility = View.GONE
        } else {
            holder.bottomRight.visibility = View.VISIBLE
            holder.bottomRight.text = item.unReadCount.toString() + "未读"
        }
        // Types 1 and 2 have their own icons; every other value falls back to the t0 icon.
        when (item.type) {
            1 -> {
                holder.typeIcon.setImageResource(R.mipmap.online_help_q_t1)
            }

            2 -> {
                holder.typeIcon.setImageResource(R.mipmap.online_help_q_t2)
            }

            else -> {
                holder.typeIcon.setImageResource(R.mipmap.online_help_q_t0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_questions, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (questions == null) 0 else questions!!.size
    }

    /**
     * Looks up each child view once when the row is created, so binding does no findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: RelativeLayout = itemView.findViewById(R.id.item_views)
        var typeIcon: ImageView = itemView.findViewById(R.id.type_img)
        var titleView: TextView = itemView.findViewById(R.id.title)
        var firmwareView: TextView = itemView.findViewById(R.id.firmware_ver)
        var deviceIcon: ImageView = itemView.findViewById(R.id.device_img)
        var contentView: TextView = itemView.findViewById(R.id.content)

        init {
            // looked up but not kept
            val layout: RelativeLayout = itemView.findViewById(R.id.bottom_views)
        }

        var bottomLeft: TextView = itemView.findViewById(R.id.bottom_tv_left)
        var bottomRight: TextView = itemView.findViewById(R.id.bottom_tv_right)
    }

    interface OnItemClickListener {
        fun onResult(position: Int)
    }
}
