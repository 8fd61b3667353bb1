/*
 * Fills a RecyclerView with one card per Device, followed by a single add-device tile, and sends
 * taps on each card to the matching screen. onCreateViewHolder inflates either a device card with
 * a fixed pixel height or the add tile. onBindViewHolder fills the card from the Device, from
 * static DoorbellApplication flags and from values in PrefsStore, and attaches click listeners
 * that capture that Device. Those listeners run gate checks (debounce, upgrade state, status
 * codes, microphone permission, battery) before they start an activity with the device under
 * "DEVICE_EXTRA" or call back through DeviceActionListener. The two dialog fields and
 * lastClickTime are shared by all rows, so the one-second debounce spans preview and share taps
 * across cards.
 */
package com.dravivia.doorbell.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.activity.AddDeviceInputWiFiInfoForScanForTest;
import com.dravivia.doorbell.activity.AddDeviceList;
import com.dravivia.doorbell.activity.DeviceProperties;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline;
import com.dravivia.doorbell.activity.HistoricalVideosSupportSDCardPro;
import com.dravivia.doorbell.activity.LiveView;
import com.dravivia.doorbell.activity.LiveViewForAMBADevice;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;
import com.dravivia.doorbell.activity.OTAUpgrade;
import com.dravivia.doorbell.activity.SettingMotionDetection;
import com.dravivia.doorbell.activity.ShareDeviceActivity;
import com.dravivia.doorbell.activity.UpgradeSDCardToCloudStorage;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.PermissionUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.pay.inapp.BillingInAppActivity;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;
import com.dravivia.onlinehelp.views.DialogueDetailsForUser;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ren68.rexing.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context used for inflating, preference reads, toasts, Glide and every startActivity call
     * made from a row.
     */
    private Activity activity;
    /**
     * Backing list. The constructor replaces this empty default with the caller's own list
     * reference, so the caller's later edits appear after a notify call.
     */
    private List<Device> devices = new ArrayList();
    /**
     * Pixel height given to every device card. It is computed once in the constructor and applied
     * in onCreateViewHolder, so it does not follow later screen changes.
     */
    private int itemHeight = 0;
    /**
     * Bytes of the literal "LiveHome". Only the length is used, as the number of prefix bytes
     * skipped before the image data in a .livehome cover file.
     */
    byte[] headerBytes = new String(
            "LiveHome").getBytes();
    /**
     * Time of the last accepted preview or share tap, in milliseconds. onPreviewClick and
     * onShareClick ignore a tap that comes less than 1000 ms after it.
     */
    long lastClickTime = 0;

    /**
     * Receives the motion-setting and service requests that the adapter does not handle itself. It
     * is called without a null check.
     */
    DeviceActionListener actionListener;

    /**
     * Implemented by the hosting screen. Each call comes from a row's click handler and passes the
     * Device bound to that row.
     */
    public interface DeviceActionListener {
        /**
         * Called when the PIR area is tapped and the device's motion detection type is anything
         * other than 1.
         */
        void onMotionSettingRequested(Device device);

        /**
         * Called at the start of onServiceClick, before CustomerServiceCenter is started, so the
         * host can act first.
         */
        void onServiceRequested(Device device);
    }

    public DeviceListAdapter(Activity activity, List<Device> devices, DeviceActionListener actionListener) {
        this.activity = activity;
        this.devices = devices;
        this.actionListener = actionListener;

        // Height is the first value from getScreenSize minus 24dp, scaled by 9/16, plus 108dp. The
        // multiply comes before the integer divide so that little is lost to rounding. Example:
        // for 1080 with dip2px results of 72 and 324, (1080-72)*9/16 = 567, and 567+324 = 891 px.
        itemHeight = ((ScreenUtils.getScreenSize(activity)[0] -
                ScreenUtils.dip2px(activity, 24))
                * 9 / 16
                + ScreenUtils.dip2px(activity, 108));
    }

    @Override
    public int getItemCount() {
        // The add tile is appended only when there is at least one device. An empty list gives 0
        // items, so even the add tile is hidden; 3 devices give 4 items.
        return devices.size() == 0 ? 0 : devices.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last device (position 3 for 3 devices) is the add tile, type
        // 1. All other positions are device cards, type 0.
        if (devices != null && devices.size() > 0) {
            if (position == devices.size()) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any exception thrown while binding is caught and dropped, so the row keeps whatever was
        // set before the throw.
        try {
            // Positions below devices.size() hold a DeviceViewHolder; the only other position is
            // the add tile.
            if(position < devices.size()) {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;

                final Device device = devices.get(position);

                // A local rename is stored per logged-in user and device serial under
                // "rename_for_<user>_<sn>". Without a login name, no rename is looked up.
                String login_username = PrefsStore.getString(activity, "login_username", "");
                String device_rename = "";
                if (!TextUtils.isEmpty(login_username)) {
                    device_rename = PrefsStore.getString(activity, "rename_for_" + login_username + "_" + device.getSn(), "");
                }
                // The server name is shown unless a non-empty local rename exists.
                String device_name = TextUtils.isEmpty(device_rename) ? device.getName() : device_rename;


                // Counts of two digits or more use 8sp instead of 10sp so they fit the badge. The
                // same rule is applied to the red dot below.
                if (device.getUnreadEventsCount() < 10) {
                    deviceViewHolder.unreadEventsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else {
                    deviceViewHolder.unreadEventsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                }

                if (device.getRedDotCount() < 10) {
                    deviceViewHolder.redDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else {
                    deviceViewHolder.redDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                }

                // An SD-card device that reports a total size and a free size of zero or less is
                // treated as having no card. The no-card icon then replaces the unread-events
                // badge.
                if (device.isSupportSDCard() && device.getSdCardTotalSize() <= 0 && device.getSdCardFreeSize() <= 0) {
                    deviceViewHolder.unreadEventsNoCard.setVisibility(View.VISIBLE);
                    deviceViewHolder.unreadEventsCount.setVisibility(View.GONE);
                } else {
                    deviceViewHolder.unreadEventsNoCard.setVisibility(View.GONE);

                    if (device.getUnreadEventsCount() > 0) {
                        deviceViewHolder.unreadEventsCount.setVisibility(View.VISIBLE);

                        // The badge is capped at "99+", so a count of 150 shows "99+" and a count
                        // of 42 shows "42".
                        if (device.getUnreadEventsCount() > 99) {
                            deviceViewHolder.unreadEventsCount.setText("99+");
                        } else {
                            deviceViewHolder.unreadEventsCount.setText("" + device.getUnreadEventsCount());
                        }
                    } else {
                        deviceViewHolder.unreadEventsCount.setVisibility(View.GONE);
                        // The text is cleared as well as hidden, so a recycled view does not carry
                        // an old count.
                        deviceViewHolder.unreadEventsCount.setText("");
                    }
                }

                // A ready state of 0 appends the dev_ready string to the device name.
                if(device.getReadyState() == 0) {
                    deviceViewHolder.position.setText(device_name + activity.getResources().getString(R.string.dev_ready));
                } else {
                    deviceViewHolder.position.setText(device_name);
                }

                // Listeners are reattached on every bind so that they capture this position's
                // Device and not that of an earlier row using the same view.
                deviceViewHolder.deviceView.setOnClickListener(v -> onPreviewClick(device, v));

                if(device.isOwner()) {
                    deviceViewHolder.isOwner.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.isOwner.setVisibility(View.GONE);
                }

                Bitmap source = null;
                //获取LiveHome格式封面
                String fname = AppUtils.getFileRootPath(activity) + ApiClient.localFileAddress + device.getSn() + ".livehome";
                File coverFile = new File(fname);
                if (coverFile.exists()) {
                    try{
                        byte[] bt = AppUtils.readFileBytes(fname);
                        // The decode starts after the prefix and reads the rest of the file. A
                        // read or decode failure leaves source null, so the default cover is used.
                        source = BitmapFactory.decodeByteArray(bt, headerBytes.length, bt.length - headerBytes.length);
                    }catch(Exception e){
                    }
                }

                if (source != null) {
                    deviceViewHolder.cover.setImageBitmap(source);
                } else {
                    deviceViewHolder.cover.setImageResource(R.mipmap.view_default);
                }

                deviceViewHolder.itemShare.setOnClickListener(v -> onShareClick(device, v));

                if(device.getRedDotCount() > 0) {
                    deviceViewHolder.redDot.setVisibility(View.VISIBLE);
                    deviceViewHolder.redDot.setText("" + device.getRedDotCount());
                } else {
                    deviceViewHolder.redDot.setVisibility(View.GONE);
                }

                deviceViewHolder.itemMore.setOnClickListener(v -> onPropertiesClick(device, v));

                if (device.isSupportPir()) {
                    deviceViewHolder.rlPirSetting.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.rlPirSetting.setVisibility(View.GONE);
                }

                // Type 1 opens the built-in SettingMotionDetection screen with the device. Every
                // other type is handed to the host through the listener.
                deviceViewHolder.rlPirSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (device.getMotionDetectionType() == 1) {
                            Intent intent = new Intent();
                            intent.setClass(activity, SettingMotionDetection.class);
                            intent.putExtra("DEVICE_EXTRA", device);
                            activity.startActivity(intent);
                        } else {
                            actionListener.onMotionSettingRequested(device);
                        }
                    }
                });


                // The history screens take a one-element device list, not a single device extra.
                deviceViewHolder.itemHistoryGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Device> cdrdevices = new ArrayList<Device>();
                        cdrdevices.add(device);

                        Intent intent = new Intent();

                        // SD-card playback needs the device reachable, so it is refused in this
                        // order: upgrading (work status 6), switching (status 3), busy (status 1
                        // with work status 2, except for Aston devices), then offline (status 0 or
                        // below). Devices without SD-card support go straight to online playback.
                        if (device.isSupportSDCard()) {
                            if (device.getWorkStatus() == 6) {
                                Toast.makeText(activity, R.string.firmware_update_tips, Toast.LENGTH_LONG).show();
                                return;
                            }

                            if(device.getStatus() == 3) {
                                Toast.makeText(activity, R.string.device_switch_status, Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (device.getStatus() == 1
                                    && device.getWorkStatus() == 2
                                    && !DoorbellApplication.isAstonDevice(device)) {
                                Toast.makeText(activity, R.string.device_busy, Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (device.getStatus() <= 0) {
                                Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_LONG).show();
                                return;
                            }

                            intent.setClass(activity, HistoricalVideosSupportSDCardPro.class);
                        } else {
                            intent.setClass(activity, HistoricalVideosForPlayOnline.class);
                        }

                        intent.putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, cdrdevices);
                        // Tells the history screen that it was opened from the device list.
                        intent.putExtra("FROM_WHERE", "FROM_DEVICES");

                        activity.startActivity(intent);
                    }
                });

                if(DoorbellApplication.roleAdmin == DoorbellApplication.roleGuest) {
                    deviceViewHolder.onlineHelpViews.setOnClickListener(v -> onServiceClick(device, v));
                    deviceViewHolder.itemOnlineHelp.setOnClickListener(v -> activity.startActivity(
                            new Intent(activity, DialogueDetailsForUser.class).putExtra("DEVICE_EXTRA", device)));
                }

                BaseRequestOptions<RequestOptions> options = new RequestOptions();

                // For the Argus/Astro/Boston OEMs, both the placeholder and the error image
                // resolve to device_item_icon_m; every other OEM gets device_item_icon_d for both.
                options.placeholder(DoorbellApplication.isArgusAstroOrBoston(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
                options.error(!DoorbellApplication.isArgusAstroOrBoston(device.getOem()) ? R.mipmap.device_item_icon_d : R.mipmap.device_item_icon_m);

                Glide.with(activity)
                        .load(device.getTypeIconUrl())
                        .apply(options)
                        .into(deviceViewHolder.deviceItemType);

                // Work status 6 means upgrading. The card shows the updating overlay and a blue
                // status, and hides the play icon and spinner.
                if(device.getWorkStatus() == 6) {
                    deviceViewHolder.playSine.setVisibility(View.GONE);
                    deviceViewHolder.progressBar.setVisibility(View.GONE);
                    deviceViewHolder.updatingBg.setVisibility(View.VISIBLE);

                    deviceViewHolder.status.setBackgroundResource(R.drawable.btn_blue_bg);
                    deviceViewHolder.status.setVisibility(View.VISIBLE);
                    deviceViewHolder.statusView.setVisibility(View.VISIBLE);

                    deviceViewHolder.updating.setVisibility(View.VISIBLE);

                    // States 3 and 4 show the upgrade text with a percentage, for example
                    // "...45%". States 16 and 18 show rebooting. Any other state leaves the text
                    // as it is.
                    if (device.getState() == 3
                            || device.getState() == 4) {
                        deviceViewHolder.updating.setText(activity.getResources().getString(R.string.preview_mode_upgrad) + "..." + device.getUpgradeProgress() + "%");
                    }else if (device.getState() == 16
                            || device.getState() == 18){
                        deviceViewHolder.updating.setText(activity.getResources().getString(R.string.device_rebooting));
                    }
                }else {
                    deviceViewHolder.updatingBg.setVisibility(View.GONE);
                    deviceViewHolder.updating.setVisibility(View.GONE);
                    deviceViewHolder.playSine.setVisibility(View.VISIBLE);
                    deviceViewHolder.progressBar.setVisibility(View.GONE);

                    // Status maps to the label style: 1 is blue, 2 is green, -1 and 3 replace the
                    // label with the spinner, and anything else, including 0, is gray.
                    switch (device.getStatus()) {
                        case 1:
                            deviceViewHolder.status.setBackgroundResource(R.drawable.btn_blue_bg);
                            deviceViewHolder.status.setVisibility(View.VISIBLE);
                            deviceViewHolder.statusView.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            deviceViewHolder.status.setBackgroundResource(R.drawable.btn_green_bg);
                            deviceViewHolder.status.setVisibility(View.VISIBLE);
                            deviceViewHolder.statusView.setVisibility(View.VISIBLE);
                            break;
                        case -1:
                        case 3:
                            // show the progress bar and hide the status label
                            if (deviceViewHolder.progressBar.getVisibility() != View.VISIBLE) {
                                deviceViewHolder.progressBar.setVisibility(View.VISIBLE);
                            }
                            // INVISIBLE rather than GONE keeps the label's space in the layout, so
                            // the spinner does not make the row shift.
                            if (deviceViewHolder.status.getVisibility() != View.INVISIBLE) {
                                deviceViewHolder.statusView.setVisibility(View.INVISIBLE);
                                deviceViewHolder.status.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            deviceViewHolder.status.setBackgroundResource(R.drawable.btn_gray_big_bg);
                            deviceViewHolder.status.setVisibility(View.VISIBLE);
                            deviceViewHolder.statusView.setVisibility(View.VISIBLE);
                            break;
                    }
                }


                // The firmware button needs all three upgrade fields to be non-empty, the device
                // not to be upgrading, and the default login role. Its click handler does nothing
                // if any of the fields is empty.
                if(device.getWorkStatus() != 6
                        && !TextUtils.isEmpty(device.getMcuVersion())
                        && !TextUtils.isEmpty(device.getFirmwareVersion())
                        && !TextUtils.isEmpty(device.getDownloadUrl())
                        && DoorbellApplication.loginUserRole == DoorbellApplication.userRoleDefault) {
                    deviceViewHolder.updateButton.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.updateButton.setVisibility(View.GONE);
                }

                // Shown when isNewerThanApp reports that the device needs a newer app. Tapping it
                // opens the app update URL through onOnlineHelpClick.
                if(DoorbellApplication.isNewerThanApp(device, activity)) {
                    deviceViewHolder.updateAppButton.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.updateAppButton.setVisibility(View.GONE);
                }

                if (DoorbellApplication.defaultMode == 1
                        && DoorbellApplication.roleAdmin == DoorbellApplication.roleGuest) {
                    deviceViewHolder.onlineHelpViews.setVisibility(View.VISIBLE);
                    deviceViewHolder.itemOnlineHelp.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.onlineHelpViews.setVisibility(View.GONE);
                    deviceViewHolder.itemOnlineHelp.setVisibility(View.GONE);
                }

                deviceViewHolder.updateButton.setOnClickListener(v -> onFirmwareClick(device, v));

                // The SD-card-to-cloud upgrade entry is offered only when the cloud upgrade state
                // is 1 and no firmware upgrade is running.
                if(device.getCloudUpgradeState() == 1
                        && device.getWorkStatus() != 6)
                {
                    deviceViewHolder.updateCloudButton.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.updateCloudButton.setVisibility(View.GONE);
                }

                deviceViewHolder.updateCloudButton.setOnClickListener(v -> onSdCardUpgradeClick(device, v));

                // Cloud support 1 shows the purchase entry. After a purchase (count above 0), the
                // cycle value and the "yes" icon are shown instead of the plain icon.
                if (device.getCloudSupport() == 1) {
                    deviceViewHolder.purchaseCloudBtnViews.setVisibility(View.VISIBLE);
                    deviceViewHolder.purchaseCloudBtn.setVisibility(View.VISIBLE);
                    if (device.getCloudPurchased() > 0) {
                        deviceViewHolder.purchaseCloudCycleValue.setVisibility(View.VISIBLE);
                        deviceViewHolder.purchaseCloudCycleValue.setText(""+device.getCloudCycle());
                        deviceViewHolder.purchaseCloudBtn.setImageResource(R.mipmap.device_list_purchase_cloud_yes);
                    } else {
                        deviceViewHolder.purchaseCloudBtn.setImageResource(R.mipmap.device_list_purchase_cloud);
                        deviceViewHolder.purchaseCloudCycleValue.setVisibility(View.GONE);
                    }
                } else {
                    deviceViewHolder.purchaseCloudBtn.setVisibility(View.GONE);
                    deviceViewHolder.purchaseCloudCycleValue.setVisibility(View.GONE);
                    deviceViewHolder.purchaseCloudBtnViews.setVisibility(View.GONE);
                }

                deviceViewHolder.purchaseCloudBtnViews.setOnClickListener(v -> onBillingClick(device, v));
                deviceViewHolder.updateAppButton.setOnClickListener(v -> onOnlineHelpClick(v));
                // The Wi-Fi and battery icons are chosen by AppUtils from the raw signal and
                // battery values, the same battery value that openPreview decodes.
                deviceViewHolder.itemWifi.setImageResource(AppUtils.getWifiIconRes(device.getWifiSignal()));
                deviceViewHolder.itemBattery.setImageResource(AppUtils.getBatteryIconRes(device.getBattery()));
            } else {
                // Any position not below devices.size() is the add tile.
                AddDeviceViewHolder addDeviceItemViewHolder = (AddDeviceViewHolder) holder;

                addDeviceItemViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        // Test mode sends the user to the test scan flow instead of the normal
                        // device-type list. Both flows get the same AP-mode origin extra.
                        if (DoorbellApplication.testMode) {
                            intent.setClass(activity, AddDeviceInputWiFiInfoForScanForTest.class);
                        } else {
                            intent.setClass(activity, AddDeviceList.class);
                        }

                        intent.putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromRegisterByScanKey);
                        activity.startActivity(intent);
                    }
                });
            }
        } catch(Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a device card, forced to itemHeight. Any other type is the add tile,
        // which keeps its layout height.
        if (viewType == 0) {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_device, parent, false);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            // Setting the height on the existing RecyclerView params means that inflate must have
            // been called with the parent so the params exist; otherwise getLayoutParams would be
            // null.
            params.height = itemHeight;
            v.setLayoutParams(params);

            return new DeviceViewHolder(v);
        } else {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_device_add, parent, false);
            return new AddDeviceViewHolder(v);
        }
    }

    /**
     * Looks up every child view of a device card once when the view is created, so each bind only
     * sets values on cached fields.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout deviceView;
        TextView position;
        TextView updating;
        View updatingBg;
        ImageView cover;
        ImageView isOwner;
        RelativeLayout itemShare;
        RelativeLayout itemMore;
        TextView status;
        ImageButton updateCloudButton;
        RelativeLayout purchaseCloudBtnViews;
        ImageButton purchaseCloudBtn;
        ImageButton updateButton;
        ImageButton updateAppButton;
        SpinKitView progressBar;
        TextView redDot;
        TextView unreadEventsCount;
        TextView purchaseCloudCycleValue;
        RelativeLayout itemHistoryGo;
        ImageView itemWifi;
        ImageView itemBattery;
        RelativeLayout rlPirSetting;
        ImageView unreadEventsNoCard;
        RelativeLayout onlineHelpViews;
        RelativeLayout itemOnlineHelp;
        RelativeLayout statusView;
        ImageView deviceItemType;
        ImageView playSine;

        private DeviceViewHolder(View item) {
            super(item);

            deviceView = (RelativeLayout) item.findViewById(R.id.device_views);
            position = (TextView) item.findViewById(R.id.position);
            cover = (ImageView) item.findViewById(R.id.cover);
            isOwner = (ImageView) item.findViewById(R.id.is_owner);
            itemMore = (RelativeLayout) item.findViewById(R.id.item_more);
            itemShare = (RelativeLayout) item.findViewById(R.id.item_share);
            status = (TextView) item.findViewById(R.id.status);
            updateButton = (ImageButton) item.findViewById(R.id.update_btn);
            updateCloudButton = (ImageButton) item.findViewById(R.id.update_cloud_device_btn);
            purchaseCloudBtnViews = (RelativeLayout) item.findViewById(R.id.purchase_cloud_btn_views);
            updateAppButton = (ImageButton) item.findViewById(R.id.update_app_btn);
            progressBar = (SpinKitView) item.findViewById(R.id.progress_bar);
            redDot = (TextView) item.findViewById(R.id.red_dot);
            unreadEventsCount = (TextView) item.findViewById(R.id.unread_events_count);
            itemHistoryGo = (RelativeLayout) item.findViewById(R.id.item_history_go);
            itemWifi = (ImageView) item.findViewById(R.id.item_wifi);
            itemBattery = (ImageView) item.findViewById(R.id.item_battery);
            rlPirSetting = (RelativeLayout) item.findViewById(R.id.rl_pir_setting);
            unreadEventsNoCard = (ImageView) item.findViewById(R.id.unread_events_no_card);
            updating = (TextView) item.findViewById(R.id.updating);
            updatingBg = item.findViewById(R.id.updating_bg);
            onlineHelpViews = (RelativeLayout) item.findViewById(R.id.online_help_views);
            itemOnlineHelp = (RelativeLayout) item.findViewById(R.id.item_online_help);
            statusView = (RelativeLayout) item.findViewById(R.id.status_view);
            deviceItemType = (ImageView) item.findViewById(R.id.device_item_type);
            playSine = (ImageView) item.findViewById(R.id.play_sine);
            purchaseCloudCycleValue = (TextView) item.findViewById(R.id.purchase_cloud_cycle_value);
            purchaseCloudBtn = (ImageButton) item.findViewById(R.id.purchase_cloud_btn);
        }
    }

    /**
     * The low-battery dialog currently or last shown. openPreview checks it so that repeated taps
     * do not stack copies.
     */
    AlertDialog lowWatchDialog;

    /**
     * Battery value layout: -2 means unknown and stops here. Bits 8–15 being nonzero means
     * external power, and the low byte is the charge level. Example: 0x0105 gives power true and
     * level 5, so live view opens. 0x0008 gives power false and level 8, so the dialog is shown.
     */
    private void openPreview(Device Obj)
    {
        int deviceWatch = Obj.getBattery();

        if(deviceWatch == -2)
            return;

        boolean powerLine = false;
        int battery = 0;
        if((deviceWatch >> 8 & 0xff) == 0)
        {
            battery = deviceWatch & 0xff;
            powerLine = false;
        }
        else
        {
            battery = deviceWatch & 0xff;
            powerLine = true;
        }

        // Live view opens directly on external power or when the level is above 10. Otherwise the
        // user is asked to confirm first.
        if(powerLine || battery > 10)
        {
            startLiveView(Obj);
        }
        else
        {
            // If a low-battery dialog is already visible, the tap is dropped and no second dialog
            // is created.
            if(lowWatchDialog != null && lowWatchDialog.isShowing())
                return;

            showLowWatchDialog(Obj);
        }
    }

    /**
     * Chooses the live view screen by device family. Aston devices use the AMBA screen.
     * Firmware-supported devices use the intercom or Argus screen unless their work status is 5.
     * All others use the generic LiveView.
     */
    private void startLiveView(Device Obj) {
        Intent mintent = new Intent();
        mintent.putExtra("DEVICE_EXTRA", Obj);

        if (DoorbellApplication.isAstonDevice(Obj)) {
            mintent.setClass(activity, LiveViewForAMBADevice.class);
        } else if (DoorbellApplication.isFirmwareSupported(Obj)) {
            // Work status 5 blocks live view only on this firmware-supported path; it is not
            // checked for the other families.
            if (Obj.getWorkStatus() == 5) {
                Toast.makeText(activity, R.string.device_busy, Toast.LENGTH_LONG).show();
                return;
            }

            if (Obj.getTwoWayIntercom() == 1) {
                mintent.setClass(activity, LiveViewForTwoWayIntercom.class);
            } else {

                mintent.setClass(activity, LiveViewForArgus.class);
            }
        } else {
            mintent.setClass(activity, LiveView.class);
        }

        activity.startActivity(mintent);
    }

    /**
     * Gates run in this order: debounce, app too old, upgrading, switching, pending upgrade (which
     * shows a dialog), status 0, then microphone permission. Only a tap that passes all of them
     * reaches openPreview.
     */
    private void onPreviewClick(Device device, View v) {
        if(System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }

        // The time is recorded before the remaining checks, so a tap that is then refused still
        // starts the one-second window.
        lastClickTime = System.currentTimeMillis();

        if (DoorbellApplication.isNewerThanApp(device, activity)) {
            Toast.makeText(activity, R.string.app_need_upgrade, Toast.LENGTH_LONG).show();
            return;
        } else if (device.getWorkStatus() == 6) {
            Toast.makeText(activity, R.string.device_busy, Toast.LENGTH_LONG).show();
            return;
        } else if(device.getStatus() == 3) {
            Toast.makeText(activity, R.string.device_switch_status, Toast.LENGTH_LONG).show();
            return;
        } else if (!TextUtils.isEmpty(device.getMcuVersion())
                && !TextUtils.isEmpty(device.getFirmwareVersion())
                && !TextUtils.isEmpty(device.getDownloadUrl())
                && device.getNeedUpgrade() == 1) {
            // A pending firmware upgrade with all three fields present forces the upgrade dialog
            // instead of a preview.
            showUpgradeDialog(device);
            return;
        }

        if (device.getStatus() == 0) {
            Toast.makeText(activity, R.string.device_no_preview, Toast.LENGTH_LONG).show();
            return;
        }

        // Without microphone permission, the user sees a toast and a permission request, and the
        // preview does not open. Once permission is granted, a fresh tap is needed.
        if(PermissionUtils.helper.lacksPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(activity, R.string.preview_mic_previlege, Toast.LENGTH_LONG).show();
            PermissionUtils.helper.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
        } else {
            openPreview(device);
        }
    }

    /**
     * Only owners can share. A non-owner gets a toast and does not touch lastClickTime, so the
     * debounce applies only to the owner path.
     */
    private void onShareClick(Device device, View v) {
        if(device.isOwner()) {
            if(System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = System.currentTimeMillis();

            Intent intent = new Intent(activity, ShareDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.device_share_authority, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When an upgrade is pending and all three fields are present, the upgrade dialog is shown
     * instead of the properties screen. Otherwise the version extras are attached only when all
     * three fields exist.
     */
    private void onPropertiesClick(Device device, View v) {
        if(
                !TextUtils.isEmpty(device.getMcuVersion())
                        && !TextUtils.isEmpty(device.getFirmwareVersion())
                        && !TextUtils.isEmpty(device.getDownloadUrl())
                        && device.getNeedUpgrade() == 1) {
            showUpgradeDialog(device);
        } else {
            Intent intent = new Intent(activity, DeviceProperties.class);
            intent.putExtra("DEVICE_EXTRA", device);

            if(!TextUtils.isEmpty(device.getMcuVersion())
                    && !TextUtils.isEmpty(device.getFirmwareVersion())
                    && !TextUtils.isEmpty(device.getDownloadUrl())) {
                intent.putExtra("MCU_VER_EXTRA", device.getMcuVersion());
                intent.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVersion());
                intent.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadUrl());
            }

            activity.startActivity(intent);
        }
    }

    /**
     * The listener is notified first, then CustomerServiceCenter is started with the device plus
     * its serial, OEM and server name (not the local rename) as separate extras.
     */
    private void onServiceClick(Device device, View v) {
        actionListener.onServiceRequested(device);

        Intent intent = new Intent(activity, CustomerServiceCenter.class);
        intent.putExtra("DEVICE_EXTRA", device);

        intent.putExtra("extra_sn", device.getSn());
        intent.putExtra("extra_device_oem", device.getOem());
        intent.putExtra("extra_device_name", device.getName());
        activity.startActivity(intent);
    }

    private void onSdCardUpgradeClick(Device device, View v) {
        Intent intent = new Intent(activity, UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", device);
        activity.startActivity(intent);
    }

    private void onBillingClick(Device device, View v) {
        Intent intent = new Intent(activity, BillingInAppActivity.class);
        intent.putExtra("DEVICE_EXTRA", device);
        activity.startActivity(intent);
    }

    /**
     * Opens ApiClient.appUpdateUrl. It is attached to the app-update button, not to the
     * online-help views.
     */
    private void onOnlineHelpClick(View v) {
        DoorbellApplication.openUrl(ApiClient.appUpdateUrl, activity);
    }

    /**
     * Does nothing if any upgrade field is empty. With all three present, it shows the upgrade
     * dialog when an upgrade is needed, or opens the properties screen with the version extras
     * otherwise.
     */
    private void onFirmwareClick(Device device, View v) {
            if ( !TextUtils.isEmpty(device.getMcuVersion())
                    && !TextUtils.isEmpty(device.getFirmwareVersion())
                    && !TextUtils.isEmpty(device.getDownloadUrl())) {
                if (device.getNeedUpgrade() == 1) {
                    showUpgradeDialog(device);
                } else {
                    Intent intent = new Intent(activity, DeviceProperties.class);
                    intent.putExtra("DEVICE_EXTRA", device);
                    intent.putExtra("MCU_VER_EXTRA", device.getMcuVersion());
                    intent.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVersion());
                    intent.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadUrl());
                    activity.startActivity(intent);
                }
            }
    }

    /**
     * add device button view;
     */
    class AddDeviceViewHolder extends RecyclerView.ViewHolder {
        ImageButton addButton;

        /**
         * Only the add button is kept as a field; the bind step attaches its click handler.
         */
        private AddDeviceViewHolder(View item) {
            super(item);

            RelativeLayout deviceAddViews = (RelativeLayout)item.findViewById(R.id.devices_add_views);
            addButton = (ImageButton) item.findViewById(R.id.devices_btn_add);
        }
    }


    /**
     * Single upgrade dialog shared by all rows and reused by onUpgradeConfirmed to dismiss itself.
     */
    AlertDialog upgradeDialog;
    private void showUpgradeDialog(final Device Obj) {
        // A new dialog is not built while one is showing, so a second device's request is dropped
        // until the first one closes.
        if (upgradeDialog != null) {
            if (upgradeDialog.isShowing()) {
                return;
            }
        }

        upgradeDialog = new AlertDialog.Builder(activity).create();
        // The dialog cannot be cancelled and has only a positive button, so closing it always
        // leads to the OTA upgrade screen.
        upgradeDialog.setCancelable(false);
        upgradeDialog.setTitle(activity.getResources()
                .getString(R.string.device_need_upgrade));
        upgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.OK), (di, i) -> onUpgradeConfirmed(Obj, di, i));
        upgradeDialog.show();
    }

    /**
     * Dismisses through the field rather than the dialog argument. The field still points at this
     * dialog, because a new one cannot be created while it is showing.
     */
    private void onUpgradeConfirmed(Device device, DialogInterface dialog, int which) {
        upgradeDialog.dismiss();

        Intent intent = new Intent(activity, OTAUpgrade.class);
        intent.putExtra("DEVICE_EXTRA", device);
        intent.putExtra("MCU_VER_EXTRA", device.getMcuVersion());
        intent.putExtra("FIRMWARE_VER_EXTRA", device.getFirmwareVersion());
        intent.putExtra("DOWNLOAD_URL_EXTRA", device.getDownloadUrl());
        // Passes the version fields again and an upgrade state of false to OTAUpgrade.
        intent.putExtra("extra_upgrade_state", false);
        activity.startActivity(intent);

    }

    /**
     * A new dialog is built on each call and stored in the field that openPreview checks. It is
     * cancelable by default, unlike the upgrade dialog.
     */
    private void showLowWatchDialog(final Device Obj) {
        lowWatchDialog = new AlertDialog.Builder(activity).create();
        lowWatchDialog.setTitle(R.string.preview_low_watch);

        // "Yes" calls startLiveView directly, skipping the battery check in openPreview so the
        // dialog does not come back.
        lowWatchDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lowWatchDialog.dismiss();
                startLiveView(Obj);
            }
        });

        // "No" only closes the dialog; no preview starts and no state changes.
        lowWatchDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lowWatchDialog.dismiss();
            }
        });

        lowWatchDialog.show();
    }
}
