package app.doorbell.help;

import java.text.SimpleDateFormat;

import app.config.ServerConfig;

/**
 * The help dialogue's date formats: the local one and the server's zoned one, the same instances
 * that ServerConfig holds for the other chat screens.
 */
public class Config {
    public static final SimpleDateFormat dateFormat = ServerConfig.Companion.getDateFormat();
    public static final SimpleDateFormat mSimpleDateFormatForRec = ServerConfig.Companion.getZonedDateFormat();
}
