package io.agora.fpa.proxy;

/**
 * Each constant pairs a negative code reported by the native layer with a readable description.
 * UNKNOWN uses 0.
 */
public enum FailedReason {
    /*!
     * Unknown reason
     */
    UNKNOWN(0, "unknown"),

    /*!
     * Query the DNS failed
     *
     * Convert ip or domain to real ip error
     */
    FPA_FAILED_REASON_DNS_QUERY(-101, "Query dns failed(convert request url to ip failed)"),

    /*!
     * Failed to create the socket resource
     */
    FPA_FAILED_REASON_SOCKET_CREATE(-102, "Create socket failed"),

    /*!
     * Socket connection failed
     */
    FPA_FAILED_REASON_SOCKET_CONNECT(-103, "Connect socket failed"),

    /*!
     * Connect time out
     */
    FPA_FAILED_REASON_CONNECT_TIMEOUT(-104, "Connect remote server timeout(most use at NOT fallback)"),
    /*!
     * Not found a match chain
     */
    FPA_FAILED_REASON_NO_CHAIN_ID_MATCH(-105, " Not match a chain id(most use at http)"),

    /*!
     * Read data failed
     */
    FPA_FAILED_REASON_DATA_READ(-106, "Failed to read data"),

    /*!
     * Write data failed
     */
    FPA_FAILED_REASON_DATA_WRITE(-107, "Failed to write data"),

    /*!
     * Call too frequently
     */
    FPA_FAILED_REASON_TOO_FREQUENTLY(-108, "Call too frequently"),

    /*!
     * Service core connect too many connections
     */
    FPA_FAILED_REASON_TOO_MANY_CONNECTIONS(-109, "Service core connect too many connections");


    private final int code;
    private final String desc;

    FailedReason(int code_, String desc_) {
        code = code_;
        desc = desc_;
    }
    public int getCode() {
        return code;
    }
    public String getDesc() {
        return desc;
    }
    /**
     * Maps a native reason code back to its constant. Any code other than -101 to -109, including
     * 0, gives UNKNOWN. A new constant needs a case here too, or its code will come back as
     * UNKNOWN.
     */
    public static FailedReason create(int code) {
        switch (code) {
            case -101:
                return FPA_FAILED_REASON_DNS_QUERY;
            case -102:
                return FPA_FAILED_REASON_SOCKET_CREATE;
            case -103:
                return FPA_FAILED_REASON_SOCKET_CONNECT;
            case -104:
                return FPA_FAILED_REASON_CONNECT_TIMEOUT;
            case -105:
                return FPA_FAILED_REASON_NO_CHAIN_ID_MATCH;
            case -106:
                return FPA_FAILED_REASON_DATA_READ;
            case -107:
                return FPA_FAILED_REASON_DATA_WRITE;
            case -108:
                return FPA_FAILED_REASON_TOO_FREQUENTLY;
            case -109:
                return FPA_FAILED_REASON_TOO_MANY_CONNECTIONS;
            default:
                return UNKNOWN;
        }
    }
}
