/*
 * Lets a user change a password by posting username, old password and new password to the modify
 * endpoint. When the screen is opened with a username extra, the email field is filled in and
 * locked. submit checks the fields, shows a progress dialog and calls requestPasswordChange. Its
 * OkHttp callback stores the server's resultCode and then acts on it on the UI thread. On success,
 * a screen opened with a username clears the stored session and logs out, while one opened without
 * a username just closes.
 */
package com.dravivia.doorbell.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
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

public class ModifyPassword extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.id_et)
    EditText mEmail;
    @BindView(R.id.email_psw_et)
    EditText mOldPSW;
    @BindView(R.id.new_psw_1)
    EditText mNewPSW1;
    @BindView(R.id.new_psw_2)
    EditText mNewPSW2;

    @BindView(R.id.logo_image)
    ImageView mImgTitle;

    /**
     * Account taken from the launching intent's username extra. When non-empty, it also decides,
     * after a successful change, between logging out and simply finishing.
     */
    String username;

    /**
     * Checks stop at the first failure: empty email, then two new passwords that differ, then a
     * new password outside 5–16 characters, then an old password outside 5–16 characters, each
     * after trimming. For example, "abcd" typed as both new passwords passes the match check but
     * fails the length check with account_pwd_format.
     */
    @OnClick(R.id.btn_submit)
    void submit() {
        String email = mEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.account_input_accout, Toast.LENGTH_LONG).show();
            return;
        }
        String newPSW1 = mNewPSW1.getText().toString().trim();
        String newPSW2 = mNewPSW2.getText().toString().trim();
        if(!newPSW2.equals(newPSW1)) {
            Toast.makeText(this, R.string.account_input_error_pwd, Toast.LENGTH_LONG).show();
            return;
        }
        if (newPSW1.length() < 5 || newPSW1.length() > 16) {
            Toast.makeText(this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
            return;
        }
        String oldPSW = mOldPSW.getText().toString().trim();
        if (oldPSW.length() < 5 || oldPSW.length() > 16) {
            Toast.makeText(this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
            return;
        }
        // modify psw
        ProgressDialogManager.showProgress(this, R.string.loading);
        requestPasswordChange(email, oldPSW, newPSW1);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
        param2.topMargin = DoorbellApplication.statusBarHeight;
        btnLeft.setLayoutParams(param2);
        btnLeft.setVisibility(View.VISIBLE);
        mImgTitle.setImageResource(R.mipmap.ic_rexing);

        // The extra is read only if present. Otherwise username stays null and the email field
        // remains editable.
        if (getIntent().hasExtra("username")) {
            username = getIntent().getStringExtra("username");
        }
        if (!TextUtils.isEmpty(username)) {
            mEmail.setText(username);
            mEmail.setEnabled(false);// 不让改
        }
    }

    /**
     * Set from the reply's resultCode on OkHttp's callback thread and read on the UI thread. It
     * stays -1 if the reply is not JSON or has no resultCode. message receives the reply's msg
     * when present.
     */
    int resultCode = -1;
    String message;
    private void requestPasswordChange(final String username, final String oldPassword, final String newPassword) {
        String url = ApiClient.URL_MODIFY_PASSWORD;
        // set request params
        FormBody body = new FormBody.Builder().add("username", username)
                .add("oldPassword", oldPassword).add("newPassword", newPassword).build();
        Request request = ApiClient.requestBuilder().url(url).post(body).build();
        resultCode = -1;
        ApiClient.getHttpClient(this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ModifyPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ModifyPassword.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String result = response.body().string();
                ProgressDialogManager.dismissDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    resultCode = -1;
                    if(json.has("resultCode")) {
                        // The full code is kept rather than only a success flag, so the specific
                        // errors below can be told apart.
                        resultCode = json.getInt("resultCode");
                    }
                    if(json.has("msg")) {
                        message = json.getString("msg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ModifyPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 0 is success and 10005 shows account_login_pwd_err. Every other value,
                        // including -1 for an unreadable reply, shows modify_fail.
                        if(resultCode == 0) {
                            Toast.makeText(ModifyPassword.this, R.string.account_modiy_succ, Toast.LENGTH_LONG).show();
                            // 修改成功后，若由传入的用户名进入，清除本地保存的会话信息并退出登录
                            if(!TextUtils.isEmpty(ModifyPassword.this.username)) {
                                // The stored session id and MASTER are cleared before logging
                                // out, so the old session is not reused.
                                PrefsStore.putPrefString(ModifyPassword.this, "session_id", "");
                                PrefsStore.putPrefInt(ModifyPassword.this, "MASTER", 0);
                                AppActivityManager.getInstance().logoutToRegister(ModifyPassword.this);
                            } else {
                                ModifyPassword.this.finish();
                            }
                        } else if(resultCode == 10005) {
                            Toast.makeText(ModifyPassword.this, R.string.account_login_pwd_err, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ModifyPassword.this, R.string.modify_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
