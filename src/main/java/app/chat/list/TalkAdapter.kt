/*
 * Binds a list of Talk messages into chat rows for a RecyclerView and sends taps, long presses and
 * menu choices to a TalkActionListener. onCreateViewHolder sets the shared context and Glide
 * requestOptions, and onBindViewHolder and showContextMenu both read them, so a holder must be
 * created before any bind or menu call. For each row, a bind first picks the side: own messages go
 * right and all others go left. It then picks one content form: an image, a redeem card, a
 * rich-text notice or plain text, and sets the promotion switch and the selection checkbox. Menu
 * labels are turned into the integer action codes 0 to 3 before they reach the listener.
 */
package app.chat.list

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.ServerConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.activity.PreviewImage
import com.dravivia.doorbell.widget.DeviceHelper
import com.dravivia.doorbell.widget.popup.ActionPopup
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.widget.RichText
import com.ren68.rexing.R
import java.util.Locale

/**
 * talks is the live backing list and every index comes from it. mode only matters when it equals
 * MODE_SERVICE, which gives other senders' bubbles a background chosen by role.
 */
class TalkAdapter(val talks: ArrayList<Talk>, private val onItemClick: TalkActionListener, private val mode: Int) : RecyclerView.Adapter<TalkAdapter.TalkViewHolder>() {
    /**
     * Gates the long-press listeners on the row and the image. It also decides whether the message
     * text can be selected.
     */
    private var longPressEnabled = false
    /**
     * When true, every row tap reports its content, the checkbox is shown and showContextMenu does
     * nothing. Only this class can change it.
     */
    var inSelectionMode = false
        private set
    /**
     * Taken from the parent in onCreateViewHolder. Glide, resources, the preview Intent and the
     * popup all use it, so reading it before the first create throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Rebuilt on each onCreateViewHolder with view_default as fallback, placeholder and error
     * image. Card and rich-text loads use it, but the chat-image load does not.
     */
    lateinit var requestOptions: RequestOptions

    override fun getItemCount(): Int {
        return talks.size
    }

    override fun onBindViewHolder(holder: TalkViewHolder, position: Int) {
        // The lambda keeps the position given to this bind, so the tap reports whatever talks
        // holds at that index when the tap happens.
        holder.itemContainer.setOnClickListener {
            // In selection mode any row tap is reported. Otherwise only content that starts with
            // "CODESN:" in any letter case is reported; for example "codesn:42" uppercases to
            // "CODESN:42" and matches.
            if (inSelectionMode) {
                onItemClick.onContentClick(position, talks[position].content)
            } else {
                // TextUtils.isEmpty is true for null and for length zero, so those rows ignore the
                // tap outside selection mode.
                if (!TextUtils.isEmpty(talks[position].content)) {
                    if (talks[position].content.uppercase(Locale.US).startsWith("CODESN:", ignoreCase = true)) {
                        onItemClick.onContentClick(position, talks[position].content)
                    }
                }
            }
        }

        // Both the bubble area and the image open the same menu, so an image row can be
        // long-pressed on either one.
        if (this.longPressEnabled) {
            holder.itemContainer.setOnLongClickListener {
                showContextMenu(holder, position)
                true
            }

            holder.talkImage.setOnLongClickListener {
                showContextMenu(holder, position)
                true
            }
        }

        // A non-zero reserveA sends a text row to the card or rich-text branch. For rows not from
        // appServerUrl it also shows the promotion switch, in both the image and the text branch.
        val reserveA = talks[position].reserveA

        // The casts require each view's parent to be a RelativeLayout, or a ClassCastException is
        // thrown. The params objects are changed in place and then assigned back so the view lays
        // out again.
        val talkTextLayoutPar = holder.talkText.layoutParams as RelativeLayout.LayoutParams
        val headImgLayoutPar = holder.personImage.layoutParams as RelativeLayout.LayoutParams
        val talkImageLayoutPar = holder.talkImage.layoutParams as RelativeLayout.LayoutParams
        val titleLayoutPar = holder.titleLayout.layoutParams as RelativeLayout.LayoutParams
        val timeNameLayoutPar = holder.timeName.layoutParams as RelativeLayout.LayoutParams
        val dateLayoutPar = holder.dateText.layoutParams as RelativeLayout.LayoutParams

        // own messages on the right, others on the left
        if (talks[position].from == ServerConfig.token || talks[position].from == DoorbellApplication.appServerUrl) {
            // Recycled holders may last have been bound to the other side. Each rule is therefore
            // added and its opposite removed, so a view never keeps both left and right alignment.
            talkTextLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkTextLayoutPar.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkText.layoutParams = talkTextLayoutPar
            holder.talkText.setBackgroundResource(R.drawable.round_talk_myself_bg)

            headImgLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            headImgLayoutPar.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.personImage.layoutParams = headImgLayoutPar
            holder.personImage.setBackgroundResource(R.mipmap.talk_ower_person)

            // On the right side the title block sits to the left of the avatar, mirroring the
            // RIGHT_OF rule used for others.
            titleLayoutPar.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            titleLayoutPar.removeRule(RelativeLayout.RIGHT_OF)
            holder.titleLayout.layoutParams = titleLayoutPar

            timeNameLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            // The date goes left of time_name here and right of it for others, so the date is
            // always on the side toward the middle of the row.
            dateLayoutPar.addRule(RelativeLayout.LEFT_OF, R.id.time_name)
            dateLayoutPar.removeRule(RelativeLayout.RIGHT_OF)

            talkImageLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkImageLayoutPar.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkImage.layoutParams = talkImageLayoutPar
        } else {
            talkTextLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkTextLayoutPar.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkText.layoutParams = talkTextLayoutPar

            // Only MODE_SERVICE tells other senders apart: roleShared gets the device background
            // and any other role the service background. Every other mode uses one background.
            if (mode == MODE_SERVICE) {
                if (talks[position].role == DoorbellApplication.roleShared) {
                    holder.talkText.setBackgroundResource(R.drawable.round_talk_other_dev_bg)
                } else {
                    holder.talkText.setBackgroundResource(R.drawable.round_talk_other_service_bg)
                }
            } else {
                holder.talkText.setBackgroundResource(R.drawable.round_talk_other_bg)
            }

            headImgLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            headImgLayoutPar.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.personImage.layoutParams = headImgLayoutPar
            holder.personImage.setBackgroundResource(R.mipmap.talk_other_person)

            titleLayoutPar.removeRule(RelativeLayout.LEFT_OF)
            titleLayoutPar.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.titleLayout.layoutParams = titleLayoutPar

            // Clears the right alignment an own-message bind may have left on this recycled
            // holder.
            timeNameLayoutPar.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            dateLayoutPar.removeRule(RelativeLayout.LEFT_OF)
            dateLayoutPar.addRule(RelativeLayout.RIGHT_OF, R.id.time_name)

            talkImageLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkImageLayoutPar.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkImage.layoutParams = talkImageLayoutPar

            // The left alignment is applied again, and the same params object is set on
            // pushNotifyLayout and redeemCodeLayout, so cards from others line up with the text
            // bubble.
            talkTextLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkTextLayoutPar.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkText.layoutParams = talkTextLayoutPar
            holder.pushNotifyLayout.layoutParams = talkTextLayoutPar
            holder.redeemCodeLayout.layoutParams = talkTextLayoutPar
        }

        // parse chat card/image
        val txtContent = talks[position].content
        // A row counts as an image when "img[" appears anywhere in the content. The URI is the
        // content with every "img[" and every "]" deleted, so "img[a.png]" becomes "a.png".
        if (!TextUtils.isEmpty(txtContent) && txtContent.contains("img[")) {
            val imageUri = txtContent.replace("img[", "").replace("]", "")
            Glide.with(context).load(imageUri).into(holder.talkImage)
            holder.talkImage.layoutParams = talkImageLayoutPar
            holder.talkImage.visibility = View.VISIBLE
            holder.talkText.visibility = View.GONE
            holder.pushNotifyLayout.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            // A tap opens PreviewImage and passes the derived URI under "extra_chat_image_uri".
            holder.talkImage.setOnClickListener {
                val intent = Intent(context, PreviewImage::class.java)
                intent.putExtra("extra_chat_image_uri", imageUri)
                context.startActivity(intent)
            }

            // Image rows show the switch only when the sender is not appServerUrl and reserveA is
            // non-zero; any other case hides it.
            if (talks[position].from != DoorbellApplication.appServerUrl) {
                if (reserveA != 0) {
                    holder.notifySwitchLayout.visibility = View.VISIBLE
                } else {
                    holder.notifySwitchLayout.visibility = View.GONE
                }
            } else {
                holder.notifySwitchLayout.visibility = View.GONE
            }
        } else {
            // In this text branch the image is always hidden, and the switch styling below is set
            // before its visibility is decided.
            holder.talkImage.visibility = View.GONE
            // A zero promotion state draws the switch in its closed style; any other count draws it
            // open.
            if (DoorbellApplication.promotionState == 0) {
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_close_bg)
                holder.notifySwitchText.setText(R.string.drawer_promotion_tips_no)
                holder.notifySwitchImage.setBackgroundResource(R.mipmap.redeem_close)
                holder.notifySwitchText.setTextColor(context.resources.getColor(R.color.redeem_switch_close_txt))
            } else {
                holder.notifySwitchLayout.setBackgroundResource(R.drawable.round_talk_redeem_open_bg)
                holder.notifySwitchText.setText(R.string.drawer_promotion_tips)
                holder.notifySwitchImage.setBackgroundResource(R.mipmap.redeem_open)
                holder.notifySwitchText.setTextColor(context.resources.getColor(R.color.white_color))
            }

            holder.notifySwitchLayout.setOnClickListener {
                // Requests the opposite of the current state: promotion state 0 sends 1, any non-zero
                // count sends 0.
                val isOpen = if (DoorbellApplication.promotionState == 0) 1 else 0
                onItemClick.onRedeemClick(isOpen)
            }

            // With a non-zero reserveA the plain text is hidden and one of three views is shown. A
            // card is tried first, then rich text, then the raw content.
            if (reserveA != 0) {
                holder.talkText.visibility = View.GONE

                if (talks[position].from != DoorbellApplication.appServerUrl) {
                    holder.notifySwitchLayout.visibility = View.VISIBLE
                } else {
                    holder.notifySwitchLayout.visibility = View.GONE
                }

                val card = talks[position].cloudStorageCard
                val richText: RichText? = talks[position].richText

                // A card wins only when it exists and its title's string form is non-empty. Rich
                // text is tried only when that test fails.
                if (card != null && card.cardTitle != null && card.cardTitle.toString().length != 0) {
                    holder.pushNotifyLayout.visibility = View.GONE
                    holder.redeemCodeLayout.visibility = View.VISIBLE

                    // The card's deviceId picks the device record. If none is found, the redeem
                    // layout is still shown, but its image, buttons and content are left as they
                    // are.
                    val info = DeviceHelper.findDevice(card.deviceId)
                    if (info != null) {
                        if (!info.isRedeemed) {
                            if (info.imageUrl != null) {
                                // A null image URL skips the load and leaves cardImage as it is.
                                Glide.with(context).load(info.imageUrl).apply(requestOptions).into(holder.cardImage)
                            }
                            holder.redeemButton.visibility = View.VISIBLE
                            holder.redeemedLayout.visibility = View.GONE
                            // Redeeming reports the same callback as a content tap, carrying this
                            // row's content.
                            holder.redeemButton.setOnClickListener {
                                onItemClick.onContentClick(position, talks[position].content)
                            }
                        } else {
                            if (info.redeemedImageUrl != null) {
                                Glide.with(context).load(info.redeemedImageUrl).apply(requestOptions).into(holder.cardImage)
                            }
                            holder.redeemButton.visibility = View.GONE
                            holder.redeemedLayout.visibility = View.VISIBLE
                        }
                        // The description is shown whether or not the device has been redeemed.
                        holder.cardContent.setText(info.description)
                    }
                } else if (richText != null && richText.richTextTitle != null && richText.richTextTitle.toString().length != 0) {
                    holder.pushNotifyLayout.visibility = View.VISIBLE
                    holder.redeemCodeLayout.visibility = View.GONE
                    holder.pushNotifyTitle.setText(richText.richTextTitle)
                    holder.pushNotifyContent.text = richText.richTextContent
                    // requestOptions gives this load the view_default placeholder, error and
                    // fallback image.
                    Glide.with(context).load(richText.richTextImage).apply(requestOptions).into(holder.pushNotifyImage)
                    holder.pushNotifyLayout.setOnClickListener { onItemClick.onJumpUrlClick(richText.richTextJumpUrl) }
                } else {
                    // If neither a card nor rich text has a title, the raw content is shown. The
                    // switch visibility chosen above still applies.
                    holder.talkText.visibility = View.VISIBLE
                    holder.pushNotifyLayout.visibility = View.GONE
                    holder.redeemCodeLayout.visibility = View.GONE
                    holder.talkText.text = talks[position].content
                }
            } else {
                // With a zero reserveA the row is plain text and the switch is always hidden.
                holder.talkText.visibility = View.VISIBLE
                holder.pushNotifyLayout.visibility = View.GONE
                holder.redeemCodeLayout.visibility = View.GONE
                holder.talkText.text = talks[position].content
                holder.notifySwitchLayout.visibility = View.GONE
            }
        }

        // The sender string itself is shown as the name, and ctime is shown unchanged as the date.
        holder.timeName.text = talks[position].from
        holder.dateText.text = talks[position].ctime

        // The checkbox drawable follows each Talk's isSelected flag, so a rebind after that flag
        // changes updates the mark.
        if (this.inSelectionMode) {
            holder.checkBox.visibility = View.VISIBLE
            if (!talks[position].isSelected) {
                holder.checkBox.setBackgroundResource(R.mipmap.his_item_uncheck)
            } else {
                holder.checkBox.setBackgroundResource(R.mipmap.his_item_check)
            }
        } else {
            holder.checkBox.visibility = View.GONE
        }

        // Text is selectable only while long press is off, so the long-press menu never competes
        // with text selection.
        if (this.longPressEnabled) {
            holder.talkText.setTextIsSelectable(false)
        } else {
            holder.talkText.setTextIsSelectable(true)
        }
    }

    /**
     * Does nothing in selection mode. Image rows anchor the popup on talkImage with delete and
     * select. Text rows anchor on talkText with copy, delete and select, and CODESN rows put the
     * exchange item first.
     */
    fun showContextMenu(holder: TalkViewHolder, position: Int) {
        if (!inSelectionMode) {
            val popup = ActionPopup(context)
            val items = ArrayList<String>()
            val chatContent = talks[position].content
            val view: View
            if (chatContent != null && chatContent.contains("img[")) {
                view = holder.talkImage
                items.add(context.getString(R.string.delete)) // delete
                items.add(context.getString(R.string.tv_select)) // select
            } else {
                val isWinnerCode =
                    chatContent != null && chatContent.uppercase(Locale.US).startsWith("CODESN:", ignoreCase = true)

                if (isWinnerCode) {
                    items.add(context.getString(R.string.exchange_comfirm))
                    items.add(context.getString(R.string.copt_device_sn_tv)) // copy device serial
                    items.add(context.getString(R.string.delete)) // delete action
                    items.add(context.getString(R.string.tv_select)) // select
                } else {
                    items.add(context.getString(R.string.copt_device_sn_tv)) // copy device serial
                    items.add(context.getString(R.string.delete)) // delete action
                    items.add(context.getString(R.string.tv_select)) // select
                }
                view = holder.talkText
            }

            // Both offsets are zero. The boolean is true when the sender is not appServerUrl,
            // matching the test used for the promotion switch.
            popup.showPopup(view, position, 0.0f, 0.0f, items, talks[position].from != DoorbellApplication.appServerUrl, object : ActionPopup.ActionPopupListener {
                override fun onPopupItemClick(contextView: View, contextPosition: Int, index: Int) {
                    // The chosen label is matched against the resource strings and mapped to an
                    // action: copy is 0, delete 1, select 2 and exchange 3.
                    if (context.getString(R.string.copt_device_sn_tv) == items[index]) {
                        onItemClick.onMenuAction(talks[position], 0)
                    } else if (context.getString(R.string.delete) == items[index]) {
                        onItemClick.onMenuAction(talks[position], 1)
                    } else if (context.getString(R.string.tv_select) == items[index]) {
                        onItemClick.onMenuAction(talks[position], 2)
                    } else if (context.getString(R.string.exchange_comfirm) == items[index]) {
                        onItemClick.onMenuAction(talks[position], 3)
                    }
                }

                // Always returns true, so the popup is never refused from this side.
                override fun shouldShowPopup(adapterView: View, contextView: View, contextPosition: Int): Boolean {
                    return true
                }
            })
        }
    }

    /**
     * Runs for every new holder, so context and requestOptions are set again each time.
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TalkViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_talks, parent, false)
        requestOptions = RequestOptions()
        requestOptions.fallback(R.mipmap.view_default)
        requestOptions.placeholder(R.mipmap.view_default)
        requestOptions.error(R.mipmap.view_default)
        return TalkViewHolder(view)
    }

    /**
     * Receives every user action in a row. Row positions are the talks index at bind time.
     */
    interface TalkActionListener {
        fun onContentClick(position: Int, content: String)

        /**
         * state is 1 when promotion state is zero and 0 otherwise.
         */
        fun onRedeemClick(state: Int)

        fun onJumpUrlClick(url: String)

        /**
         * type follows the menu mapping: 0 copy, 1 delete, 2 select, 3 exchange.
         */
        fun onMenuAction(talk: Talk, type: Int)
    }

    /**
     * Looks up every child view once, when the holder is built. item_talks must contain each id,
     * because a missing one gives null for a non-null property and the construction fails.
     */
    class TalkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemContainer: RelativeLayout = itemView.findViewById(R.id.item_views)
        val talkText: TextView = itemView.findViewById(R.id.talk_txt)
        val timeName: TextView = itemView.findViewById(R.id.time_name)
        val talkImage: ImageView = itemView.findViewById(R.id.talk_image)
        val personImage: ImageView = itemView.findViewById(R.id.item_person_img)
        val titleLayout: RelativeLayout = itemView.findViewById(R.id.item_title_name)
        val dateText: TextView = itemView.findViewById(R.id.talks_date)
        val redeemCodeLayout: RelativeLayout = itemView.findViewById(R.id.redeem_code_layout)

        init {
            // looked up but not kept
            itemView.findViewById<TextView>(R.id.card_title)
        }

        val cardContent: TextView = itemView.findViewById(R.id.card_content)
        val cardImage: ImageView = itemView.findViewById(R.id.card_image)
        val redeemButton: Button = itemView.findViewById(R.id.redeem_bt)
        val redeemedLayout: LinearLayout = itemView.findViewById(R.id.redeemed_layout)

        val pushNotifyLayout: LinearLayout = itemView.findViewById(R.id.push_notify_layout)
        val pushNotifyTitle: TextView = itemView.findViewById(R.id.push_notify_title)
        val pushNotifyContent: TextView = itemView.findViewById(R.id.push_notify_content)
        val pushNotifyImage: ImageView = itemView.findViewById(R.id.push_notify_image)

        val notifySwitchLayout: LinearLayout = itemView.findViewById(R.id.notify_switch_layout)
        val notifySwitchText: TextView = itemView.findViewById(R.id.notify_switch_txt)
        val notifySwitchImage: ImageView = itemView.findViewById(R.id.notify_switch_img)

        val checkBox: ImageView = itemView.findViewById(R.id.checkbox)
    }

    /**
     * Values for the mode constructor argument. Only this class can change them, and
     * onBindViewHolder compares mode only against MODE_SERVICE.
     */
    companion object {
        var MODE_DEFAULT: Int = 0
            private set
        var MODE_DEVICE: Int = 1
            private set

        var MODE_SERVICE: Int = 2
            private set
    }
}
