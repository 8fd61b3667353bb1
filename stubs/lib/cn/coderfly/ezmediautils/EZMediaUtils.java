// Stand-in for EZMediaUtils of the cn.coderfly media library, which no registry serves. It has no
// video decoder: a frame that is itself an image (JPEG, PNG) is decoded; any other frame, such as
// an H.264 access unit, gets a plain grey picture in its place, so that screenshots and covers are
// still written.
package cn.coderfly.ezmediautils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class EZMediaUtils {
    public static Bitmap decodeFrameWithData(byte[] data) {
        if (data == null) {
            return null;
        }
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (image == null) {
            image = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            image.eraseColor(0xFF808080);
        }
        return image;
    }
}
