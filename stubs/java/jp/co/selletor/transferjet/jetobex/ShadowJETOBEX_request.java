/*
 * Stands in for the native library android-obex behind JETOBEX_request (OBEX over the radio
 * link). Every request returns 0 at once; those the other side answers are handed to the Peer,
 * which sends the events later on its own thread.
 */
package jp.co.selletor.transferjet.jetobex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.selletor.stubs.Peer;
import jp.co.selletor.transferjet.jetusbdrv.CnlUSBDrv;

/** Shadow of JETOBEX_request's natives, registered for every Robolectric run in robolectric.properties. */
@Implements(value = JETOBEX_request.class, isInAndroidSdk = false)
public class ShadowJETOBEX_request {

	@Implementation
	protected static int JETOBEX_nativeStartupSys() {
		return 0;
	}

	@Implementation
	protected static int JETOBEX_nativeStopSys() {
		return 0;
	}

	@Implementation
	protected static int JETOBEX_nativeSetup(CnlUSBDrv cnlUSB) {
		return 0;
	}

	@Implementation
	protected static int JETOBEX_nativeStart(byte mode, byte txDevId, byte rsvUdp, JETOBEX_eventCbk eventCbk) {
		return Peer.get().obexStart(rsvUdp, eventCbk);
	}

	@Implementation
	protected static int JETOBEX_nativeStop() {
		return 0;
	}

	@Implementation
	protected static int JETOBEX_nativeSetObjInfoWithBuf(byte[] objInfoBuf, int connectionId) {
		return Peer.get().obexSetObjInfo(objInfoBuf);
	}

	@Implementation
	protected static int JETOBEX_nativeSendObjData(int len, byte[] data, int connectionId) {
		return Peer.get().obexSendObjData(len, data);
	}

	@Implementation
	protected static int JETOBEX_nativeReceiveObjData(int len, byte[] data, int connectionId) {
		return Peer.get().obexReceiveObjData(len, data);
	}

	/** The peer completes every data request at once, so none is left pending to cancel. */
	@Implementation
	protected static int JETOBEX_nativeCancel(byte[] profileId) {
		return 0;
	}

	@Implementation
	protected static int JETOBEX_nativeConnect() {
		return Peer.get().obexConnect();
	}

	@Implementation
	protected static int JETOBEX_nativeDisconnect(int connectionId) {
		return Peer.get().obexDisconnect();
	}

	@Implementation
	protected static int JETOBEX_nativeAbort(int connectionId) {
		return 0;
	}

	@Implementation
	protected static int JETOBEX_nativeFolderOperate(byte operation, byte[] name, int connectionId) {
		return 0;
	}

	@Implementation
	protected static int JETOBEX_nativeResponse(byte opCode, int connectionId) {
		return Peer.get().obexResponse(opCode);
	}

	@Implementation
	protected static int JETOBEX_nativeAccept(byte resultFlag, int connectionId) {
		return Peer.get().obexAccept();
	}
}
