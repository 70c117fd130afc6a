/*
 * Holds the receive state, fragment flag, profile id and hwRemain of one incoming transfer, plus a
 * counter that decides readiness; reset sets all of them back to zero.
 */
package jp.co.selletor.transferjet.jetusbdrv;

/**
 * Receive-side state of an incoming transfer.
 */
public class RxCache {

	public static final int RX_STATE_NOT_READY = 0;
	public static final int RX_STATE_RECEIVING_HEADER = 1;
	public static final int RX_STATE_BODY_READY = 2;
	public static final int RX_STATE_RECEIVING_BODY = 3;
	
	private static final String TAG = "RxCache";
	private int state;
	private int hwRemain;
	private int fragment;
	private int profileId;
	private int count;
	
	public RxCache() {
		state = RX_STATE_NOT_READY;
		hwRemain = 0;
		fragment = 0;
		profileId = 0;
		count = 0;
		
		reset();
	}
	
	/**
	 * Also clears the readiness counter, which set leaves alone.
	 */
	void reset() {
		this.state = RX_STATE_NOT_READY;
		this.hwRemain = 0;
		this.fragment = 0;
		this.profileId = 0;
		this.count = 0;
	}
	
	/**
	 * Replaces the four transfer fields at once; readiness changes only through setReady or reset.
	 */
	void set(int state, int hwRemain, int fragment, int profileId) {
		this.state = state;
		this.hwRemain = hwRemain;
		this.fragment = fragment;
		this.profileId = profileId;
	}
	
	void setState(int state) {
		this.state = state;
	}

	void setHwRemain(int hwRemain) {
		this.hwRemain = hwRemain;
	}

	void setFragment(int fragment) {
		this.fragment = fragment;
	}
	
	void setProfileId(int profileId) {
		this.profileId = profileId;
	}
	
	/**
	 * Readiness is a counter, not a flag: true, true, false leaves count 1 and getReady true; more
	 * falses than trues drive it negative, and as many extra trues are needed before it reads
	 * ready again.
	 */
	void setReady(boolean ready) {
		if(ready) {
			this.count++;
		} else {
			this.count--;
		}
	}
	
	int getState() {
		return this.state;
	}
	
	int getHwRemain() {
		return this.hwRemain;
	}
	
	int getFragment() {
		return this.fragment;
	}
	
	int getProfileId() {
		return this.profileId;
	}

	boolean getReady() {
		if (this.count > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	boolean isFragment() {
		if (this.fragment == CnlTypes.CNL_FRAGMENTED) {
			return true;
		} else {
			return false;
		}
	}
}
