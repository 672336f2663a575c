package sdkserver;

/**
 * The stand-in server's answers to OneSDK and its analytics.
 */
public class OneSdkRoutes {

    static void register(SdkServer server) {
    }
}
