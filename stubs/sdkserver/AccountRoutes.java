package sdkserver;

/**
 * The stand-in server's answers to OneSDK's login, order, payment and subscription requests.
 */
public class AccountRoutes {

    static void register(SdkServer server) {
    }
}
