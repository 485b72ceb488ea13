package io.agora.fpa.proxy;

import androidx.annotation.Nullable;

/**
 * Every method defaults to a no-op, so implementers override only the events they need. info may
 * be null in every callback.
 */
public interface IFpaServiceListener {
    /*!
     * Called when a proxy connection is established
     */
    default void onConnected(@Nullable FpaProxyConnectionInfo info) {}

    /*!
     * Called when a connection is accelerated
     */
    default void onAccelerationSuccess(@Nullable FpaProxyConnectionInfo info) {}


    /*!
     * Called when a connection failed
     *
     **/
    default void onConnectionFailed(@Nullable FpaProxyConnectionInfo info, FailedReason reason) {}


    /*!
     * Called when a connection is disconnected and falls back
     **/
    default void onDisconnectedAndFallback(@Nullable FpaProxyConnectionInfo info, FailedReason reason) {}
}
