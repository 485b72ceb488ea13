package io.agora.fpa.proxy;

/**
 * The levels above 0 are powers of two. getLevel passes the raw int to the native config.
 */
public enum LogLevel {
    LOG_NO_LOG(0), /* < do not output any log information */
    LOG_INFO(1),
    LOG_WARNING(2),
    LOG_ERROR(4),
    LOG_FATAL(8);

    private final int value;
    LogLevel(int level) {
        value = level;
    }
    public int getLevel() {
        return value;
    }
}
