package com.game.hwgame;

import com.baidu.mgame.onesdk.Config;
import com.baidu.mgame.onesdk.application.BaseApplication;

public class GlobalApplication extends BaseApplication
{
	/** The channel name, as reported to Unity and TalkingData. */
	public static String stChannel = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before TalkData.init so that the channel name is already known when tracking starts.
		stChannel = Config.channelName;
		TalkData.init(this, stChannel);
	}
}
