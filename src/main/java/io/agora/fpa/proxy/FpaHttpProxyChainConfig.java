/*
 * Immutable chain list for the HTTP proxy, created only through the nested Builder. The Builder
 * collects FpaChainInfo entries in call order, plus a fallback flag that defaults to true. The
 * private constructor copies them into the array that native code reads.
 */
package io.agora.fpa.proxy;

import io.agora.fpa.proxy.annotations.AccessedByNative;

import java.util.ArrayList;
import java.util.List;

public final class FpaHttpProxyChainConfig {

    @AccessedByNative
    public final FpaChainInfo[] chainArray;

    @AccessedByNative
    public final boolean fallback_when_no_chain_available;

    /*!
     * Must use Builder to create
     */
    private FpaHttpProxyChainConfig(List<FpaChainInfo> data, boolean enable) {
        fallback_when_no_chain_available = enable;
        // A null or empty list yields a zero-length array, never null, so callers can rely on
        // chainArray.length; FpaProxyServiceImpl rejects such a config with -1.
        if (null == data || data.isEmpty()) {
            chainArray = new FpaChainInfo[0];
            return;
        }

        final int N = data.size();
        chainArray = new FpaChainInfo[N];
        for (int i = 0; i < N; ++i) {
            chainArray[i] = data.get(i);
        }
    }

    public static final class Builder {
        private final List<FpaChainInfo> _infoList = new ArrayList<>(8);
        private boolean _fallback = true;
        public Builder () {}

        public Builder addChainInfo(int chainId, String address, int port, boolean enable) {
            _infoList.add(new FpaChainInfo(chainId, address, port, enable));
            return this;
        }

        public Builder fallbackWhenNoChainAvailable(boolean can) {
            _fallback = can;
            return this;
        }

        public FpaHttpProxyChainConfig build() {
            return new FpaHttpProxyChainConfig(_infoList, _fallback);
        }
    }
}
