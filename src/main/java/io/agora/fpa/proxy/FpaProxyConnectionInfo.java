/*
 * Read-only record of one proxied connection, constructed by native code and passed to the
 * listener callbacks; toString formats every field for logging.
 */
package io.agora.fpa.proxy;

import io.agora.fpa.proxy.annotations.CalledByNative;

public final class FpaProxyConnectionInfo {
    public final String dst_ip_or_domain;    // destination address or domain
    public final String proxy_type;
    public final String connection_id;

    public final int dest_port;              // destination port
    public final int local_port;             // local port

    @CalledByNative
    private FpaProxyConnectionInfo(String _address,
                                   String _type,
                                   String _connection,
                                   int _dest_port,
                                   int _local_port) {
        this.dst_ip_or_domain = _address;
        this.proxy_type       = _type;
        this.connection_id    = _connection;

        dest_port  = _dest_port;
        local_port = _local_port;
    }

    @Override
    public String toString() {
        // The identity hash in hex makes two records with equal fields print differently, and null
        // strings show as the text null through string concatenation.
        return "FpaProxyConnectionInfo@" + Integer.toHexString(hashCode()) + " {domain='"
                + dst_ip_or_domain + "', type='" + proxy_type + "', id='" + connection_id
                + "', port_dest=" + dest_port + ", port_local=" + local_port + "}";
    }
}
