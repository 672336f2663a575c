package google.billing;

/**
 * Answered on the main thread when the GAID lookup ends; gaid is "" when it failed.
 */
public interface GoogleGaid {
    /**
     * gaid is never null; both a lookup error and a null id give "".
     */
    void onGaidFinish(String gaid);
}
