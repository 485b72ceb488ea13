/*
 * Immutable service settings that native code reads when the service starts. They are produced by
 * the nested Builder, which demands a log file path up front and applies defaults and clamps in
 * its setters.
 */
package io.agora.fpa.proxy;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.agora.fpa.proxy.annotations.AccessedByNative;

public final class FpaProxyServiceConfig {
    // must be set, start fails when empty
    @AccessedByNative
    public final String appId;

    @AccessedByNative
    public final String token;
    @AccessedByNative
    public final int logLevel;
    @AccessedByNative
    public final String logFilePath;
    @AccessedByNative
    public final int fileSizeInKb;

    // Use builder object, please
    private FpaProxyServiceConfig(
            String appId,
            String token,
            int logLevel,
            int fileSizeInKb,
            String logFilePath) {
        this.appId = appId;
        this.token = token;
        this.logLevel = logLevel;
        this.logFilePath = logFilePath;
        this.fileSizeInKb = fileSizeInKb;
    }

    public static final class Builder {
        /**
         * Stays null unless setAppId is called; FpaProxyServiceImpl.start throws when the built
         * appId is null or empty.
         */
        private String mAppId = null;
        private String mToken = "";
        private String mLogFilePath = null;

        /**
         * Defaults to LOG_NO_LOG, whose level is 0; the log file size defaults to 1024 KB.
         */
        private int mLogLevel = LogLevel.LOG_NO_LOG.getLevel();
        private int mLogFileSizeInKb = 1024;

        public Builder(@NonNull String logFile) {
            // A null or empty path throws here, so every built config carries a non-empty
            // logFilePath.
            if (TextUtils.isEmpty(logFile)) {
                throw new RuntimeException("must set log file path like: Context.getCacheDir().getAbsoluteFile()");
            }
            mLogFilePath = logFile;
        }

        public FpaProxyServiceConfig build() {
            return new FpaProxyServiceConfig(mAppId, mToken, mLogLevel, mLogFileSizeInKb, mLogFilePath);
        }

        public Builder setAppId(String id) {
            mAppId = id;
            return this;
        }

        // empty token is ignored
        public Builder setToken(String token) {
            // A null or empty token keeps the previous value, which starts as the empty string.
            if (TextUtils.isEmpty(token)) {
                return this;
            }
            mToken = token;
            return this;
        }
        public Builder setLogLevel(LogLevel level) {
            mLogLevel = level.getLevel();
            return this;
        }
        public Builder setLogFileSizeKb(int size) {
            // Non-positive sizes fall back to the 1024 KB default: 0 or -5 give 1024, while 2048
            // is kept.
            if (size <= 0) {
                mLogFileSizeInKb = 1024;
            } else {
                mLogFileSizeInKb = size;
            }
            return this;
        }
    }
}
