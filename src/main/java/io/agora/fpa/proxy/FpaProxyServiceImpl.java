/*
 * Java side of the native proxy service. It loads the two native libraries once, creates a native
 * instance on construction, and forwards each operation to a JNI method while holding the instance
 * lock. Native events come back through the static handle methods, which find the current listener
 * and pass the event on. stop tears the native side down, drops the listener and zeroes
 * mNativePtr.
 */
package io.agora.fpa.proxy;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.agora.fpa.proxy.annotations.AccessedByNative;
import io.agora.fpa.proxy.annotations.CalledByNative;

import java.lang.ref.WeakReference;

public class FpaProxyServiceImpl {
    private static final String TAG = "FpaProxyServiceImpl";
    private static synchronized void loadSharedLibrary() {
        if (!libLoaded) {
            System.loadLibrary("agora_fpa_service");
            System.loadLibrary("agora_fpa_sdk");
            libLoaded = true;
        }
    }
    /**
     * This field is declared before the static block, so its false initializer runs first; the
     * block's load call then sets it to true, and any later call skips loading.
     */
    private static boolean libLoaded = false;
    static  {
        loadSharedLibrary();
    }


    @AccessedByNative
    private long mNativePtr = 0L;
    private IFpaServiceListener mListener = null;

    // create the native service instance first
    public FpaProxyServiceImpl() {
        int ret = nativeSetup();
        // A negative result is only logged; the object is still constructed, and later calls still
        // reach the native methods.
        if (ret < 0) {
            Log.e(TAG, "Create native service instance failed");
        }
    }

    public synchronized void setListener(IFpaServiceListener listener) {
        mListener = listener;
    }

    public synchronized void stop() {
        // Native stop runs first; then the listener is cleared and mNativePtr is zeroed, so later
        // setParameters calls return -1 while it stays 0.
        nativeStop();
        setListener(null);
        mNativePtr = 0L;
    }

    public synchronized int start(FpaProxyServiceConfig config) throws Exception {
        if (null == config) {
            throw new RuntimeException("must have a config instance");
        }
        if (TextUtils.isEmpty(config.appId)) {
            throw new RuntimeException("appId and token not empty");
        }

        // Native code gets only a weak reference, so it does not keep this object reachable; the
        // handle methods skip events once such a reference is cleared. A negative result becomes
        // an exception.
        int ret = nativeServiceStart(new WeakReference<>(FpaProxyServiceImpl.this), config);
        if (ret < 0) {
            throw new RuntimeException("start service failed");
        }
        return ret;
    }

    public synchronized int setOrUpdateHttpProxyChainConfig(@NonNull FpaHttpProxyChainConfig config) {
        // An empty chain array returns -1 without a native call; built configs never hold a null
        // array.
        if (null == config
                || config.chainArray.length <= 0) {
            return -1;
        }
        return nativeSetOrUpdateHttpProxyChainConfig(config);
    }

    public synchronized int setParameters(String param) {
        // mNativePtr starts at 0 and stop resets it to 0; in either case the call returns -1
        // without reaching native code.
        if (0L == mNativePtr) {
            return -1;
        }

        return nativeSetParameters(param);
    }

    public synchronized int getHttpProxyPort() {
        return nativeGetHttpProxyPort();
    }

    public synchronized int getTransparentProxyPort(int chainId, String dstIpOrDomain, int dstPort, boolean enableFallback) {
        return nativeGetTransparentProxyPort(chainId, dstIpOrDomain, dstPort, enableFallback);
    }

    public synchronized FpaProxyServiceDiagnosisInfo getDiagnosisInfo() {
        return nativeGetDiagnosisInfo();
    }

    public static String getSdkBuildInfo() {
        return nativeGetSDKBuildInfo();
    }

    public static String getSdkVersion() {
        return nativeGetSDKVersion();
    }

    @CalledByNative
    private static void handleOnConnected(WeakReference<FpaProxyServiceImpl> ref, @Nullable FpaProxyConnectionInfo info) {
        // A cleared reference means the service object is gone, so the event is dropped; it is
        // also dropped when no listener is set.
        if (null == ref || ref.get() == null) {
            return;
        }

        IFpaServiceListener listener = ref.get().mListener;
        if (listener != null) {
            listener.onConnected(info);
        }
    }

    @CalledByNative
    private static void handleOnAccelerationSuccess(WeakReference<FpaProxyServiceImpl> ref, @Nullable FpaProxyConnectionInfo info) {
        if (null == ref || ref.get() == null) {
            return;
        }

        IFpaServiceListener listener = ref.get().mListener;
        if (listener != null) {
            listener.onAccelerationSuccess(info);
        }
    }

    @CalledByNative
    private static void handleOnConnectionFailed(WeakReference<FpaProxyServiceImpl> ref, @Nullable FpaProxyConnectionInfo info, int reason) {
        if (null == ref || ref.get() == null) {
            return;
        }

        IFpaServiceListener listener = ref.get().mListener;
        if (listener != null) {
            // The raw code is mapped through FailedReason.create: -101 to -109 give the named
            // reasons, and any other value, such as 0 or -110, gives UNKNOWN.
            listener.onConnectionFailed(info, FailedReason.create(reason));
        }
    }

    @CalledByNative
    private static void handleOnDisconnectedAndFallback(WeakReference<FpaProxyServiceImpl> ref, @Nullable FpaProxyConnectionInfo info, int reason) {
        if (null == ref || ref.get() == null) {
            return;
        }

        IFpaServiceListener listener = ref.get().mListener;
        if (listener != null) {
            listener.onDisconnectedAndFallback(info, FailedReason.create(reason));
        }
    }



    /*!
     @note JNI Native methods, implemented by fpa lib
     */
    private native int nativeSetup();
    private native int nativeServiceStart(WeakReference<FpaProxyServiceImpl> service, FpaProxyServiceConfig config);
    private native int nativeSetOrUpdateHttpProxyChainConfig(FpaHttpProxyChainConfig config);
    private native int nativeSetParameters(String param);
    private native int nativeGetHttpProxyPort();
    private native int nativeGetTransparentProxyPort(int chainId, String dstIpOrDomain, int dstPort, boolean enableFallback);

    private native FpaProxyServiceDiagnosisInfo nativeGetDiagnosisInfo();
    private native int nativeStop();

    private static native String nativeGetSDKBuildInfo();
    private static native String nativeGetSDKVersion();
}
