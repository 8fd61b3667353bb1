/*
 * Signs each request string with an access key id and secret that ApiClient derives from the sign
 * key of the activity's current record.
 */
package com.dravivia.doorbell.activity;

import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.dravivia.doorbell.util.ApiClient;

class SignatureProvider extends OSSCustomSignerCredentialProvider {

    final DownloadTask task;

    SignatureProvider(DownloadTask task) {
        this.task = task;
    }

    @Override
    public String signContent(String content) {
        // The record is read at every call, so the one current at signing time applies.
        return OSSUtils.sign(
                ApiClient.getAccessKeyId(task.activity.currentRecord.getSignKey()),
                ApiClient.getAccessKeySecret(task.activity.currentRecord.getSignKey()),
                content);
    }

}
