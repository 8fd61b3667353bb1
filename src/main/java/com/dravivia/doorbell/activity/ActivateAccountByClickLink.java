/*
 * Shows the account-activation screen. It sizes a background image, fills the tips text with the
 * user name and drives a resend-mail button. Depending on the "type" extra, onCreate either
 * requests the activation mail at once or only starts the 60-second lock on the button.
 * sendActivationEmail sends an OkHttp GET and returns to the UI thread; success calls
 * startResendCountdown, whose Handler ticks once a second until the button is enabled again. The
 * button's text, background and clickability, and countdownSeconds, are shared by the handler, the
 * network callbacks and the click handler.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAccountByClickLink extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView mTitleTV;
    @BindView(R.id.tips_2)
    TextView mTps;
    @BindView(R.id.big_bg)
    ImageView mBigBG;
    @BindView(R.id.btn_resend)
    Button mResend;

    String username;
    /**
     * Seconds left before the resend button is enabled again. It is reset to 60 each time a
     * countdown starts and drops by one on each handler tick.
     */
    int countdownSeconds = 60;
    public static int MSG_COUNTDOWN = 0x12;
    int screenHeight = 1080;
    /**
     * Runs on the main thread, so it can update the button directly. Each tick decrements the
     * counter and schedules the next tick a second later. Starting from 60, the 60th tick brings
     * the counter to 0, and that tick re-enables the button instead of scheduling another.
     */
    @SuppressLint("HandlerLeak")
    Handler countDownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (MSG_COUNTDOWN == msg.what) {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    mResend.setClickable(true);
                    mResend.setText("重发邮件");
                    mResend.setBackgroundResource(R.drawable.btn_outside_blue_selector);
                } else {
                    mResend.setText("重发邮件(" + countdownSeconds + "S)");
                    countDownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
            }
        }

    };
    /**
     * Read from the "type" extra in onCreate. A value of 1, which is also the default when the
     * extra is absent, sends the mail immediately; any other value only starts the countdown.
     */
    int accountType = 0;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_activate_tips);
        ButterKnife.bind(this);

        username = getIntent().getStringExtra("username");
        accountType = getIntent().getIntExtra("type", 1);
        // Example: if the first value from getScreenSize is 1080, the image height becomes 1080 *
        // 1125 / 1056 = 1150 after integer division.
        screenHeight = ScreenUtils.getScreenSize(this)[0];
        RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) mBigBG.getLayoutParams();
        margin.height = screenHeight * 1125 / 1056;
        mBigBG.setLayoutParams(margin);
        mTitleTV.setText(R.string.account_activate_account);

        mTps.setText(String.format(getResources().getString(R.string.activate_account_new_tips), username));
        // as in the activation dialog, the tips lead to the screen that takes the mailed code
        mTps.setOnClickListener(v -> startActivity(new Intent(this, ActivateAccount.class).putExtra("username", username).putExtra("type", 2)));

        // The button is locked and shows the full 60 seconds while the first request is in flight.
        // The countdown itself starts only once the server reports success.
        if (accountType == 1) {
            countdownSeconds = 60;
            mResend.setText("重发邮件(" + countdownSeconds + "S)");
            mResend.setBackgroundResource(R.drawable.btn_inside_bg_gray_disable_bg);
            mResend.setClickable(false);
            sendActivationEmail(username);
        } else {
            startResendCountdown();
        }
    }

    /**
     * Becomes 0 only after a response whose JSON has resultCode equal to 0. It is reset to -1 at
     * each request, so an earlier success cannot carry over.
     */
    int sendResultCode = -1;

    /**
     * Appends the user name to the resend URL and sends a GET asynchronously. Callers disable the
     * button first, and each outcome leaves the button either counting down or enabled again.
     */
    private void sendActivationEmail(String username) {
        String reqURL = ApiClient.RESEND_ACTIVATE_MAIL_URL + username;
        Request request = ApiClient.newRequestBuilder().url(reqURL).get().build();
        sendResultCode = -1;

        // Both callbacks run off the UI thread, so every view change is posted through
        // runOnUiThread.
        ApiClient.getHttpClient(this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call arg0, IOException arg1) {
                arg1.printStackTrace();

                // On a network error the button is restored at once so the user can retry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivateAccountByClickLink.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        ProgressDialogManager.dismissDialog();
                        mResend.setClickable(true);
                        mResend.setText("重发邮件");
                        mResend.setBackgroundResource(R.drawable.btn_outside_blue_selector);
                    }
                });
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                String result = arg1.body().string();
                ProgressDialogManager.dismissDialog();
                try {
                    // A body that is not JSON, has no resultCode, or has any value other than 0
                    // leaves the code at -1 and ends in the failure toast.
                    sendResultCode = -1;
                    JSONObject json = new JSONObject(result);
                    if (json.has("resultCode")) {
                        if (json.getInt("resultCode") == 0) {
                            sendResultCode = 0;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success locks the button for a fresh 60 seconds; failure enables it
                        // immediately.
                        if (sendResultCode == 0) {
                            startResendCountdown();
                            Toast.makeText(ActivateAccountByClickLink.this, "邮件发送成功，请去邮箱查看邮件", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ActivateAccountByClickLink.this, "邮件发送失败，请重试", Toast.LENGTH_LONG).show();
                            mResend.setClickable(true);
                            mResend.setText("重发邮件");
                            mResend.setBackgroundResource(R.drawable.btn_outside_blue_selector);
                        }
                    }
                });
            }
        });
    }

    /**
     * Locks the button and starts a new tick chain. Queued ticks are removed first so two chains
     * never run at once, which would make the counter fall twice per second.
     */
    private void startResendCountdown() {
        countdownSeconds = 60;
        mResend.setText("重发邮件(" + countdownSeconds + "S)");
        mResend.setBackgroundResource(R.drawable.btn_inside_bg_gray_disable_bg);
        mResend.setClickable(false);
        countDownHandler.removeMessages(MSG_COUNTDOWN);
        countDownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler stops touching this screen's views once the screen is
        // gone.
        countDownHandler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * The go-to-login button only closes this screen, the same as the back arrow.
     */
    @OnClick(R.id.btn_go_login)
    void goLogin() {
        finish();
    }

    @OnClick(R.id.btn_resend)
    void activateAccount() {
        // Disabled before the request so repeated taps cannot queue several mails. The callbacks
        // decide when the button becomes clickable again.
        mResend.setBackgroundResource(R.drawable.btn_inside_bg_gray_disable_bg);
        mResend.setClickable(false);
        sendActivationEmail(username);
    }
}
