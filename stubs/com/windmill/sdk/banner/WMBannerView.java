// Stand-in for the WindMill ad SDK's banner view (an ad service, not rebuilt): a loaded banner is
// a plain 320x50 dp block with the word "Ad" and a Close control.
package com.windmill.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillInventory;

public class WMBannerView extends FrameLayout {
    private WMBannerAdListener listener;

    public WMBannerView(Context context) {
        super(context);
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(WMBannerAdRequest request) {
        String placementId = request.getPlacementId();
        WindMillInventory.load(placementId, adInfo -> {
            if (listener == null) {
                return;
            }
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            addView(WindMillInventory.adView(getContext(), Color.rgb(21, 101, 192), "Close",
                    v -> listener.onAdClicked(adInfo),
                    v -> {
                        if (getParent() != null) {
                            ((ViewGroup) getParent()).removeView(this);
                        }
                        listener.onAdClosed(adInfo);
                    }), new LayoutParams((int) (320 * density), (int) (50 * density)));
            listener.onAdLoadSuccess(placementId);
            listener.onAdShown(adInfo);
        }, error -> {
            if (listener != null) {
                listener.onAdLoadError(error, placementId);
            }
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
