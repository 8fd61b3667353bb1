/*
 * Lets the user pick a device time zone from a resource list and saves it through DoorbellApi. The
 * device comes in as an intent extra, and its current zone marks the matching entry as selected.
 * The list can be narrowed with a case-insensitive substring search, and tapping a row records
 * selectedTimeZone. Saving sends that zone with the device's serial number. On success it updates
 * the shared DoorbellApplication.devices entry, broadcasts changeTimeZoneAction and closes, with
 * toasts and finishing posted to the UI thread from the API callback.
 */
package com.dravivia.doorbell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.request.DoorbellApi;
import app.device.request.EventSink;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.TimeZoneAdapter;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.TimeZoneItem;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.SpaceItemDecoration;
import com.ren68.rexing.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class SettingDeviceTimeZone extends BaseActivity {

  @BindView(R.id.time_zone_list)
  RecyclerView mWiFiListRV;
  @BindView(R.id.btn)
  Button mButton;
  @BindView(R.id.edit_text)
  EditText mEditText;
  @BindView(R.id.btn_right)
  Button mBtnRight;
  @BindView(R.id.activity_title)
  TextView title;

  /**
   * Holds every zone from R.array.timezone; filteredTimeZones holds the same item objects, so
   * selection flags set in one list show in the other.
   */
  List<TimeZoneItem> allTimeZones = new ArrayList<>();
  List<TimeZoneItem> filteredTimeZones = new ArrayList<>();
  String currentTimeZone = "";
  /**
   * Stays empty until a row is tapped, so saveProperty does nothing before then.
   */
  String selectedTimeZone = "";
  TimeZoneAdapter adapter;
  LinearLayoutManager layoutManager;
  Device device;

  private void loadTimeZones() {
    String[] timezones = getResources().getStringArray(R.array.timezone);
    if (timezones != null && timezones.length > 0) {
      for (int i = 0; i < timezones.length; i++) {
        TimeZoneItem item = new TimeZoneItem();
        // The current zone is matched by exact string equality.
        if (timezones[i].equals(currentTimeZone)) {
          item.setSelected(true);
        }
        item.setName(timezones[i]);
        allTimeZones.add(item);
      }
    }
  }

  private void initViews() {
    title.setText(R.string.pro_timezone);
    mBtnRight.setText(R.string.save);
    // The save button is hidden when the device's canModify() returns false.
    if (!device.canModify()) {
      mBtnRight.setVisibility(View.INVISIBLE);
    }
    mEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Clearing the search box restores the full list; typing alone does not filter until
        // goSearch runs.
        if (TextUtils.isEmpty(editable.toString())) {
          adapter.setItems(allTimeZones);
        }
      }
    });
    adapter = new TimeZoneAdapter(this, new TimeZoneAdapter.TimeZoneListener() {
      @Override
      public void onSelect(TimeZoneItem item) {
        selectedTimeZone = item.getName();
        // Walks the full list, not the filtered one, so only entries named selectedTimeZone stay
        // flagged and all others are cleared, even those hidden by the filter.
        for (int j = 0; j < allTimeZones.size(); j++) {
          if (allTimeZones.get(j).getName().equals(selectedTimeZone)) {
            allTimeZones.get(j).setSelected(true);
          } else {
            allTimeZones.get(j).setSelected(false);
          }
        }
        adapter.notifyDataSetChanged();
      }
    });
    layoutManager = new LinearLayoutManager(this);
    mWiFiListRV.setLayoutManager(layoutManager);
    mWiFiListRV.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this, 1.0F)));
    mWiFiListRV.setAdapter(adapter);
    adapter.setItems(allTimeZones);

  }

  private void filterTimeZones(String filter) {
    filteredTimeZones.clear();
    for (int j = 0; j < allTimeZones.size(); j++) {
      // The caller lower-cases the filter and names are lower-cased with Locale.US, so "tok" would
      // match an entry named "Asia/Tokyo".
      if (allTimeZones.get(j).getName().toLowerCase(Locale.US).contains(filter)) {
        filteredTimeZones.add(allTimeZones.get(j));
      }
    }
    adapter.setItems(filteredTimeZones);
  }

  @OnClick
  void back() {
    finish();
  }

  @OnClick
  void goSearch() {
    String key = mEditText.getText().toString();
    // An empty search box shows a prompt toast instead of filtering.
    if (TextUtils.isEmpty(key)) {
      Toast.makeText(this, "请输入时区", Toast.LENGTH_LONG).show();
    } else {
      filterTimeZones(key.toLowerCase(Locale.US));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    setContentView(R.layout.activity_setting_time_zone);
    ButterKnife.bind(this);
    device = getIntent().getParcelableExtra("DEVICE_EXTRA");
    currentTimeZone = device.getTimeZone();
    loadTimeZones();
    initViews();
  }

  @OnClick
  void saveProperty() {
    // Nothing is sent when no row was picked or the pick equals the current zone.
    if (TextUtils.isEmpty(selectedTimeZone) || selectedTimeZone.equals(currentTimeZone)) {
      return;
    }
    DoorbellApi.Companion.getInstance().setTimezone(this, device.getSn(), selectedTimeZone + "", new EventSink() {

      private void showSaveSuccess() {
        Toast.makeText(SettingDeviceTimeZone.this, R.string.save_success, Toast.LENGTH_LONG).show();
      }

      private void finishScreen() {
        SettingDeviceTimeZone.this.finish();
      }

      private void showSaveFailed() {
        Toast.makeText(SettingDeviceTimeZone.this, R.string.save_failed, Toast.LENGTH_LONG).show();
      }

      @Override
      public void onEvent(int errOp, @NotNull Object result) {
        // errOp 0 counts as success; any other value shows the save-failed toast and keeps the
        // screen open.
        if (errOp == 0) {
          currentTimeZone = selectedTimeZone;
          SettingDeviceTimeZone.this.runOnUiThread(() -> showSaveSuccess());
          // Only the first entry equal to this device is updated, and the broadcast carrying the
          // zone and serial goes out only when such an entry exists.
          if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
            for (int j = 0; j < DoorbellApplication.devices.size(); j++) {
              if (DoorbellApplication.devices.get(j).equals(device)) {
                DoorbellApplication.devices.get(j).setTimeZone(currentTimeZone);
                Intent intent = new Intent(DoorbellApplication.changeTimeZoneAction);
                intent.putExtra("timezone", currentTimeZone);
                intent.putExtra("sn", device.getSn());
                SettingDeviceTimeZone.this.sendBroadcast(intent);
                break;
              }
            }
          }
          // Posted after the success toast, so the toast is queued before the screen closes.
          SettingDeviceTimeZone.this.runOnUiThread(() -> finishScreen());
        } else {
          SettingDeviceTimeZone.this.runOnUiThread(() -> showSaveFailed());
        }
      }
    });
  }
}
