/*
 * Runs an account deletion flow as three panels on one screen: an intro panel, a username check,
 * and a success panel that counts down and then signs the user out. currentState records which
 * panel is showing. The submit buttons move forward, and back() moves one panel back or, from the
 * first panel, finishes the activity. The typed username goes to DoorbellApi.deleteAccount, whose
 * reply postResponse moves to the UI thread. handleResponse then either shows the success panel
 * and starts the countdown, or shows an error toast. logout clears the stored session and login
 * preferences and returns to the splash screen.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.device.request.DoorbellApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.DeviceHelper;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountLogoutActivity extends BaseActivity {

    @BindView(R.id.btn_left) ImageButton btnLeft;
    @BindView(R.id.activity_title) TextView activityTitle;
    @BindView(R.id.account_logout_layout1) RelativeLayout accountLogoutLayout1;
    @BindView(R.id.account_logout_layout2) RelativeLayout accountLogoutLayout2;
    @BindView(R.id.account_logout_layout3) RelativeLayout accountLogoutLayout3;
    @BindView(R.id.account_username_txt) TextView accountUsernameTxt;
    @BindView(R.id.account_username_et) EditText accountUsernameEdt;
    @BindView(R.id.account_logout_txt3) TextView accountLogoutTxt;


    /**
     * Seconds shown on the success panel. It starts at 5 and drops by one on each handler tick.
     */
    int countdown = 5;

    /**
     * The three panel states are plain ints 0, 1 and 2. Every transition compares currentState
     * against these fields.
     */
    private int stateInitial = 0;
    private int stateVerify = 1;
    private int stateLoggedOut = 2;
    private int currentState = stateInitial;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));
        setContentView(R.layout.activity_useraccount_logout);
        ButterKnife.bind(this);
        String callname = PrefsStore.getPrefString(this, "login_username", "");
        accountUsernameTxt.setText(callname);

        currentState = stateInitial;
        activityTitle.setText(R.string.user_counts_logout);
    }

    /**
     * Each tick either calls logout when countdown is 0, or decrements it, updates the text and
     * schedules the next tick 1000 ms later. Trace: at success the text shows 5 and the first tick
     * comes 1 s later. Ticks at 1–5 s show 4, 3, 2, 1, 0, and the tick at 6 s calls logout.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdown == 0) logout();
            else {
                countdown--;
                accountLogoutTxt.setText(String.format(getResources().getString(R.string.account_logout_jump), "" + countdown));
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };

    @OnClick(R.id.btn_left)
    void back() {
        // Going back from the success panel removes every pending message 0, which is the only
        // message the countdown uses, so no tick can still call logout.
        if (currentState == stateLoggedOut) {
            activityTitle.setText(R.string.user_logout);
            currentState = stateVerify;
            btnLeft.setVisibility(View.VISIBLE);
            countdownHandler.removeMessages(0);

            accountLogoutLayout1.setVisibility(View.GONE);
            accountLogoutLayout2.setVisibility(View.VISIBLE);
            accountLogoutLayout3.setVisibility(View.GONE);

        } else if (currentState == stateVerify) {
            activityTitle.setText(R.string.user_counts_logout);
            currentState = stateInitial;
            btnLeft.setVisibility(View.VISIBLE);

            accountLogoutLayout1.setVisibility(View.VISIBLE);
            accountLogoutLayout2.setVisibility(View.GONE);
            accountLogoutLayout3.setVisibility(View.GONE);

        } else if (currentState == stateInitial) {
            finish();
        }
    }

    @OnClick(R.id.btn_submit1)
    void changePageView1() {
        // The move to the username panel is refused while DoorbellApplication.devices holds any
        // entry. In that case only the informational dialog appears.
        if (DoorbellApplication.devices.size() > 0) {
            showNotEmptyDialog();
        } else {
            activityTitle.setText(R.string.user_logout);
            currentState = stateVerify;

            accountLogoutLayout1.setVisibility(View.GONE);
            accountLogoutLayout1.setVisibility(View.GONE);
            accountLogoutLayout2.setVisibility(View.VISIBLE);
            accountLogoutLayout3.setVisibility(View.GONE);

        }
    }

    @OnClick(R.id.btn_submit2)
    void changePageView2() {
        String username = accountUsernameEdt.getText().toString();
        // Accepts a length of 6 to 16 characters inclusive. For example, "abcde" (5 characters) is
        // refused with a toast and no request is sent.
        if (username.length() < 6 || username.length() > 16) {
            Toast.makeText(this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
        } else {
            DeviceHelper.hideKeyboard(accountUsernameEdt);
            // The progress dialog stays up until handleResponse dismisses it, on success and on
            // failure alike.
            ProgressDialogManager.showProgress(this, R.string.loading);
            checkUsername(username);
        }
    }

    @OnClick(R.id.btn_submit3)
    void changePageView3() {
        // Cancelling the pending tick after logout keeps the handler from calling logout a second
        // time.
        logout();
        countdownHandler.removeMessages(0);
    }

    @OnClick(R.id.account_logout_layout2)
    void hideSoftInput() {
        DeviceHelper.hideKeyboard(accountUsernameEdt);
    }

    /**
     * Marks pushInitDone, clears the current user, empties the session id and username, resets
     * MASTER to 0, unchecks remember-me, then hands off to logoutToSplash.
     */
    void logout() {
        DoorbellApplication.pushInitDone = true;
        DeviceApi.setCurrentUser(null);
        PrefsStore.putPrefString(this, "session_id", "");
        PrefsStore.putPrefInt(this, "MASTER", 0);
        PrefsStore.putPrefString(this, "login_username", "");
        PrefsStore.putPrefBoolean(this, "LOGIN_REMEMBER_ME_CHECKED", false);
        AppActivityManager.getInstance().logoutToSplash(this);
    }

    /**
     * requestCode 0 means a JSON reply arrived, and any other code is shown as a network error. A
     * reply without resultCode keeps code at -1, which falls through to the default net_error
     * toast.
     */
    private void handleResponse(int requestCode, Object response) {
        ProgressDialogManager.dismissDialog();

        if (requestCode == 0) {
            try {
                JSONObject json = (JSONObject) response;
                int code = -1;
                if (json.has("resultCode")) code = json.getInt("resultCode");
                if (code == 0) {
                    activityTitle.setText(R.string.user_logout_scu);
                    currentState = stateLoggedOut;

                    accountLogoutLayout1.setVisibility(View.GONE);
                    accountLogoutLayout2.setVisibility(View.GONE);
                    accountLogoutLayout3.setVisibility(View.VISIBLE);

                    btnLeft.setVisibility(View.GONE);
                    // The text shows the starting value at once, and the first tick is scheduled 1
                    // s later.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    accountLogoutTxt.setVisibility(View.VISIBLE);
                    accountLogoutTxt.setText(String.format(getResources().getString(R.string.account_logout_jump), "" + countdown));

                } else {
                    int errorStringId = R.string.net_error;
                    // Maps known result codes to messages, with net_error for any other code.
                    // Codes 10006 and 10010 also broadcast TO_RELOGIN_ACTION before the toast.
                    switch (code) {
                        case 10080: // password incorrect
                            errorStringId = R.string.account_login_pwd_err;
                            break;
                        case 10081:
                            errorStringId = R.string.device_not_empty;
                            break;
                        case 10006:
                        case 10010:
                            errorStringId = R.string.session_wrong_time_out;
                            sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                        default:
                            break;
                    }
                    Toast.makeText(UserAccountLogoutActivity.this, errorStringId, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
            }
        } else {
            int errorStringId = R.string.net_error;
            Toast.makeText(UserAccountLogoutActivity.this, errorStringId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The API callback is not guaranteed to run on the main thread, so the reply is handled inside
     * runOnUiThread, where touching views is allowed.
     */
    private void postResponse(final int requestCode, final Object response) {
        runOnUiThread(() -> handleResponse(requestCode, response));
    }

    private void showNotEmptyDialog() {
        // The dialog only informs the user. Its OK button adds no action beyond AlertDialog's own
        // dismissal.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getResources().getString(R.string.device_not_empty));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }

    private void checkUsername(String s) {
        // Sends the entered username to deleteAccount. Both the request code and the reply come
        // back through postResponse.
        DoorbellApi.Companion.getInstance().deleteAccount(this, s, (requestCode, response) -> postResponse(requestCode, response));
    }

}
