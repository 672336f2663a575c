package com.bridetra.alone.ssp.ad;

import java.net.URLEncoder;

public class UrlUtils {

    /**
     * URL-encodes the text as UTF-8; it comes back unchanged if that fails.
     */
    public static String encodeUrl(String url) {
        // Form encoding: a space becomes "+" and "/" becomes "%2F". It suits query values, not
        // whole URLs.
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }
}
