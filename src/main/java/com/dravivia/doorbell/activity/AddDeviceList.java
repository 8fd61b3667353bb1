/*
 * Shows the add-device screen. Each device tile opens AddDeviceOpenWiFi with a type code, and the
 * scan tile reads a sharing QR code and asks the server to share that device with this account. A
 * scan result arrives in onActivityResult and is parsed as JSON for its qrkey. That key goes to
 * shareByQrKey, which sends a GET request and maps the reply to a string resource that
 * ShareResultDialog shows. deviceSn is read from the launching intent in onCreate and handed
 * unchanged to every AddDeviceOpenWiFi launch.
 */
package com.dravivia.doorbell.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PermissionUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ren68.rexing.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceList extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.btn_right)
    Button btnRight;

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.battery_cam_1_name)
    TextView batteryCam1Name;

    @BindView(R.id.battery_cam_2_name)
    TextView batteryCam2Name;

    @BindView(R.id.battery_cam_3_name)
    TextView batteryCam3Name;

    @BindView(R.id.battery_cam_4_name)
    TextView batteryCam4Name;

    /**
     * Overwritten in onCreate with the intent extra, so it is null rather than empty when the
     * launching intent lacks that extra; each tile handler forwards it as it is.
     */
    String deviceSn = "";

    /**
     * Builds the request from the stored session id (empty if none was ever saved), the app UUID
     * and the scanned key, then runs it asynchronously; OkHttp calls both callbacks off the main
     * thread, which is why results go through showResultDialog.
     */
    private void shareByQrKey(String qrKey) {
        String sessionId = PrefsStore.getPrefString(this,
                "session_id", "");
        String appSn = DoorbellApplication.getUuid();
        String url = ApiClient.SHARE_BY_QR_URL + "?sessionId=" + sessionId
                + "&appSn=" + appSn + "&qrKey=" + qrKey;
        Request request = ApiClient.newRequestBuilder()
                .url(url)
                .get()
                .build();
        ApiClient.getHttpClient(this)
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any transport failure, such as no connection or a timeout, shows the
                        // generic network error.
                        showResultDialog(R.string.net_error);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resp = response.body().string();
                        // Starts as the network error and is replaced only by a recognised code,
                        // so a missing resultCode, an unknown code or unparsable JSON all end in
                        // that message; for example {"resultCode":0} without content still shows
                        // net_error.
                        int res = R.string.net_error;
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            if (jsonObject.has("resultCode")) {
                                int resultCode = jsonObject.getInt("resultCode");
                                if (resultCode == 0 && jsonObject.has("content")) {
                                    res = R.string.share_success;
                                    // On success, listeners for this action are also told to
                                    // reload the device list.
                                    Intent intent = new Intent("TO_UPDATE_DEVICES_LIST");
                                    sendBroadcast(intent);
                                } else if (resultCode == 10006) {
                                    // For this code only a relogin broadcast is sent; res is left
                                    // as the network error, so the dialog still shows net_error.
                                    Intent intent = new Intent();
                                    sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"));
                                } else if (resultCode == 10031) {
                                    res = R.string.param_share_owned;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        showResultDialog(res);
                    }
                });
    }

    /**
     * Takes a string resource id, not a server code, and posts the dialog to the main thread
     * because it is called from OkHttp callbacks.
     */
    private void showResultDialog(int resultCode) {
        runOnUiThread(new ShareResultDialog(this, resultCode));
    }

    @OnClick(R.id.devices_add_v_scan)
    void devicesAddShareByScan() {
        // Without camera permission the scanner is not started on this tap; the toast explains why
        // and the system permission prompt is shown instead.
        if (PermissionUtils.helper.lacksPermission(AddDeviceList.this, Manifest.permission.CAMERA)) {
            Toast.makeText(this, R.string.scan_authority, Toast.LENGTH_LONG).show();
            PermissionUtils.helper.requestPermission(AddDeviceList.this, Manifest.permission.CAMERA);
        } else {
            // The request code must match the check in onActivityResult, or the scan result is
            // ignored.
            startActivityForResult(new Intent(this, ScanQRCode.class), 49374);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null result intent ends here with no message at all.
        if (requestCode == 49374) {
            String resultString = "";

            if (intent != null) {
                // A string passed back under photoExtraKey takes priority; otherwise the ZXing
                // result parser reads the contents, and any exception it throws leaves the string
                // empty.
                if (intent.hasExtra(ScanQRCode.photoExtraKey)) {
                    resultString = intent.getStringExtra(ScanQRCode.photoExtraKey);
                } else {
                    try {
                        IntentResult scanResult = IntentIntegrator.parseActivityResult
                                (requestCode, resultCode, intent);

                        if (scanResult != null) {
                            resultString = scanResult.getContents();
                        }
                    } catch (Exception e) {
                    }
                }

                if (TextUtils.isEmpty(resultString)) {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
                } else {
                    AppLog.logWarning(">>>:TAG_BASEACTIVITY:", "扫描成功,str=" + resultString);

                    try {
                        // The code must be a JSON object carrying qrkey; an object without it is
                        // silently ignored, and text that is not JSON is only logged by
                        // printStackTrace.
                        JSONObject jsonObject = new JSONObject(resultString);
                        if (jsonObject.has("qrkey")) {
                            String qrKey = jsonObject.getString("qrkey");
                            // Empty keys and keys longer than 64 characters get the invalid-QR
                            // toast, so a 65-character key never reaches the server.
                            if (!TextUtils.isEmpty(qrKey) && qrKey.length() <= 64) {
                                shareByQrKey(qrKey);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AddDeviceList.this,
                                                R.string.scan_invalid_qr, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches the status-bar icons to the dark style.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_list);
        ButterKnife.bind(this);

        title.setText(R.string.add_device_type);
        btnRight.setVisibility(View.GONE);
        // Tile labels are built at runtime from one string resource plus a suffix, either followed
        // by " 1" or " 2" or prefixed with "EXT-".
        batteryCam1Name.setText(getResources().getString(R.string.battery_camera_name) + " 1");
        batteryCam2Name.setText(getResources().getString(R.string.battery_camera_name) + " 2");
        batteryCam3Name.setText("EXT-" + getResources().getString(R.string.battery_camera_name));
        batteryCam4Name.setText(getResources().getString(R.string.battery_camera_name) + " 1");

        deviceSn = getIntent().getStringExtra(DoorbellApplication.apModeFromTypeKey);
    }

    /**
     * The tile handlers differ only in the type code they pass: 1 to 4 here, addDeviceV7Key for
     * the doorbell tile; AddDeviceOpenWiFi uses that code to choose its instructions.
     */
    @OnClick(R.id.add_battery_cam_1)
    void openOpenWiFiFromBatteryCam1() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, deviceSn);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, 1);
        startActivity(intent);
    }

    @OnClick(R.id.add_battery_cam_2)
    void openOpenWiFiFromBatteryCam2() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, deviceSn);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, 2);
        startActivity(intent);
    }

    @OnClick(R.id.add_battery_cam_3)
    void openOpenWiFiFromBatteryCam3() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, deviceSn);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, 3);
        startActivity(intent);
    }

    @OnClick(R.id.add_battery_cam_4)
    void openOpenWiFiFromBatteryCam4() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, deviceSn);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, 4);
        startActivity(intent);
    }

    @OnClick(R.id.add_device_doorbell_1)
    void openOpenWiFiFromV7() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, deviceSn);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, DoorbellApplication.addDeviceV7Key);
        startActivity(intent);
    }

    /**
     * Bound to btn_left; finishing returns to the previous screen.
     */
    @OnClick(R.id.btn_left)
    void rightBtn() {
        finish();
    }
}
