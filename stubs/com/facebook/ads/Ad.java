// Stand-in for Facebook Audience Network: an ad, as the callbacks name it.
package com.facebook.ads;

public interface Ad {
}
