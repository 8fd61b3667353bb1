/*
 * Signs each OSS request for a DownloadThread with an access key pair derived from its video's
 * sign info, fetched again on every call.
 */
package com.dravivia.doorbell.activity;

import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.dravivia.doorbell.util.ApiClient;

class OssSignerProvider extends OSSCustomSignerCredentialProvider {

    final DownloadThread thread;

    OssSignerProvider(DownloadThread thread) {
        this.thread = thread;
    }

    @Override
    public String signContent(String content) {
        String accessKeyId = ApiClient.getAccessKeyId(thread.video.getSignInfo());
        String accessKeySecret = ApiClient.getAccessKeySecret(thread.video.getSignInfo());

        // The SDK passes in the content to sign; the returned string becomes the request
        // signature.
        return OSSUtils.sign(accessKeyId, accessKeySecret, content);
    }
}
