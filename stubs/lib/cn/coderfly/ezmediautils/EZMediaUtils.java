// Stand-in for EZMediaUtils of the cn.coderfly media library, which no registry serves. It has no
// video decoder: a frame that is itself an image (JPEG, PNG) is decoded; for any other frame, such
// as an H.264 access unit, it answers null.
package cn.coderfly.ezmediautils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class EZMediaUtils {
    public static Bitmap decodeFrameWithData(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
