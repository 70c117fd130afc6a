/*
 * Stands in for the native library android-ctrl behind JET_request (control of the radio link).
 * Every request returns 0 at once; those the other side answers are handed to the Peer, which
 * sends the events later on its own thread.
 */
package jp.co.selletor.transferjet.jetctrl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.selletor.stubs.Peer;
import jp.co.selletor.transferjet.jetusbdrv.CnlUSBDrv;

/** Shadow of JET_request's natives, registered for every Robolectric run in robolectric.properties. */
@Implements(value = JET_request.class, isInAndroidSdk = false)
public class ShadowJET_request {

	/** A JET_event as the library raises it, index 1 (the one instance the app makes). */
	public static JET_event event(byte category, byte code, byte result, byte[] data) {
		int length = (data == null) ? 0 : data.length;
		return new JET_event(category, (byte) 1, (byte) ((JET_event.JET_CBK_PRI_IND << 6) | code), result, length, data);
	}

	/** A 520-byte device info like the given one, with another product (device) name. */
	public static byte[] devInfo(byte[] like, String productName) {
		JET_devInfo info = new JET_devInfo(like);
		info.setProductName(productName);
		return info.createDevInfoBuf();
	}

	@Implementation
	protected static int JET_nativeStartupSys() {
		return 0;
	}

	@Implementation
	protected static int JET_nativeStopSys() {
		return 0;
	}

	@Implementation
	protected static int JET_nativeSetup(CnlUSBDrv devObj) {
		return 0;
	}

	@Implementation
	protected static int JET_nativeRelease() {
		return Peer.get().release();
	}

	@Implementation
	protected static int JET_nativeCtrlCreateInstWithBuf(byte ctrlID, byte defaultMode, byte[] devInfoBuf, JET_eventCbk eventCbk) {
		return Peer.get().ctrlCreateInst(defaultMode, devInfoBuf, eventCbk);
	}

	@Implementation
	protected static int JET_nativeCtrlRemoveInst(byte ctrlID) {
		return Peer.get().ctrlRemoveInst();
	}

	@Implementation
	protected static int JET_nativeCtrlSelectServ(byte ctrlID, byte servNum) {
		return Peer.get().ctrlSelectServ();
	}

	@Implementation
	protected static int JET_nativeCtrlDevAuth(byte ctrlID, byte authResult) {
		return Peer.get().ctrlDevAuth(authResult);
	}

	@Implementation
	protected static int JET_nativeAppCreateInstWithBuf(byte appID, byte[] devInfoBuf, JET_eventCbk eventCbk) {
		return Peer.get().appCreateInst(devInfoBuf, eventCbk);
	}

	@Implementation
	protected static int JET_nativeAppRemoveInst(byte appID) {
		return 0;
	}

	@Implementation
	protected static int JET_nativeAppAddServParamWithBuf(byte appID, byte servID, byte[] servParamBuf, byte[] extension) {
		return Peer.get().appAddServParam(servID, servParamBuf);
	}

	@Implementation
	protected static int JET_nativeAppDelServParam(byte appID, byte servID) {
		return 0;
	}

	@Implementation
	protected static int JET_nativeAppGetUse(byte appID) {
		return 0;
	}

	@Implementation
	protected static int JET_nativeAppReleaseUse(byte appID) {
		return 0;
	}

	@Implementation
	protected static int JET_nativeAppStartService(byte appID, byte servID) {
		return Peer.get().appStartService(servID);
	}

	@Implementation
	protected static int JET_nativeAppStopService(byte appID) {
		return Peer.get().appStopService();
	}

	@Implementation
	protected static int JET_nativeAppAbort(byte appID) {
		return 0;
	}

	@Implementation
	protected static int JET_nativePowerSave(short keepAliveTime, byte dormantPeriod, byte awakePeriod) {
		return 0;
	}

	@Implementation
	protected static int JET_nativeGetOwnUid(byte[] ownUid) {
		return 0;
	}
}
