/*
 * Turns each engine callback into a Handler message, logging it first, with a fixed code per
 * event: 10 connection start, 11 connected, 12 received, 13 progress, 14 receive completed, 15
 * send completed, 16 all received, 17 disconnected, 18 idle, 19 deinit, 22 auth request, 99 error.
 * Transfer events carry a TransferObjInfo, the auth request an AuthInfo and errors an
 * ErrorEventInfo. The peer device name is state shared across callbacks: onStartConnection and
 * onDisconnected clear it, onAuthRequest sets it, and connect and transfer messages copy it.
 * setHandler must run before any forwarding callback, because each of them dereferences handler.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.state.IAppEvent;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.TjetDevInfo;

/**
 * Receives application notifications and forwards them to the controller handler as messages.
 */
public class AppNotifyRecepter implements IAppNotify {
	/** Handler */
	private Handler handler;

	/** Class name */
	private final String CLASSNAME = getClass().getSimpleName();;

	/** MainStateMachineRequest */
	private IAppEvent mainStateMachineRequest;

	/** Name of the peer device */
	private String peerDeviceName = "";

	void setHandler(Handler handler) {
		this.handler = handler;
	}

	void setMainStateMachineRequest(IAppEvent mainStateMachineRequest) {
		this.mainStateMachineRequest = mainStateMachineRequest;
	}

	@Override
	public void onResponseServerState(byte state) {
		// Not used.
	}

	@Override
	public void onStartConnection(byte result, byte priority, byte version) {
		TjetLog.i(
				CLASSNAME,
				"onStartConnection(result=" + result + ")");
		// Cleared so that a new connection never reports the name of a previous peer. It stays ""
		// until onAuthRequest runs.
		peerDeviceName = "";
		// With priority 0, only a conflict result is passed on, as an error, and any other result
		// is dropped. With a nonzero priority, success sends code 10 and any other result becomes
		// a JET_ERR_SYSTEM error.
		if (priority == 0) {
			if (result == EngineError.JET_ERR_CONFLICT) {
				onError(EngineError.JET_ERR_CONFLICT, "onStartConnection(conflict)");
			} else {
				TjetLog.d(CLASSNAME, "priority=0. ignored.");
			}
		}
		else if (result == EngineError.JET_SUCCESS) {
			handler.sendEmptyMessage(10);
		}
		else {
			// The engine's own result code is replaced here, so the handler sees only the generic
			// system error.
			onError(EngineError.JET_ERR_SYSTEM, "onStartConnection(error)");
		}
	}

	@Override
	public void onAuthRequest(byte[] uuid, TjetDevInfo devinfo) {
		TjetLog.i(
				CLASSNAME,
				"onAuthRequest(uuid=" + uuid + " TjetDevInfo=" + devinfo + ")");

		// Use the product name as the peer name, or the uuid in hex if there is none
		if (devinfo != null) {
			// The product name wins when it is non-empty. A null or empty name falls back to the
			// uuid as hex, as does a missing devinfo.
			String peerName = devinfo.getProductName();
			if (peerName != null && !peerName.isEmpty()) {
				peerDeviceName = devinfo.getProductName();
			} else {
				peerDeviceName = uuidToString(uuid);
			}
		} else {
			peerDeviceName = uuidToString(uuid);
		}

		AuthInfo ai = new AuthInfo(uuid, devinfo);
		Message msg = Message.obtain(
				handler,
				22,
				ai
				);
		handler.sendMessage(msg);
	}

	/**
	 * Converts the uuid bytes to a lowercase hex string.
	 * @param uuid uuid data
	 * @return hex string
	 */
	static String uuidToString(byte[] uuid) {
		final int RADIX = 16;

		StringBuilder str = new StringBuilder();
		// Each byte widens to a sign-extended int, and masking with 0xF keeps just one nibble, so
		// negative bytes still give two digits. For example, {0x1A, -1} gives "1a" then "ff",
		// which is "1aff". forDigit returns lowercase letters for radix 16. A null uuid throws
		// NullPointerException here.
		for (int value : uuid) {
		    str.append(Character.forDigit((value >> 4) & 0xF, RADIX));
		    str.append(Character.forDigit((value) & 0xF, RADIX));
		}
		return str.toString();
	}

	@Override
	public void onConnectCompleted(byte result, byte mode) {
		TjetLog.i(
				CLASSNAME,
				"onConnectCompleted(result=" + result + ", mode=" + mode + ")");
		// The name comes from the last onAuthRequest since the connection started. It is "" if no
		// auth request came.
		Message msg = Message.obtain(
				handler,
				11,
				peerDeviceName
				);
		handler.sendMessage(msg);
	}

	@Override
	public void onReceived(String filekind, Uri path, long fileSize, String fileName) {
		TjetLog.i(
				CLASSNAME,
				"onReceived(mimeType="+ filekind + ", saveLocation="+ path
				+ ", fileSize=" + fileSize + ", fileName=" + fileName + ")");

		// The progress argument is 0 because this event marks the start of a file's reception.
		TransferObjInfo receiveInfo =
				new TransferObjInfo(
				filekind,
				path,
				fileSize,
				0,
				fileName,
				peerDeviceName
				);

		Message msg = Message.obtain(
				handler,
				12,
				receiveInfo);
		handler.sendMessage(msg);
	}

	@Override
	public void onProgress(String filekind, Uri path, long fileSize, long progress, String fileName) {
		TjetLog.i(
				CLASSNAME,
				"onProgress(" + progress + "/" + fileSize +
				"," + fileName + ")");

		// The progress value is the number of bytes so far, out of fileSize.
		TransferObjInfo receiveInfo =
				new TransferObjInfo(
				filekind,
				path,
				fileSize,
				progress,
				fileName,
				peerDeviceName
				);

		Message msg = Message.obtain(
				handler,
				13,
				receiveInfo);
		handler.sendMessage(msg);
	}

	@Override
	public void onNotifyObjects(ArrayList<Uri> objects, boolean isSending, int index) {
		// Not used.
	}

	@Override
	public void onError(byte code, String msg) {
		TjetLog.i(
				CLASSNAME,
				"onError(code=" + code + "\"" + msg + "\")");

		// Code 99 is also reached from onStartConnection, so engine errors and connection-start
		// failures share one handler path.
		ErrorEventInfo errInfo = new ErrorEventInfo(code, msg);
		Message rMsg = Message.obtain(
				handler,
				99,
				errInfo
				);
		handler.sendMessage(rMsg);
	}

	@Override
	public void onReceiveCompleted(String filekind, Uri path, long fileSize,
			String fileName, boolean isFinal) {
		TjetLog.i(
				CLASSNAME,
				"onReceiveCompleted(" + fileName + ")");
		// Progress equals fileSize to mark the file as complete. Unlike onSendCompleted, isFinal
		// is not passed on.
		TransferObjInfo receiveInfo =
				new TransferObjInfo(
				filekind,
				path,
				fileSize,
				fileSize,
				fileName,
				peerDeviceName
				);

		Message msg = Message.obtain(
				handler,
				14,
				receiveInfo);
		handler.sendMessage(msg);
	}

	@Override
	public void onSendCompleted(String filekind, Uri path, long fileSize,
			String fileName, boolean isFinal) {

		TjetLog.i(
				CLASSNAME,
				"onSendCompleted(" + fileName + ")");

		// isFinal is kept here, so the handler can tell the last file of a send.
		TransferObjInfo receiveInfo =
				new TransferObjInfo(
				filekind,
				path,
				fileSize,
				fileSize,
				fileName,
				peerDeviceName,
				isFinal);

		Message msg = Message.obtain(
				handler,
				15,
				receiveInfo);
		handler.sendMessage(msg);
	}

	@Override
	public void onReceiveAllCompleted() {
		TjetLog.i(
				CLASSNAME,
				"onReceiveAllCompleted()");

		handler.sendEmptyMessage(
				16
				);
	}

	@Override
	public void onCancelCompleted() {
		// Not used.
	}

	@Override
	public void onDisconnected() {
		TjetLog.i(
				CLASSNAME,
				"onDisconnected()");

		// Reset so the next session starts without a peer name.
		peerDeviceName="";

		handler.sendEmptyMessage(
				17
				);
	}

	@Override
	public void onExchangeStart() {
		// Not used.
	}

	@Override
	public void onExchangeCompleted() {
		// Not used.
	}

	@Override
	public void onCnlPowerOffTimer() {
		// Asserts only fire when assertions are enabled. Otherwise this callback does nothing.
		assert (false) : CLASSNAME + "#onCnlPowerOffTimer() must not be called!";
	}

	@Override
	public void onCnlPowerOnTimer() {
		assert (false) : CLASSNAME + "#onCnlPowerOnTimer() must not be called!";
	}

	@Override
	public void onIdle() {
		TjetLog.i(
				CLASSNAME,
				"onIdle()");

		handler.sendEmptyMessage(
				18
		);
	}

	@Override
	public void onDeinit() {
		TjetLog.i(
				CLASSNAME,
				"onDeinit()");

		handler.sendEmptyMessage(
				19
		);
	}

}
