/*
 * Drives a screen with a login panel and a registration panel, of which one is visible at a time.
 * Login validates the fields and sends them through DoorbellApi; on success it stores the session
 * details in preferences and opens Devices. Registration may first show a privacy dialog, then
 * validates the fields and sends the account with an ActivateCallback, whose success path opens
 * the activation dialog built here. That dialog, its resend button and a Handler-driven 60 s
 * countdown share the resend view fields and the countdown counter, so showActivateDialog must run
 * before startCountdown or the handler touches those views. Replies arrive on other threads and
 * are handed back through runOnUiThread.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.config.ServerConfig;
import app.device.request.DoorbellApi;
import app.device.request.EventSink;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PermissionUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.PrivacyDialog;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOrLogin extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView mTVTitle;
    @BindView(R.id.logo_image)
    ImageView mImgTitle;
    @BindView(R.id.rl_register)
    ScrollView RlRegister;
    @BindView(R.id.id_rl)
    RelativeLayout mRegisterIDRL;
    @BindView(R.id.id_et_email)
    EditText mEmail;
    @BindView(R.id.id_et_email_register_hint)
    TextView mRegisterIDHintTV;
    @BindView(R.id.code_rl)
    RelativeLayout mRegisterIDConfirmRL;
    @BindView(R.id.id_et_password_c)
    EditText mPasswordC;
    @BindView(R.id.id_et_password_register_hint)
    TextView mRegisterIDConfirmHintTV;
    @BindView(R.id.num_rl)
    RelativeLayout mRegisterPasswordRL;
    @BindView(R.id.id_et_password_f)
    EditText mPassword;
    @BindView(R.id.id_et_password_f_hint)
    TextView mRegisterPasswordHintTV;
    @BindView(R.id.big_bg)
    ImageView mBigBG;
    @BindView(R.id.user_agreement_cb)
    CheckBox mUserAgreementCB;
    @BindView(R.id.user_agreement)
    TextView mUserAgreementTV;
    @BindView(R.id.user_agreement_view)
    RelativeLayout mUserAgreementViews;
    @BindView(R.id.rl_login)
    RelativeLayout RlLogin;
    @BindView(R.id.user_login_agreement)
    TextView mUserLoginAgreementTV;
    @BindView(R.id.id_rl_login)
    RelativeLayout mLoginUserNameRL;
    @BindView(R.id.id_et_email_login)
    EditText mEmailForLogin;
    @BindView(R.id.id_et_email_login_hint)
    TextView mLoginUserNameHintTV;
    @BindView(R.id.login_psw_rl)
    RelativeLayout mLoginPasswordRL;
    @BindView(R.id.id_login_password)
    EditText mPasswordForLogin;
    @BindView(R.id.id_login_password_hint)
    TextView mLoginPasswordHintTV;
    @BindView(R.id.go_find_password)
    TextView btnGoFindPsw;
    @BindView(R.id.go_login_tv)
    TextView mSwitchLogin;
    @BindView(R.id.go_login_register_tv)
    TextView mSwitchRegister;
    @BindView(R.id.support_tv)
    TextView mGoHelpCenter;
    @BindView(R.id.remember_me_ck)
    CheckBox mRememberMeCK;
    @BindView(R.id.id_login_password_sw)
    ImageButton mPswSW;
    /**
     * Overwritten in onCreate from the login_or_register extra, which defaults to false; true
     * makes the registration panel visible at start.
     */
    private boolean loginOrRegister = true;
    /**
     * Set from the show_privacy_this_time extra, and set to TRUE once the privacy dialog is
     * accepted; while TRUE, checkPrivacyAndRegister registers directly without the dialog.
     */
    private Boolean showPrivacyThisTime = Boolean.FALSE;

    /**
     * Both openers start UserAgreementActivity and differ only in the type extra: 0 here, 1 for
     * the privacy policy. The unused View parameter lets them serve as PrivacyDialog click
     * listeners through method references.
     */
    private void openServiceAgreement(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(DoorbellApplication.userAgreementTypeKey, 0);
        startActivity(intent);
    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(DoorbellApplication.userAgreementTypeKey, 1);
        startActivity(intent);
    }

    /**
     * Toggles the login password between shown and masked. The check compares the whole input type
     * with the visible variation, so any other value counts as hidden, and a tap in that state
     * reveals the text.
     */
    @OnClick(R.id.id_login_password_sw)
    void setPswLookable() {
        if (mPasswordForLogin.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mPasswordForLogin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mPasswordForLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        // Puts the cursor back at the end of the text after the input type change; an empty field
        // is skipped.
        String pwdStr = mPasswordForLogin.getText().toString();
        if (!TextUtils.isEmpty(pwdStr)) {
            mPasswordForLogin.setSelection(pwdStr.length());
        }
    }
    /**
     * Shared between the OkHttp callback thread, which writes it, and the UI runnable, which reads
     * it; 0 means success and -1 means failure.
     */
    int checkResult = -1;
    /**
     * Stores the email in DoorbellApplication.appServerUrl and passes it through
     * AppUtils.getUsernameBeforeAt into ServerConfig.setToken before logging in. The address is
     * then sent lowercased with Locale.US, so the result does not depend on the device language.
     */
    private void loginUser(final String email, final String pwd) {
        DoorbellApplication.appServerUrl = email;
        ServerConfig.setToken( AppUtils.getUsernameBeforeAt(DoorbellApplication.appServerUrl));
        DoorbellApi.Companion.getInstance().login(this, email.toLowerCase(Locale.US), pwd, new EventSink() {
            @Override
            public void onEvent(int event, @NotNull Object obj) {

                // -1 from the sink is a failed request; the reply object is not read.
                if(event == -1) {
                    runOnUiThread(()-> onNetworkError());
                    return;
                }

                try {
                    JSONObject objLoginResult = (JSONObject)obj;
                    AppLog.logInfo("login account:", ">>>loginUser resultCode=" + objLoginResult.optInt("resultCode"));

                    // getInt throws when resultCode is absent, which sends the reply to the
                    // parse-error path. The optInt used for logging just above yields 0 instead.
                    int resultCode = objLoginResult.getInt("resultCode");
                    String sessionId = "";
                    int chatRole;

                    // Session data is saved only when resultCode is 0, content carries session_id
                    // and that id is non-empty. username and uid are required as well, because
                    // getString and getInt throw without them.
                    if (resultCode == 0 && objLoginResult.has("content")) {
                        if (objLoginResult.getJSONObject("content").has("session_id")) {
                            sessionId = objLoginResult.getJSONObject("content").getString("session_id");
                            String username = objLoginResult.getJSONObject("content").getString("username");
                            int userId = objLoginResult.getJSONObject("content").getInt("uid");
                            if (!TextUtils.isEmpty(sessionId)) {
                                PrefsStore.putPrefString(RegisterOrLogin.this, "login_username", username);
                                PrefsStore.putPrefInt(RegisterOrLogin.this, "login_user_id", userId);
                                PrefsStore.putPrefString(RegisterOrLogin.this, "session_id", sessionId);
                                // master is stored under both MASTER and LOGIN_USER_ROLE and is
                                // also kept in DoorbellApplication.loginUserRole; chat_role is
                                // optional and is saved as LOGIN_ROLE.
                                if (objLoginResult.getJSONObject("content").has("master")) {
                                    PrefsStore.putPrefInt(RegisterOrLogin.this, "MASTER", objLoginResult.getJSONObject("content").getInt("master"));
                                }

                                if (objLoginResult.getJSONObject("content").has("chat_role")) {
                                    chatRole = objLoginResult.getJSONObject("content").getInt("chat_role");
                                    PrefsStore.putPrefInt(RegisterOrLogin.this, "LOGIN_ROLE", chatRole);
                                }
                                if (objLoginResult.getJSONObject("content").has("master")) {
                                    int loginUserRole = objLoginResult.getJSONObject("content").getInt("master");
                                    PrefsStore.putPrefInt(RegisterOrLogin.this, "LOGIN_USER_ROLE", loginUserRole);
                                    DoorbellApplication.loginUserRole = loginUserRole;
                                }

                                // Navigation is posted only after every preference write above has
                                // run.
                                runOnUiThread(() -> onLoginSuccess());
                            }
                        }
                    } else {
                        runOnUiThread(() -> onLoginFailed(resultCode, email, objLoginResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(()->onParseError());
                }
            }

            private void onNetworkError() {
                ProgressDialogManager.dismissDialog();
                Toast.makeText(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }

            // Saves the remember-me state that onCreate reads next time, opens Devices, clears
            // pushInitDone and finishes this activity, so Back does not return to this screen.
            private void onLoginSuccess() {
                PrefsStore.putPrefBoolean(RegisterOrLogin.this, "LOGIN_REMEMBER_ME_CHECKED", mRememberMeCK.isChecked());
                ProgressDialogManager.dismissDialog();
                startActivity(new Intent(RegisterOrLogin.this, Devices.class));
                DoorbellApplication.pushInitDone = false;
                finish();
            }

            // Runs on the UI thread. Code 10016 toasts account_no_alive and, 100 ms later, opens
            // ActivateAccountByClickLink with the email as username. Code 10005 shows
            // account_login_pwd_err. Any other code shows the reply's msg; if msg is missing, only
            // a stack trace is printed.
            private void onLoginFailed(int resultCode, String email, JSONObject objLoginResult){
                ProgressDialogManager.dismissDialog();
                try {
                    if (resultCode == 10016) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterOrLogin.this, R.string.account_no_alive, Toast.LENGTH_LONG).show();
                                // its "type" 1 (the default) sends the mail again at once, as the dialog's mode 1 did
                                startActivity(new Intent(RegisterOrLogin.this, ActivateAccountByClickLink.class).putExtra("username", email));
                            }
                        }, 100);
                    } else if (resultCode == 10005) {
                        Toast.makeText(RegisterOrLogin.this, R.string.account_login_pwd_err, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegisterOrLogin.this, objLoginResult.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached when the login reply lacks a required key or holds one of the wrong type; it
            // uses the same net_error toast as a network failure.
            private void onParseError(){
                ProgressDialogManager.dismissDialog();
                Toast.makeText(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The email is sent as typed, not lowercased as in loginUser. ActivateCallback receives the
     * reply and, on success, opens the activation dialog for this email.
     */
    private void registerAccount(final String email, final String pwd) {
        DoorbellApi.Companion.getInstance().register(
                RegisterOrLogin.this,
                email,
                pwd,
                new ActivateCallback(RegisterOrLogin.this, email));
    }

    /**
     * Asks the server to send the activation mail again with a GET to ApiClient.ServerUrl followed
     * by the raw email. On success the UI thread restarts the 60 s countdown; on a non-success
     * reply it re-enables the resend button.
     */
    private void sendActivationEmail(final String email) {
        String url = ApiClient.ServerUrl + email;
        Request request = ApiClient.newRequestBuilder()
                .url(url)
                .get()
                .build();
        // Reset before the call, so a 0 left by an earlier request cannot read as success.
        checkResult = -1;

        ApiClient.getClient(this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the UI thread toasts net_error and closes the progress
                // dialog, but leaves the resend button as it was.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterOrLogin.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole body. A body that is not JSON, or that lacks resultCode
                // 0, leaves checkResult at -1.
                final String res = response.body().string();
                ProgressDialogManager.dismissDialog();
                try {
                    checkResult = -1;
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                        checkResult = 0;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RegisterOrLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Both branches touch the resend views, so the activation dialog must
                        // already have assigned them.
                        if (checkResult == 0) {
                            startCountdown();
                        } else {
                            // Covers every failure, including a body that is not JSON: it toasts
                            // the generic error and restores the button's clickable, blue state so
                            // the user can try again.
                            Toast.makeText(RegisterOrLogin.this, R.string.error, Toast.LENGTH_LONG).show();
                            resendViews.setClickable(true);
                            resendTimeTV.setVisibility(View.INVISIBLE);
                            resendEmailTV.setTextColor(getResources().getColor(R.color.blue));
                            resendViews.setBackgroundResource(R.drawable.normal_ripple);
                        }
                    }
                });
            }
        });

    }

    @OnClick(R.id.go_find_password)
    void goFindPsw() {
        Intent intent = new Intent(RegisterOrLogin.this, LostPassword.class);
        startActivity(intent);
    }

    @OnClick(R.id.support_tv)
    void goHelpCenter() {
        Intent intent = new Intent(RegisterOrLogin.this, HelpCenterBeforeLoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run after setContentView and before any @BindView field is used.
        // On Lollipop and later the content is laid out under a transparent status bar.
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_register);
        ButterKnife.bind(RegisterOrLogin.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ORs the new flags into the current value, so the light status bar flag set above is
            // kept.
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        loginOrRegister = getIntent().getBooleanExtra("login_or_register", false);

        showPrivacyThisTime = getIntent().getBooleanExtra("show_privacy_this_time", false);

        mUserAgreementTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mUserAgreementTV.getPaint().setAntiAlias(true);// 抗锯齿
        // Both agreement labels render the same account_service HTML string.
        mUserAgreementTV.setText(Html.fromHtml(RegisterOrLogin.this.getResources().getString(R.string.account_service)));

        mUserLoginAgreementTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mUserLoginAgreementTV.getPaint().setAntiAlias(true);// 抗锯齿
        mUserLoginAgreementTV.setText(Html.fromHtml(RegisterOrLogin.this.getResources().getString(R.string.account_service)));

        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_login));

        if (loginOrRegister) {
            RlLogin.setVisibility(View.GONE);
            RlRegister.setVisibility(View.VISIBLE);
        }
        mUserAgreementCB.setChecked(true);

        mImgTitle.setImageResource(R.mipmap.ic_rexing);

        // Permission requests start as soon as the screen is created, before any login or
        // registration.
        PermissionUtils.helper.requestPermissions(this);

        // The saved username fills the login field only when remember-me was checked at the last
        // successful login.
        String login_username = PrefsStore.getPrefString(RegisterOrLogin.this, "login_username", "");
        PrefsStore.getPrefString(RegisterOrLogin.this, "login_pwd", "");

        Boolean remember_me_checked = PrefsStore.getPrefBoolean(RegisterOrLogin.this, "LOGIN_REMEMBER_ME_CHECKED", false);
        if (remember_me_checked) {
            mEmailForLogin.setText(login_username);
        }
        mRememberMeCK.setChecked(remember_me_checked);

        // Unchecking remember-me clears any stored login_pwd at once. Checking it again stores
        // nothing; a later successful login saves only the checkbox state.
        mRememberMeCK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    PrefsStore.putPrefString(RegisterOrLogin.this, "login_pwd", "");
                }
            }
        });

        // Each login field turns blue and shows its hint while focused, and returns to gray with
        // the hint hidden when focus leaves.
        mEmailForLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLoginUserNameRL.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mLoginUserNameHintTV.setVisibility(View.VISIBLE);
                } else {
                    mLoginUserNameRL.setBackgroundResource(R.drawable.edit_text_gray_bg);
                    mLoginUserNameHintTV.setVisibility(View.GONE);

                }
            }
        });

        mPasswordForLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLoginPasswordRL.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mLoginPasswordHintTV.setVisibility(View.VISIBLE);
                } else {
                    mLoginPasswordRL.setBackgroundResource(R.drawable.edit_text_gray_bg);
                    mLoginPasswordHintTV.setVisibility(View.GONE);

                }
            }
        });


        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEmail.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mRegisterIDHintTV.setTextColor(getResources().getColor(R.color.login_blue_text));
                    mRegisterIDHintTV.setText(R.string.account_input_email);
                    mRegisterIDHintTV.setVisibility(View.VISIBLE);
                } else {
                    String ID = mEmail.getText().toString();
                    int lastIndex = ID.lastIndexOf("@");
                    if (lastIndex > -1) {
                        String emailSuffix = ID.substring(lastIndex);
                        String[] sa = emailSuffix.split("\\.");
                        if (sa.length > 2 && sa[sa.length - 1].equals(sa[sa.length - 2])) {
                            mEmail.setBackgroundResource(R.drawable.edit_text_red_bg);
                            mRegisterIDHintTV.setTextColor(getResources().getColor(R.color.login_red_text));
                            String hintStr = sa[sa.length - 1] + "." + sa[sa.length - 2];
                            mRegisterIDHintTV.setText(String.format(getResources().getString(R.string.register_wrong_email_tips), hintStr));
                            mRegisterIDHintTV.setVisibility(View.VISIBLE);
                        } else {
                            mEmail.setBackgroundResource(R.drawable.edit_text_gray_bg);
                            mRegisterIDHintTV.setVisibility(View.GONE);

                        }
                    } else {
                        mEmail.setBackgroundResource(R.drawable.edit_text_gray_bg);
                        mRegisterIDHintTV.setVisibility(View.GONE);
                    }
                }
            }
        });

        // This field gets the same doubled-domain check as mEmail. doRegister requires it to equal
        // the email, so it holds a second copy of the address, not a password.
        mPasswordC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPasswordC.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mRegisterIDConfirmHintTV.setTextColor(getResources().getColor(R.color.login_blue_text));
                    mRegisterIDConfirmHintTV.setText(R.string.account_confirm_email);
                    mRegisterIDConfirmHintTV.setVisibility(View.VISIBLE);

                } else {
                    String ID = mPasswordC.getText().toString();
                    int lastIndex = ID.lastIndexOf("@");
                    if (lastIndex > -1) {
                        String emailSuffix = ID.substring(lastIndex);
                        String[] sa = emailSuffix.split("\\.");
                        if (sa.length > 2 && sa[sa.length - 1].equals(sa[sa.length - 2])) {
                            mPasswordC.setBackgroundResource(R.drawable.edit_text_red_bg);
                            mRegisterIDConfirmHintTV.setTextColor(getResources().getColor(R.color.login_red_text));
                            String hintStr = sa[sa.length - 1] + "." + sa[sa.length - 2];
                            mRegisterIDConfirmHintTV.setText(String.format(getResources().getString(R.string.register_wrong_email_tips), hintStr));
                            mRegisterIDConfirmHintTV.setVisibility(View.VISIBLE);
                        } else {
                            mPasswordC.setBackgroundResource(R.drawable.edit_text_gray_bg);
                            mRegisterIDConfirmHintTV.setVisibility(View.GONE);
                        }
                    } else {
                        mPasswordC.setBackgroundResource(R.drawable.edit_text_gray_bg);
                        mRegisterIDConfirmHintTV.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The register password field is blue with its hint shown while focused, and gray with the
        // hint hidden otherwise.
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPassword.setBackgroundResource(R.drawable.edit_text_blue_bg);
                    mRegisterPasswordHintTV.setVisibility(View.VISIBLE);
                } else {
                    mPassword.setBackgroundResource(R.drawable.edit_text_gray_bg);
                    mRegisterPasswordHintTV.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * When showPrivacyThisTime is TRUE, registration runs at once. Otherwise the PrivacyDialog
     * must be accepted first; accepting sets the flag, so later submits from this activity skip
     * the dialog.
     */
    private void checkPrivacyAndRegister() {
        if (showPrivacyThisTime) {
            doRegister();
        } else {
            PrivacyDialog privacyDialog = new PrivacyDialog(this, getString(R.string.privacy_policy), getString(R.string.privacy_policy_content));
            privacyDialog.setNegativeText(getResources().getString(R.string.unagreen));
            privacyDialog.setPositiveButton(getResources().getString(R.string.agreen), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privacyDialog.dismiss();
                    showPrivacyThisTime = Boolean.TRUE;
                    doRegister();

                }
            });
            privacyDialog.setServiceAgreementListener(this::openServiceAgreement);
            privacyDialog.setPrivacyPolicyListener(this::openPrivacyPolicy);
            privacyDialog.show();
        }
    }

    /**
     * Shows the page at ApiClient.userAgreementUrl in a WebView dialog and sends the app name as
     * an AppName request header.
     */
    private void showUserAgreementDialog() {
        final Dialog dialog = new Dialog(this, R.style.UserAgreementDialog);
        View layout = getLayoutInflater().inflate(R.layout.dialog_user_agreement, null);
        dialog.setContentView(layout);
        WebView webView = (WebView) layout.findViewById(R.id.web_view);

        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("AppName", getResources().getString(R.string.app_name));
        webView.loadUrl(ApiClient.userAgreementUrl, extraHeaders);
        dialog.show();
    }


    @OnClick(R.id.id_login_username_del)
    void deleteUserNameInput() {
        mEmailForLogin.setText("");
    }


    /**
     * Builds a new dialog on each call and stores it, together with its resend views, in fields
     * shared with the countdown code. Mode 1 disables resend, shows 60 s and sends the mail, and
     * the countdown starts only once the server confirms. Any other mode, such as the 2 used after
     * registration, starts the countdown at once without sending.
     */
    @SuppressLint("StringFormatInvalid")
    final void showActivateDialog(final String email, final int isInCountdown) {
        waitDialog = new Dialog(RegisterOrLogin.this, R.style.MySelectDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_waitting_activate_account, null);
        waitDialog.setContentView(view);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        // The tips string is formatted with the email and then rendered as HTML.
        title.setText(Html.fromHtml(String.format(getResources().getString(R.string.activate_account_new_tips), email)));

        resendEmailTV = (TextView) view.findViewById(R.id.resend_email);
        resendTimeTV = (TextView) view.findViewById(R.id.resend_time);

        TextView toLogin = (TextView) view.findViewById(R.id.to_login);
        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, switches to the login panel and puts the email in the login
                // field.
                waitDialog.dismiss();
                goLogin();
                mSwitchRegister.setText(R.string.account_register);
                mEmailForLogin.setText(email);

            }
        });
        // the mail also holds a code: tapping the tips opens the screen that takes it
        title.setOnClickListener(v -> {
            // performClick runs the toLogin listener first, so the login panel is showing when the
            // ActivateAccount screen on top of it closes.
            toLogin.performClick();
            startActivity(new Intent(RegisterOrLogin.this, ActivateAccount.class).putExtra("username", email).putExtra("type", 2));
        });

        resendViews = (RelativeLayout) view.findViewById(R.id.resend_views);
        // Resend is clickable only while no countdown is running; startCountdown locks it and the
        // handler unlocks it at 0.
        resendViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendActivationEmail(email);
            }
        });

        if (isInCountdown == 1) {
            countdown = 60;
            resendTimeTV.setText("(" + countdown + " s)");
            resendTimeTV.setVisibility(View.VISIBLE);
            resendEmailTV.setTextColor(getResources().getColor(R.color.text_gray_color));
            resendViews.setClickable(false);
            // sendActivationEmail's success branch starts the countdown, which resets countdown to
            // 60 once more.
            sendActivationEmail(email);
        } else {
            startCountdown();
        }

        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }


    /**
     * Assigned by showActivateDialog and used by the countdown and resend code; these fields are
     * null until that dialog has been built once.
     */
    TextView resendEmailTV;
    TextView resendTimeTV;
    RelativeLayout resendViews;
    /**
     * Message code for the countdown ticks; handleMessage ignores any other code.
     */
    public static int COUNTDOWN_WHAT = 18;

    /**
     * Created together with the activity, so it runs on the main looper. Each tick lowers
     * countdown by one and, while the value is above 0, shows it and posts the next tick one
     * second later. Starting from 60, resend unlocks on the 60th tick, about 60 s after
     * startCountdown.
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (COUNTDOWN_WHAT == msg.what) {
                countdown--;
                if (countdown <= 0) {
                    resendViews.setClickable(true);
                    resendViews.setBackgroundResource(R.drawable.normal_ripple);
                    resendTimeTV.setVisibility(View.INVISIBLE);
                    resendEmailTV.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    resendTimeTV.setText("(" + countdown + " s)");
                    countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
                }
            }
        }
    };
    /**
     * The to-login link dismisses whichever dialog this field holds when tapped, which is the one
     * built most recently.
     */
    Dialog waitDialog;

    /**
     * Seconds left before resend unlocks; set to 60 by startCountdown and by mode 1 of
     * showActivateDialog.
     */
    int countdown = 60;

    /**
     * Removing pending ticks first keeps a restart from running two chains at once, which would
     * count down twice per second.
     */
    private void startCountdown() {
        countdown = 60;
        resendTimeTV.setText("(" + countdown + " s)");
        resendEmailTV.setTextColor(getResources().getColor(R.color.text_gray_color));
        resendViews.setClickable(false);
        resendTimeTV.setVisibility(View.VISIBLE);
        countdownHandler.removeMessages(COUNTDOWN_WHAT);
        countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
    }

    void showRegisterView() {
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_register));
        RlRegister.setVisibility(View.VISIBLE);
        RlLogin.setVisibility(View.GONE);
    }

    @OnClick(R.id.go_login_register_tv)
    void switchRegister() {
        showRegisterView();
    }

    /**
     * Cleared by ActivateCallback when a registration reply arrives.
     */
    boolean loading;
    /**
     * Checks run in order and stop at the first failure: an empty field, an invalid email, an
     * email over 64 characters, a confirmation that differs from the email, and a password outside
     * 5 to 16 characters. All values are trimmed first, so " abcd " counts as 4 characters and is
     * refused. Only input that passes every check shows the progress dialog and registers.
     */
    void doRegister() {
        final String userName = mEmail.getText().toString().trim();
        final String pwd = mPassword.getText().toString().trim();
        final String pwdConfirm = mPasswordC.getText().toString().trim();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_input_email_pwd, Toast.LENGTH_LONG).show();
        } else if (!AppUtils.isValidEmail(userName)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_illegal, Toast.LENGTH_LONG).show();
        } else if (userName.length() > 64) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_username_format, Toast.LENGTH_LONG).show();
        } else if (!pwdConfirm.equals(userName)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_username_diff, Toast.LENGTH_LONG).show();
        } else if (pwd.length() < 5 || pwd.length() > 16) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
        } else {
            ProgressDialogManager.showProgress(RegisterOrLogin.this, R.string.loading);
            registerAccount(userName, pwd);
        }
    }

    @OnClick(R.id.go_login_tv)
    void switchLogin() {
        goLogin();
    }

    /**
     * Shows the login panel and its title; the activation dialog's to-login link calls it as well.
     */
    void goLogin() {
        mTVTitle.setText("Welcome \n" + getResources().getString(R.string.account_login));
        RlLogin.setVisibility(View.VISIBLE);
        RlRegister.setVisibility(View.GONE);
    }

    @OnClick(R.id.user_agreement)
    void goLookUserAgreement(){
        showUserAgreementDialog();
    }

    @OnClick(R.id.btn_submit_login)
    void submitLogin() {
        String username = mEmailForLogin.getText().toString().trim();
        String pwd = mPasswordForLogin.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_input_email_pwd, Toast.LENGTH_LONG).show();
            return;
        }
        if (!AppUtils.isValidEmail(username)) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_illegal, Toast.LENGTH_LONG).show();
        } else if (username.length() > 64) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_username_format, Toast.LENGTH_LONG).show();
        } else if (pwd.length() < 5 || pwd.length() > 16) {
            Toast.makeText(RegisterOrLogin.this, R.string.account_pwd_format, Toast.LENGTH_LONG).show();
        } else {
            ProgressDialogManager.showProgress(RegisterOrLogin.this, R.string.loading);
            loginUser(username, pwd);
        }
    }

    /**
     * Registration always goes through the privacy check first.
     */
    @OnClick(R.id.btn_submit_register)
    void submitRegister() {
        checkPrivacyAndRegister();
    }

}
