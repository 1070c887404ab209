// Stand-in for Facebook Audience Network ads: what every ad is.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
