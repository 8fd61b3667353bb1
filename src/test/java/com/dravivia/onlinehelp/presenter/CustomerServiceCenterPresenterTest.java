package com.dravivia.onlinehelp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.ServerConfig;
import com.dravivia.doorbell.model.Device;
import com.dravivia.onlinehelp.bean.Message;
import com.ren68.rexing.stubs.Jobs;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat page is parsed into text, gift-code, purchase and rich cards; read receipts cover unread service rows only. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceCenterPresenterTest {
    private static final String EMAIL = "rules@t17.test";
    private static final String SN = "SNRU00000017";

    /**
     * Builds one server-side chat row for this device. Role 1 rows stand for the service and role
     * 0 rows for the user, as the read-receipt checks below show; is_read is 0 or 1.
     */
    private static JSONObject message(long id, int role, int read, JSONObject content) throws Exception {
        return new JSONObject().put("msg_id", id).put("question_id", 0).put("ctime", "2024-01-01 10:00:00+0000")
                .put("role", role).put("is_read", read).put("screen", 1).put("msg_type", 0).put("from_name", "service")
                .put("device_sn", SN).put("content", content);
    }

    @Test
    public void pageParsesIntoCardsAndReceiptsCoverUnreadServiceRows() throws Exception {
        Jobs.signedIn(EMAIL);
        Device device = Device.fromJson(Jobs.device(EMAIL, SN, "via-db-v5"));
        Jobs.chatOnline(EMAIL);
        // The list is the server's own, so rows added here are served to the app, and any is_read
        // change the server makes shows up in it.
        List<JSONObject> kept = Jobs.screenMessages(SN, 1);
        kept.add(message(9001, 1, 0, new JSONObject().put("txt", "codesn:ABCD EFGH IJKL")));
        kept.add(message(9002, 1, 0, new JSONObject().put("cloud_storage_txt", new JSONObject()
                .put("cycle_days", 7).put("service_days", 30).put("trial_days", 3).put("is_trial", 1))));
        kept.add(message(9003, 1, 1, new JSONObject().put("rich_txt", new JSONObject()
                .put("title", "Sale").put("brief", "Half price").put("img", "").put("jump_url", "http://127.0.0.1/ad"))));
        kept.add(message(9004, 0, 0, new JSONObject().put("txt", "mine")));
        List<List<? extends Message>> pages = new ArrayList<>();
        CustomerServiceCenterPresenter presenter = new CustomerServiceCenterPresenter(device, RuntimeEnvironment.getApplication(),
                new CustomerServiceCenterPresenter.DialoguePresenterCallback() {
                    @Override
                    public void onMessageReceived(Message msg, boolean sendSuccess) {
                    }

                    @Override
                    public void onTalksLoaded(int screen, List<? extends Message> messages) {
                        pages.add(messages);
                    }
                });
        presenter.loadTalks(1, 0L, 1);
        Jobs.until(() -> !pages.isEmpty(), 5000);
        List<? extends Message> got = pages.get(0);
        // All four rows come back, including the user's own row and the one already read.
        assertEquals(4, got.size());
        assertEquals("codesn:ABCD EFGH IJKL", got.get(0).getCloudStorageCard().getCardId());
        assertFalse(got.get(0).getCloudStorageCard().isVisible);
        // The expected text goes through the app's own date format, so the check covers parsing
        // the ctime with its +0000 offset, not the layout of the format.
        assertEquals(ServerConfig.companion.getDateFormat().format(new Date(1704103200000L)), got.get(0).getTime());
        assertEquals(3, got.get(1).getCloudStorage().getTrialDays());
        assertEquals("http://127.0.0.1/ad", got.get(2).getTalkRichText().getLink());
        assertEquals("Half price", got.get(2).getTalkRichText().getContent());

        // Given 1 and 3, only 9002 is returned: 9001 lies outside at position 0, 9003 is already
        // read and 9004 has role 0.
        List<Message> read = presenter.markMessagesRead(1, 3, got);
        assertEquals(1, read.size());
        assertEquals(9002, read.get(0).getMsgID());
        // The receipt reaches the server later, so the test waits for that row's is_read to flip,
        // and 9001 must stay unread.
        Jobs.until(() -> kept.get(1).optInt("is_read") == 1, 5000);
        assertEquals(0, kept.get(0).optInt("is_read"));
        // Reversed bounds yield an empty list.
        assertTrue(presenter.markMessagesRead(2, 1, got).isEmpty());
        presenter.unregisterReceiver();
    }
}
