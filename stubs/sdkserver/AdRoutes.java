package sdkserver;

/**
 * The stand-in server's answers to the BrideTra ad SDK.
 */
public class AdRoutes {

    static void register(SdkServer server) {
    }
}
