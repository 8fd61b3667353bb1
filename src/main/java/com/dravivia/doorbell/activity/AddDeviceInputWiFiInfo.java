/*
 * Runs the Wi-Fi step of adding a doorbell or camera, or of changing the Wi-Fi of one already
 * added. It sends JSON over a TCP socket to the device's own access point, then polls a web
 * service until the device shows up as registered. On start it asks the device for nearby networks
 * to fill a pick list. Pressing next sends either a register-wifi or a set-wifi command carrying
 * the SSID, the password and a random rcode, and switches to a waiting screen with a 45-second
 * countdown. Socket work runs on plain threads that report to uiHandler with integer message
 * codes, and the handler then drives server polling, the countdown and the result screens.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.WifiSsidAdapter;
import com.dravivia.doorbell.model.WiFiInfo;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.util.PrefsStore;
import com.ren68.rexing.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入WiFi信息
 * 该页面作用为：app通过wifi的sock发送指令到对应设备，设备获取到网络，然后注册webservice。
 */
public class AddDeviceInputWiFiInfo extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.input_wifi_d_name_et)
    EditText mDeviceNameEt;
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.input_wifi_d_name_tv)
    TextView mDeviceNameTV;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.wait_views)
    RelativeLayout mWaitViews;
    @BindView(R.id.input_wifi_time_tv)
    TextView mTimeTV;
    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;
    @BindView(R.id.input_wifi_wait_tv)
    TextView mWaitTV;
    @BindView(R.id.input_wifi_w_psw_sw_ib)
    ImageButton mPswSW;
    @BindView(R.id.input_wifi_wait_img)
    ImageView mWaitImg;
    @BindView(R.id.left)
    ImageButton btnLeft;
    @BindView(R.id.input_wifi_list_btn_ib)
    ImageView mListWiFiBtn;
    @BindView(R.id.input_wifi_next_btn_tv)
    TextView mNext;
    @BindView(R.id.input_wifi_wifi_list_rv)
    RecyclerView mWiFiListRV;
    /**
     * Set from the intent extra in onCreate, default 0. A value of 1 or 2 picks a battery-camera
     * wait image and default name, and any other value picks the doorbell ones.
     */
    private int deviceType;
    LinearLayoutManager wiFiListLayoutManager;
    WifiSsidAdapter wiFiListAdapter;
    /**
     * Intent extra that selects the mode. When it equals apModeFromChangeWifiKey, the screen sends
     * set-wifi and hides the device name. Otherwise it sends register-wifi.
     */
    private String source;

    /**
     * Kept so that stopCountdown, showConfigFail and finishSetup can dismiss it and
     * showTimeOutDialog can avoid stacking a second copy.
     */
    AlertDialog timeOutDialog;
    /**
     * Passed through from the intent as strings and put unchanged into the lat and lng fields of
     * the command sent to the device.
     */
    private String latitude;
    private String longitude;

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @SuppressLint("StringFormatInvalid")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 16://发送数据成功
                    // Resets the timer to a full 45 seconds once the device answers, so the wait
                    // for the server starts fresh. The pending tick loop keeps running and counts
                    // down from this new value.
                    countdown = 45;
                    Log.i("AddDeviceInputWifi:","WHAT_SEND_DATA_SUCCESS mRcode=" + rCode);
                    mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1),countdown + ""));
                    // The first server poll is delayed 5 seconds, which gives the device time to
                    // join the network and register.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryRegisterResult();
                        }
                    },5000L);
                    break;
                case 17://发送数据失败
                    Log.i("AddDeviceInputWifi:","send data WHAT_SEND_DATA_FAIL");
                    stopCountdown();
                    showConfigFail();
                    break;
                case 18://查询注册成功
                    // Stopping the countdown first ensures no timeout dialog appears over the
                    // success text. The SSID is stored against DoorbellApplication.currentUdid
                    // before the screen closes.
                    stopCountdown();
                    Log.i("AddDeviceInputWifi:","WHAT_QUERY_WEB_SUCCESS");
                    mWaitTV.setTextColor(getResources().getColor(R.color.btn_green));
                    mWaitTV.setText(R.string.add_device_input_wifi_success);
                    //注册成功
                    DeviceStore.saveSsid(AddDeviceInputWiFiInfo.this, DoorbellApplication.currentUdid,mWiFiNameEt.getText().toString().trim());
                    finishSetup();
                    break;
                case 20://查询注册失败
                    stopCountdown();
                    Log.i("AddDeviceInputWifi:","WHAT_QUERY_WEB_FAIL");
                    showConfigFail();
                    break;
                case 19://稍后继续查询
                    // Keeps the poll going every 5 seconds for as long as the server answers 99 or
                    // the request fails. Only code 18, code 20 or onDestroy breaks this loop.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryRegisterResult();
                        }
                    },5000L);
                    break;
                case 23://倒计时
                    // A tick only schedules the next tick while countdown stays above 0. For
                    // example, starting at 45, the 45th tick (about 45 seconds later) brings it to
                    // 0 and opens the timeout dialog instead. stopCountdown sets countdown to -1
                    // and removes queued ticks, which ends the loop.
                    countdown--;
                    mTimeTV.setText(countdown + "s");
                    if(countdown > 0){
                        uiHandler.sendEmptyMessageDelayed(23,1000L);
                    }else{
                        showTimeOutDialog();
                    }
                    break;
                case 21://设备已注册
                    // Handled like code 18, except the device's SSID is not saved.
                    stopCountdown();
                    mWaitTV.setTextColor(getResources().getColor(R.color.btn_green));
                    mWaitTV.setText(R.string.add_device_input_wifi_registered);
                    finishSetup();
                    break;
            }
        }
    };
    /**
     * Seconds left on the waiting screen. It is shared by the tick handler, startWaiting, the
     * timeout dialog and stopCountdown.
     */
    int countdown = 45;

    /*
    网络配置完成
     */
    private void finishSetup(){
        // Closes any timeout dialog right away, then waits 5 seconds so the success text stays
        // visible. After that it finishes every earlier step of the add-device flow that
        // AppActivityManager still holds, broadcasts ACTION_DEVICE_ADDED and finishes this screen.
        if(timeOutDialog != null && timeOutDialog.isShowing())
            timeOutDialog.dismiss();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(DoorbellApplication.apModeFromChangeWifiKey.equals(source)){

                }
                AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceConnectWiFi.class);
                AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceLEDBlinking.class);
                AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class);
                AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceList.class);
                AddDeviceInputWiFiInfo.this.sendBroadcast(new Intent().setAction(DoorbellApplication.ACTION_DEVICE_ADDED));
                AddDeviceInputWiFiInfo.this.finish();
            }
        },5000L);
    }

    List<WiFiInfo> wiFiList = new ArrayList<WiFiInfo>();
    /**
     * Random 16-character id made in onCreate. The same value goes to the device in the command
     * and to the server in each poll, which is how a poll matches this setup attempt.
     */
    String rCode;
    private void stopCountdown(){
        // Setting countdown to -1 as well as removing queued tick messages keeps any
        // already-running tick from rescheduling, because the check there is countdown > 0.
        countdown = -1;
        uiHandler.removeMessages(23);
        if(timeOutDialog != null && timeOutDialog.isShowing()){
            timeOutDialog.dismiss();
        }
    }

    /**
     * Asks the server, by rcode and time zone, whether the device has registered. The answer is
     * turned into a handler code on the OkHttp callback thread, never by touching views directly.
     */
    private void queryRegisterResult(){
        // Locale.US keeps the format independent of the phone's locale.
        String url = String.format(Locale.US,ApiClient.QUERY_REGISTER_URL + "?rcode=%s&timezone=%s",rCode,AppUtils.getTimeZoneId());
        Log.i("AddDeviceInputWifi:","getQrCodeToShareDevice\uff0curl=" + url);
        Request request = ApiClient.newRequestBuilder().url(url).get().build();
        ApiClient.getHttpClient(this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call,IOException e) {
                // A network failure counts as "not yet" and schedules another poll rather than
                // ending the setup.
                uiHandler.sendEmptyMessage(19);
                Log.i("AddDeviceInputWifi:","getQrCodeToShareDevice\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u7ee7\u7eed");
            }

            @Override
            public void onResponse(Call call,Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jo = new JSONObject(result);
                    Log.i("AddDeviceInputWifi:","getQrCodeToShareDevice=" + jo);
                    // If the JSON has no resultCode, no message is sent, so polling stops here and
                    // only the countdown is left running.
                    if(jo.has("resultCode")){
                        int resultCode = jo.getInt("resultCode");
                        // getString and getJSONArray throw JSONException when the key is missing.
                        // That exception lands in the catch below and is reported as failure code
                        // 20.
                        String msg = jo.getString("msg");
                        // Any negative code shows the server's msg as a toast on the main thread,
                        // in addition to the failure message sent below.
                        if(resultCode < 0){
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AddDeviceInputWiFiInfo.this,msg,Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        if(resultCode == 0){
                            JSONArray content = jo.getJSONArray("content");
                            //wifi账号添加成功
                            uiHandler.sendEmptyMessage(18);
                        }else if(resultCode == 99){//等待配置结果
                            // 99 is the server's "still waiting" answer. Every code other than 0
                            // and 99 ends in failure code 20.
                            uiHandler.sendEmptyMessage(19);
                        }else if(resultCode == -1){
                            uiHandler.sendEmptyMessage(20);
                        }else{//注册失败
                            uiHandler.sendEmptyMessage(20);
                        }
                    }
                } catch (JSONException e) {
                    uiHandler.sendEmptyMessage(20);
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Fills the pick list from the device on a background thread. If connecting fails, the list
     * simply stays hidden. Exceptions are only logged, so a bad or late reply leaves the list
     * empty.
     */
    private void loadWiFiListFromDoorbell(){
        new Thread(){
            @Override
            public void run() {
                Socket socket = connectToDoorbell(ApiClient.DEVICE_AP_HOST, ApiClient.DEVICE_AP_PORT);
                if(socket == null || !socket.isConnected())
                    return;
                try {
                    OutputStream out = socket.getOutputStream();
                    if(out != null){
                        JSONObject cmd = new JSONObject();
                        cmd.put("cmd","ap-list");
                        String value = cmd.toString();
                        out.write(value.getBytes());
                        out.flush();
                        // Gives the device 500 ms to reply. The reply is then taken from a single
                        // read of up to 2048 bytes, decoded with the default charset and parsed as
                        // one JSON object.
                        Thread.sleep(500L);
                        InputStream is = socket.getInputStream();
                        if(is != null){
                            byte[] buf = new byte[2048];
                            is.read(buf);
                            String r = new String(buf);
                            if(!TextUtils.isEmpty(r)){
                                JSONObject joForR = new JSONObject(r);
                                Log.d("AddDeviceInputWifi:","getWiFiListFromDoorbell=" + joForR.toString());
                                if(joForR.has("content")){
                                    JSONArray jaRet = joForR.getJSONArray("content");
                                    if(jaRet != null && jaRet.length() > 0){
                                        for(int i = 0 ; i < jaRet.length() ;i++){
                                            JSONObject o = jaRet.getJSONObject(i);
                                            // Entries without an ssid are skipped. rssi and
                                            // security are optional, and security is read from the
                                            // key spelled "secuity".
                                            if(o == null || !o.has("ssid"))
                                                continue;
                                            WiFiInfo wifiInfo = new WiFiInfo();
                                            wifiInfo.setSsid(o.getString("ssid"));
                                            if(o.has("rssi")){
                                                wifiInfo.setRssi(o.getInt("rssi"));
                                            }
                                            if(o.has("secuity")){
                                                wifiInfo.setSecurity(o.getString("secuity"));
                                            }
                                            // Entries are appended to the same list the adapter
                                            // shows. The adapter is only told about the change
                                            // afterwards, on the UI thread.
                                            wiFiList.add(wifiInfo);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWiFiListRV.setVisibility(View.VISIBLE);
                                                mListWiFiBtn.setVisibility(View.VISIBLE);
                                                wiFiListAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        is.close();
                    }
                    out.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Shows the red failure text, then after 5 seconds opens AddDeviceFailReason on top of this
     * screen without finishing it.
     */
    private void showConfigFail(){
        if(timeOutDialog != null && timeOutDialog.isShowing())
            timeOutDialog.dismiss();
        mWaitTV.setTextColor(getResources().getColor(R.color.btn_red));
        mWaitTV.setText(R.string.add_device_input_wifi_fail_tips);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AddDeviceInputWiFiInfo.this,AddDeviceFailReason.class));
            }
        },5000L);
    }

    /**
     * Connects to the device's access point and sends the register-wifi command with the device
     * name, the network credentials, the server host, the session and the rcode. The device reply
     * decides between handler code 16 and 17.
     */
    private void sendRegisterWiFi(final String devName, final String ssid, final String psw){
        new Thread(){
            @Override
            public void run() {
                Socket socket = connectToDoorbell(ApiClient.DEVICE_AP_HOST, ApiClient.DEVICE_AP_PORT);
                if(socket == null || !socket.isConnected())
                    return;
                try {
                    OutputStream out = socket.getOutputStream();
                    if(out != null){
                        JSONObject cmd = new JSONObject();
                        cmd.put("cmd","register-wifi");
                        cmd.put("dev_name",devName);
                        cmd.put("server", ApiClient.SERVER_HOST);
                        cmd.put("ap_ssid",ssid);
                        cmd.put("ap_pwd",psw);
                        cmd.put("app_id",DoorbellApplication.getUuid());
                        cmd.put("session_id",PrefsStore.getString(AddDeviceInputWiFiInfo.this,"session_id",""));
                        cmd.put("lat",latitude);
                        cmd.put("lng",longitude);
                        cmd.put("rcode",rCode);
                        // udid is sent empty because a device being added has no udid known to the
                        // app yet. sendSetWiFi sends the current one instead.
                        cmd.put("udid","");
                        cmd.put("language", AppUtils.getLanguageName());
                        cmd.put("timeZone",AppUtils.getTimeZoneOffsetHours());
                        String value = cmd.toString();

                        Log.i("AddDeviceInputWifi:","send data, rcode=" + rCode);

                        out.write(value.getBytes());
                        out.flush();
                        System.out.println(">>>>rCode=" + rCode);
                        // Waits 1.5 seconds before one read of up to 1024 bytes. Success requires
                        // the reply to contain err_no equal to 0, so an empty reply or any other
                        // err_no posts 17.
                        Thread.sleep(1500L);
                        InputStream is = socket.getInputStream();
                        boolean success = false;
                        if(is != null){
                            byte[] buf = new byte[1024];
                            is.read(buf);
                            String r = new String(buf);
                            if(!TextUtils.isEmpty(r)){
                                Log.i("AddDeviceInputWifi:","recive data=" + r);
                                JSONObject joForR = new JSONObject(r);
                                if(joForR.has("err_no") &&
                                        joForR.getInt("err_no") == 0){
                                    success = true;
                                }
                            }
                        }
                        if(success){
                            uiHandler.sendEmptyMessage(16);
                        }else{
                            uiHandler.sendEmptyMessage(17);
                        }
                    }
                } catch (IOException e) {
                    // Every exception, including a read timeout from the socket's 12-second
                    // SO_TIMEOUT or an unparseable reply, is reported as send failure 17.
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(17);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(17);
                } catch (JSONException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(17);
                }
            }
        }.start();


    }

    /**
     * Same exchange as sendSetWiFi's register sibling, but with the set-wifi command and the
     * current device's udid, used when only the network of an existing device changes.
     */
    private void sendSetWiFi(final String ssid, final String psw) {
        new Thread() {
            @Override
            public void run() {
                Socket socket = connectToDoorbell(ApiClient.DEVICE_AP_HOST, ApiClient.DEVICE_AP_PORT);
                if (socket == null || !socket.isConnected())
                    return;
                try {
                    OutputStream out = socket.getOutputStream();
                    if (out != null) {
                        JSONObject cmd = new JSONObject();
                        cmd.put("cmd", "set-wifi");
                        cmd.put("server", ApiClient.SERVER_HOST);
                        cmd.put("dev_name","1234567");
                        cmd.put("ap_ssid", ssid);
                        cmd.put("ap_pwd",psw);
                        cmd.put("app_id", DoorbellApplication.getUuid());
                        cmd.put("session_id", PrefsStore.getString(AddDeviceInputWiFiInfo.this, "session_id", ""));
                        cmd.put("lat", latitude);
                        cmd.put("lng", longitude);
                        cmd.put("udid",DoorbellApplication.currentUdid);
                        cmd.put("rcode", rCode);
                        cmd.put("language", AppUtils.getLanguageName());
                        cmd.put("timeZone", AppUtils.getTimeZoneOffsetHours());
                        String value = cmd.toString();
                        out.write(value.getBytes());
                        out.flush();
                        // Waits 2 seconds, then reads up to 1024 bytes and maps err_no equal to 0
                        // to code 16 and anything else to code 17.
                        Thread.sleep(2000L);
                        InputStream is = socket.getInputStream();
                        if (is != null) {
                            byte[] buf = new byte[1024];
                            is.read(buf);
                            String r = new String(buf);
                            if (TextUtils.isEmpty(r))
                                return;
                            JSONObject joForR = new JSONObject(r);
                            Log.d("AddDeviceInputWifi:","joForR=" + joForR.toString());
                            boolean success = joForR.has("err_no") && joForR.getInt("err_no") == 0;
                            if (success) {
                                uiHandler.sendEmptyMessage(16);
                            } else {
                                uiHandler.sendEmptyMessage(17);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Exceptions here are only logged and no handler code is posted, so the
                    // waiting screen is then ended only by the countdown's timeout dialog.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Switches from the input form to the waiting view with the text and timer set to 45, then
     * starts the one-second tick loop handled by code 23.
     */
    private void startWaiting(){

        countdown = 45;
        mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1),countdown + ""));
        mTimeTV.setText(countdown + "s");
        mSettingViews.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mWiFiListRV.setVisibility(View.GONE);
        mWaitViews.setVisibility(View.VISIBLE);
        uiHandler.sendEmptyMessageDelayed(23,1000L);
    }



    @OnClick
    void back(){
        finish();
    }

    @OnClick
    void clickWiFiListDownOrUP(){
        // The icon is chosen from the visibility before the toggle. A visible list gets list_down
        // and is then hidden, and a hidden list gets list_up and is then shown.
        mListWiFiBtn.setImageResource(mWiFiListRV.getVisibility() == View.VISIBLE ? R.mipmap.list_down : R.mipmap.list_up);
        mWiFiListRV.setVisibility(mWiFiListRV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick
    void next(){
        // The device name is required only in add mode. In change-Wi-Fi mode its field is hidden
        // and only the SSID is checked. The password may be empty and is then sent as an empty
        // string.
        final String devName = mDeviceNameEt.getText().toString();
        String wiFiName = mWiFiNameEt.getText().toString();
        String wiFiPsw = mWiFiPswEt.getText().toString();
        if(TextUtils.isEmpty(wiFiPsw))
            wiFiPsw = "";
        //如果是添加wifi的操作，就不用输入设备名称
        if(DoorbellApplication.apModeFromChangeWifiKey.equals(source)){
            if(!TextUtils.isEmpty(wiFiName)){
                // The socket thread starts first, and the waiting screen shows right away while
                // the thread is still connecting.
                sendSetWiFi(wiFiName,wiFiPsw);
                startWaiting();
            }else{
                Toast.makeText(this,R.string.add_device_input_wifi_toast_name,Toast.LENGTH_LONG).show();
            }
        }else{
            if(!TextUtils.isEmpty(devName) && !TextUtils.isEmpty(wiFiName)){
                //注册设备的操作
                sendRegisterWiFi(devName, wiFiName, wiFiPsw);
                startWaiting();
            }else{
                Toast.makeText(this,R.string.add_device_input_wifi_toast_info,Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info);
        ButterKnife.bind(this);

        title.setText(R.string.add_connect_wifi);
        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        // Selecting a network copies its SSID into the name field and marks only the entries equal
        // to it as selected. It then hides the list and refreshes it.
        wiFiListAdapter = new WifiSsidAdapter(this,wiFiList,new WifiSsidAdapter.WifiSsidListener(){
            @Override
            public void onSelect(WiFiInfo info) {
                mWiFiNameEt.setText(info.getSsid());
                for(int i = 0 ; i < wiFiList.size() ;i++){
                    if(wiFiList.get(i).equals(info)){
                        wiFiList.get(i).setSelected(true);
                    }else{
                        wiFiList.get(i).setSelected(false);
                    }
                }
                mWiFiListRV.setVisibility(View.GONE);
                wiFiListAdapter.notifyDataSetChanged();
            }
        });
        wiFiListLayoutManager = new LinearLayoutManager(this);
        mWiFiListRV.setLayoutManager(wiFiListLayoutManager);
        mWiFiListRV.setAdapter(wiFiListAdapter);

        Intent mIntent = getIntent();
        // Mode, location and device type all come from the launching intent. Missing string extras
        // stay null and deviceType falls back to 0.
        source = mIntent.getStringExtra(DoorbellApplication.apModeFromTypeKey);
        latitude = mIntent.getStringExtra(DoorbellApplication.apLatKey);
        longitude = mIntent.getStringExtra(DoorbellApplication.apLngKey);
        deviceType = mIntent.getIntExtra(DoorbellApplication.addDeviceTypeKey,0);
        if(deviceType == 1){
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def_argus);
            mDeviceNameEt.setText("Battery Camera");
        }else if(deviceType == 2){
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def_astro);
            mDeviceNameEt.setText("Battery Camera");
        }else{
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def);
            mDeviceNameEt.setText("Doorbell");
        }
        // A new rcode is created for each time the screen is created, so each attempt is polled
        // separately.
        rCode = AppUtils.randomId16();
        if(DoorbellApplication.apModeFromChangeWifiKey.equals(source)){
            mDeviceNameTV.setVisibility(View.GONE);
            mDeviceNameEt.setVisibility(View.GONE);
        }

        // Starts the network scan request as soon as the form is shown. The user can still type an
        // SSID by hand while it runs.
        loadWiFiListFromDoorbell();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending tick, poll and delayed screen change queued on uiHandler, so none of
        // them runs on a destroyed screen.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFocusChange(View v,boolean hasFocus) {
        // Colours the label of the focused field blue and turns it back to gray when focus leaves.
        switch (v.getId()){
            case R.id.input_wifi_d_name_et://设备名称
                if(hasFocus){
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                }else{
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_name_et://WiFi账号名称
                if(hasFocus){
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                }else{
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_psw_et://WiFi账号的密码
                if(hasFocus){
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                }else{
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
        }
    }



    /**
     * Retries the connection until one succeeds, 10000 attempts fail or the screen is destroyed.
     * Each attempt allows 6 seconds to connect and waits 500 ms after a failure. A connected
     * socket gets a 12-second read timeout and keep-alive. After all attempts fail, the last
     * closed socket is returned, and callers reject it by checking isConnected. null is returned
     * only when no attempt ran.
     */
    public Socket connectToDoorbell(String ip,int port){
        int time = 10000;
        Socket socket = null;
        // Tries until it connects or the screen is gone. Each failed socket is closed.
        while(time > 0 && !isDestroyed()){
            try {
                InetSocketAddress sockaddr = new InetSocketAddress(ip,port);
                socket = new Socket();
                socket.connect(sockaddr,6000);
                socket.setSoTimeout(12000);
                socket.setKeepAlive(true);
                // Setting time to 0 is what ends the loop on success.
                time = 0;
            } catch (Exception e) {
                time -= 1;
                AppUtils.closeQuietly(socket);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        if(socket == null)
            Log.i("AddDeviceInputWifi:","\u7f51\u7edc\u94fe\u63a5\u5931\u8d25");
        return socket;

    }

    /**
     * Opened when the countdown reaches 0, and it cannot be cancelled by tapping outside. Continue
     * restarts a full 45-second countdown and Back finishes the screen. A dialog already showing
     * is reused instead of opening another.
     */
    void showTimeOutDialog(){
        if(timeOutDialog != null && timeOutDialog.isShowing())
            return;
        timeOutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_device_input_time_out_title)
                .setPositiveButton(R.string.add_device_input_time_out_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countdown = 45;
                        mTimeTV.setText(countdown + "s");
                        mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1),countdown + ""));
                        uiHandler.sendEmptyMessageDelayed(23, 1000L);
                    }
                })
                .setNegativeButton(R.string.add_device_input_time_out_back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        timeOutDialog.show();
    }
    @OnClick
    void rightBtn(){
        finish();
    }

    @OnClick
    void setInputType(){
        // Switches between a visible password and a hidden one by comparing the field's current
        // input type with the visible combination.
        if(mWiFiPswEt.getInputType() != (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD)){
            // 显示输入内容
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);

        }else{
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }

        // Moves the cursor to the end of the text after the input type changes, so typing
        // continues after the last character.
        String str = mWiFiPswEt.getText().toString();
        if(!TextUtils.isEmpty(str)){
            mWiFiPswEt.setSelection(str.length());
        }
    }
}
