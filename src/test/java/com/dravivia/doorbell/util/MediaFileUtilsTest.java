/*
 * Checks the paths MediaFileUtils builds from a VideoRecord's serial and time, and its tests for
 * whether a file is whole or present.
 */
package com.dravivia.doorbell.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.dravivia.doorbell.model.VideoRecord;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where a recording's files go: the names the saved, downloaded and cached copies take, and when a copy is whole. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileUtilsTest {
    /**
     * A record with serial RX01, a fixed time and length 4, the size the completeness check
     * compares against.
     */
    private static VideoRecord record() {
        VideoRecord record = new VideoRecord();
        record.setDeviceSn("RX01");
        record.setTime("2026-12-15 16:22:20");
        record.setLength(4);
        return record;
    }

    @Test
    public void namesFollowDeviceAndTime() {
        Context context = RuntimeEnvironment.getApplication();
        VideoRecord record = record();
        // The name is the serial, an underscore, and the time with its space and colons turned
        // into dashes, followed by .mp4.
        assertEquals(ApiClient.DIR_RECORDING + "RX01_2026-12-15-16-22-20.mp4", MediaFileUtils.getGalleryPath(record));
        // the downloaded video is what the screens check; the player's cache is another file
        assertEquals(MediaFileUtils.getRecordPath(context, record), MediaFileUtils.getDownloadPath(context, record));
        assertNotEquals(MediaFileUtils.getRecordPath(context, record), MediaFileUtils.getCachePath(context, record));
        assertTrue(MediaFileUtils.getCachePath(context, record).endsWith("/video/RX01_2026-12-15-16-22-20.cache"));
    }

    @Test
    public void copyIsWholeOnlyAtTheRecordsSize() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        // Files.write replaces the whole content, so the file holds 3 bytes and then 4.
        Files.write(file.toPath(), new byte[3]);
        // 3 bytes is short of the record's length 4, so the file is incomplete; exactly 4 counts
        // as whole.
        assertFalse(MediaFileUtils.isFileComplete(file.getPath(), record()));
        Files.write(file.toPath(), new byte[4]);
        assertTrue(MediaFileUtils.isFileComplete(file.getPath(), record()));
        // A path with no file behind it has no content.
        assertFalse(MediaFileUtils.hasContent(file.getPath() + ".none"));
    }
}
