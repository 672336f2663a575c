package com.game.hwgame;

import com.unity3d.player.UnityPlayer;

public class AndroidToUnity
{
	/**
	 * Every message goes to the Unity GameObject with this exact name, so renaming it there
	 * silently drops all callbacks.
	 */
	private static String unityObjName = "Sdk";

	public static void toUnity(String msg, String dat) {
		UnityPlayer.UnitySendMessage(unityObjName, msg, dat);
	}
	
	public static void toUnityLog(boolean bl) {
		UnityPlayer.UnitySendMessage(unityObjName, "OnUnityShowLogCallBack", (bl?"1":"0"));
	}
}
