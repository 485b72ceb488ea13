/*
 * Immutable description of one proxy chain: its destination address and port, its chain id and
 * whether fallback is enabled. Native code reads these fields directly by name.
 */
package io.agora.fpa.proxy;

import io.agora.fpa.proxy.annotations.AccessedByNative;

public final class FpaChainInfo {
    @AccessedByNative
    public final String address;    // ip or domain
    @AccessedByNative
    public final int port;
    @AccessedByNative
    public final int chainId;
    @AccessedByNative
    public final boolean enableFallback;

    /*!
     * @param address ip or domain
     **/
    public FpaChainInfo(int chain_id, String address, int port, boolean enable) {
        this.address = address;
        this.port = port;
        this.chainId = chain_id;
        this.enableFallback = enable;
    }
}
