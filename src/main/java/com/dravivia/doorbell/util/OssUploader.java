/*
 * Uploads one picture and returns a URL for it. It first asks the server for this session's upload
 * settings over the shared client, then signs object-store requests with key pair A. It then puts
 * either the file at the given path or the content URI given at construction. The call blocks on
 * both network steps. Any exception, including a missing JSON field, ends in "".
 */
package com.dravivia.doorbell.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import org.json.JSONObject;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads a picture for the chats to the object store the server names (endpoint and bucket from
 * api/oss/picture) and answers the picture's URL. Blocking: call it off the main thread. Any
 * failure answers "".
 */
public class OssUploader {

    private final Context context;
    private final Uri uri;

    public OssUploader(Context context, Uri uri) {
        // Keeps the application context, so holding an uploader does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    public String uploadPicture(String path) {
        return upload(path);
    }

    public String upload(String path) {
        try {
            // With no stored session the URL simply ends in "api/oss/picture/".
            String session = PrefsStore.getPrefString(context, "session_id", "");
            Request request = ApiClient.requestBuilder().url(ApiClient.BASE_URL + "api/oss/picture/" + session).get().build();
            JSONObject content;
            try (Response response = ApiClient.getHttpClient(context).newCall(request).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                // A missing resultCode counts as -1, so only an explicit 0 goes on.
                if (json.optInt("resultCode", -1) != 0) {
                    return "";
                }
                content = json.getJSONObject("content");
            }
            String endpoint = content.getString("endpoint");
            String bucket = content.getString("bucket");
            boolean hasFile = !TextUtils.isEmpty(path) && new File(path).exists();
            String name = hasFile ? new File(path).getName() : "picture.jpg";
            // The object name is the "dir" value (default "picture/") plus the current millis, "_"
            // and the file name, e.g. "picture/<millis>_a.jpg".
            String key = content.optString("dir", "picture/") + System.currentTimeMillis() + "_" + name;

            OSSClient oss = new OSSClient(context, endpoint, new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String text) {
                    // Selector 1 is not "2", so this signs with pair A (keyA, keyB).
                    return OSSUtils.sign(ApiClient.getAccessKeyId(1), ApiClient.getAccessKeySecret(1), text);
                }
            });
            // The path wins when the file exists; otherwise the URI is read, under the generic
            // name "picture.jpg".
            PutObjectRequest put = hasFile ? new PutObjectRequest(bucket, key, path) : new PutObjectRequest(bucket, key, uri);
            oss.putObject(put);
            return oss.presignPublicObjectURL(bucket, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
