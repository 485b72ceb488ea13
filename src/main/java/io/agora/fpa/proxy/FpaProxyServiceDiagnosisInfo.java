/*
 * Pair of ids, install and instance, that native code constructs and returns from the diagnosis
 * query; both are set once.
 */
package io.agora.fpa.proxy;

import io.agora.fpa.proxy.annotations.AccessedByNative;
import io.agora.fpa.proxy.annotations.CalledByNative;

public final class FpaProxyServiceDiagnosisInfo {
    @AccessedByNative
    public final String installId;

    @AccessedByNative
    public final String instanceId;

    @CalledByNative
    private FpaProxyServiceDiagnosisInfo(String install, String instance) {
        installId = install;
        instanceId = instance;
    }
}
