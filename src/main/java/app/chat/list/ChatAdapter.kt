/*
 * Renders a chat list in which each Message becomes one row, placed on the right when this side
 * sent it (fromName equals the app server URL or the token) and on the left otherwise.
 * onBindViewHolder picks the row's form from the message: a picture for "img[" text, a video
 * thumbnail for "embed[" text, a redeem card, a purchase offer, a rich notice with a link, or
 * plain text. Card details come from the shared DoorbellApplication.devicesJsonCache. On a miss,
 * loadCardInfo asks DoorbellApi, and CardInfoFetchListener caches the reply and rebinds the row on
 * the UI thread. The first onCreateViewHolder starts a one-second tick that lowers timeOffset,
 * which bound countdown clocks add to their expiry time; stopTimers cancels the tick and halts
 * every collected clock, and user actions leave through ChatActionListener.
 */
package app.chat.list

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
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
import app.device.request.DoorbellApi
import app.device.request.EventSink
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.activity.CustomerServiceADDetailActivity
import com.dravivia.doorbell.activity.PreviewImage
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.ScreenUtils
import com.dravivia.doorbell.widget.popup.ActionPopup
import com.dravivia.doorbell.widget.roundimageview.RoundedImageView
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.widget.CloudStorageCard
import com.dravivia.timeticker.MyClockView
import com.ren68.rexing.R
import java.util.Locale
import org.json.JSONObject

/**
 * The Activity is used for inflation, Glide, string lookups and starting other screens. Click
 * listeners read talks[position] at click time, using the position captured when the row was
 * bound.
 */
class ChatAdapter(
    val talks: ArrayList<Message>,
    private var onItemClick: ChatActionListener,
    val context: Activity
) :
    RecyclerView.Adapter<ChatAdapter.ViewHolder>() {


    /**
     * Assigned in onCreateViewHolder, so it exists before any bind; each new holder replaces it
     * with the same options. Only card images use it, falling back to view_default for
     * placeholder, error and null URLs.
     */
    private lateinit var requestOptions: RequestOptions

    /**
     * Setting it rebinds every row. While true, rows show a checkbox drawn from Message.isSelected
     * and showContextMenu returns at once.
     */
    var selectionMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * When true, each bind attaches long-press listeners that open the context menu and makes
     * talkText non-selectable; when false, the text is selectable and this bind adds no long-press
     * listeners.
     */
    var contextMenuEnabled = false

    /**
     * Returns a card even when the reply is unusable: fields are filled only when resultCode is 0
     * and content exists, otherwise the card keeps its defaults; pos is not read. Example: content
     * {"title":"A\nB","export_status":2,"img2":"u"} gives cardTitle "AB", isExported true and
     * imageUrl "u".
     */
    fun parseCardInfo(jsonObject: JSONObject, pos: Int): CloudStorageCard? {
        val cloudStorageCard = CloudStorageCard()
        if (jsonObject.has("resultCode")) {
            if (jsonObject.getInt("resultCode") == 0) {
                if (jsonObject.has("content") && jsonObject.getJSONObject("content") != null) {
                    val content = jsonObject.getJSONObject("content")
                    if (content.has("product_name")) {
                        // Line breaks are dropped so the product name and title stay on one line
                        // in the card views.
                        cloudStorageCard.productName = content.get("product_name").toString().replace("\n", "")
                    }
                    if (content.has("title")) {
                        cloudStorageCard.cardTitle = content.get("title").toString().replace("\n", "")
                    }
                    // Status 2 means exported and shows img2; any other status shows img1. With no
                    // export_status key, isExported and imageUrl keep their defaults.
                    if (content.has("export_status")) {
                        if (content.getInt("export_status") == 2) {
                            cloudStorageCard.isExported = true
                            if (content.has("img2")) {
                                cloudStorageCard.imageUrl = content.getString("img2")
                            }
                        } else {
                            cloudStorageCard.isExported = false
                            if (content.has("img1")) {
                                cloudStorageCard.imageUrl = content.getString("img1")
                            }
                        }
                    }
                }
            }
        }

        return cloudStorageCard
    }

    override fun getItemCount(): Int {
        return talks.size
    }

    /**
     * Created once by scheduleRefresh; a non-null value means the loop exists, so later holders
     * don't post a second loop.
     */
    private var refreshTask: Runnable? = null

    /**
     * Lowered by 1 on each tick, so it holds minus the ticks since the loop started. Binds pass
     * expiryTime + timeOffset * 1000 to the clock: an expiryTime of 60000 bound after 5 ticks
     * gives 55000.
     */
    var timeOffset = 0

    /**
     * Works in three stages: side placement by layout rules, then the content form from contentTXT
     * and the message fields, then sender name, time, checkbox and selectability. Holders are
     * reused, so each branch hides the views of the other forms; a view a branch doesn't touch
     * keeps what an earlier row gave it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The row's long press opens the menu only for non-picture text, and the picture's long
        // press only for "img[" text, so each form has one trigger. Both return true and consume
        // the press even when no menu opens.
        if (contextMenuEnabled) {

            holder.itemViews.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    val content = talks[position].contentTXT
                    if (content != null && !content.contains("img[")) {
                        showContextMenu(holder, position)
                    }
                    return true
                }
            })

            holder.talkImage.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    val content = talks[position].contentTXT
                    if (content != null && content.contains("img[")) {
                        showContextMenu(holder, position)
                    }
                    return true
                }
            })
        }

        // These params objects are changed in place and then assigned back. Rules from a previous
        // bind stay unless removed, so each side adds its rule and removes the opposite one.
        val layoutParams = holder.talkText.layoutParams as RelativeLayout.LayoutParams
        val params1 = holder.personImage.layoutParams as RelativeLayout.LayoutParams
        val talkImageParams = holder.talkImageViews.layoutParams as RelativeLayout.LayoutParams

        val titleLayoutParams = holder.titleLayout.layoutParams as RelativeLayout.LayoutParams
        val dateTimeParams = holder.timeName.layoutParams as RelativeLayout.LayoutParams
        val dateParams = holder.dateText.layoutParams as RelativeLayout.LayoutParams


        // The own-message test; the same comparison later keeps cards and offers off own messages
        // and sets isFriend in showContextMenu.
        if (talks[position].fromName == DoorbellApplication.appServerUrl || talks[position].fromName == ServerConfig.token) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkText.layoutParams = layoutParams

            holder.talkText.setBackgroundResource(R.drawable.round_talk_myself_bg)

            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params1.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.personImage.layoutParams = params1
            holder.personImage.setBackgroundResource(R.mipmap.talk_ower_person)

            // RIGHT_OF is removed first because a holder last bound for the other side still
            // carries it.
            titleLayoutParams.removeRule(RelativeLayout.RIGHT_OF)
            titleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.item_person_img)
            holder.titleLayout.layoutParams = titleLayoutParams

            talkImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            talkImageParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.talkImageViews.layoutParams = talkImageParams

            // The date is moved to the left of time_name, and time_name is hidden, so own messages
            // show no sender name.
            dateTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            dateParams.removeRule(RelativeLayout.RIGHT_OF)
            dateParams.addRule(RelativeLayout.LEFT_OF, R.id.time_name)

            holder.timeName.visibility = View.GONE

        } else {
            // Other-side rows mirror the rules: bubble, picture and avatar on the left, title
            // right of the avatar, date right of time_name.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            holder.talkText.layoutParams = layoutParams

            talkImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            talkImageParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.talkImageViews.layoutParams = talkImageParams

            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            holder.personImage.layoutParams = params1
            holder.personImage.setBackgroundResource(R.mipmap.talk_other_person)

            titleLayoutParams.removeRule(RelativeLayout.LEFT_OF)
            titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_person_img)
            holder.titleLayout.layoutParams = titleLayoutParams

            dateTimeParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            dateParams.removeRule(RelativeLayout.LEFT_OF)
            dateParams.addRule(RelativeLayout.RIGHT_OF, R.id.time_name)

            holder.talkText.setBackgroundResource(R.drawable.round_talk_other_bg)

            // talkText goes below delay_layout, and this one params object is then given to
            // talkText, pushNotifyLayout and redeemCodeLayout, so the three views share the same
            // rules.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.addRule(RelativeLayout.BELOW, R.id.delay_layout)
            holder.timeName.visibility = View.VISIBLE

            holder.talkText.layoutParams = layoutParams
            holder.pushNotifyLayout.layoutParams = layoutParams
            holder.redeemCodeLayout.layoutParams = layoutParams

        }

        // "img[" anywhere in the text selects the picture branch at the end. Otherwise "embed["
        // selects video, and if neither appears, card, purchase offer, rich notice and plain text
        // are tried in that order. Null or empty text matches neither marker.
        val txtContent = talks[position].contentTXT
        if (TextUtils.isEmpty(txtContent) || !txtContent.contains("img[")) {
            if (!TextUtils.isEmpty(txtContent) && txtContent.contains("embed[")) {
                // Every "embed[" and "]" is removed, so "embed[abc]" gives "abc" and any text
                // around the marker stays in the URL.
                val url = txtContent.replace("embed[", "").replace("]", "")
                Glide.with(context).load(url).into(holder.talkImage)
                holder.talkImageViews.layoutParams = talkImageParams
                holder.talkImageViews.visibility = View.VISIBLE
                holder.advertiseLayout.visibility = View.GONE
                holder.talkText.visibility = View.GONE

                // A tap hands the URL to whichever app handles ACTION_VIEW for video/mp4;
                // startActivity throws ActivityNotFoundException if none does.
                holder.talkImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW)
                        AppLog.logError("URI:::::::::", uri.toString())
                        intent.setDataAndType(uri, "video/mp4")
                        context.startActivity(intent)
                    }
                })

                holder.notifySwitchLayout.visibility = View.GONE
                // talkImageIn is shown here and hidden in the picture branch, which is what tells
                // video rows apart from picture rows.
                holder.talkImageIn.visibility = View.VISIBLE
                holder.redeemCodeLayout.visibility = View.GONE
                holder.redeemButton.visibility = View.GONE
                holder.redeemedLayout.visibility = View.GONE


            } else {
                holder.talkImageViews.visibility = View.GONE
                // Card form: needs a non-null card with a non-empty cardId, and only for
                // other-side messages.
                if (talks[position].cloudStorageCard != null && talks[position].cloudStorageCard.cardId.isNotEmpty()&&(talks[position].fromName != DoorbellApplication.appServerUrl && talks[position].fromName != ServerConfig.token)) {
                    holder.talkText.visibility = View.GONE
                    holder.pushNotifyLayout.visibility = View.GONE
                    holder.notifySwitchLayout.visibility = View.GONE
                    holder.advertiseLayout.visibility = View.VISIBLE

                    holder.redeemButton.visibility = View.GONE
                    holder.redeemedLayout.visibility = View.GONE
                    holder.purchaseLayout.visibility = View.GONE
                    holder.pushNotifyLayout.visibility = View.GONE
                    holder.redeemCodeLayout.visibility = View.VISIBLE
                    Glide.with(context).asDrawable().load(R.mipmap.delay_clock).into(holder.expiryClockIcon);
                    // The cache key is the uppercased cardId without spaces. loadCardInfo stores under "CODESN:"
                    // plus the uppercased 12-character serial, so a fetched result is found only
                    // when cardId has that same form.
                    val cardInfo = DoorbellApplication.devicesJsonCache[talks[position].cloudStorageCard.cardId.replace(" ", "").uppercase(Locale.US)]
                    // A cache hit draws the card from the cached JSON. A miss shows the raw text
                    // and starts at most one fetch, after which the listener rebinds the row.
                    if (cardInfo != null) {
                        val jsonObject = cardInfo
                        val cloudStorageCard = parseCardInfo(jsonObject, position)
                        if (cloudStorageCard != null) {
                            holder.cardTitle.text = cloudStorageCard.cardTitle
                            holder.cardContent.text = cloudStorageCard.productName

                            Glide.with(context).load(cloudStorageCard.imageUrl).apply(requestOptions).into(holder.cardImage)

                            // An unexported card offers redeeming plus a countdown when expiryTime
                            // is positive; an exported card shows redeemedLayout and stops its
                            // clock.
                            if (!cloudStorageCard.isExported) {
                                holder.redeemButton.visibility = View.VISIBLE
                                holder.redeemedLayout.visibility = View.GONE

                                holder.redeemButton.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // Reports the bind-time position and the cardId as stored,
                                        // before the spaces and case are changed as in
                                        // loadCardInfo.
                                        onItemClick.onCardAction(
                                            position,
                                            talks[position].cloudStorageCard.cardId
                                        )
                                    }
                                })

                                if (talks[position].expiryTime > 0) {
                                    holder.delayLayout.visibility = View.VISIBLE
                                    // Each holder's clock is added once so stopTimers can reach
                                    // it; the contains check keeps a reused holder from adding it
                                    // twice. Clocks are never removed from the list.
                                    if (!clocks.contains(holder.expiryClock)) {
                                        clocks.add(holder.expiryClock)
                                    }
                                    holder.expiryClock.setDownCountTime(talks[position].expiryTime + timeOffset * 1000)
                                    holder.expiryClock.start()
                                } else {
                                    holder.expiryClock.stop()
                                    holder.delayLayout.visibility = View.GONE
                                }
                            } else {
                                holder.delayLayout.visibility = View.GONE
                                holder.redeemButton.visibility = View.GONE
                                holder.redeemedLayout.visibility = View.VISIBLE
                                holder.expiryClock.stop()
                                holder.delayLayout.visibility = View.GONE
                            }
                        }
                    } else {
                        holder.talkText.visibility = View.VISIBLE
                        holder.pushNotifyLayout.visibility = View.GONE
                        holder.notifySwitchLayout.visibility = View.GONE
                        holder.pushNotifyLayout.visibility = View.GONE
                        holder.redeemCodeLayout.visibility = View.GONE
                        holder.redeemButton.visibility = View.GONE
                        holder.redeemedLayout.visibility = View.GONE
                        holder.talkText.text = talks[position].contentTXT
                        // isAsync is set before the request. A rebind while waiting doesn't fetch
                        // again, and it is never cleared, so a rejected serial or empty reply
                        // leaves the message as text.
                        if (!talks[position].isAsync) {
                            talks[position].isAsync = true
                            loadCardInfo(context, talks[position].cloudStorageCard.cardId, position)
                        }
                    }

                } else {
                    // Purchase form: a cloudStorage with serviceDay above 0, and only for
                    // other-side messages.
                    if (talks[position].cloudStorage != null&&talks[position].cloudStorage.serviceDay>0&&(talks[position].fromName != DoorbellApplication.appServerUrl && talks[position].fromName != ServerConfig.token)) {
                        Glide.with(context).asDrawable().load(R.mipmap.delay_clock).into(holder.expiryClockIcon);
                        holder.talkText.visibility = View.GONE
                        holder.pushNotifyLayout.visibility = View.GONE
                        holder.notifySwitchLayout.visibility = View.GONE
                        holder.advertiseLayout.visibility = View.VISIBLE

                        holder.pushNotifyLayout.visibility = View.GONE
                        holder.redeemCodeLayout.visibility = View.GONE
                        holder.redeemButton.visibility = View.GONE
                        holder.redeemedLayout.visibility = View.GONE
                        holder.purchaseLayout.visibility = View.VISIBLE

                        holder.pushNotifyLayout.visibility = View.GONE
                        holder.redeemCodeLayout.visibility = View.GONE
                        // trialDays is filled into the message_purchase_title pattern with
                        // String.format, which uses the default locale.
                        holder.purchaseTitle.text = String.format(
                            context.getString(R.string.message_purchase_title),
                            talks[position].cloudStorage.trialDays
                        )

                        // Appending "" only turns the number into the text the views need.
                        holder.serviceDay.text = talks[position].cloudStorage.serviceDay.toString() + ""
                        holder.cycleDay.text = talks[position].cloudStorage.cycleDays.toString() + ""
                        holder.purchaseButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                onItemClick.onPurchaseClick(talks[position].cloudStorage)
                            }
                        })

                        // isBuy only changes the button's look: the click listener above is set in
                        // both states, so onPurchaseClick fires even when shown as purchased.
                        if (talks[position].isBuy) {
                            holder.purchaseButton.text =
                                context.getString(R.string.cloud_service_purchased)

                            holder.purchaseButton.setBackgroundResource(R.drawable.btn_inside_grey_pre_bg)
                            holder.purchaseButton.setTextColor(context.getColor(R.color.his_today_bg))
                        }else{
                            holder.purchaseButton.text =
                                context.getString(R.string.message_purchase_purchase_bt)
                            holder.purchaseButton.setBackgroundResource(R.drawable.purchase_bt_bg)
                            holder.purchaseButton.setTextColor(context.getColor(R.color.white_color))
                        }

                        // Same countdown as the card form: a positive expiryTime starts the
                        // shared-offset clock, anything else stops it.
                        if (talks[position].expiryTime > 0) {

                            if (!clocks.contains(holder.expiryClock)) {
                                clocks.add(holder.expiryClock)
                            }
                            holder.expiryClock.setDownCountTime(talks[position].expiryTime + timeOffset * 1000)
                            holder.expiryClock.start()
                        } else {
                            holder.expiryClock.stop()
                            holder.delayLayout.visibility = View.GONE
                        }

                    } else {
                        // Rich notice form: talkRichText with a non-empty link. It shows the
                        // notice, the promotion switch and the countdown together.
                        if (talks[position].talkRichText != null && !TextUtils.isEmpty(talks[position].talkRichText.link)) {

                            holder.talkText.visibility = View.GONE
                            holder.notifySwitchLayout.visibility = View.GONE
                            holder.advertiseLayout.visibility = View.VISIBLE

                            holder.redeemButton.visibility = View.GONE
                            holder.redeemedLayout.visibility = View.GONE

                            holder.notifySwitchLayout.visibility = View.VISIBLE
                            holder.pushNotifyLayout.visibility = View.VISIBLE
                            holder.purchaseLayout.visibility = View.GONE

                            holder.redeemCodeLayout.visibility = View.GONE

                            if (talks[position].expiryTime > 0) {
                                holder.delayLayout.visibility = View.VISIBLE
                                if (!clocks.contains(holder.expiryClock)) {
                                    clocks.add(holder.expiryClock)
                                }
                                holder.expiryClock.setDownCountTime(talks[position].expiryTime + timeOffset * 1000)
                                holder.expiryClock.start()
                            } else {
                                holder.expiryClock.stop()
                                holder.delayLayout.visibility = View.GONE
                            }

                            // The picture fills contentWidth at 16:9 with integer division: a
                            // width of 990 gives a height of 990 * 9 / 16 = 556.
                            val imageLayoutParams =
                                holder.pushNotifyImage.layoutParams as LinearLayout.LayoutParams
                            imageLayoutParams.height = contentWidth * 9 / 16
                            imageLayoutParams.width = contentWidth
                            holder.pushNotifyImage.layoutParams = imageLayoutParams

                            Glide.with(context).asDrawable().load(R.mipmap.delay_clock).into(holder.expiryClockIcon);

                            val talkRichText = talks[position].talkRichText
                            holder.pushNotifyTitle.text = talkRichText.title
                            holder.pushNotifyContent.text = talkRichText.content
                            holder.pushNotifyLink.text = talkRichText.link
                            Glide.with(context)
                                .load(talkRichText.imageUrl)
                                .into(holder.pushNotifyImage)
                            // A tap opens CustomerServiceADDetailActivity with the link under
                            // "jump_url".
                            holder.pushNotifyLayout.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val intent =
                                        Intent(context, CustomerServiceADDetailActivity::class.java)
                                    intent.putExtra("jump_url", talkRichText.link)
                                    context.startActivity(intent)
                                }
                            })

                            // A promotion state of 0 shows the switch as off. Tapping it asks for the
                            // opposite state: 1 to open, 0 to close.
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

                            // promotionState is read at click time, not bind time, so the
                            // requested value follows the current state. This adapter never
                            // changes promotionState, so the switch's look updates only when the
                            // row is bound again.
                            holder.notifySwitchLayout.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val opened = if (DoorbellApplication.promotionState == 0) 1 else 0
                                    onItemClick.onPromotionToggled(opened)
                                }
                            })

                        } else {
                            // Plain text: hides every other form and shows contentTXT as is.
                            holder.talkImageViews.visibility = View.GONE
                            holder.redeemButton.visibility = View.GONE
                            holder.redeemedLayout.visibility = View.GONE
                            holder.delayLayout.visibility = View.GONE
                            holder.advertiseLayout.visibility = View.GONE

                            holder.purchaseLayout.visibility = View.GONE

                            holder.pushNotifyLayout.visibility = View.GONE
                            holder.redeemCodeLayout.visibility = View.GONE
                            holder.notifySwitchLayout.visibility = View.GONE
                            holder.talkText.visibility = View.VISIBLE
                            holder.talkText.text = talks[position].contentTXT
                        }

                    }


                }
            }

        } else {
            // Every "img[" and "]" is removed, so "img[abc]" gives "abc" and "see img[abc]" gives
            // "see abc".
            val imageUrl = txtContent.replace("img[", "").replace("]", "")

            Glide.with(context)
                .load(imageUrl)
                .into(holder.talkImage)

            holder.talkImageViews.layoutParams = talkImageParams
            holder.talkImageViews.visibility = View.VISIBLE
            holder.talkText.visibility = View.GONE
            holder.advertiseLayout.visibility = View.GONE

            // A tap opens PreviewImage with the URL under "extra_chat_image_uri".
            holder.talkImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(context, PreviewImage::class.java)
                    intent.putExtra(
                        "extra_chat_image_uri", imageUrl
                    )
                    context.startActivity(intent)
                }
            })

            holder.notifySwitchLayout.visibility = View.GONE
            holder.talkImageIn.visibility = View.GONE
            holder.redeemCodeLayout.visibility = View.GONE
            holder.redeemButton.visibility = View.GONE
            holder.redeemedLayout.visibility = View.GONE
        }

        // The sender name is set for every row but shows only on other-side rows, where time_name
        // is visible.
        holder.timeName.text = talks[position].fromName
        holder.dateText.text = talks[position].time

        // In selection mode the checkbox shows the checked or unchecked icon from isSelected;
        // otherwise it is hidden.
        if (selectionMode) {
            holder.checkbox.visibility = View.VISIBLE
            if (!talks[position].isSelected) {
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_uncheck)
            } else {
                holder.checkbox.setBackgroundResource(R.mipmap.his_item_check)
            }
        } else {
            holder.checkbox.visibility = View.GONE

        }


        // Selectable text handles long presses itself, so it is turned off while the row's
        // long-press listener should open the menu.
        if (contextMenuEnabled) {
            holder.talkText.setTextIsSelectable(false)

        } else {
            holder.talkText.setTextIsSelectable(true)
        }
    }

    /**
     * Opens a popup for one message and returns without one in selection mode, for null text, for
     * "embed[" video, and for text containing "CODESN:" in any case. Pictures get delete and
     * select entries anchored to talkImage; other text gets one copy entry anchored to talkText.
     * The chosen entry is matched by its string and sent to onMessageAction as code 0 copy, 1
     * delete or 2 select.
     */
    fun showContextMenu(holder: ViewHolder, position: Int) {

        if (selectionMode) {
            return
        }
        val details = talks[position].contentTXT
        if (details == null || details.contains("embed[")) {
            return
        }

        // Uppercasing first means "codesn:" and "CodeSN:" are caught as well.
        if (details.uppercase(Locale.US).contains("CODESN:")) {
            return
        }


        val actionPopup = ActionPopup(context)

        var targetView: View = holder.talkText
        val items = ArrayList<String>()

        if (details.contains("img[")) {
            targetView = holder.talkImage
            items.add(context.getString(R.string.delete))
            items.add(context.getString(R.string.tv_select))
        } else {
            items.add(
                context.getString(R.string.copt_device_sn_tv)
            )
        }

        // Uses the same own-message test as the bind, so true means the other side sent it.
        val isFriend =
            talks[position].fromName != DoorbellApplication.appServerUrl && talks[position].fromName != ServerConfig.token

        actionPopup.show(
            targetView,
            position,
            0f,
            0f,
            items,
            isFriend,
            object : ActionPopup.ActionPopupListener {
                // index points into items, so the entry is found by comparing its label with each
                // string resource.
                override fun onItemClick(view: View, pos: Int, index: Int) {
                    when {
                        context.getString(R.string.copt_device_sn_tv) == items[index] ->
                            onItemClick.onMessageAction(talks[position], 0, position)

                        context.getString(R.string.delete) == items[index] ->
                            onItemClick.onMessageAction(talks[position], 1, position)

                        context.getString(R.string.tv_select) == items[index] ->
                            onItemClick.onMessageAction(talks[position], 2, position)

                        context.getString(R.string.exchange_comfirm) == items[index] ->
                            onItemClick.onMessageAction(talks[position], 3, position)
                    }
                }

                // Long presses inside the popup are consumed and do nothing.
                override fun onItemLongClick(v: View, view: View, pos: Int): Boolean {
                    return true
                }
            })
    }

    /**
     * Besides inflating item_cs_message, every call rebuilds requestOptions, recomputes
     * contentWidth and calls scheduleRefresh, which starts the tick only the first time. The
     * annotation silences the warning for the dropped results of the option calls.
     */
    @SuppressLint("CheckResult")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_cs_message, parent, false)
        val vh = ViewHolder(itemView)

        // The option calls change this object in place, so their return values are not needed.
        requestOptions = RequestOptions()

        requestOptions.fallback(R.mipmap.view_default)
                .placeholder(R.mipmap.view_default)
                .error(R.mipmap.view_default)

        // Screen width less 30dp: 1080 pixels at a density of 3 gives 1080 - 90 = 990.
        contentWidth = ScreenUtils.getScreenSize(context)[0] - ScreenUtils.dpToPx(context, 30F)
        scheduleRefresh()
        return vh
    }

    /**
     * Every countdown clock bound so far; filled in onBindViewHolder, read by stopTimers.
     */
    private val clocks = ArrayList<MyClockView>()

    /**
     * Handles the reply to one card fetch. The serial and position are captured when the request
     * starts, so the rebind targets the position held then.
     */
    inner class CardInfoFetchListener(
        private val cardSn: String,
        private val activity: Activity,
        private val position: Int
    ) : EventSink {
        // code is ignored. Any non-null data is cast to JSONObject, which throws
        // ClassCastException for any other type; null data caches nothing and redraws nothing.
        override fun onEvent(code: Int, data: Any?) {
            if (data != null) {
                val cardInfo = data as JSONObject
                // Stored under "CODESN:" plus the serial, the form the bind's cache lookup must
                // match.
                DoorbellApplication.devicesJsonCache["CODESN:" + cardSn.uppercase(Locale.US)] = cardInfo
                activity.runOnUiThread {
                    notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Normalises the serial and starts one fetch; serials that aren't 12 characters long after
     * that are dropped with no request.
     */
    fun loadCardInfo(activity: Activity?, sn: String, position: Int) {

        var cardSn = sn.replace(" ", "")
        // Example: "codesn: ab12 cd34 ef56" loses its spaces, becomes "CODESN:AB12CD34EF56", then
        // "AB12CD34EF56", 12 characters.
        cardSn = cardSn.uppercase(Locale.US).replace("CODESN:", "")
        if (cardSn.length != 12) {
            return
        }
        // activity!! throws a NullPointerException when null is passed, before any request.
        DoorbellApi.getInstance().getCardInfo(activity!!, cardSn, CardInfoFetchListener(cardSn, activity, position))
    }

    /**
     * refreshTask stays non-null after this, so a later scheduleRefresh or new holder does not
     * restart the tick.
     */
    fun stopTimers() {
        // 停止全局刷新
        refreshTask?.let { handler.removeCallbacks(it) }

        // 停止所有时钟（逐个）
        if (clocks.isNotEmpty()) {
            for (clock in clocks) {
                clock.stop()
            }
        }
    }

    /**
     * Runs once per adapter: a null check guards creation, and the task reposts itself every
     * second on handler's thread.
     */
    fun scheduleRefresh() {
        if (refreshTask == null) {
            // Each run lowers the offset by 1 and reposts the same task a second later.
            refreshTask = object : Runnable {
                override fun run() {

                    // 全局时间偏移每秒 -1
                    timeOffset -= 1

                    // 循环
                    handler.postDelayed(refreshTask!!, 1000)
                }
            }
            // The first tick comes one second after the first holder is created.
            handler.postDelayed(refreshTask!!, 1000)
        }
    }

    /**
     * A Handler built with no argument uses the looper of the thread creating the adapter; that
     * thread needs a looper, or the constructor throws.
     */
    private val handler = Handler()
    /**
     * 0 until the first onCreateViewHolder, which runs before any bind.
     */
    private var contentWidth = 0

    /**
     * onMessageAction gets code 0 copy, 1 delete, 2 select or 3 exchange confirm;
     * onPromotionToggled gets the requested state, 1 open or 0 close; onCardAction gets the cardId
     * as stored in the message.
     */
    interface ChatActionListener {
        fun onMessageAction(message: Message, action: Int, position: Int)
        fun onCardAction(position: Int, cardId: String)
        fun onPromotionToggled(opened: Int)
        fun onPurchaseClick(cloudStorage: CloudStorage)

    }

    /**
     * Looks up each view of item_cs_message once per holder; the fields are non-null Kotlin types,
     * so an id missing from the layout throws when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemViews: RelativeLayout = itemView.findViewById(R.id.item_views)

        val talkText: TextView = itemView.findViewById(R.id.talk_txt)
        val timeName: TextView = itemView.findViewById(R.id.time_name)
        val talkImage: ImageView = itemView.findViewById(R.id.talk_image)
        val talkImageViews: RelativeLayout = itemView.findViewById(R.id.talk_image_views)
        val talkImageIn: ImageView = itemView.findViewById(R.id.talk_image_in)
        val personImage: ImageView = itemView.findViewById(R.id.item_person_img)
        val titleLayout: RelativeLayout = itemView.findViewById(R.id.item_title_name)
        val dateText: TextView = itemView.findViewById(R.id.talks_date)
        val redeemCodeLayout: RelativeLayout = itemView.findViewById(R.id.redeem_code_layout)
        val cardTitle: TextView = itemView.findViewById(R.id.card_title)
        val cardContent: TextView = itemView.findViewById(R.id.card_content)
        val cardImage: ImageView = itemView.findViewById(R.id.card_image)
        val redeemButton: Button = itemView.findViewById(R.id.redeem_bt)
        val redeemedLayout: LinearLayout = itemView.findViewById(R.id.redeemed_layout)
        val expiryClock: MyClockView = itemView.findViewById(R.id.expiry_time)
        val delayLayout: LinearLayout = itemView.findViewById(R.id.delay_layout)
        val expiryClockIcon: ImageView = itemView.findViewById(R.id.expiry_clock)
        val pushNotifyLayout: LinearLayout = itemView.findViewById(R.id.push_notify_layout)
        val pushNotifyTitle: TextView = itemView.findViewById(R.id.push_notify_title)
        val pushNotifyContent: TextView = itemView.findViewById(R.id.push_notify_content)
        val pushNotifyImage: RoundedImageView = itemView.findViewById(R.id.push_notify_image)
        val pushNotifyLink: TextView = itemView.findViewById(R.id.push_notify_link)

        val notifySwitchLayout: LinearLayout = itemView.findViewById(R.id.notify_switch_layout)
        val advertiseLayout: RelativeLayout = itemView.findViewById(R.id.advertise_layout)
        val notifySwitchText: TextView = itemView.findViewById(R.id.notify_switch_txt)
        val notifySwitchImage: ImageView = itemView.findViewById(R.id.notify_switch_img)
        val checkbox: ImageView = itemView.findViewById(R.id.checkbox)


        val purchaseLayout: LinearLayout = itemView.findViewById(R.id.purchase_layout)
        val purchaseTitle: TextView = itemView.findViewById(R.id.purchase_title)
        val serviceDay: TextView = itemView.findViewById(R.id.service_day)
        val cycleDay: TextView = itemView.findViewById(R.id.cycle_day)
        val purchaseButton: Button = itemView.findViewById(R.id.purchase_bt)
    }

}
