package com.dravivia.doorbell.command;

import org.json.JSONObject;

/**
 * Hears the command server's reply to one request.
 */
public interface ServerCallback {
    void onResult(JSONObject message);
}
