// Stand-in for the WindMill ad SDK's ad info (an ad service, not rebuilt): the values of the
// inventory entry that filled the ad, and the scene it was shown for.
package com.windmill.sdk.models;

public class AdInfo {
    private final int networkId;
    private final String networkPlacementId;
    private final String eCPM;
    private final String scene;

    public AdInfo(int networkId, String networkPlacementId, String eCPM, String scene) {
        this.networkId = networkId;
        this.networkPlacementId = networkPlacementId;
        this.eCPM = eCPM;
        this.scene = scene;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public String geteCPM() {
        return eCPM;
    }

    public String getScene() {
        return scene;
    }
}
