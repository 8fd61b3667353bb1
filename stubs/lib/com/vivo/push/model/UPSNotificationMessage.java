// Stand-in for the vivo push SDK's UPSNotificationMessage (com.vivo.push.model): a clicked
// notification, its id, skip content and parameters. The host's push delivery creates one.
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage {
    private long msgId;
    private String skipContent;
    private final Map<String, String> params = new HashMap<>();

    public UPSNotificationMessage(long msgId, String skipContent, Map<String, String> params) {
        this.msgId = msgId;
        this.skipContent = skipContent;
        this.params.putAll(params);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
