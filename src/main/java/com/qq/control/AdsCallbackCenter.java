package com.qq.control;

import com.unity3d.player.UnityPlayer;

/**
 * Tells the game engine of each ad event. Inside a Unity game the message goes to the Unity
 * player; an app without Unity hears of events through its listeners alone.
 */
public class AdsCallbackCenter {
    /** The game object in the Unity scene that receives the messages. */
    public static final String UNITY_RECEIVER = "AdsCallbackCenter";

    public enum MethodName {
        Callback
    }

    /**
     * True when the Unity player class is on the class path.
     */
    public static boolean isUnity() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void sendMessageComm(String method, String message) {
        if (isUnity()) {
            UnityPlayer.UnitySendMessage(UNITY_RECEIVER, method, message);
        }
    }
}
