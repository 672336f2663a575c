/*
 * Holds a single static, mutable integer setting, videoSeatId, for other code to read.
 */
package com.game.hwgame;

public class GoogleInfo
{
	public static int videoSeatId = 2053060;
}
