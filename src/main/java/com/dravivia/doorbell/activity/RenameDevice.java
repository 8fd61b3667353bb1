/*
 * Lets the user change a device's display name and sends the new name to the server. The Device
 * comes in as a Parcelable intent extra. Pressing the transfer button trims the typed name and,
 * when it is non-empty and different, posts a form with the stored session id to
 * ApiClient.serverUrl through OkHttp. The response callback stores the parsed outcome in the
 * shared modifyResult field, and a runnable posted to the UI thread reads it: on success it
 * updates the Device, broadcasts renameDeviceAction with the new name and closes, otherwise it
 * shows a network-error toast.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameDevice extends BaseActivity {
  /**
   * Written on the OkHttp callback thread and read by the runnable that callback posts to the UI
   * thread; -1 means failure and 0 means success.
   */
  int modifyResult = -1;
  Device device;
  @BindView(R.id.transfer_email_et)
  EditText mRenameET;
  @BindView(R.id.btn_left)
  ImageButton btnLeft;
  @BindView(R.id.activity_title)
  TextView title;
  @BindView(R.id.btn_right)
  Button btnRight;

  @OnClick
  void back() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    setContentView(R.layout.activity_rename_device);
    ButterKnife.bind(this);
    // Requires a Device under "DEVICE_EXTRA"; the name field and every later request read it.
    device = getIntent().getParcelableExtra("DEVICE_EXTRA");
    title.setText(R.string.param_modify_name);
    mRenameET.setText(device.getName());
    btnRight.setVisibility(View.INVISIBLE);
  }

  @OnClick
  void startTransfer() {
    String name = mRenameET.getText().toString().trim();
    // Example: typing "  Porch " when the current name is "Porch" trims to an equal name, so no
    // request is sent; a blank field is ignored the same way.
    if (TextUtils.isEmpty(name) || name.equals(device.getName())) {
      return;
    }
    requestRename(name);
  }

  private void requestRename(final String name) {
    // Falls back to an empty session id when none has been stored.
    String sessionId = PrefsStore.getPrefString(this, "session_id", "");
    String urlStr = ApiClient.serverUrl;

    RequestBody reqBody = new FormBody.Builder()
        .add("sessionId", sessionId)
        .add("deviceId", device.getId() + "")
        .add("deviceName", name)
        .add("lat", "0")
        .add("lng", "0")
        .build();

    Request request = ApiClient
        .requestBuilder()
        .url(urlStr)
        .post(reqBody)
        .build();
    // Reset before each request so an earlier success cannot carry over into this one.
    modifyResult = -1;
    Call call = ApiClient.getHttpClient(this).newCall(request);
    call.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {

        RenameDevice.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(RenameDevice.this, R.string.net_error, Toast.LENGTH_LONG).show();
            ProgressDialogManager.dismissDialog();
          }
        });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is copied to a string before parsing.
        String string = response.body().string();
        ProgressDialogManager.dismissDialog();
        try {
          // A parse error, a missing resultCode or a non-zero code all leave -1, which the UI
          // runnable reports as a network error.
          modifyResult = -1;
          JSONObject obj = new JSONObject(string);
          if (obj.has("resultCode") && obj.getInt("resultCode") == 0) {//获取重命名操作是否成功
            modifyResult = 0;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        RenameDevice.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (modifyResult == 0) {
              // The stored and broadcast name is the one sent in the request, not the field's
              // current text.
              device.setName(name);
              Intent intent = new Intent();
              intent.setAction(DoorbellApplication.renameDeviceAction);
              intent.putExtra("name", name);
              sendBroadcast(intent);
              Toast.makeText(RenameDevice.this, R.string.modify_success, Toast.LENGTH_LONG).show();
              finish();
            } else {
              Toast.makeText(RenameDevice.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }
          }
        });
      }
    });
  }
}
