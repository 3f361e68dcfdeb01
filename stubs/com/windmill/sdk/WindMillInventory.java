// Stand-in for the WindMill ad service (not rebuilt): the only ads it can fill are the entries
// that the app, an example or a test puts here; any other placement answers with a no-fill error.
// It also builds the plain ad views that the stand-in ad classes show.
package com.windmill.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.windmill.sdk.models.AdInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WindMillInventory {
    public static final int ERROR_NO_FILL = 204;
    public static final int ERROR_NOT_READY = 600;
    /** The key of the show options that names the scene. */
    public static final String SCENE = "scene";

    private static final Map<String, AdInfo> ADS = new ConcurrentHashMap<>();

    private WindMillInventory() {
    }

    public static void put(String placementId, int networkId, String networkPlacementId, String eCPM) {
        ADS.put(placementId, new AdInfo(networkId, networkPlacementId, eCPM, null));
    }

    public static void clear() {
        ADS.clear();
    }

    /**
     * Answers a load on the main thread: onFill with the entry's AdInfo, or onNoFill with a
     * no-fill error when the placement is not in the inventory.
     */
    public static void load(String placementId, Fill onFill, NoFill onNoFill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdInfo entry = placementId == null ? null : ADS.get(placementId);
            if (entry == null) {
                onNoFill.answer(new WindMillError(ERROR_NO_FILL, "no fill for placement " + placementId));
            } else {
                onFill.answer(entry);
            }
        });
    }

    /**
     * The filled ad's info with the scene of the show options, when they name one.
     */
    public static AdInfo shownFor(AdInfo filled, Map<String, String> options) {
        String scene = options == null ? null : options.get(SCENE);
        return new AdInfo(filled.getNetworkId(), filled.getNetworkPlacementId(), filled.geteCPM(), scene);
    }

    /**
     * A full-screen dialog that shows the ad view over the activity.
     */
    public static Dialog fullScreen(Activity activity, View adView) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(adView);
        dialog.show();
        return dialog;
    }

    /**
     * A solid block with the word "Ad" that reports taps, and one control (Close, Skip) in its
     * top corner.
     */
    public static FrameLayout adView(Context context, int color, String control,
                                     View.OnClickListener onTap, View.OnClickListener onControl) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(color);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(onTap);
        frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button button = new Button(context);
        button.setText(control);
        button.setOnClickListener(onControl);
        frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }

    public interface Fill {
        void answer(AdInfo adInfo);
    }

    public interface NoFill {
        void answer(WindMillError error);
    }
}
