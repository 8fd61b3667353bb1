/*
 * Holds process-wide mutable server settings, timestamp formats and a session token as statically
 * accessible companion properties.
 */
package app.config

import java.text.SimpleDateFormat

class ServerConfig {

    companion object {
        @JvmField val companion = this
        var host = "203.0.113.10"
        var port = 8282

        var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var zonedDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ")

        @JvmStatic var token = ""
        /**
         * Has no storage of its own; it returns the current token.
         */
        val userName get() = token
    }
}
