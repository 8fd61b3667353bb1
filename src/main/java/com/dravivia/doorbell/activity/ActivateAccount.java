/*
 * Runs account activation by email code. On open it either asks the server to mail a code or
 * starts the resend countdown, depending on the "type" extra. A successful code request starts a
 * 60-second countdown, during which the get-code button is disabled. Submitting a 6-character code
 * sends username, code and app id to the server and closes the screen on success. Each network
 * callback stores its outcome in a field on an OkHttp thread; the UI thread then reads that field
 * in `runOnUiThread` to choose between a toast and the next step.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAccount extends BaseActivity {
    @BindView(R.id.big_bg)
    ImageView mBigBG;
    @BindView(R.id.activity_title)
    TextView mTitleTV;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @BindView(R.id.id_et)
    EditText mMailCode;
    @BindView(R.id.code_get_btn)
    TextView mGetCodeBtn;

    @OnClick(R.id.btn_submit)
    void activateAccount() {
        String code = mMailCode.getText().toString().trim();
        // The code is trimmed first, so " 12345 " counts as five characters and only shows the
        // input prompt.
        if (!TextUtils.isEmpty(code) && code.length() == 6) {
            submitActivationCode(code);
        } else
            Toast.makeText(this, R.string.account_input_code, Toast.LENGTH_LONG).show();
    }

    /**
     * Message `what` value that marks countdown ticks for `handler`.
     */
    public static int COUNTDOWN_WHAT = 18;
    int countdown = 60;
    String username;

    int screenWidth = 1080;

    int type = 0; // 1: request a code on open, otherwise start the countdown

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_activate_account);
        ButterKnife.bind(this);
        username = getIntent().getStringExtra("username");
        // Without the extra the type is 1, so the screen requests a code as soon as it opens.
        type = getIntent().getIntExtra("type", 1);

        int[] screenSize = ScreenUtils.getScreenSize(this);
        screenWidth = screenSize[0];

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
        // Height follows the width at a 1125:1056 ratio; a 1080-pixel width gives 1080*1125/1056 =
        // 1150 after integer division.
        params.height = (screenWidth * 1125 / 1056);
        mBigBG.setLayoutParams(params);

        mTitleTV.setText(R.string.account_activate_account);

        if (type == 1) {
            getMailCode();
        } else {
            startCountdown();
        }
    }

    @OnClick(R.id.code_get_btn)
    void getMailCode() {
        // An empty username and a non-email username each show their own toast; only a valid email
        // shows the progress dialog and sends the request.
        if (!TextUtils.isEmpty(username)) {
            if (AppUtils.isValidEmail(username)) {
                ProgressDialogManager.showProgress(ActivateAccount.this, R.string.loading);
                requestMailCode(username);
            } else {
                Toast.makeText(this, R.string.account_illegal, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.account_input_accout, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * -1 means failure and 0 means success; it is reset before each request and read on the UI
     * thread after the response.
     */
    int getCodeResult = -1;

    private void requestMailCode(String username) {
        String url = ApiClient.URL_GET_MAIL_CODE;
        // The username is appended as the final part of the code request URL.
        url += username;

        Request request = ApiClient.newRequestBuilder().url(url).get().build();
        getCodeResult = -1;

        ApiClient.getHttpClient(this).newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ActivateAccount.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivateAccount.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A body that is not JSON leaves the result at -1, which shows the network-error
                // toast.
                String body = response.body().string();
                ProgressDialogManager.dismissDialog();


                try {
                    getCodeResult = -1;
                    JSONObject jsonObject = new JSONObject(body);
                    // Success needs a "resultCode" key equal to 0; a missing key or any other
                    // value counts as failure.
                    if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                        getCodeResult = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ActivateAccount.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivateAccount.this.getCodeResult == 0) {
                            startCountdown();
                        } else {
                            Toast.makeText(ActivateAccount.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (COUNTDOWN_WHAT == msg.what) {
                if (--countdown <= 0) {
                    mGetCodeBtn.setClickable(true);
                    mGetCodeBtn.setText(R.string.account_get_code);
                    mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.lost_psw_get_code_bg));
                } else {
                    mGetCodeBtn.setText(countdown + " S");
                    handler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
                }
            }
        }
    };

    int activateResult = -1;

    private void submitActivationCode(final String code) {
        PrefsStore.getPrefString(ActivateAccount.this, "session_id", "");
        String appId = DoorbellApplication.getUuid();

        // Path parts after the base URL are username, code, app uuid and a fixed final segment.
        String url = ApiClient.URL_ACTIVATE_ACCOUNT + username + "/" + code + "/" + appId + "/APP_KEY_PLACEHOLDER";

        Request request = ApiClient.newRequestBuilder().url(url).get().build();
        activateResult = -1;

        ApiClient.getHttpClient(this).newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ActivateAccount.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivateAccount.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String body = response.body().string();
                ProgressDialogManager.dismissDialog();


                try {
                    activateResult = -1;
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                        activateResult = 0;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ActivateAccount.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivateAccount.this.activateResult == 0) {
                            Toast.makeText(ActivateAccount.this, R.string.success, Toast.LENGTH_LONG).show();
                            // Only a success closes the screen; failures leave it open for another
                            // try.
                            ActivateAccount.this.finish();
                        } else {
                            Toast.makeText(ActivateAccount.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void startCountdown() {
        // Each start resets to 60 and disables the button until the tick that reaches 0 re-enables
        // it.
        countdown = 60;
        mGetCodeBtn.setText("60 S");
        mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.lost_psw_get_code_bg_no));
        mGetCodeBtn.setClickable(false);
        handler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued ticks stops `handler` from updating the button after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
