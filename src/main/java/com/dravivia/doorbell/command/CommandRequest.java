package com.dravivia.doorbell.command;

import org.json.JSONObject;

import app.device.request.ResponseCallback;

/**
 * One command for the command socket: its JSON text, its "cmd" (the reply with the same "cmd" goes
 * to the callback) and the callback, which may be null.
 */
public class CommandRequest {
    private final String cmd;
    private final String content;
    private final ResponseCallback callback;

    public CommandRequest(JSONObject json, ResponseCallback callback) {
        this.cmd = json.optString("cmd");
        this.content = json.toString();
        this.callback = callback;
    }

    public String getCmd() {
        return cmd;
    }

    public String getContent() {
        return content;
    }

    public ResponseCallback getCallback() {
        return callback;
    }
}
