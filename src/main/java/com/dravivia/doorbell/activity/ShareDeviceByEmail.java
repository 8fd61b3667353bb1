/*
 * Manages the email addresses one device is shared with: it lists them, adds a share for a new
 * address and removes a share from a row. Each request is a GET whose URL is built from the
 * session id stored in PrefsStore, and it is sent asynchronously with OkHttp. onCreate reads the
 * device, wires the adapter over emails and loads the list. startShare validates input before
 * calling shareWithEmail, and a successful share reloads the list. The OkHttp callbacks run off
 * the main thread, so all changes to emails and the adapter are posted with runOnUiThread.
 * shareResultCode and shareResultReceived carry the share reply from the network callback to that
 * posted code.
 */
package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.DeviceShareAdapter;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.ShareEmail;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.dravivia.doorbell.widget.RecyclerListeners;
import com.dravivia.doorbell.widget.SpaceItemDecoration;
import com.ren68.rexing.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDeviceByEmail extends BaseActivity {
    @BindView(R.id.activity_title) TextView title;
    @BindView(R.id.btn_left) ImageButton btnLeft;
    @BindView(R.id.share_email_et) EditText mEDEmail;
    @BindView(R.id.email_list) RecyclerView mEmailRL;
    @BindView(R.id.btn_right) Button btnRight;

    /**
     * From DEVICE_EXTRA. Its serial is part of the list and share URLs, and it is used without a
     * null check, so callers must supply it.
     */
    Device device;

    DeviceShareAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Rows shown by the adapter. They are changed only on the UI thread, and each change is
     * followed by notifyDataSetChanged.
     */
    List<ShareEmail> emails = new ArrayList<>();
    /**
     * Reset to -1 before each share request and again when each reply is parsed; it stays -1 when
     * the reply has no resultCode.
     */
    int shareResultCode = -1;
    /**
     * True only when the last share reply was JSON carrying a readable resultCode.
     */
    boolean shareResultReceived = false;

    @OnClick(R.id.btn_left) void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏文字变黑
        setContentView(R.layout.activity_email_to_share);
        ButterKnife.bind(this);

        device = (Device) getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.email_share);
        btnRight.setVisibility(View.INVISIBLE);
        // The row action hands over a position, and the share id stored at that position is sent
        // for deletion.
        adapter = new DeviceShareAdapter(this, emails, new DeviceShareAdapter.DeviceActionListener() {
            @Override
            public void onItemAction(int position) {
                removeSharedUser(emails.get(position).getId());
            }
        });
        layoutManager = new LinearLayoutManager(this);
        mEmailRL.setLayoutManager(layoutManager);
        mEmailRL.addOnItemTouchListener(
                new RecyclerListeners.ItemClickListener(ShareDeviceByEmail.this));
        mEmailRL.setAdapter(adapter);
        // 15 dp converted to pixels sets the spacing between rows.
        mEmailRL.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(this, 15.0F)));

        loadSharedUsers();
    }

    /**
     * The value received is the share id of the tapped row, and it becomes the last URL segment.
     */
    private void removeSharedUser(final int id) {
        // With no stored session the empty default is used, so the URL becomes SHARE_DELETE_URL +
        // "/" + id.
        String sessionId = PrefsStore.getPrefString(this, "session_id", "");
        String deleteUrl = ApiClient.SHARE_DELETE_URL+sessionId+"/"+id;
        Request request = ApiClient.requestBuilder().url(deleteUrl).get().build();
        Call call = ApiClient.getClient(this).newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only closes the dialog; the list stays as it was and no
                // message is shown.
                ShareDeviceByEmail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                ProgressDialogManager.dismissDialog();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // The list changes only when resultCode is 0. Any other code, a missing code
                    // or a non-JSON body leaves it untouched with no message.
                    if (jsonObj.has("resultCode")) {
                        int code = jsonObj.getInt("resultCode");
                        if (code == 0) {
                            ShareDeviceByEmail.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Walks backwards so removing index i does not shift entries
                                    // still to be checked. Every row with that id is removed, e.g.
                                    // ids [3, 7, 3] with id 3 leave [7].
                                    for (int i = emails.size() - 1; i >= 0; i--) {
                                        if (emails.get(i).getId() == id) {
                                            emails.remove(i);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the shares of this device's serial and replaces emails with them. Both callbacks
     * close the progress dialog, which also ends the dialog opened by a successful share.
     */
    private void loadSharedUsers() {
        //get shared users
        String sessionId = PrefsStore.getPrefString(this, "session_id", "");
        String queryUrl = ApiClient.SHARED_USERS_URL+sessionId+"/"+device.getDeviceSn();
        Request request = ApiClient.requestBuilder().url(queryUrl).get().build();
        Call call = ApiClient.getClient(this).newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ShareDeviceByEmail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                ProgressDialogManager.dismissDialog();
                try {
                    final JSONObject jsonObj = new JSONObject(json);
                    if (jsonObj.has("resultCode")) {
                        int code = jsonObj.getInt("resultCode");
                        if (code == 0) {
                            ShareDeviceByEmail.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsonObj.has("content")) {
                                        try {
                                            JSONArray emailArray = jsonObj.getJSONArray("content");
                                            // A missing or empty content array leaves the current
                                            // rows in place instead of clearing them.
                                            if (emailArray != null && emailArray.length()>0) {
                                                emails.clear();
                                                for (int i = 0; i < emailArray.length(); i++) {
                                                    // Each entry must carry email, id and day. getString
                                                    // and getInt throw otherwise, and the catch below
                                                    // ends the loop there.
                                                    JSONObject emailObj = emailArray.getJSONObject(i);
                                                    ShareEmail shareEmail = new ShareEmail();
                                                    shareEmail.setEmail(emailObj.getString("email"));
                                                    shareEmail.setId(emailObj.getInt("id"));
                                                    shareEmail.setDay(emailObj.getString("day"));
                                                    emails.add(shareEmail);
                                                }
                                                adapter.notifyDataSetChanged();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The URL path holds the session id, the device serial, this app's uuid and the email exactly
     * as typed after trimming, joined by slashes.
     */
    private void shareWithEmail(String email) {
        String sessionId = PrefsStore.getPrefString(this, "session_id", "");
        String deviceId = DoorbellApplication.getUuid();
        String shareMailUrl = ApiClient.SHARE_EMAIL_URL+sessionId+"/"+device.getDeviceSn()+"/"+deviceId+"/"+email;
        Request request = ApiClient.requestBuilder().url(shareMailUrl).get().build();
        Call call = ApiClient.getClient(this).newCall(request);
        // Cleared before sending so a code from an earlier share cannot be read for this one.
        shareResultCode = -1;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //error
                ShareDeviceByEmail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShareDeviceByEmail.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    // Both fields are reset on every reply, so only this reply decides the
                    // message; a body that fails to parse leaves code -1 with received false.
                    shareResultCode = -1;
                    shareResultReceived = false;
                    JSONObject responseBody = new JSONObject(json);
                    if (responseBody.has("resultCode")) {
                        shareResultCode = responseBody.getInt("resultCode");
                        shareResultReceived = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The posted code reads the fields set above, so they must be written before this
                // post.
                ShareDeviceByEmail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int msg;
                        // On success the dialog is left open; the loadSharedUsers callbacks close
                        // it once the refreshed list arrives or the request fails.
                        if (shareResultCode == 0) {
                            loadSharedUsers();
                            msg = R.string.share_success;
                        } else {
                            // A received -1 shows the "already owned" message; a missing or
                            // unparsable resultCode shows the error message.
                            if (shareResultReceived && shareResultCode == -1) {
                                msg = R.string.param_share_owned;
                                ProgressDialogManager.dismissDialog();
                            } else if (shareResultCode == 10024) {
                                msg = R.string.device_share_max;
                                ProgressDialogManager.dismissDialog();
                            } else {
                                msg = R.string.net_error;
                                ProgressDialogManager.dismissDialog();
                            }
                        }
                        Toast.makeText(ShareDeviceByEmail.this, msg, Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    @OnClick(R.id.share_email_btn) void startShare() {
        //verify email address
        String email = mEDEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.account_illegal, Toast.LENGTH_LONG).show();
            return;
        }

        if (!AppUtils.isValidEmail(email)) {
            Toast.makeText(this, R.string.account_illegal, Toast.LENGTH_LONG).show();
            return;
        }

        String loginUsername = PrefsStore.getPrefString(this, "login_username", "");

        // With no stored login name the self-share check is skipped. The comparison uses
        // String.equals, so it is case-sensitive.
        if (!TextUtils.isEmpty(loginUsername)) {
            if (email.equals(loginUsername)) {
                Toast.makeText(this, R.string.param_share_owned, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The dialog opened here is closed by the share callbacks, or by loadSharedUsers after a
        // success.
        ProgressDialogManager.showProgress(this, R.string.loading);
        //start share email
        shareWithEmail(email);
    }
}
