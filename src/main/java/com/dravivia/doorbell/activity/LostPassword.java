/*
 * Lets a user reset a forgotten password by email in two steps: getMailCode checks the address and
 * asks the server to mail a code, and submit checks the address, a six-character code and a 6–16
 * character password before posting all three to the reset endpoint. Both requests use the OkHttp
 * client from ApiClient. Their callbacks parse the JSON reply into the shared resultCode and
 * resultMessage fields, then switch to the UI thread to act on them. A successful code request
 * disables the code button and starts a 60-second countdown driven by countdownHandler, which
 * onDestroy cancels. A successful reset shows a toast and closes the screen.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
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
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LostPassword extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.id_et)
    EditText mEmailET;
    @BindView(R.id.code_et)
    EditText mMailCodeET;
    @BindView(R.id.psw_et)
    EditText mPSWET;

    @BindView(R.id.code_get_btn)
    TextView mGetCodeBtn;

    @BindView(R.id.big_bg)
    ImageView mBigBG;
    @BindView(R.id.logo_image)
    ImageView mImgTitle;

    // 获取验证码的多个提示中只留一个
    AlertDialog emailTipDialog;

    /**
     * Seconds left before the code button can be used again. It is reset to 60 on each successful
     * code request and drops by one for each countdown message handled.
     */
    int countdownSeconds = 60;
    // 倒计时
    public static int countdownMessage = 0x12;
    /**
     * Each countdown message takes one second off. Above zero it shows the remaining seconds and
     * schedules the next message one second later. At zero it re-enables the button with its
     * normal text and colour. Example: starting from 60, the first message shows "59 S", and the
     * sixtieth message makes the button usable again. Messages with any other what value are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdownMessage == msg.what) {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    mGetCodeBtn.setClickable(true);
                    mGetCodeBtn.setText(R.string.account_get_code);
                    mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.lost_psw_get_code_bg));
                } else {
                    mGetCodeBtn.setText(countdownSeconds + " S");
                    countdownHandler.sendEmptyMessageDelayed(countdownMessage, 1000);
                }
            }
        }
    };

    /**
     * Checks run in screen order and stop at the first failure with one toast: an empty or invalid
     * email, then a trimmed code that is not exactly 6 characters, then a trimmed password outside
     * 6–16 characters. Only when all pass is the progress dialog shown, and the callbacks of
     * resetPassword close it.
     */
    @OnClick(R.id.btn_submit)
    void submit() {// 提交
        String email = mEmailET.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
            Toast.makeText(this, R.string.account_illegal, Toast.LENGTH_LONG).show();
            return;
        }
        String code = mMailCodeET.getText().toString().trim();
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            Toast.makeText(this, R.string.account_input_code, Toast.LENGTH_LONG).show();
            return;
        }
        String psw = mPSWET.getText().toString().trim();
        if (psw.length() < 6 || psw.length() > 16) {
            Toast.makeText(this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
            return;
        }

        // 提交
        ProgressDialogManager.showProgress(this, R.string.loading);
        resetPassword(email, psw, code);
    }

    /**
     * An empty field and an invalid address get different toasts. The progress dialog opened here
     * is closed by requestEmailCode's callbacks.
     */
    @OnClick(R.id.code_get_btn)
    void getMailCode() {// 获取邮箱验证码
        String email = mEmailET.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.account_input_accout, Toast.LENGTH_LONG).show();
            return;
        }
        if (!AppUtils.isValidEmail(email)) {
            Toast.makeText(this, R.string.account_illegal, Toast.LENGTH_LONG).show();
            return;
        }
        // 发送邮件验证码
        ProgressDialogManager.showProgress(this, R.string.loading);
        requestEmailCode(email);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_lost_password);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            // Reads the current flags and ORs in the layout flags, so the light status bar flag
            // set before setContentView is kept. Together with the transparent status bar colour,
            // the layout draws under the status bar.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // 适配背景
        int[] screen = ScreenUtils.getScreenSize(this);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
        // The background height is scaled from the first value returned by
        // ScreenUtils.getScreenSize using integer arithmetic. For 1080 it becomes 1080 * 1125 /
        // 1056 = 1150.
        param.height = screen[0] * 1125 / 1056;
        mBigBG.setLayoutParams(param);

        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
        // Pushes the back button below the status bar, because the layout extends underneath it.
        param2.topMargin = DoorbellApplication.statusBarHeight;
        btnLeft.setLayoutParams(param2);
        btnLeft.setVisibility(View.VISIBLE);
        mImgTitle.setImageResource(R.mipmap.ic_rexing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so the handler stops updating the button once the
        // activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Outcome of the latest request: -1 means failure or unknown, 0 means success. It is written
     * on OkHttp's callback thread and read in the Runnable posted to the UI thread. resultMessage
     * holds the server's msg text from the reset reply.
     */
    int resultCode = -1;
    String resultMessage = "";

    /**
     * Sends the email as username, together with the new password and the mailed code, as form
     * fields in a POST.
     */
    private void resetPassword(String user, String psw, String code) {
        String url = ApiClient.URL_RESET_PASSWORD;
        // set request params
        FormBody body = new FormBody.Builder().add("username", user).add("password", psw).add("mailCode", code).build();
        Request request = ApiClient.requestBuilder().url(url).post(body).build();
        resultCode = -1;
        ApiClient.getHttpClient(this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LostPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LostPassword.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Reads the whole body as text and parses it before switching threads, so the UI
                // Runnable only reads the result fields.
                String result = response.body().string();
                ProgressDialogManager.dismissDialog();
                try {
                    // Any reply that is not a JSON object with resultCode 0 leaves -1. This
                    // includes unparsable text, which is logged and then treated as a failure.
                    resultCode = -1;
                    JSONObject json = new JSONObject(result);
                    if (json.has("resultCode")) {
                        if (json.getInt("resultCode") == 0) {
                            resultCode = 0;
                        }
                    }
                    if (json.has("msg")) {
                        resultMessage = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LostPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success shows the confirmation and closes the screen. Otherwise the
                        // server's message is used as the toast text.
                        if (resultCode == 0) {
                            Toast.makeText(LostPassword.this, R.string.account_modiy_succ, Toast.LENGTH_LONG).show();
                            LostPassword.this.finish();
                        } else {
                            Toast.makeText(LostPassword.this, resultMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void requestEmailCode(final String username) {
        // The address is appended directly to ApiClient.URL_MAIL_CODE and sent as a GET with no
        // body.
        String url = ApiClient.URL_MAIL_CODE + username;
        // set request params
        Request request = ApiClient.requestBuilder().url(url).get().build();
        resultCode = -1;
        ApiClient.getHttpClient(this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                LostPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LostPassword.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String result = response.body().string();
                ProgressDialogManager.dismissDialog();

                try {
                    // Only resultCode 0 counts as a sent code. msg is not read here, so every
                    // failure shows the generic network error.
                    resultCode = -1;
                    JSONObject json = new JSONObject(result);
                    if (json.has("resultCode")) {
                        if (json.getInt("resultCode") == 0) {
                            resultCode = 0;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LostPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that comes after the screen was left shows nothing.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (resultCode == 0) {
                            showCodeSentDialog();

                            // Locks the button for 60 seconds: the text and colour change at once
                            // and clicks are disabled. The first countdown message is posted one
                            // second later, and from then on countdownHandler schedules each
                            // following one.
                            countdownSeconds = 60;
                            mGetCodeBtn.setText("60 S");
                            mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.lost_psw_get_code_bg_no));
                            mGetCodeBtn.setClickable(false);
                            countdownHandler.sendEmptyMessageDelayed(countdownMessage, 1000);
                        } else {
                            Toast.makeText(LostPassword.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps at most one copy of the code-sent dialog: a call while one is still showing returns
     * early, so repeated successful requests do not stack dialogs. Tapping outside does not close
     * it; only the OK button does.
     */
    private void showCodeSentDialog() {
        if (emailTipDialog != null && emailTipDialog.isShowing()) {
            return;
        }
        emailTipDialog = new AlertDialog.Builder(this).create();
        emailTipDialog.setTitle(R.string.account_get_code_email);
        emailTipDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emailTipDialog.dismiss();
                    }
                });
        emailTipDialog.setCanceledOnTouchOutside(false);
        emailTipDialog.show();
    }
}
