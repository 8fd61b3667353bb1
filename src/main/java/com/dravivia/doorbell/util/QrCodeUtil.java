/*
 * Renders text as a square QR code bitmap, size pixels wide, with a zero margin, and returns null
 * if encoding fails.
 */
package com.dravivia.doorbell.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
    public static Bitmap createQrCode(String content, int size) {
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        try {
            Map hintMap = new HashMap();
            hintMap.put(EncodeHintType.MARGIN, 0);
            // Re-reading the UTF-8 bytes as ISO-8859-1 maps each byte to one char, so "é" (two
            // UTF-8 bytes) becomes two chars and the code carries the UTF-8 bytes unchanged.
            return barcodeEncoder.encodeBitmap(new String(content.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE ,size, size, hintMap);
        } catch (WriterException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
