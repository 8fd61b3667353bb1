/*
 * Scans a QR code either live through the camera or from a picture chosen in the gallery. The live
 * path is run by a CaptureManager bound to the DecoratedBarcodeView, and each activity lifecycle
 * call is forwarded to it. The gallery path resolves the chosen URI to a file path, decodes a
 * downscaled Bitmap, turns it into a luminance buffer and runs ZXing's MultiFormatReader. On
 * success the text goes through fixCharset and is returned under photoExtraKey with result code
 * 0xc0de. The torchOn flag is set only by the torch listener callbacks and read by the light
 * button to choose the next action.
 */
package com.dravivia.doorbell.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.util.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ren68.rexing.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class ScanQRCode extends BaseActivity implements DecoratedBarcodeView.TorchListener {
  /**
   * Result-intent key for the text decoded from a gallery image.
   */
  public static String photoExtraKey = "req_code_for_photo_extra";
  /**
   * Request code sent by selectPhoto and checked in onActivityResult.
   */
  public static int photoRequestCode = 0x12;
  @BindView(R.id.dbv_custom)
  DecoratedBarcodeView mDBV;
  @BindView(R.id.btn_switch)
  ImageButton swichLight;
  @BindView(R.id.scale_view_tips)
  TextView mTips;
  private CaptureManager capture;
  private boolean torchOn = false;

  /**
   * Returns the largest power of two that keeps both halved sides at or above the request.
   * Example: for a 1000x800 source and 130x130 the halves are 500 and 400. At 1 and 2 (400 and
   * 200) both stay at or above 130, so the value grows to 4; then 400/4 = 100 falls below and 4 is
   * returned, which decodes to about 250x200. If either halved side is already below the request,
   * 1 is returned.
   */
  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    //--解码尺寸
    final int height = options.outHeight; //--未压缩之前的高度
    final int width = options.outWidth;   //--未压缩之前的宽度
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      while ((halfHeight / inSampleSize) >= reqHeight
          && (halfWidth / inSampleSize) >= reqWidth) {
        //--针对宽和高进行缩放
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  public static Bitmap decodeSampledBitmap(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    //只解析图片尺寸不生成bitmap
    options.inJustDecodeBounds = true;
    // With inJustDecodeBounds set, this pass only fills outWidth and outHeight, so sizing
    // allocates no pixels.
    BitmapFactory.decodeFile(path, options);

    Log.e(">>%", "onActivityResult: 未压缩之前图片的宽：" + options.outWidth + "--未压缩之前图片的高：" + options.outHeight
        + "--未压缩之前图片大小:" + (options.outWidth * options.outHeight * 4) / 1024 / 1024 + "M");
    options.inSampleSize = calculateInSampleSize(options, 130, 130);
    Log.e(">>%", "onActivityResult: inSampleSize:" + options.inSampleSize);
    //--使用获得到的inSampleSize再解析一次图片
    options.inJustDecodeBounds = false;
    // If the file can't be decoded, decodeFile returns null and the getWidth call in the log below
    // throws; onActivityResult catches that and reports an invalid code.
    Bitmap bitmapCompress = BitmapFactory.decodeFile(path, options);

    Log.e(">>%", "onActivityResult: 图片的宽：" + bitmapCompress.getWidth() + "--图片的高：" + bitmapCompress.getHeight()
        + "--图片大小:" + (bitmapCompress.getWidth() * bitmapCompress.getHeight() * 4) / 1024 / 1024 + "M");

    return bitmapCompress;

  }

  /**
   * Returns the DATA column of the first matching row, or null when the query yields no row or
   * throws; the cursor is closed in every case.
   */
  private static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
    final String column = MediaStore.Images.Media.DATA;
    final String[] projection = {
        column
    };

    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
          null);
      if (cursor != null && cursor.moveToFirst()) {
        final int index = cursor.getColumnIndexOrThrow(column);
        return cursor.getString(index);
      }
    } catch (Exception e) {
      // 查询失败时返回null
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * 通过Uri获取图片真实路径
   */
  public static String getFilePath(Context context, Uri uri) {
    // From KitKat on, the picker can return document URIs, which need the DocumentsContract
    // handling; older releases query the URI directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return getDocumentPath(context, uri);
    } else {
      return getLegacyPath(context, uri);
    }
  }

  /**
   * Only media or downloads documents, plain content URIs and file URIs give a path; any other
   * document authority or scheme returns null.
   */
  private static String getDocumentPath(Context context, Uri uri) {
    String filePath = null;
    if (DocumentsContract.isDocumentUri(context, uri)) {
      //如果是document类型的uri,则通过document id处理
      String documentId = DocumentsContract.getDocumentId(uri);
      if (isMediaDocument(uri)) {
        //使用":"分割
        String id = documentId.split(":")[1];
        String selection = BaseColumns._ID + "=?";
        String[] selectionArgs = {
            id
        };
        filePath = queryDataPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
      } else if (isDownloadsDocument(uri)) {
        // The downloads document id must be numeric; otherwise Long.valueOf throws and the caller
        // treats the pick as failed.
        Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
            Long.valueOf(documentId));
        filePath = queryDataPath(context, downloadUri, null, null);
      }

    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
      filePath = queryDataPath(context, uri, null, null);
    } else if ("file".equals(uri.getScheme())) {
      filePath = uri.getPath();
    }
    return filePath;
  }

  private static String getLegacyPath(Context context, Uri uri) {
    return queryDataPath(context, uri, null, null);
  }

  private boolean hasFlash() {
    return getApplicationContext().getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
  }

  private static boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  private static boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

  /**
   * If every character fits ISO-8859-1, the text is re-read as GB2312 from its Latin-1 bytes; text
   * with other characters comes back unchanged, and an unsupported charset yields an empty string.
   */
  private String fixCharset(String resStr) {
    String stringExtra = "";
    try {
      Charset charset = Charset.forName("ISO-8859-1");
      CharsetEncoder encoder = charset.newEncoder();
      if (encoder.canEncode(resStr)) {
        stringExtra = new String(resStr.getBytes("ISO-8859-1"), "GB2312");
        Log.i("1234      ISO8859-1", stringExtra);
        return stringExtra;
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return stringExtra;
    }

    Log.i("1234      stringExtra", resStr);
    return resStr;
  }

  /**
   * Allocates width*height*3/2 bytes, the NV21 size, but writes luma only into the first
   * width*height bytes, and luma is all that PlanarYUVLuminanceSource reads.
   */
  public byte[] toYuv(Bitmap bitmap) {
    int inputWidth = bitmap.getWidth();
    int inputHeight = bitmap.getHeight();
    int[] argb = new int[inputWidth * inputHeight];

    bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

    int yuvWidth = inputWidth;
    int yuvHeight = inputHeight;
    byte[] yuv = new byte[yuvWidth * yuvHeight * 3 / 2];
    int y, u, v;
    for (int j = 0; j < inputHeight; j++) {
      for (int i = 0; i < inputWidth; i++) {
        // The mask drops alpha. In Android's ARGB packing, bits 16-23 are red, 8-15 green and 0-7
        // blue, so gb, gg and gr hold red, green and blue in that order.
        int r = argb[j * inputWidth + i] & 0xFFFFFF;
        int gb = (r >> 16) & 0xFF;
        int gg = (r >> 8) & 0xFF;
        int gr = r & 0xFF;

        // Integer luma with an offset of 16; a white pixel gives ((66+129+25)*255+128)>>8 = 219,
        // plus 16 = 235.
        y = ((66 * gb + 129 * gg + 25 * gr + 128) >> 8) + 16;
        u = ((-38 * gb - 74 * gg + 112 * gr + 128) >> 8) + 128;
        v = ((112 * gb - 94 * gg - 18 * gr + 128) >> 8) + 128;

        y = y < 16 ? 16 : (y > 255 ? 255 : y);

        // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
        //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
        //    pixel AND every other scanline.
        yuv[j * yuvWidth + i] = (byte) (y & 0xFF);
      }
    }
    return yuv;
  }

  @OnClick
  public void closed() {
    finish();
  }

  @Override
  public void onTorchOff() {
    Toast.makeText(this, "torch off", Toast.LENGTH_LONG).show();
    torchOn = false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Runs whenever a URI comes back for the photo request, whatever the resultCode.
    if (photoRequestCode == requestCode && data != null && data.getData() != null) {
      Uri originalUri = data.getData(); //获得图片的uri
      Bitmap bitmap = null;
      getContentResolver();
      try {
        // Failures in path lookup or decoding land in the catch and leave bitmap null.
        String selectedImagePath = getFilePath(this, originalUri);
        //--解码
        bitmap = decodeSampledBitmap(selectedImagePath);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (bitmap == null) {
        Toast.makeText(ScanQRCode.this, R.string.scan_invalid_qr, Toast.LENGTH_LONG).show();
        return;
      }

      // The crop window covers the whole bitmap, with no horizontal flip.
      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(toYuv(bitmap),
          bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), false);

      BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
      MultiFormatReader reader = new MultiFormatReader();
      try {
        //解码返回结果

        Result rawResult = reader.decode(binaryBitmap);

        //获取二维码中的内容

        String stringExtra = rawResult.getText();


        stringExtra = fixCharset(stringExtra);
        Intent intent = new Intent();
        intent.putExtra(photoExtraKey, stringExtra);
        setResult(0xc0de, intent);
        finish();
      } catch (NotFoundException e) {
        Toast.makeText(ScanQRCode.this, R.string.scan_invalid_qr, Toast.LENGTH_LONG).show();
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestFeature must run before setContentView, or the framework throws.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    // From API 21 the status and navigation bars are made transparent and the layout extends under
    // them.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);

    }
    setContentView(R.layout.activity_scan_qrcode);
    ButterKnife.bind(this);

    mDBV.setTorchListener(this);

    // The tip string is a format template with the app name inserted.
    String tips = String.format(getResources().getString(R.string.scan_phone_tips), getResources().getString(R.string.app_name));
    mTips.setText(tips);

    // The light button is removed on devices without a camera flash.
    if (!hasFlash()) {
      swichLight.setVisibility(View.GONE);
    }
    mDBV.setStatusText("");
    // The manager reads its scan options from the launching intent and the saved state, and
    // decode() starts scanning.
    capture = new CaptureManager(this, mDBV);
    capture.initializeFromIntent(getIntent(), savedInstanceState);
    capture.decode();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    capture.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The barcode view gets the first chance at each key press; keys it does not consume fall
    // through to the default handling.
    return mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    capture.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    capture.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle action) {
    super.onSaveInstanceState(outState, action);
    capture.onSaveInstanceState(outState);
  }

  @Override
  public void onTorchOn() {
    Toast.makeText(this, "torch on", Toast.LENGTH_LONG).show();
    torchOn = true;
  }

  @OnClick
  public void selectPhoto() {
    //访问相册
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    intent.putExtra("crop", true);
    intent.putExtra("return-data", true);

    // The chosen image comes back through onActivityResult with photoRequestCode.
    startActivityForResult(intent, photoRequestCode);
  }

  @OnClick
  public void swichLight() {
    // torchOn reflects the last listener callback, so the button toggles from the state the view
    // reported.
    if (torchOn) {
      mDBV.setTorchOff();
    } else {
      mDBV.setTorchOn();
    }
  }
}
