// Stand-in for Unity's player: only the members the plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs, unlike Unity, which messages the GameObject.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String parameter){
        Log.i("Unity", gameObject + "." + methodName + "(" + parameter + ")");
    }
}
