/*
 * Holds one data-transfer request: its parameters, a state among READY, EXECUTING, CANCELLING and
 * COMPLETED, a status and the actual transferred length, updated through package-private setters.
 * checkParam validates the parameters before use. A semaphore lets one thread wait for another to
 * finish a cancellation.
 */
package jp.co.selletor.transferjet.jetusbdrv;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/*
 * データ要求構造体
 */
public class CnlDataReq {
	private static final String TAG = "CnlDataReq";
	static final int STATE_READY = 0;
	static final int STATE_EXECUTING = 1;
	static final int STATE_CANCELLING = 2;
	static final int STATE_COMPLETED = 3;
	private int id = 0;
	private int dir = 0;
	private long length = 0;
	private byte buffer[] = null;
	private byte fragment = 0;
	private byte profileId = 0;
	private int sync = 0;
	private long requestId = 0;
	private int status = 0;
	private int state = 0;
	private long actLength = 0;
	private int requesting = 0;
	private int compLength = 0;
	private int position = 0;
	/**
	 * Upper bound for length, 65536 bytes, enforced inclusively by checkParam.
	 */
	private static final long MAX_DATA_LEN = 0x10000;
	private Semaphore cancelSem = null;

	/*
	 * コンストラクタ
	 */
	CnlDataReq() {
		
	}
	
	/*
	 * コンストラクタ
	 */
	CnlDataReq(int id, int dir, long length, byte buffer[], int fragment, int sync, int profileId, long requestId) {
		this.id        = id;
		this.dir       = dir;
		this.length    = length;
		this.buffer    = buffer;
		// The casts keep only the low 8 bits, so checkParam sees the narrowed value: a fragment of
		// 256 becomes 0 and passes.
		this.fragment  = (byte)fragment;
		this.profileId = (byte)profileId;
		this.requestId = requestId;
		this.sync      = sync;
		this.state     = STATE_READY;
		// A new request starts READY with status 1 and nothing transferred; the no-argument
		// constructor sets none of this and leaves cancelSem null.
		this.status    = 1;
		this.actLength = 0;
		this.cancelSem = new Semaphore(0);
	}
	
	boolean checkParam() {
		// Checks stop at the first failure, which is logged and returns false; buffer is tested
		// for null before its length is read, so a null buffer gives false, not an exception.
		// Example: length 65536 with a 65536-byte buffer passes, while 0 or 65537 fails.
		boolean ret = false;
		/* fragmentのチェック */
		if(this.fragment != 1 && this.fragment != 0) {
			CnlLog.w(TAG, "fragment parameter invalid.");
		}
		/* profile_idのチェック */
		else if(this.profileId != 0 && this.profileId != 1) {
			CnlLog.w(TAG, "profileId parameter invalid.");	
		}
		/* syncのチェック */
		else if(this.sync != 0) {
			CnlLog.w(TAG, "sync parameter invalid.");
		}
		/* lengthのチェック */
		else if(this.length <= 0 || MAX_DATA_LEN < this.length) {
			CnlLog.w(TAG, "length check failed. should be 0 < length <= 65536.");
		}
		/* データバッファがNULLを指す場合 */
		else if(this.buffer == null) {
			CnlLog.w(TAG, "buffer is null.");
		}
		/* データバッファのサイズが要求データ長に満たない場合 */
		else if(this.length > this.buffer.length) {
			CnlLog.w(TAG, "buffer is size less than length.");
		}
		else
		{
			ret = true;
		}
		
		return ret;
	}

	@SuppressWarnings("unused")
	int getId() {
		return this.id;
	}
	@SuppressWarnings("unused")
	int getDir() {
		return this.dir;
	}
	@SuppressWarnings("unused")
	long getLength() {
		return this.length;
	}
	@SuppressWarnings("unused")
	byte[] getBuffer() {
		return this.buffer;
	}
	@SuppressWarnings("unused")
	byte getFragment() {
		return this.fragment;
	}
	@SuppressWarnings("unused")
	int getSync() {
		return this.sync;
	}
	@SuppressWarnings("unused")
	byte getProfileId() {
		return this.profileId;
	}
	@SuppressWarnings("unused")
	long getRequestId() {
		return this.requestId;
	}
	@SuppressWarnings("unused")
	int getStatus() {
		return this.status;
	}
	@SuppressWarnings("unused")
	int getState() {
		return this.state;
	}
	@SuppressWarnings("unused")
	long getActLength() {
		return this.actLength;
	}
	@SuppressWarnings("unused")
	int getRequesting() {
		return this.requesting;
	}
	@SuppressWarnings("unused")
	int getCompLength() {
		return this.compLength;
	}
	@SuppressWarnings("unused")
	int getPosition() {
		return this.position;
	}
	void setState( int state ) {
		this.state = state;
	}
	void setStatus( int status ) {
		this.status = status;
	}
	void setActLength( long actLength ) {
		this.actLength = actLength;
	}
	@SuppressWarnings("unused")
	void setFragment( int fragment ) {
		this.fragment = (byte)fragment;
	}
	void waitCancel() {
		try { 
			// Waits up to one second for the permit completeCancel releases; a release made
			// earlier is kept, so the wait then returns at once. The boolean result and any
			// interrupt are discarded, so a timeout and a completed cancel both simply return.
			this.cancelSem.tryAcquire(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {}
	}
	void completeCancel() {
		this.cancelSem.release();
	}
}
