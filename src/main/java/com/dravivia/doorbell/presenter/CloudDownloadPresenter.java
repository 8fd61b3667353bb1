/*
 * Downloads one cloud-stored video record into a local file, writing each received chunk at an
 * advancing offset and reporting percent progress, completion, stop and errors through
 * DownloadCallback. start resets the per-download state, recreates the output file, builds an
 * EZCloudStorageDownloader with the record's credentials and registers a listener whose
 * onDownloading drives writeChunk. A write failure, or a download error before completion, closes
 * everything, deletes the partial file and fires onError2. stop only forwards to the downloader;
 * release runs from the listener's onStop.
 */
package com.dravivia.doorbell.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.coderfly.mediacodec.EZCloudStorageDownloader;

import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.MediaFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudDownloadPresenter {

	public interface DownloadCallback {
		void onProgress(int progress);
		void onComplete();
		void onStop2();
		void onError2();
		void onNextAppendPosition(String filename, long next);
	}

	EZCloudStorageDownloader downloader;
	RandomAccessFile outputFile;
	/**
	 * Ensures onComplete fires once and makes later onError calls do nothing after the download
	 * finished.
	 */
	boolean completed = false;
	DownloadCallback callback;
	VideoRecord fileInfo;
	Context context;
	long downloadedBytes = 0;
	/**
	 * File position for the next chunk; it only advances after a successful write.
	 */
	long writeOffset = 0;
	/**
	 * Once set, onDownloading ignores every further chunk and onError no longer reports, so
	 * onError2 is sent once.
	 */
	boolean writeFailed = false;

	public CloudDownloadPresenter(Context context,VideoRecord record, DownloadCallback callback) {
		super();
		this.fileInfo = record;
		this.context = context;
		this.callback = callback;
	}

	private void openOutputFile(){
		String path = MediaFileUtils.getRecordPath(context, fileInfo);
		AppLog.logError("HMSDCordPresenter","path="+path);
		File file = new File(path);
		// "rw" mode does not truncate an existing file, so it is deleted first to keep stale
		// trailing bytes out of a new download.
		if(file.exists()) {
			file.delete();
		}
		try {
			outputFile = new RandomAccessFile(file, "rw");
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}
	}

	private void writeChunk(byte[] data, int length) {
		try {
			if (data != null && data.length > 0) {
				outputFile.seek(writeOffset);
				outputFile.write(data,0,length);
				writeOffset += length;
			}
		} catch (IOException e) {
			e.printStackTrace();
			writeFailed = true;
		}
	}

	public void start(String rootPath, String fileNewNameTemp){
		// Cleared before opening so a failed open is seen as null instead of reusing the previous
		// download's file.
		outputFile = null;
		openOutputFile();
		downloadedBytes = 0;
		writeOffset = 0;
		completed = false;
		writeFailed = false;
		downloader = new EZCloudStorageDownloader(ApiClient.getAccessKeyId(fileInfo.getCredentialType()), ApiClient.getAccessKeySecret(fileInfo.getCredentialType()));
		if(outputFile == null) {
			callback.onError2();
			return;
		}
		downloader.setListener(new EZCloudStorageDownloader.Listener() {
			@Override
			public void onDownloading(byte[] data) {
				if(data != null && data.length > 0 && !writeFailed) {
					downloadedBytes += data.length;
					// Computed from the byte count before the write, e.g. 512000 of a 1024000-byte
					// record gives 50.
					int progress = (int) ((downloadedBytes * 100L) / fileInfo.getFileSize());
					writeChunk(data, data.length);
					if (writeFailed) {
						release();
						MediaFileUtils.deleteFile(MediaFileUtils.getRecordPath(context, fileInfo));
						callback.onError2();
						return;
					}
					// Clamped so bytes beyond the expected file size never report more than 100.
					progress = progress >= 100 ? 100 : progress;
					callback.onProgress(progress);
					// Completion means downloadedBytes reached the record's file size; the
					// completed flag keeps onComplete from repeating for later chunks.
					if (progress == 100) {
						if(!completed) {
							completed = true;
							AppLog.logInfo("HMSDCordPresenter", "下载完成。。。。。。");
							callback.onComplete();
						}
					}
				}
			}

			@Override
			public void onError(int error, String errStr) {
				AppLog.logInfo("HMSDCordPresenter","onError，error="+error+" errStr="+errStr);
				// Errors after completion or after a write failure are ignored, since both paths
				// already released and reported.
				if(!completed && !writeFailed) {
					release();
					MediaFileUtils.deleteFile(MediaFileUtils.getRecordPath(context, fileInfo));
					callback.onError2();
				}
			}

			@Override
			public void onStart(String responseHeader) {
				AppLog.logInfo("HMSDCordPresenter","responseHeader="+responseHeader);
				if(!TextUtils.isEmpty(responseHeader)){
					// Only a response without a content-range header is scanned; for
					// "x-oss-next-append-position: 4096" the callback receives 4096 with the
					// object key.
					if(!responseHeader.toLowerCase(Locale.US).contains("content-range")){
						Pattern pattern = Pattern.compile("x-oss-next-append-position: (\\d+)");
						Matcher matcher = pattern.matcher(responseHeader);
						if (matcher.find()) {
							String value = matcher.group(1);
							long next = Long.parseLong(value);
							callback.onNextAppendPosition(fileInfo.getObjectKey(), next);
						}
					}
				}
			}

			@Override
			public void onStop() {
				AppLog.logInfo("HMSDCordPresenter","onStop");
				callback.onStop2();
				release();
			}
		});
		downloader.setExceptLength(fileInfo.getFileSize());

		String tempUrl = fileInfo.getEndpoint();

		if(tempUrl.contains("http://"))
		{
			tempUrl = tempUrl.replace("http://","");
		}
		if(tempUrl.contains("https://"))
		{
			tempUrl = tempUrl.replace("https://","");
		}
		AppLog.logInfo("HMSDCordPresenter","mCurrentDownloadFileName="+fileNewNameTemp);
		// An empty temp name downloads the record's own object key; otherwise rootPath plus the
		// temp name is used as the object path.
		if(TextUtils.isEmpty(fileNewNameTemp))
		{
			downloader.startContinue(tempUrl,fileInfo.getBucketName(),fileInfo.getObjectKey());
			AppLog.logInfo("HMSDCordPresenter","mCurrentDownloadFileName2="+fileInfo.getObjectKey());

		}
		else
		{
			downloader.startContinue(tempUrl,fileInfo.getBucketName(),rootPath+fileNewNameTemp);
			AppLog.logInfo("HMSDCordPresenter","mCurrentDownloadFileName3="+rootPath+fileNewNameTemp);
		}
	}

	/**
	 * Requires start to have run, since downloader is dereferenced without a null check.
	 */
	public void release(){
		if(outputFile!=null){
			try{
				outputFile.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		downloader.release();
	}

	public void stop(){
		// Does nothing before start has created a downloader.
		if(downloader!=null){
			downloader.stop();
		}
	}
}
