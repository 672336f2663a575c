/*
 * Sends messages into Unity, always to the object named by unityObjName; toUnityLog encodes its
 * flag as "1" or "0".
 */
package com.game.hwgame;

import com.unity3d.player.UnityPlayer;

public class AndroidToUnity
{
	private static String unityObjName = "Sdk";

	public static void toUnity(String methodName, String value) {
		UnityPlayer.UnitySendMessage(unityObjName, methodName, value);
	}
	
	public static void toUnityLog(boolean show) {
		UnityPlayer.UnitySendMessage(unityObjName, "OnUnityShowLogCallBack", (show?"1":"0"));
	}
}
