package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.HistoryFile;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppUtils;
import java.io.File;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.Phone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** SD-card recordings from the history icon of an SD-card doorbell: the day's list from the card, play, save, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class HistoricalVideosSupportSDCardProTest {
    @Before
    public void phone() throws Exception {
        Phone.hardware();
        Jobs.tapsReady();
    }

    @After
    public void stop() {
        CommandSocketClient.getInstance().disconnect();
    }

    /** The screen of an SD-card doorbell (a motion clip from its start and a ring clip), listing today's files. */
    private static HistoricalVideosSupportSDCardPro open(String email, String sn) throws Exception {
        Jobs.signedIn(email);
        Jobs.device(email, sn, "via-db-v5");
        Jobs.record(sn, 0, false);
        Devices list = Robolectric.buildActivity(Devices.class).setup().get();
        Jobs.until(() -> CommandSocketClient.loggedIn && DoorbellApplication.findDeviceBySn(sn) != null
                && list.findViewById(R.id.item_history_go) != null, 10000);
        tap(list.findViewById(R.id.item_history_go));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HistoricalVideosSupportSDCardPro.class.getName(), started.getComponent().getClassName());
        HistoricalVideosSupportSDCardPro screen = Robolectric.buildActivity(HistoricalVideosSupportSDCardPro.class, started).setup().get();
        Jobs.until(() -> rows(screen) == 2, 10000);
        return screen;
    }

    private static int rows(HistoricalVideosSupportSDCardPro screen) {
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A tap, then the main looper runs what it posted (the screens' click handlers take one tap a frame). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listAndPlayFromCard() throws Exception {
        HistoricalVideosSupportSDCardPro screen = open("sd16a@example.com", "SD16A");
        // the device uploads the file, the app downloads it as it grows, then plays it with the ±5 s buttons
        tap(screen.findViewById(R.id.content_views));
        Jobs.until(() -> screen.findViewById(R.id.play_back_5).getVisibility() == View.VISIBLE, 15000);
        assertEquals(1, videos(AppUtils.getExternalCachePath(screen) + ApiClient.DIR_VIDEO, "SD16A_").length);
    }

    @Test
    public void saveToGallery() throws Exception {
        HistoricalVideosSupportSDCardPro screen = open("sd16c@example.com", "SD16C");
        tap(screen.findViewById(R.id.download));
        Jobs.until(() -> videos(ApiClient.DIR_RECORDING, "SD16C_").length == 1, 15000);
    }

    /** The whole .mp4 files of a folder whose names begin so. */
    private static File[] videos(String dir, String prefix) {
        File[] files = new File(dir).listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".mp4") && new File(d, name).length() > 0);
        return files == null ? new File[0] : files;
    }

    /** More than 15 checked files leave the card in batches: 14, then the rest once the card has answered. */
    @Test
    public void deleteManyInBatches() throws Exception {
        HistoricalVideosSupportSDCardPro screen = open("sd16d@example.com", "SD16D");
        for (int i = 0; i < 17; i++) {
            HistoryFile file = new HistoryFile();
            file.setName(String.format("20240101_0000%02d_10_1_k.mp4", i));
            screen.selectedForDelete.add(file);
        }
        // the card's answer to a batch sends the next one
        screen.sendBroadcast(new Intent(DoorbellApplication.deleteFileResultAction).putExtra("err_no", 0));
        Jobs.until(() -> screen.selectedForDelete.isEmpty(), 10000);
        assertEquals(3, screen.deleteBatch.size());
    }

    @Test
    public void deleteCheckedFromCard() throws Exception {
        HistoricalVideosSupportSDCardPro screen = open("sd16b@example.com", "SD16B");
        tap(screen.findViewById(R.id.btn_right));
        tap(screen.findViewById(R.id.check));
        tap(screen.findViewById(R.id.delete));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.until(() -> rows(screen) == 1, 10000);
    }
}
