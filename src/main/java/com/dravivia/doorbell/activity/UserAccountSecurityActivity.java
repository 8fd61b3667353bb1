/*
 * Shows the signed-in username and links to the password change and account deletion screens, plus
 * a sign-out that must be confirmed in a yes/no dialog. The username comes from the
 * "login_username" preference, which is also passed to ModifyPassword when it is not empty.
 * Confirming sign-out clears the current user immediately. After 500 ms on the main handler it
 * clears the session id and MASTER preference and returns to the splash screen.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

public class UserAccountSecurityActivity extends BaseActivity {
    @BindView(R.id.btn_left) ImageButton btnLeft;
    @BindView(R.id.activity_title) TextView activityTitle;
    @BindView(R.id.drawer_logo_username) TextView mUserName;
    /**
     * Created on the main thread when the activity is built, so the delayed sign-out runnable runs
     * there too.
     */
    Handler handler = new Handler();

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.drawer_im_logout)
    void logout() {
        showLogoutDialog();
    }

    @OnClick(R.id.modify_password)
    void modifyPassword() {
        Intent intent = new Intent(this, ModifyPassword.class);
        String userName = PrefsStore.getPrefString(this, "login_username", "");
        // The extra is added only for a non-empty name, so ModifyPassword sees no "username" extra
        // rather than an empty one.
        if (!TextUtils.isEmpty(userName)) {
            intent.putExtra("username", userName);
        }
        startActivity(intent);
    }

    @OnClick(R.id.user_account_logout)
    void userLogout() {
        startActivity(new Intent(this, UserAccountLogoutActivity.class));
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));
        setContentView(R.layout.activity_useraccount_security);
        ButterKnife.bind(this);

        String callname = PrefsStore.getPrefString(this, "login_username", "");
        // With no stored name, the layout's own text is left in place.
        if (!TextUtils.isEmpty(callname)) {
            mUserName.setText(callname);
        }

    }

    private void showLogoutDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.exit_hint);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The push flag and current user change immediately, before the delay, so the user
                // is already null while the progress dialog shows.
                DoorbellApplication.pushInitDone = true;
                DeviceApi.setCurrentUser(null);
                dialog.dismiss();
                ProgressDialogManager.showProgress(UserAccountSecurityActivity.this, R.string.loading);
                // After 500 ms, the session id and MASTER are reset, the progress dialog is
                // dismissed and the splash screen opens. Unlike UserAccountLogoutActivity.logout,
                // this leaves login_username and remember-me untouched.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrefsStore.putPrefString(UserAccountSecurityActivity.this, "session_id", "");
                        PrefsStore.putPrefInt(UserAccountSecurityActivity.this, "MASTER", 0);
                        ProgressDialogManager.dismissDialog();
                        AppActivityManager.getInstance().logoutToSplash(UserAccountSecurityActivity.this);
                    }
                }, 500);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
