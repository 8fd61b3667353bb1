/*
 * Shows the account's devices and a side drawer that opens the account, sorting,
 * device-management, help, feedback and about screens. The list shows DoorbellApplication.devices
 * itself, and this screen refills it in place. It fills first from the saved copy and then from
 * the server, whose reply replaces both the list and the saved copy. Broadcasts either patch
 * single rows (state, upgrade progress, deletion) or trigger a full refetch. Once the command
 * socket reports a login, the screen connects the chat socket and sends any preview start a push
 * left pending.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.DeviceListAdapter;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.presenter.BillingController;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.AppUpdateDialog;
import com.dravivia.onlinehelp.views.FeedbackOnline;
import com.dravivia.onlinehelp.views.QuestionsList;
import com.ren68.rexing.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config.ServerConfig;
import app.device.request.DoorbellApi;
import app.doorbell.comm.SocketClient;

/**
 * The home screen after login: the account's devices, and a drawer with the account, sorting,
 * device management, help, feedback and about screens. It fills DoorbellApplication.devices in
 * place from the server (keeping a copy with saveDevicesJson), runs the first session check that
 * connects the command socket and P2P, and keeps the list current from the app's broadcasts.
 */
public class Devices extends BaseActivity implements DeviceListAdapter.DeviceActionListener {

    /**
     * The list's adapter while this screen is alive, else null.
     */
    public static DeviceListAdapter deviceAdapter;
    /**
     * Device whose live view a push notification asked for; sent as preview-start once the command
     * socket is logged in.
     */
    public static String pendingUdid = "";
    /**
     * The receiver is registered for this action, and on it retries the pending preview.
     */
    public static String previewStartAction = "ACTION_PREVIEW_START_FROM_PUSH";

    /**
     * Kept next to the static field so that onDestroy clears the static only if it still holds
     * this screen's adapter.
     */
    private DeviceListAdapter adapter;
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noDevicesViews;
    /**
     * Runs the delayed session-check broadcast; onDestroy drops whatever it still has queued.
     */
    private final Handler handler = new Handler();
    /**
     * A single receiver instance, so the one registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final DevicesReceiver receiver = new DevicesReceiver();
    /** Retries the order a purchase left unconfirmed (kept in prefs) once billing connects. */
    final BillingController billing = new BillingController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        drawerLayout = findViewById(R.id.drawer_layout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        noDevicesViews = findViewById(R.id.devices_no_add_views);
        RecyclerView list = findViewById(R.id.devices_views);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the shared list itself, not a copy, so the in-place clears and adds of
        // showDevices are what it shows, after a notify.
        deviceAdapter = adapter = new DeviceListAdapter(this, DoorbellApplication.devices, this);
        list.setAdapter(adapter);
        // A pull refetches the whole list.
        swipeRefreshLayout.setOnRefreshListener(this::fetchDevices);
        // The empty-state button opens adding with the scan mode, through the no-argument
        // openAddDevice.
        findViewById(R.id.devices_no_add).setOnClickListener(v -> openAddDevice());
        // the add menu: how the new device gets its Wi-Fi (QR code, sound wave, its own hotspot)
        View addMenu = findViewById(R.id.devices_add_v);
        // Each tap flips the add menu between shown and hidden.
        findViewById(R.id.devices_add_float_btn).setOnClickListener(v ->
                addMenu.setVisibility(addMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.devices_add_v_doorbell_scan).setOnClickListener(v -> openAddDevice(DoorbellApplication.apModeFromRegisterByScanKey));
        findViewById(R.id.devices_add_v_voice).setOnClickListener(v -> openAddDevice(DoorbellApplication.apModeFromRegisterByVoiceKey));
        findViewById(R.id.devices_add_v_add).setOnClickListener(v -> openAddDevice(DoorbellApplication.apModeFromRegisterKey));
        initDrawer();

        DoorbellApplication.loadDeviceConfigs(this, handler);
        // The saved copy is shown before the network answers, so the list is not blank meanwhile;
        // it is used only if it holds a content array.
        JSONObject saved = DoorbellApplication.loadDevicesJson(this);
        if (saved != null && saved.optJSONArray("content") != null) {
            showDevices(saved.optJSONArray("content"));
        }
        IntentFilter filter = new IntentFilter();
        // Any action here without its own branch in DevicesReceiver triggers a full refetch, for
        // example TO_UPDATE_DEVICES_LIST or a rename.
        for (String action : new String[]{"TO_UPDATE_DEVICES_LIST", DoorbellApplication.devicesChangeAction,
                "ACTION_SET_NOTIFICATION", DoorbellApplication.deviceStateAction, DoorbellApplication.deleteDeviceAction,
                DoorbellApplication.renameDeviceAction, "ACTION_DEVICE_HAS_BEEN_DELETED",
                "ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL", "ACTION_NEW_UPGRADE_APP", "ACTION_CMD_SOCKET_CONNECT_SUCCESS",
                "ACTION_TO_SEND_PING", DoorbellApplication.historicalListAction, previewStartAction,
                "ACTION_UPDATE_DEVICES_LIST_AFTER_BUY", "TO_GET_UNREAD_CUSTOMER_SERVICE_MSG",
                DoorbellApplication.qrKeyToDoorbellAction, DoorbellApplication.upgradeProgressAction,
                DoorbellApplication.upgradeSuccessAction, DoorbellApplication.transferDeviceAction}) {
            filter.addAction(action);
        }
        // Registered as not exported, so broadcasts from other apps do not reach it.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The first session check (BaseActivity runs it on this broadcast): it connects the
        // command socket and P2P; the chat socket follows once the command socket is logged in.
        handler.postDelayed(() -> sendBroadcast(new Intent("TO_CHECK_SESSION_ACTION")), 300);
        // Runs even after the saved copy is shown, so the server's answer replaces it.
        fetchDevices();
        // Retries an unconfirmed order once billing connects.
        billing.startBilling(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        // A newer instance of this screen may already have put its own adapter in the static
        // field; that one is left alone.
        if (deviceAdapter == adapter) {
            deviceAdapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Sets BaseActivity's manualExit flag before the screen finishes.
        manualExit = true;
        super.onBackPressed();
    }

    private void initDrawer() {
        // The name shown in the drawer comes from prefs and is empty if none is saved.
        findViewById(R.id.btn_left).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        ((TextView) findViewById(R.id.drawer_logo_username))
                .setText(PrefsStore.getPrefString(this, "login_username", ""));
        ((TextView) findViewById(R.id.drawer_about_version)).setText(DoorbellApplication.appVersionName);
        openOnClick(R.id.drawer_account, UserAccountSecurityActivity.class);
        openOnClick(R.id.drawer_help, HelpCenterActivity.class);
        openOnClick(R.id.drawer_feedback, FeedbackActivity.class);
        openOnClick(R.id.drawer_connect, FeedbackOnline.class);
        openOnClick(R.id.drawer_ors, QuestionsList.class);
        openOnClick(R.id.drawer_about, About.class);
        findViewById(R.id.drawer_sort).setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(this, SortDevicesActivity.class);
            // The sort screen gets a parcelled copy of the devices, so it cannot change the shared
            // list directly.
            intent.putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction,
                    new ArrayList<>(DoorbellApplication.devices));
            startActivity(intent);
        });
        findViewById(R.id.drawer_device_manage).setOnClickListener(v -> chooseDeviceToManage());
    }

    /**
     * Closes the drawer first, then opens the screen.
     */
    private void openOnClick(int id, Class<?> screen) {
        findViewById(id).setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(this, screen));
        });
    }

    /**
     * DeviceManage works on one device: the user picks it by name.
     */
    private void chooseDeviceToManage() {
        // A snapshot keeps the dialog's index aligned with the names even if the shared list
        // changes while the dialog is open.
        final List<Device> choices = new ArrayList<>(DoorbellApplication.devices);
        // With no devices there is nothing to pick: a toast, and no dialog.
        if (choices.isEmpty()) {
            Toast.makeText(this, R.string.dev_list_add_tips, Toast.LENGTH_LONG).show();
            return;
        }
        String[] names = new String[choices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = choices.get(i).getName();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // which is the tapped name's index, so choices.get(which) is that device.
        new AlertDialog.Builder(this).setTitle(R.string.device_manager).setItems(names, (dialog, which) -> {
            Intent intent = new Intent(this, DeviceManage.class);
            intent.putExtra("DEVICE_EXTRA", choices.get(which));
            startActivity(intent);
        }).show();
    }

    /**
     * Without a mode, adding uses the scan mode.
     */
    private void openAddDevice() {
        openAddDevice(DoorbellApplication.apModeFromRegisterByScanKey);
    }

    private void openAddDevice(String mode) {
        // Hides the add menu so it is closed on return.
        findViewById(R.id.devices_add_v).setVisibility(View.GONE);
        Intent intent = new Intent(this, AddDeviceList.class);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, mode);
        startActivity(intent);
    }

    /**
     * Asks the server for the account's devices; the reply replaces the list and its saved copy.
     */
    private void fetchDevices() {
        // The spinner stays on until the reply, whether it succeeds or fails.
        swipeRefreshLayout.setRefreshing(true);
        // The callback runs on OkHttp's thread, so the view work is moved to the UI thread.
        DoorbellApi.getInstance().getDeviceList(this, (code, data) -> runOnUiThread(() -> {
            swipeRefreshLayout.setRefreshing(false);
            // Only code 0 with an array replaces the list; any other reply shows a network error
            // and leaves the list and saved copy as they were.
            if (code == 0 && data instanceof JSONArray) {
                showDevices((JSONArray) data);
                try {
                    // Saved as {"content": array}, the same shape onCreate reads back with
                    // loadDevicesJson.
                    DoorbellApplication.saveDevicesJson(this, new JSONObject().put("content", data).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * Rebuilds the shared list in place; entries that are not objects are skipped, so [{…}, "x"]
     * yields one device.
     */
    private void showDevices(JSONArray array) {
        DoorbellApplication.devices.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            if (jo != null) {
                DoorbellApplication.devices.add(Device.fromJson(jo));
            }
        }
        adapter.notifyDataSetChanged();
        // The empty-state view shows only when no devices are left.
        noDevicesViews.setVisibility(DoorbellApplication.devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void startPendingPreview() {
        // Needs both a pending id and a logged-in command socket; otherwise the id stays for the
        // next connect-success or preview-start broadcast.
        if (!TextUtils.isEmpty(pendingUdid) && CommandSocketClient.loggedIn) {
            DeviceApi.startPreview(pendingUdid);
            // Cleared after sending, so one push starts one preview.
            pendingUdid = "";
        }
    }

    /**
     * The customer-service chat socket, when the session check named a chat server and enabled
     * the service.
     */
    private void connectChat() {
        // Nothing connects unless a host is set, the port is above zero and defaultMode is 1.
        ServerConfig.Companion config = ServerConfig.companion;
        if (!TextUtils.isEmpty(config.getHost()) && config.getPort() > 0 && DoorbellApplication.defaultMode == 1) {
            SocketClient.companion.getInstance(getApplication()).connect(config.getHost(), config.getPort());
        }
    }

    /**
     * Type 1 is opened by the adapter itself. Type 3 measures by distance (doorbells and cameras
     * have their own scales), types 4 to 6 are the human-detection screens, and other types use the
     * sector zones of SettingMotionDetectionNew.
     */
    @Override
    public void onMotionSettingRequested(Device device) {
        Class<?> screen;
        // For example, type 3 on a device with ring support opens the doorbell distance screen,
        // while type 2 falls to the default.
        switch (device.getMotionDetectionType()) {
            case 3:
                screen = device.isRingSupported() ? SettingMotionDetectionByDistanceForDoorbell.class
                        : SettingMotionDetectionByDistance.class;
                break;
            case 4:
                screen = SettingMotionDetectionForHumanDetection.class;
                break;
            case 5:
                screen = SettingMotionDetectionForHumanDetectionTriangleType.class;
                break;
            case 6:
                screen = SetPIRForHumanDetectionTriangleT8WNewTypeFrag.class;
                break;
            default:
                screen = SettingMotionDetectionNew.class;
        }
        // Passes the device under DEVICE_EXTRA, the same key DeviceManage receives.
        Intent intent = new Intent(this, screen);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    /**
     * CustomerServiceCenter talks through the chat socket.
     */
    @Override
    public void onServiceRequested(Device device) {
        // Only makes sure the chat socket is connected; no screen is opened from here.
        connectChat();
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views
     * directly.
     */
    private class DevicesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DoorbellApplication.deviceStateAction.equals(action)) {
                // Only status and mode are copied onto the list's own objects, matched by indexOf;
                // devices not in the list are ignored.
                ArrayList<Device> states = intent.getParcelableArrayListExtra("devices");
                if (states != null) {
                    for (Device state : states) {
                        int i = DoorbellApplication.devices.indexOf(state);
                        if (i >= 0) {
                            DoorbellApplication.devices.get(i).setStatus(state.getStatus());
                            DoorbellApplication.devices.get(i).setMode(state.getMode());
                        }
                    }
                }
                // Notifies even when the broadcast carried no devices.
                adapter.notifyDataSetChanged();
            } else if (DoorbellApplication.upgradeProgressAction.equals(action) && intent.hasExtra("udid")) {
                // the percentage an upgrading device's row shows
                Device upgrading = DoorbellApplication.findDeviceBySn(intent.getStringExtra("udid"));
                if (upgrading != null) {
                    // A missing progress extra sets 0.
                    upgrading.setUpgradeProgress(intent.getIntExtra("progress", 0));
                    adapter.notifyDataSetChanged();
                }
            } else if (DoorbellApplication.upgradeSuccessAction.equals(action)) {
                // the new firmware may end the row's update and cloud-upgrade offers
                fetchDevices();
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(action)) {
                // Removes whatever list entry equals a fresh Device that carries only this udid.
                Device removed = new Device();
                removed.setUdid(intent.getStringExtra("udid"));
                DoorbellApplication.devices.remove(removed);
                adapter.notifyDataSetChanged();
                // The empty-state view appears if that was the last device.
                noDevicesViews.setVisibility(DoorbellApplication.devices.isEmpty() ? View.VISIBLE : View.GONE);
            } else if ("ACTION_NEW_UPGRADE_APP".equals(action)) {
                // Shows the app update dialog with the app's name and the upgrade message.
                AppUpdateDialog.showAppUpdate(Devices.this, getString(R.string.app_name),
                        getString(R.string.app_need_upgrade), 0);
            } else if ("ACTION_CMD_SOCKET_CONNECT_SUCCESS".equals(action)) {
                connectChat();
                startPendingPreview();
            } else if ("ACTION_TO_SEND_PING".equals(action)) {
                for (Device device : DoorbellApplication.devices) {
                    // Queries every listed device by its serial.
                    DeviceApi.queryDevice(device.getSn());
                }
            } else if (previewStartAction.equals(action)) {
                startPendingPreview();
            } else {
                // Reached by every other registered action, including an upgrade-progress
                // broadcast with no udid, which refetches the list.
                fetchDevices();
            }
        }
    }
}
