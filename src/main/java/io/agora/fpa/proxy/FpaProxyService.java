package io.agora.fpa.proxy;

import androidx.annotation.NonNull;

/**
 * Facade over a single FpaProxyServiceImpl that is created together with the singleton. Creating
 * it loads the native libraries and runs native setup.
 */
public final class FpaProxyService {
    public static final String LOCAL_HOST = "127.0.0.1";

    /*!
     * Singleton instance
     */
    public static final class sInstanceHolder {
        public static final FpaProxyService sInstance = new FpaProxyService();

        private sInstanceHolder() {}
    }
    public static synchronized FpaProxyService getInstance() {
        return sInstanceHolder.sInstance;
    }


    /*!
     * Api will perform at FpaProxyServiceImpl
     */
    private final FpaProxyServiceImpl impl = new FpaProxyServiceImpl();

    public void setListener(IFpaServiceListener listener) {
        impl.setListener(listener);
    }

    public void stop() {
        impl.stop();
    }

    /**
     * Exceptions from impl reach the caller unchanged. These include a null config, an empty
     * appId, or a negative native start result.
     */
    public int start(@NonNull FpaProxyServiceConfig config) throws Exception {
        try {
            final int ret = impl.start(config);
            return ret;
        } catch (Exception e) {
            throw(e);
        }
    }

    /*!
     * @return -1 when the config has no chain info
     **/
    public int setOrUpdateHttpProxyChainConfig(@NonNull FpaHttpProxyChainConfig config) {
        return impl.setOrUpdateHttpProxyChainConfig(config);
    }

    /**
     * 设置其它参数
     * @return -1 when the native service is not ready
     **/
    public int setParameters(String param) {
        return impl.setParameters(param);
    }

    /*!
     * Get http proxy port on 127.0.0.1
     * */
    public int getHttpProxyPort() {
        return impl.getHttpProxyPort();
    }

    /*!
     * Get transparent proxy port
     * @return -1 when info is null
     **/
    public int getTransparentProxyPort(FpaChainInfo info) {
        if (null == info) {
            return -1;
        }
        // The native call takes the chain fields separately. Keep this argument order in line with
        // the impl signature.
        return impl.getTransparentProxyPort(info.chainId, info.address, info.port, info.enableFallback);
    }

    public FpaProxyServiceDiagnosisInfo getDiagnosisInfo() {
        return impl.getDiagnosisInfo();
    }
    public static String getSdkBuildInfo() {
        return FpaProxyServiceImpl.getSdkBuildInfo();
    }
    public static String getSdkVersion() {
        return FpaProxyServiceImpl.getSdkVersion();
    }


    /*!
     * Only use at getInstance()
     */
    private FpaProxyService() {}
}
