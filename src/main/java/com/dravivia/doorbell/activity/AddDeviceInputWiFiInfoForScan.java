/*
 * Collects a device name, Wi-Fi SSID and password, asks the server for a QR key, then opens
 * QRCodeToDoorbell with a newline-separated payload to show to the camera. onCreate reads the
 * device UID, location, prefilled SSID and device type from the launching intent. It prefills the
 * fields from stored Wi-Fi config, adds name chips and picks the language word for the payload.
 * next validates the input and, except for device type 3, confirms and saves the Wi-Fi pair before
 * requestQrKey posts the form. The asynchronous reply sets qrKey, and startQrCodeActivity then
 * reads it with wifiName, wifiPassword, deviceName and languageCode, so next must have run first.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.dravivia.doorbell.widget.WifiConfirmDialog;
import com.dravivia.doorbell.widget.WordWrapView;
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

public class AddDeviceInputWiFiInfoForScan extends BaseActivity implements View.OnFocusChangeListener {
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
    @BindView(R.id.auto_connect_wifi_views)
    WordWrapView mWordWrapView;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;

    @BindView(R.id.input_wifi_w_psw_btn)
    ImageButton mPswSW;
    @BindView(R.id.input_wifi_w_tips)
    TextView mWiFiTips;

    /**
     * Copied from the input fields by next and read later, on the UI thread, by
     * startQrCodeActivity once the QR key arrives.
     */
    String wifiName;
    String wifiPassword;
    String deviceName;

    /**
     * Set on the OkHttp callback thread in requestQrKey and read in startQrCodeActivity, which
     * runs afterwards on the UI thread through runOnUiThread.
     */
    String qrKey;

    private String deviceUid;
    /**
     * Read from the intent with a default of 0; the value 3 hides the Wi-Fi fields and skips the
     * Wi-Fi checks, and any non-zero value prefills the device name.
     */
    private int deviceType;

    /**
     * Strings from the intent, sent unchanged as the lat and lng form fields.
     */
    private String latitude;
    private String longitude;
    /**
     * SSID passed in by the launcher; used to prefill the SSID field and to look up a stored
     * password for it.
     */
    private String savedWifiName;

    /**
     * Word placed on the fifth line of the QR payload; set once in onCreate from the default
     * locale.
     */
    String languageCode;

    /**
     * Builds six name suggestions with the same style, and a tap on any of them copies its label
     * into the device name field through bindChipClick. Creation order differs from insertion
     * order: the views are added to mWordWrapView as items 1 through 6, so item 6, built first, is
     * shown last.
     */
    private void addDeviceNameChips() {
        TextView itemView6 = new TextView(this);
        itemView6.setText(R.string.device_name_item_6);
        itemView6.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        itemView6.setTextColor(Color.BLACK);
        itemView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindChipClick(itemView6);

        TextView itemView1 = new TextView(this);
        itemView1.setText(R.string.device_name_item_1);
        itemView1.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        itemView1.setTextColor(Color.BLACK);
        itemView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindChipClick(itemView1);

        TextView itemView3 = new TextView(this);
        itemView3.setText(R.string.device_name_item_3);
        itemView3.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        itemView3.setTextColor(Color.BLACK);
        itemView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindChipClick(itemView3);

        TextView itemView4 = new TextView(this);
        itemView4.setText(R.string.device_name_item_4);
        itemView4.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        itemView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemView4.setTextColor(Color.BLACK);
        bindChipClick(itemView4);

        TextView itemView2 = new TextView(this);
        itemView2.setText(R.string.device_name_item_2);
        itemView2.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        itemView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemView2.setTextColor(Color.BLACK);
        bindChipClick(itemView2);

        TextView itemView5 = new TextView(this);
        itemView5.setText(R.string.device_name_item_5);
        itemView5.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        itemView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemView5.setTextColor(Color.BLACK);
        bindChipClick(itemView5);

        mWordWrapView.addView(itemView1);
        mWordWrapView.addView(itemView2);
        mWordWrapView.addView(itemView3);
        mWordWrapView.addView(itemView4);
        mWordWrapView.addView(itemView5);
        mWordWrapView.addView(itemView6);

    }

    /**
     * Shows a progress dialog and posts the session id, app id, device name, location and
     * time-zone id to the QR key endpoint. Each outcome dismisses the dialog on the UI thread and
     * then shows a network-failure toast, shows an error toast for a bad reply, or opens the QR
     * screen.
     */
    private void requestQrKey() {
        ProgressDialogManager.showProgress(this,R.string.loading);

        // An empty session id is sent when none is stored.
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
        // enqueue runs these callbacks on an OkHttp background thread, so every UI change is
        // posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                        Toast.makeText(AddDeviceInputWiFiInfoForScan.this, R.string.net_error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays false unless a usable key was found, so every other path falls through to
                // the error toast below: a non-zero resultCode, missing content, an empty qrKey,
                // or a JSON or read error.
                boolean handled = false;
                try {
                    String responseString = response.body().string();
                    JSONObject res = new JSONObject(responseString);
                    // Success needs resultCode present and equal to 0 plus a content object; for
                    // example {"resultCode":1} fails this test and ends in the toast.
                    if (res.has("resultCode") && 0 == res.getInt("resultCode") && res.has("content")) {
                        JSONObject json = res.getJSONObject("content");
                        // getString throws JSONException when content has no qrKey, and the catch
                        // turns that into the error path.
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
                            Toast.makeText(AddDeviceInputWiFiInfoForScan.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Joins six lines, each ending in a newline: prefix, SSID, password, QR key, language word and
     * time-zone offset hours. For SSID "Home", an empty password and a French locale, the lines
     * are the prefix, "Home", an empty line, the key, "french" and the offset. The other extras
     * carry the name, UID and type on to the next screen.
     */
    private void startQrCodeActivity(String name, String password) {
        Intent intent = new Intent(AddDeviceInputWiFiInfoForScan.this, QRCodeToDoorbell.class);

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
        // This screen is not finished, so returning from the QR screen comes back here with the
        // fields as they were entered.
        startActivity(intent);
    }

    /**
     * A chip with an empty label leaves the device name field unchanged.
     */
    private void bindChipClick(final TextView itemView) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = itemView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    mDeviceNameEt.setText(text);
                }
            }
        });
    }

    @OnClick
    void back() {
        finish();
    }

    /**
     * Reads all three fields before branching, so even for device type 3 the payload carries
     * whatever the hidden SSID and password fields hold, such as the SSID prefilled from the
     * intent.
     */
    @OnClick
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();

        // Device type 3 needs only a name: there is no Wi-Fi check, no confirm dialog and no saved
        // config.
        if (deviceType == 3) {
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, R.string.add_input_device_name, Toast.LENGTH_LONG).show();
            } else {
                requestQrKey();
            }
        } else {
            // An empty password is accepted and goes into the payload as an empty line.
            if (TextUtils.isEmpty(wifiPassword)) {
                wifiPassword = "";
            }
            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
                // When both are empty, the name message is shown because the name is tested first.
                Toast.makeText(this, TextUtils.isEmpty(deviceName) ? R.string.add_input_device_name : R.string.add_input_wifi, Toast.LENGTH_LONG).show();
            } else {
                WifiConfirmDialog.showWifiConfirm(AddDeviceInputWiFiInfoForScan.this, wifiName, wifiPassword, new WifiConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Saving before the request stores the pair even if the QR key request
                        // later fails; this stored password is what onCreate and onFocusChange
                        // look up by SSID.
                        AppUtils.saveWifiConfig(AddDeviceInputWiFiInfoForScan.this, wifiName, wifiPassword);
                        WifiConfirmDialog.dismissDialog();
                        requestQrKey();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info_by_scan);
        // setContentView must come before binding, and binding before any view field below is
        // used.
        ButterKnife.bind(this);
        title.setText(R.string.add_qrcode_set);

        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        Intent intent = getIntent();
        this.deviceUid = intent.getStringExtra(DoorbellApplication.apModeFromTypeKey);
        this.latitude = intent.getStringExtra(DoorbellApplication.apLatKey);
        this.longitude = intent.getStringExtra(DoorbellApplication.apLngKey);
        this.savedWifiName = intent.getStringExtra(DoorbellApplication.apSsidKey);
        // A missing extra gives 0, which neither hides the Wi-Fi fields nor prefills the name.
        deviceType = intent.getIntExtra(DoorbellApplication.addDeviceTypeKey, 0);

        if (deviceType == 3) {
            mWiFiPswTV.setVisibility(View.GONE);
            mWiFiNameTV.setVisibility(View.GONE);
            mWiFiPswEt.setVisibility(View.GONE);
            mWiFiNameEt.setVisibility(View.GONE);
            mPswSW.setVisibility(View.GONE);
            mWiFiTips.setVisibility(View.GONE);
        }

        // A null SSID from the intent leaves the field empty and skips the password lookup.
        mWiFiNameEt.setText(savedWifiName);
        if (!TextUtils.isEmpty(savedWifiName)) {
            String password = AppUtils.getWifiConfig(AddDeviceInputWiFiInfoForScan.this, savedWifiName);
            mWiFiPswEt.setText(password);
        }

        if (deviceType != 0) {
            // Set before the chips exist; a later chip tap replaces this text.
            mDeviceNameEt.setText("Battery Camera");
        }

        addDeviceNameChips();

        // Language name embedded in the QR code.
        String language = Locale.getDefault().getLanguage();
        // Falls back to "en" for any language not listed, including an empty one. Each test
        // lower-cases with Locale.US so the result does not depend on the device's own casing
        // rules. For example, a device set to Portuguese reports "pt" and yields "portuguese".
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
        // Highlights the label of the focused field in blue and turns it gray again when focus
        // leaves; views other than the three inputs are ignored.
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
                    // Each time the password field gains focus it is overwritten with the password
                    // stored for the SSID currently typed, if one is stored; with none stored the
                    // field keeps what was entered by hand.
                    String ssid = mWiFiNameEt.getText().toString();
                    String password = AppUtils.getWifiConfig(AddDeviceInputWiFiInfoForScan.this, ssid);
                    if (!TextUtils.isEmpty(password)) {
                        mWiFiPswEt.setText(password);
                    }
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
     * Toggles the password field between visible and masked input and swaps the eye icon to match.
     * The test compares against the visible variation alone, so a masked field, or any other
     * starting type, becomes visible on a tap, and a visible one becomes masked.
     */
    @OnClick
    void setInputType() {
        if (mWiFiPswEt.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        // Places the cursor after the last character once the type has changed; an empty field
        // needs no selection.
        String text = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            mWiFiPswEt.setSelection(text.length());
        }
    }
}
