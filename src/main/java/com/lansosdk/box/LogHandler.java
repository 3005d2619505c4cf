/*
 * Handler on the supplied Looper that forwards each code-604 message to LSOLog's log-out listener,
 * passing arg1 and obj cast to String; other codes, or a missing listener, are ignored.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class LogHandler extends Handler {

	public LogHandler(Looper mainLooper) {
		super(mainLooper);
	}

	@Override
	public final void handleMessage(Message msg) {
		// 604: 日志输出消息
		if (msg.what == 604) {
			if (LSOLog.getLogOutListener() != null)
				LSOLog.getLogOutListener().onLogOut(msg.arg1, (String) msg.obj);
		}
	}
}
