package app.device.request

import org.json.JSONObject

/**
 * Обработчик, который ничего не делает ни при ошибке, ни при результате.
 */
class EmptyHandler internal constructor() : ResponseCallback {
    /**
     * Both callbacks are empty, so the caller is never notified.
     */
    override fun onStart() {}
    override fun onResponse(jsonObject: JSONObject) {}
}
