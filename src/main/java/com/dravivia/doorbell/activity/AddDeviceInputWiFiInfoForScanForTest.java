/*
 * Test variant of the Wi-Fi entry screen that ignores the launching intent and remembers its own
 * input. It prefills the SSID and password from preferences and uses a fixed UID, zero coordinates
 * and device type 2. It then requests a QR key and opens QRCodeToDoorbell with the same six-line
 * payload. next stores the typed SSID and password, validates them and calls requestQrKey; the
 * asynchronous reply sets qrKey before startQrCodeActivity reads it together with the other
 * fields. There is no confirm dialog, no name chips and no per-SSID password lookup.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Input wifi information screen.
 */

public class AddDeviceInputWiFiInfoForScanForTest extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.input_wifi_d_name_tv)
    TextView mDeviceNameTV;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wifi_d_name_et)
    EditText mDeviceNameEt;
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;
    @BindView(R.id.input_wifi_next)
    TextView mNext;
    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;

    String wifiName;
    String wifiPassword;
    String deviceName;

    String qrKey;

    /**
     * Fixed in onCreate to DoorbellApplication.apModeFromRegisterByScanKey and passed on as an
     * extra.
     */
    private String deviceUid;
    /**
     * Always 2 here, set in onCreate; it is only forwarded to the QR screen.
     */
    private int deviceType;

    private String latitude;
    private String longitude;
    private String savedWifiName;

    /**
     * Payload language word, chosen once in onCreate.
     */
    String languageCode;

    /**
     * Posts the same form as the main screen, with lat and lng of "0.0". On success the UI thread
     * opens the QR screen; otherwise a single error toast is shown after the progress dialog is
     * dismissed.
     */
    private void requestQrKey() {
        ProgressDialogManager.showProgress(this,R.string.loading);

        String sessionId = PrefsStore.getPrefString(this, "session_id", "");

        // Request QR key.

        String url = ApiClient.qrKeyUrl;

        FormBody body = new FormBody.Builder()
                .add("sessionId", sessionId)
                .add("appSn", DoorbellApplication.getUuid())
                .add("deviceName", deviceName)
                .add("lat", latitude)
                .add("lng", longitude)
                .add("timezone", AppUtils.getTimeZoneId())
                .build();

        Request request = ApiClient.newRequestBuilder()
                .url(url)
                .post(body)
                .build();

        OkHttpClient client = ApiClient.getHttpClient(this);

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                        Toast.makeText(AddDeviceInputWiFiInfoForScanForTest.this, R.string.net_error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a resultCode of 0, a content object and a non-empty qrKey set this flag;
                // every other outcome, parse errors included, ends in the toast below.
                boolean handled = false;
                try {
                    String responseString = response.body().string();
                    JSONObject res = new JSONObject(responseString);
                    if (res.has("resultCode") && 0 == res.getInt("resultCode") && res.has("content")) {
                        JSONObject json = res.getJSONObject("content");
                        // Written on the callback thread and read in startQrCodeActivity after the
                        // runOnUiThread hop.
                        qrKey = json.getString("qrKey");
                        if (!TextUtils.isEmpty(qrKey)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogManager.dismissDialog();
                                    startQrCodeActivity(wifiName, wifiPassword);
                                }
                            });
                            handled = true;
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                if (!handled) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogManager.dismissDialog();
                            Toast.makeText(AddDeviceInputWiFiInfoForScanForTest.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the newline-terminated payload of prefix, SSID, password, QR key, language word and
     * offset hours. An SSID "Lab" with password "x1" under an English locale gives the lines
     * prefix, "Lab", "x1", key, "en", offset.
     */
    private void startQrCodeActivity(String name, String password) {
        Intent intent = new Intent(AddDeviceInputWiFiInfoForScanForTest.this, QRCodeToDoorbell.class);

        StringBuilder sb = new StringBuilder();
        sb.append(ApiClient.qrPrefix).append("\n");
        sb.append(name).append("\n");
        sb.append(password).append("\n");
        sb.append(qrKey).append("\n");
        sb.append(languageCode).append("\n");
        sb.append(AppUtils.getTimeZoneOffsetHours()).append("\n");

        String qr = sb.toString();

        intent.putExtra(DoorbellApplication.qrCodeToDoorbellKey, qr);

        intent.putExtra(DoorbellApplication.jsonToNameKey, this.deviceName);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, this.deviceUid);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, this.deviceType);
        startActivity(intent);
        // Finishing here removes this screen, so backing out of the QR screen does not return to
        // it.
        finish();
    }

    @OnClick
    void back() {
        finish();
    }

    @OnClick
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();
        // An empty password is allowed and is encoded as an empty payload line.
        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "";
        }

        // Stored before validation, so the values persist even when the toast below stops the
        // request; onCreate reads the same keys on the next launch.
        PrefsStore.putPrefString(this, "FOR_TEST_WIFI_PWD", wifiPassword);
        PrefsStore.putPrefString(this, "FOR_TEST_WIFI_NAME", wifiName);

        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
            // A missing name is reported ahead of a missing SSID.
            Toast.makeText(this, TextUtils.isEmpty(deviceName) ? R.string.add_input_device_name : R.string.add_input_wifi, Toast.LENGTH_LONG).show();
        } else {
            requestQrKey();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info_by_scan_for_test);
        ButterKnife.bind(this);
        title.setText(R.string.add_qrcode_set);

        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        // Defaults to empty strings when nothing has been stored yet.
        String password = PrefsStore.getPrefString(this, "FOR_TEST_WIFI_PWD", "");
        mWiFiPswEt.setText(password);

        savedWifiName = PrefsStore.getPrefString(this, "FOR_TEST_WIFI_NAME", "");
        mWiFiNameEt.setText(savedWifiName);

        this.deviceUid = DoorbellApplication.apModeFromRegisterByScanKey;
        this.latitude = "0.0";
        this.longitude = "0.0";

        deviceType = 2;

        // Always prefilled here; the user can still edit it.
        mDeviceNameEt.setText("Battery Camera");

        // Language name embedded in the QR code.
        String language = Locale.getDefault().getLanguage();
        // Maps the locale language to the payload word, lower-casing with Locale.US. Unlisted or
        // empty languages keep "en", so "sv" gives "en".
        languageCode = "en";
        if (!TextUtils.isEmpty(language)) {
            if (language.toLowerCase(Locale.US).equals("zh")) {
                languageCode = "cn";
            } else if (language.toLowerCase(Locale.US).equals("de")) {
                languageCode = "german";
            } else if (language.toLowerCase(Locale.US).equals("da")) {
                languageCode = "danish";
            } else if (language.toLowerCase(Locale.US).equals("nl")) {
                languageCode = "dutch";
            } else if (language.toLowerCase(Locale.US).equals("fr")) {
                languageCode = "french";
            } else if (language.toLowerCase(Locale.US).equals("ja")) {
                languageCode = "japanese";
            } else if (language.toLowerCase(Locale.US).equals("ko")) {
                languageCode = "korean";
            } else if (language.toLowerCase(Locale.US).equals("pt")) {
                languageCode = "portuguese";
            } else if (language.toLowerCase(Locale.US).equals("ru")) {
                languageCode = "russian";
            } else if (language.toLowerCase(Locale.US).equals("es")) {
                languageCode = "spanish";
            } else if (language.toLowerCase(Locale.US).equals("tr")) {
                languageCode = "turkish";
            } else if (language.toLowerCase(Locale.US).equals("it")) {
                languageCode = "italian";
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only recolors the labels; unlike the main screen, focusing the password field does not
        // look up a stored password.
        switch (view.getId()) {
            case R.id.input_wifi_d_name_et:
                if (hasFocus) {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_name_et:
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_psw_et:
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
        }
    }

    @OnClick
    void rightBtn() {
        finish();
    }

    /**
     * Toggles between masked and visible password input without changing the button icon, then
     * puts the cursor after the text.
     */
    @OnClick
    void setInputType() {
        if (mWiFiPswEt.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        String text = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            mWiFiPswEt.setSelection(text.length());
        }
    }
}
