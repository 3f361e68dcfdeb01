// Stand-in for the Unity player (a host program, not rebuilt): UnitySendMessage only writes what
// it receives to the log, under the tag "UnityPlayer".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + " " + methodName + " " + message);
    }
}
