// Stand-in for the WindMill ad SDK's banner request (an ad service, not rebuilt).
package com.windmill.sdk.banner;

import java.util.Map;

public class WMBannerAdRequest {
    private final String placementId;

    public WMBannerAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
