/*
 * Handles recording files. It builds cache, download and gallery paths from a VideoRecord, exports
 * videos and JPEG snapshots to the shared gallery, resolves content and file URIs back to
 * filesystem paths, and reads text assets. From API 29, exports are inserted through MediaStore
 * into a DCIM subfolder; earlier versions copy into a target file and broadcast a media scan. Most
 * methods after readAssetText are other names that forward to the path builders, the existence
 * checks, exportVideo, resolveFilePath or getFileUri.
 */
package com.dravivia.doorbell.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dravivia.doorbell.model.VideoRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class MediaFileUtils {

	
	/**
	 * 导出视频文件，兼容高低版本保存 low: copy file to target dir high: save to
	 * media store
	 * 
	 * @param source
	 * @param target
	 */
	public static void exportVideo(Context context, File source, File target) {
		// 高于Android 9的版本，保存到相册
		if (Build.VERSION.SDK_INT >= 29) {
			saveVideoToMediaStore(context, source);
		} else {
			copyAndScanFile(context, source, target);
		}

		// 如果还没有保存成功，则再次拷贝
		if (!target.exists()) {
			// On API 29 and later the MediaStore insert never creates target, so unless target
			// already existed this copy also runs and the video ends up in both places. Below API
			// 29 it retries a copy that left no target.
			copyAndScanFile(context, source, target);
		}
	}

	// 采用通过Outputstream方式将文件拷贝到公共目录
	private static void saveVideoToMediaStore(Context context, File source) {
		// 保存到相册
		FileOutputStream output = null;
		FileInputStream input = null;
		try {
			ContentResolver mContentResolver = context.getContentResolver();
			long date = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			// 插入时不指定id,会自动分配id
			if (date == 0)
				date = System.currentTimeMillis();

			values.put(MediaStore.Video.Media.TITLE, source.getName());
			values.put(MediaStore.Video.Media.DISPLAY_NAME, source.getName());
			values.put(MediaStore.Video.Media.DATE_TAKEN, date);
			values.put(MediaStore.Video.Media.DATE_MODIFIED,
					System.currentTimeMillis());
			values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
			values.put(MediaStore.Video.Media.DATA, source.getAbsolutePath());
			values.put(MediaStore.Video.Media.SIZE, source.length());
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4v-es");
			values.put(MediaStore.Video.Media.RELATIVE_PATH,
					Environment.DIRECTORY_DCIM + "/Aiwit");
			Uri uri = mContentResolver.insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values); // 注册插入uri

			// The inserted entry receives its content through this stream. Any exception in this
			// method ends it silently, keeping whatever bytes were copied so far.
			output = (FileOutputStream) mContentResolver.openOutputStream(uri);
			input = new FileInputStream(source);
			byte[] buffer = new byte[4096];
			int n = 0;
			long total = 0; // 总字节数
			// available() is taken as the file length. The loop stops at end of stream or once
			// that many bytes have been written; for example, a 10000-byte file moves in chunks of
			// 4096, 4096 and 1808.
			long totalSize = input.available(); // 当前文件总字节数
			// 从输入流读取一定数量的字节，并将其存储在缓冲字节数组buffer中
			while (-1 != (n = input.read(buffer))) {
				if (total >= totalSize)
					break;
				total += n;
				output.write(buffer, 0, n);
				output.flush();
			}
		} catch (Exception e) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}

			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * 拷贝文件到目标路径，并扫描该文件
	 */
	private static void copyAndScanFile(Context context, File source, File target) {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputChannel = new FileInputStream(source).getChannel();
			outputChannel = new FileOutputStream(target).getChannel();
			// Opening the output stream truncates any earlier content of target, and transferFrom
			// then copies the source's size in bytes starting at position 0.
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());

			// 扫描该文件，使在相册可以显示
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(target));
			// The scan broadcast lets the gallery list the new file, and it is reached only when
			// the copy did not throw.
			context.sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputChannel != null) {
				try {
					inputChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (outputChannel != null) {
				try {
					outputChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteFile(String fileName) {
		File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
	}

	public static String buildCacheFilePath(Context context, VideoRecord record) {
		long time = System.currentTimeMillis();
		String date = time + "";

		if (record != null && !TextUtils.isEmpty(record.getName())) {
			date = record.getName();
		}

		// The record's name is used when it is non-empty, otherwise the current time in
		// milliseconds, with spaces and colons turned into '-'. For example, device D1 with name
		// "a b:c" gives D1_a-b-c.cache in the external cache's video directory.
		String newName = record.getDeviceId() + "_"
				+ date.replace(" ", "-").replace(":", "-");

		String filePath = AppUtils.getExternalCachePath(context)
				+ ApiClient.DIR_VIDEO + newName + ".cache";

		return filePath;
	}

	public static String buildRecordingPath(VideoRecord record) {
		long time = System.currentTimeMillis();
		String date = time + "";

		if (record != null && !TextUtils.isEmpty(record.getName())) {
			date = record.getName();
		}

		String newName = record.getDeviceId() + "_"
				+ date.replace(" ", "-").replace(":", "-");

		// Uses the same naming as buildCacheFilePath, but produces .mp4 under
		// ApiClient.DIR_RECORDING, which is used as a full path without a context.
		String filePath = ApiClient.DIR_RECORDING + newName + ".mp4";

		return filePath;
	}

	public static String buildRecordingPathFromName(String devId,
			String fileName) {
		long time = System.currentTimeMillis();
		String date = time + "";

		// devId and fileName take the place of the record's fields, and a null or empty fileName
		// falls back to the current milliseconds.
		if (!TextUtils.isEmpty(fileName)) {
			date = fileName;
		}

		String newName = devId + "_"
				+ date.replace(" ", "-").replace(":", "-");

		String filePath = ApiClient.DIR_RECORDING + newName + ".mp4";

		return filePath;
	}

	public static String buildVideoPath(Context context, VideoRecord record) {
		long time = System.currentTimeMillis();
		String date = time + "";

		if (record != null && !TextUtils.isEmpty(record.getName())) {
			date = record.getName();
		}

		String newName = record.getDeviceId() + "_"
				+ date.replace(" ", "-").replace(":", "-");

		// This is the same directory and name as buildCacheFilePath, so a record's cache file and
		// video differ only in extension.
		String filePath = AppUtils.getExternalCachePath(context)
				+ ApiClient.DIR_VIDEO + newName + ".mp4";

		return filePath;
	}



	public static Uri getFileUri(Context context, File file) {
		Uri fileUri = null;
		if (Build.VERSION.SDK_INT >= 24) {
			Context applicationContext = context.getApplicationContext();
			fileUri = FileProvider.getUriForFile(applicationContext, "com.ren68.rexing.fileprovider", file);
		} else {
			fileUri = Uri.fromFile(file);
		}
		return fileUri;
	}

	/**
	 * Ensure the directories for temp files and pic files
	 * 
	 * @param context
	 */
	public static void ensureDirectories(final Context context) {
		// The directories are created on a new thread and this method returns at once, so a caller
		// writing to them right away cannot rely on them existing yet. mkdirs also creates any
		// missing parents.
		new Thread() {
			@Override
			public void run() {
				File portrait = new File(AppUtils.getExternalCachePath(context)
						+ ApiClient.DIR_IMAGE);
				if (!portrait.exists()) {
					portrait.mkdirs();
				}

				File cache = new File(AppUtils.getExternalCachePath(context)
						+ ApiClient.DIR_VIDEO);
				if (!cache.exists()) {
					cache.mkdirs();
				}

				File temp = new File(AppUtils.getExternalCachePath(context)
						+ ApiClient.DIR_TEMP);
				if (!temp.exists()) {
					temp.mkdirs();
				}

				File replay = new File(ApiClient.DIR_RECORDING);
				if (!replay.exists()) {
					replay.mkdirs();
				}
			}
		}.start();
	}

	/**
	 * These three checks tell document URIs apart by their provider authority, which is how
	 * resolveDocumentPath picks a branch.
	 */
	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	private static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	public static boolean hasContent(String filePath) {

		File file = new File(filePath);

		// A zero-length file counts as absent.
		return file.exists() && file.length() > 0;
	}

	public static boolean isFileComplete(String filePath, VideoRecord record) {

		File file = new File(filePath);

		// A file is complete when it has at least getMinFileSize() bytes; with a minimum of 1000,
		// for example, a 999-byte file is not complete.
		return file.exists() && file.length() >= record.getMinFileSize();
	}

	public static void saveBitmapAsJpeg(Context context, Bitmap bitmap,
			String name) throws Exception {
		if (null == bitmap)
			return;
		// On API 29 and later the name argument is unused: the image is inserted into MediaStore
		// as <current millis>.jpg in the same DCIM subfolder as exported videos.
		if (Build.VERSION.SDK_INT >= 29) {
			ContentResolver mContentResolver = context.getContentResolver();
			long date = System.currentTimeMillis();
			ContentValues v = new ContentValues();
			if (date == 0)
				date = System.currentTimeMillis();
			v.put(MediaStore.Images.Media.TITLE,
					String.valueOf(date) + ".jpg");
			v.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,
					String.valueOf(date) + ".jpg");
			v.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
			v.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,
					System.currentTimeMillis());
			v.put(MediaStore.Images.ImageColumns.DATE_ADDED,
					System.currentTimeMillis());
			v.put(MediaStore.Images.ImageColumns.SIZE,
					bitmap.getByteCount());
			v.put(MediaStore.Images.ImageColumns.MIME_TYPE,
					"image/jpeg");
			v.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
					Environment.DIRECTORY_DCIM + "/Aiwit");
			Uri uri = mContentResolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					v); // 注册插入uri
			FileOutputStream output = (FileOutputStream) mContentResolver
					.openOutputStream(uri);
			// 100 is the highest quality on compress's 0–100 scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, 
					output); // 调用压缩
			if (output != null)
				output.close();
		} else {
			// Below API 29, name is the full path of the file written. Exceptions from opening or
			// writing it propagate to the caller.
			File f = new File(name);
			FileOutputStream output = new FileOutputStream(f);
			// The stream is closed whether or not compress succeeds, and the scan broadcast is
			// sent either way.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
				output.flush();
			}
			output.close();
			// 扫描文件，使在相册可以显示
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(f));
			context.sendBroadcast(intent);
		}
	}

	private static String queryDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };
		try {
			// Returns the _data column of the first row. No row, a null cursor or any exception
			// gives null, and a cursor that was opened is closed in the finally.
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	@SuppressLint("NewApi")
	private static String resolveDocumentPath(Context context, Uri uri) {
		String filePath = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {

			String docId = DocumentsContract.getDocumentId(uri);

			if (isMediaDocument(uri)) {
				// A media document id has the form type:id; for example, video:42 selects the
				// video table and queries _id = 42.
				String id = docId.split(":")[0];

				String selection = MediaStore.Images.Media._ID + "=?";
				String[] selectionArgs = { docId.split(":")[1] };
				Uri contentUri = null;
				if ("image".equals(id)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(id)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(id)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				filePath = queryDataColumn(context, contentUri, selection,
						selectionArgs);

			} else if (isDownloadsDocument(uri)) {
				// Download document ids are parsed as a long, and a non-numeric id gives null.
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId));
					filePath = queryDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					filePath = null;
				}
			} else if (isExternalStorageDocument(uri)) {
				final String docId2 = DocumentsContract.getDocumentId(uri);
				final String[] split = docId2.split(":");
				// An id such as primary:DCIM/a.mp4 maps to the external storage directory plus
				// /DCIM/a.mp4. Ids for other volumes leave the path null.
				final String type = split[0];

				if ("primary".equalsIgnoreCase(type)) {
					filePath = Environment.getExternalStorageDirectory() + "/"
							+ split[1];
				}
			}
		} else {
			// For URIs that are not documents, content URIs are queried directly and file URIs
			// give their path; any other scheme gives null.
			if ("content".equalsIgnoreCase(uri.getScheme())) {
				filePath = queryDataColumn(context, uri, null, null);
			} else {
				if ("file".equals(uri.getScheme())) {
					filePath = uri.getPath();
				}
			}
		}
		return filePath;
	}

	private static String resolveContentPath(Context context, Uri uri) {
		return queryDataColumn(context, uri, null, null);
	}

	public static String resolveFilePath(Context context, Uri uri) {
		// The scheme checks ignore case, and any scheme other than content or file returns null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// DocumentsContract exists from KITKAT, so older versions query the content URI
			// directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				return resolveDocumentPath(context, uri);
			} else {
				return resolveContentPath(context, uri);
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		} else {
			return null;
		}
	}

	public static String readAssetText(String filename, Context context) {
		StringBuilder json = new StringBuilder();
		BufferedReader bufferedReader = null;
		try {

			AssetManager manager = context.getAssets();

			bufferedReader = new BufferedReader(
					new InputStreamReader(manager.open(filename)));
			String line;

			// readLine drops line breaks, so lines are joined directly: a file with "a" and "b" on
			// two lines yields "ab". An IOException returns what was read so far, which may be
			// empty.
			while ((line = bufferedReader.readLine()) != null) {
				json.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			AppUtils.closeQuietly(bufferedReader);
		}
		return json.toString();
	}

	// ---- the names the screens use for the paths and checks above ----

	/**
	 * The player's cache of a cloud recording's stream.
	 */
	public static String getCachePath(Context context, VideoRecord record) {
		return buildCacheFilePath(context, record);
	}

	/**
	 * The downloaded video of a recording (the muxer's or downloader's output).
	 */
	public static String getRecordPath(Context context, VideoRecord record) {
		return buildVideoPath(context, record);
	}

	/**
	 * getRecordPath, getDownloadPath, getVideoPath, getLocalPath and getTempFilePath all return
	 * buildVideoPath's result, so they name one and the same file.
	 */
	public static String getDownloadPath(Context context, VideoRecord record) {
		return buildVideoPath(context, record);
	}

	public static String getVideoPath(Context context, VideoRecord record) {
		return buildVideoPath(context, record);
	}

	public static String getLocalPath(Context context, VideoRecord record) {
		return buildVideoPath(context, record);
	}

	public static String getTempFilePath(Context context, VideoRecord record) {
		return buildVideoPath(context, record);
	}

	/**
	 * Where a saved recording goes in the phone's gallery.
	 */
	public static String getGalleryPath(VideoRecord record) {
		return buildRecordingPath(record);
	}

	/**
	 * getGalleryPath, getAlbumFilePath, getSavedPath and getSavePath all return the same
	 * DIR_RECORDING path.
	 */
	public static String getAlbumFilePath(VideoRecord record) {
		return buildRecordingPath(record);
	}

	public static String getSavedPath(VideoRecord record) {
		return buildRecordingPath(record);
	}

	public static String getSavePath(VideoRecord record) {
		return buildRecordingPath(record);
	}

	public static String getGalleryPathForDevice(String devId, String fileName) {
		return buildRecordingPathFromName(devId, fileName);
	}

	public static String getSavedPathFor(String devId, String fileName) {
		return buildRecordingPathFromName(devId, fileName);
	}

	/**
	 * This is not a plain copy: like copyToGallery, on API 29 and later it also inserts the video
	 * into MediaStore through exportVideo.
	 */
	public static void copyFile(Context context, File source, File target) {
		exportVideo(context, source, target);
	}

	public static void copyToGallery(Context context, File source, File target) {
		exportVideo(context, source, target);
	}

	/**
	 * All four existence checks use hasContent, so an empty file reports false.
	 */
	public static boolean exists(String filePath) {
		return hasContent(filePath);
	}

	public static boolean fileExists(String filePath) {
		return hasContent(filePath);
	}

	public static boolean isFileExists(String filePath) {
		return hasContent(filePath);
	}

	public static boolean isValidFile(String filePath) {
		return hasContent(filePath);
	}

	public static boolean isLocalFileValid(String filePath, VideoRecord record) {
		return isFileComplete(filePath, record);
	}

	public static String getFilePathByUri(Context context, Uri uri) {
		return resolveFilePath(context, uri);
	}

	public static Uri getUriForFile(Context context, File file) {
		return getFileUri(context, file);
	}

	/**
	 * A recording picked from the history for customer service: its downloaded copy, if there
	 * is one, is saved to the gallery so that it stays on the phone.
	 */
	public static void handleReplayRecord(Context context, VideoRecord record) {
		// The source is the record's downloaded video path and the target its recording path. A
		// missing or empty download does nothing.
		String video = buildVideoPath(context, record);
		if (hasContent(video)) {
			exportVideo(context, new File(video), new File(buildRecordingPath(record)));
		}
	}

}
