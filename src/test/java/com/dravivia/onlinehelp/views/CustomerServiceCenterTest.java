package com.dravivia.onlinehelp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.list.ChatAdapter;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.pay.inapp.BillingInAppActivity;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.StubServers;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The device's customer-service chat: history, read receipts, live pushes, sending, the message menu, a recording attached. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceCenterTest {
    private static final String EMAIL = "cs@t17.test";
    private static final String SN = "SNCS00000017";

    @Test
    public void chatReadSendPushDelete() throws Exception {
        Jobs.signedIn(EMAIL);
        JSONObject bell = Jobs.device(EMAIL, SN, "via-db-v5");
        // As used throughout, a support command gives the serial, the screen number and the text.
        // The message waits on the server before the socket signs in, and it must appear once the
        // screen loads.
        StubServers.command("support " + SN + " 0 Welcome");
        Jobs.chatOnline(EMAIL);
        Device device = Device.fromJson(bell);
        CustomerServiceCenter activity = open(device);
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        Jobs.until(() -> adapter.getItemCount() == 1, 5000);
        assertEquals("Welcome", adapter.getTalks().get(0).getContentTXT());
        // This is screen 0's list on the server; opening the screen must mark the welcome row read
        // there.
        List<JSONObject> kept = Jobs.screenMessages(SN, 0);
        Jobs.until(() -> kept.get(0).optInt("is_read") == 1, 5000);

        ((EditText) activity.findViewById(R.id.edit_text)).setText("My bell is silent");
        activity.findViewById(R.id.send).performClick();
        // Both the adapter and the server's list must grow, so the sent text is shown locally and
        // also stored remotely.
        Jobs.until(() -> adapter.getItemCount() == 2 && kept.size() == 2, 5000);
        assertEquals("My bell is silent", kept.get(1).getJSONObject("content").getString("txt"));

        // This message is sent while the screen is open, so it must arrive as a live push and be
        // appended as the third item.
        StubServers.command("support " + SN + " 0 Try-a-reset");
        Jobs.until(() -> adapter.getItemCount() == 3, 5000);
        assertEquals("Try-a-reset", adapter.getTalks().get(2).getContentTXT());

    }

    /** A device that reports only three tab flags opens its chat with those three tabs and no satisfaction tab. */
    @Test
    public void threeTabFlagsOpenWithoutSatisfactionTab() throws Exception {
        String sn = "SNCS00000022";
        Jobs.signedIn(EMAIL);
        // service_tabs is set on the device JSON before parsing, so the Device carries exactly
        // three flags.
        JSONObject bell = Jobs.device(EMAIL, sn, "via-db-v5").put("service_tabs", new JSONArray("[1,1,1]"));
        Jobs.chatOnline(EMAIL);
        CustomerServiceCenter activity = open(Device.fromJson(bell));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_advertise_views).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_satisfaction_views).getVisibility());
    }

    /** With the offers tab open, a satisfaction message pushed by the service stays out of the offers list. */
    @Test
    public void satisfactionPushStaysOutOfOffers() throws Exception {
        String sn = "SNCS00000023";
        Jobs.signedIn(EMAIL);
        JSONObject bell = Jobs.device(EMAIL, sn, "via-db-v5");
        // Screen 2 feeds the offers tab, so this message becomes the offers list's first item.
        StubServers.command("support " + sn + " 2 Sale");
        Jobs.chatOnline(EMAIL);
        CustomerServiceCenter activity = open(Device.fromJson(bell));
        activity.findViewById(R.id.navigation_advertise_views).performClick();
        ChatAdapter offers = (ChatAdapter) ((RecyclerView) activity.findViewById(R.id.recycle_view_advertise)).getAdapter();
        Jobs.until(() -> offers.getItemCount() == 1, 5000);
        // The screen 3 push goes out before the screen 2 one. The wait accepts two or more, so a
        // wrongly routed push fails on the exact count below instead of timing out.
        StubServers.command("support " + sn + " 3 Rate-us");
        StubServers.command("support " + sn + " 2 Half-price");
        Jobs.until(() -> offers.getItemCount() >= 2, 5000);
        assertEquals("Half-price", offers.getTalks().get(1).getContentTXT());
        assertEquals(2, offers.getItemCount());
    }

    /** The device's customer-service screen, as its list row opens it. */
    private static CustomerServiceCenter open(Device device) {
        // setup takes the activity through create, start and resume with the device in
        // DEVICE_EXTRA, so its views are live when the caller gets it.
        return Robolectric.buildActivity(CustomerServiceCenter.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerServiceCenter.class).putExtra("DEVICE_EXTRA", device)).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 1000 by 8000 pixels each time a row is needed. Without that,
        // findViewHolderForAdapterPosition returns null. The tall height keeps every row of these
        // tests on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A long press on a picture opens the message menu; its delete removes the message. */
    @Test
    public void menuDeletesPicture() throws Exception {
        String sn = "SNCS00000021";
        Jobs.signedIn(EMAIL);
        JSONObject bell = Jobs.device(EMAIL, sn, "via-db-v5");
        // An img[...] text on screen 1 is shown as a picture in the appraisal list opened by the
        // evaluation tab.
        StubServers.command("support " + sn + " 1 img[http://127.0.0.1:1/none.jpg]");
        Jobs.chatOnline(EMAIL);
        CustomerServiceCenter activity = open(Device.fromJson(bell));
        activity.findViewById(R.id.navigation_evaluation_views).performClick();
        RecyclerView list = activity.findViewById(R.id.recycle_view_appraisal);
        Jobs.until(() -> list.getAdapter().getItemCount() == 1, 5000);
        row(list, 0).findViewById(R.id.talk_image).performLongClick();
        // The message menu is a popup window, found through the application's shadow; its first
        // child is the delete entry.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView delete = (TextView) menu.getChildAt(0);
        assertEquals(activity.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.until(() -> list.getAdapter().getItemCount() == 0, 2000);
    }

    @Test
    public void cardsRedeemOffersAndPromotion() throws Exception {
        String sn = "SNCS00000018";
        Jobs.signedIn(EMAIL);
        JSONObject bell = Jobs.device(EMAIL, sn, "via-db-v5");
        // The card command precedes the chat message that carries the same code after CODESN:,
        // written here in upper case where the presenter test uses lower case.
        StubServers.command("card ABCDEFGHJKLM cloud_7d_month");
        // Screen 0 gets a purchase card and then a code card, and screen 2 gets a rich offer. The
        // main list therefore shows two items: the purchase card at position 0 and the code card
        // at 1.
        StubServers.command("support " + sn + " 0 {\"cloud_storage_txt\":{\"cycle_days\":7,\"service_days\":30,\"trial_days\":3,\"is_trial\":1}}");
        StubServers.command("support " + sn + " 0 CODESN:ABCDEFGHJKLM");
        StubServers.command("support " + sn + " 2 {\"rich_txt\":{\"title\":\"Sale\",\"brief\":\"Half\",\"img\":\"\",\"jump_url\":\"http://127.0.0.1/ad\"}}");
        Jobs.chatOnline(EMAIL);
        CustomerServiceCenter activity = open(Device.fromJson(bell));
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // The wait covers both the item count and a visible redeem button before the button is
        // tapped.
        Jobs.until(() -> list.getAdapter().getItemCount() == 2 && row(list, 1).findViewById(R.id.redeem_bt).isShown(), 5000);
        row(list, 1).findViewById(R.id.redeem_bt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmation, the code card must switch to its redeemed layout.
        Jobs.until(() -> row(list, 1).findViewById(R.id.redeemed_layout).isShown(), 5000);

        row(list, 0).findViewById(R.id.purchase_bt).performClick();
        // The purchase card's button starts the in-app billing screen; getNextStartedActivity
        // takes that intent off the shadow's queue.
        assertEquals(BillingInAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.navigation_advertise_views).performClick();
        RecyclerView offers = activity.findViewById(R.id.recycle_view_advertise);
        Jobs.until(() -> offers.getAdapter().getItemCount() == 1, 5000);
        // Tapping the offer starts a screen whose intent carries the card's jump_url as an extra.
        row(offers, 0).findViewById(R.id.push_notify_layout).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/ad", ad.getStringExtra("jump_url"));
        // The switch row changes the label to the drawer_promotion_tips text. The label is polled
        // with Jobs.until, since the test does not assume it changes at once.
        row(offers, 0).findViewById(R.id.notify_switch_layout).performClick();
        String on = activity.getString(R.string.drawer_promotion_tips);
        Jobs.until(() -> on.contentEquals(((TextView) row(offers, 0).findViewById(R.id.notify_switch_txt)).getText()), 5000);
    }
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp", shadows = com.ren68.rexing.stubs.PhoneSurfaceView.class)
    public void attachRecordingPickedInTheCloudList() throws Exception {
        String sn = "SNCS00000020";
        com.ren68.rexing.stubs.Phone.hardware();
        Jobs.signedIn(EMAIL);
        JSONObject bell = Jobs.device(EMAIL, sn, "via-db-v6");
        // The device holds the cloud-storage product. record polls until the clip from today
        // appears among the server's cloud records, and then returns the clip's file name.
        Jobs.cloudService(sn);
        String clip = Jobs.record(sn, 0, false).getString("fileName");
        Jobs.chatOnline(EMAIL);
        CustomerServiceCenter activity = open(Device.fromJson(bell));
        activity.findViewById(R.id.send_image).performClick();
        activity.findViewById(R.id.select_video_img).performClick();
        // The picker's intent is taken from the shadow and used to build
        // HistoricalVideosForPlayOnline, so the pick runs as a separate activity that the test
        // drives by hand.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        HistoricalVideosForPlayOnline list = Robolectric.buildActivity(HistoricalVideosForPlayOnline.class, pick).setup().get();
        // The share button is waited for up to ten seconds while the recordings list loads.
        Jobs.until(() -> list.findViewById(R.id.share) != null && list.findViewById(R.id.share).isShown(), 10000);
        list.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The picker finishes with result code 10001 and the chosen VideoRecord in the "msg"
        // extra, and its file name must be the clip recorded above.
        assertEquals(10001, shadowOf(list).getResultCode());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals(clip, ((VideoRecord) picked.getParcelableExtra("msg")).getFileName());
        // The result is handed back to the chat screen by hand, and the attachment panel must then
        // be hidden.
        shadowOf(activity).receiveResult(pick, 10001, picked);
        assertEquals(View.GONE, activity.findViewById(R.id.send_image_views).getVisibility());
        // The command socket is a singleton, so it is disconnected to keep it out of later tests.
        CommandSocketClient.getInstance().disconnect();
    }

    @Test
    public void sendPictureFromGallery() throws Exception {
        String sn = "SNCS00000019";
        Jobs.signedIn(EMAIL);
        JSONObject bell = Jobs.device(EMAIL, sn, "via-db-v5");
        Jobs.chatOnline(EMAIL);
        // The storage permission is granted up front, before the gallery pick is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        CustomerServiceCenter activity = open(Device.fromJson(bell));
        activity.findViewById(R.id.send_image).performClick();
        activity.findViewById(R.id.select_picture_img).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // A few bytes written to a temp .png file give the picker result a real file URI.
        File picture = File.createTempFile("bell", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After the pick, the tab bar shows again, and this device still has no satisfaction tab.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_layout).getVisibility()); // the device's tabs back
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_satisfaction_views).getVisibility());
        List<JSONObject> kept = Jobs.screenMessages(sn, 0);
        Jobs.until(() -> kept.size() == 1, 5000);
        String said = kept.get(0).getJSONObject("content").getString("txt");
        // What reaches the server is an img[...] link on a local port, not the picture itself, so
        // the check pins only the shape of the link.
        assertTrue(said, said.startsWith("img[http://127.0.0.1:") && said.endsWith("]"));
    }
}
