/*
 * Holds one encoded packet, either a payload with key-frame flag, timestamp, retry count and tag,
 * or extra data marked by isExtra. done is an AtomicBoolean, so a value set through setDone is
 * visible to other threads.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EncodedPacket {
	public boolean keyFrame;
	public long pts;
	public byte[] data;
	public AtomicBoolean done;
	public int retryCount = 0;
	public String tag;

	private int type;
	private boolean isExtra;
	public byte[] extraData;

	public EncodedPacket(int type, byte[] data) {
		this.done = new AtomicBoolean(false);

		this.data = data;
		this.type = type;
	}

	/**
	 * The byte argument is not read and only selects this extra-data overload.
	 */
	public EncodedPacket(int type, byte[] extra, byte autoInvalid) {
		this.done = new AtomicBoolean(false);

		this.extraData = extra;
		this.type = type;
		this.isExtra = true;
	}
	
	public final void setDone(boolean flag) {
		this.done.set(flag);
	}
		
}
