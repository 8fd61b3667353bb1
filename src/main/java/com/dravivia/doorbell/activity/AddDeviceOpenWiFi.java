/*
 * Shows setup instructions for the device type chosen on the previous screen and collects a rough
 * location before moving on. onCreate reads the serial, the type code and a UUID extra, and picks
 * which illustration is visible; for any type other than 0, 1 and 2 it also starts a blinking
 * red-dot animation. onStart asks for location permission, and once it is granted,
 * updateLocationByGps fills latitude and longitude from the last GPS fix or else from the network
 * provider. next passes the serial, the type and both coordinate strings on to
 * AddDeviceLEDBlinking. onDestroy stops the countdown messages, the animation and the location
 * listener.
 */
package com.dravivia.doorbell.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.BaseActivity;
import com.ren68.rexing.R;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceOpenWiFi extends BaseActivity {
    int countdown = 10;
    /**
     * Created only for type codes outside 0 to 2, so it stays null otherwise; onDestroy checks for
     * that.
     */
    ObjectAnimator redDotAnimator;
    private int camType;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.tips)
    TextView tips;

    @BindView(R.id.open_wifi_next)
    Button mNext;

    @BindView(R.id.open_wifi_tip)
    ImageView mDeviceImg;

    @BindView(R.id.open_wifi_tip_battery_cam_views)
    RelativeLayout mBatteryCamViews;

    @BindView(R.id.open_wifi_tip_battery_cam_views_2)
    RelativeLayout mBatteryCamViews2;

    @BindView(R.id.open_wifi_tip_battery_cam_views_3)
    RelativeLayout mBatteryCamViews3;

    @BindView(R.id.open_wifi_tip_battery_cam_views_4)
    RelativeLayout mBatteryCamViews4;

    @BindView(R.id.red_dot)
    TextView mRedDot;

    /**
     * Drives a countdown on the Next button through message 17. Starting from countdown 10, the
     * first nine messages show Next(9) down to Next(1), each rescheduling itself one second later.
     * The tenth brings countdown to 0, restores the plain label and enables the button. onDestroy
     * removes pending messages so none reach a destroyed activity.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                if (--countdown > 0) {
                    mNext.setText(getResources().getString(R.string.next) + "(" + countdown + ")");
                    countdownHandler.sendEmptyMessageDelayed(17, 1000L);
                } else {
                    mNext.setText(R.string.next);
                    mNext.setEnabled(true);
                }
            }
        }
    };

    private String deviceSn;

    /**
     * Fades the dot's alpha from 1 to 0 and back over 1200 ms; a repeat count of -1 repeats it
     * indefinitely, reversing each time, until onDestroy cancels it.
     */
    private void setupRedDotAnimation() {
        redDotAnimator =
                ObjectAnimator.ofFloat(mRedDot, "alpha", new float[]{1.0F, 0.0F, 1.0F});
        redDotAnimator.setRepeatCount(-1);
        redDotAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        redDotAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        redDotAnimator.setDuration(1200L);
    }

    /**
     * Sent to the next screen as strings; they stay empty if no location lookup has run, and
     * become "0.0" when the network provider has no fix.
     */
    private String latitude = "";
    private String longitude = "";

    @SuppressLint("MissingPermission")
    private void updateLocationByGps(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        double mLat = 0.0D;
        double mLong = 0.0D;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location =
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                mLat = location.getLatitude();
                mLong = location.getLongitude();
                longitude = mLong + "";
                latitude = mLat + "";
            } else {
                locateByNetwork();
            }
        } else {
            locateByNetwork();
        }

        AppLog.logInfo("getLngAndLat",
                "mLNG=" + longitude + "_mLAT=" + latitude);
    }

    /**
     * A checkSelfPermission result other than 0 (PERMISSION_GRANTED) marks the permission as
     * missing. If both are granted, the location is read at once; otherwise the missing ones are
     * requested with code 13 and onRequestPermissionsResult reads the location after the answer.
     * Below Android M permissions are granted at install, so the lookup runs directly.
     */
    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List permissions = new ArrayList();
            if (this.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
                permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }

            if (this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }

            if (permissions.size() == 0) {
                updateLocationByGps(this);
            } else {
                String[] permissionArray = new String[permissions.size()];

                for (int i = 0; i < permissions.size(); ++i) {
                    permissionArray[i] = (String) permissions.get(i);
                }

                ActivityCompat.requestPermissions(this, permissionArray, 13);
            }
        } else {
            updateLocationByGps(this);
        }
    }

    @SuppressLint("MissingPermission")
    public void locateByNetwork() {
        LocationManager mLocManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F,
                locationListener);
        double mLat1 = 0.0D;
        double mLong1 = 0.0D;
        Location location =
                mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            mLat1 = location.getLatitude();
            mLong1 = location.getLongitude();
        }

        // Assigned even without a fix, so the strings become "0.0" and replace any earlier value.
        longitude = mLong1 + "";
        latitude = mLat1 + "";
    }

    /**
     * All callbacks are empty, so updates it receives change nothing; onDestroy passes the same
     * instance to removeUpdates.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.open_wifi_next)
    void next() {
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceLEDBlinking.class);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, deviceSn);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, camType);
        intent.putExtra(DoorbellApplication.apLatKey, latitude);
        intent.putExtra(DoorbellApplication.apLngKey, longitude);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_open_wifi);
        ButterKnife.bind(this);

        title.setText(R.string.dev_list_add_tips);

        Intent intent = getIntent();
        deviceSn = intent.getStringExtra(DoorbellApplication.apModeFromTypeKey);
        // getStringExtra returns null when the extra is absent, and AddDeviceList's launches do
        // not add it, so the shared currentUdid is then null.
        DoorbellApplication.currentUdid = intent.getStringExtra("UUID_EXTRA");
        // Defaults to 0 when no type is passed, which selects the generic illustration.
        camType = intent.getIntExtra(DoorbellApplication.addDeviceTypeKey, 0);

        // Views a branch does not mention keep the visibility set in the layout; for example,
        // types 0 to 2 never touch mBatteryCamViews3 or mBatteryCamViews4.
        if (camType == 0) {
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews2.setVisibility(View.GONE);
            mDeviceImg.setVisibility(View.VISIBLE);
        } else if (camType == 1) {
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.VISIBLE);
            mBatteryCamViews2.setVisibility(View.GONE);
            tips.setText(R.string.dev_list_add_battery_tips);
        } else if (camType == 2) {
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews2.setVisibility(View.VISIBLE);
            tips.setText(R.string.add_step1_tips);
        } else if (camType == 3) {
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews3.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            tips.setText(R.string.add_step1_tips);
            setupRedDotAnimation();
            redDotAnimator.start();
        } else {
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews3.setVisibility(View.GONE);
            mBatteryCamViews4.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            tips.setText(R.string.add_step1_tips);
            setupRedDotAnimation();
            redDotAnimator.start();
        }

        // Set for every type, though only type 0 leaves this image visible.
        mDeviceImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def);
        mNext.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownHandler.removeMessages(17);
        if (redDotAnimator != null) {
            redDotAnimator.cancel();
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 13) {
            // The sum is 0 only when every requested permission was granted
            int nResult;
            // An empty result array, which Android returns when the request is cancelled, counts
            // as refused; with results [0, -1] the sum is -1 and the location is not read either.
            if (grantResults.length > 0) {
                nResult = 0;
                for (int loc = 0; loc < grantResults.length; ++loc) {
                    nResult += grantResults[loc];
                }
            } else {
                nResult = 1;
            }

            if (nResult == 0) {
                this.updateLocationByGps(this);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every return to the foreground, so the location is refreshed each time and
        // permission is asked again if still missing.
        super.onStart();
        requestLocationPermissions();
    }
}
