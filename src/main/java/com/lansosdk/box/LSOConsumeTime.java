/*
 * Measures one elapsed span at a time in static state shared by every caller, and records anything
 * only after setEnable(true).
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 用来计算处理的耗时, 内部.
 * 
 *
 */
public class LSOConsumeTime {

	private static boolean enabled=false;
	/**
	 * 用来计算消耗的时间
	 */
	private static AtomicLong timingElapsed;
	/**
	 * 开始的固定点.
	 */
	private static long timingStart;

	static {
		
		timingElapsed = new AtomicLong(0);
		timingStart = 0;
	}
	public static void startTiming() {
		if(enabled){
		// Set the start point
		timingStart = ScaleUtil.currentTimeMillis();
		}
	}

	public static void stopTiming() {
		if(enabled){
		 // Stores the time since the last startTiming; if it never ran, timingStart is 0 and the
		 // whole current reading is stored.
		 timingElapsed.set(ScaleUtil.currentTimeMillis()
					- timingStart);
		}
	}

	public static int getMattingTime() {
		int time=0;
		if (enabled) {
			time=(int)timingElapsed.get();
		}
		// Returns 0 while disabled, even if a span was recorded earlier.
		return time;
	}
	public static void setEnable(boolean enable){
		enabled=enable;
	}	
}
