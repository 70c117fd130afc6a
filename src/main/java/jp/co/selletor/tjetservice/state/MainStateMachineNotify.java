/*
 * Passes every IAppNotify callback straight to a wrapped IAppNotify, except the two power timer
 * callbacks, which never reach it and instead add a named RequestBean to the request queue. The
 * queue comes from the constructor, so whoever reads it sees timer expiries as ordinary requests.
 */
package jp.co.selletor.tjetservice.state;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Queue;

/**
 * メイン状態マシンの公開APIデリゲート
 *
 */
public class MainStateMachineNotify implements IAppNotify {

	/**
	 * Receives all non-timer notifications with the same argument values in the same order.
	 */
	private IAppNotify outEvent;
	/**
	 * Queue shared with the constructor's caller; this class only adds to it and never reads or
	 * removes entries.
	 */
	private Queue<RequestBean> que;

	public MainStateMachineNotify(IAppNotify outEvent, Queue<RequestBean> que) {
		this.outEvent = outEvent;
		this.que = que;
	}

	@Override
	public void onResponseServerState(byte status) {
		outEvent.onResponseServerState(status);
	}

	@Override
	public void onStartConnection(byte result, byte priority, byte peerMode) {
		outEvent.onStartConnection(result, priority, peerMode);
	}

	@Override
	public void onAuthRequest(byte[] status, TjetDevInfo devInfo) {
		outEvent.onAuthRequest(status, devInfo);
	}

	@Override
	public void onConnectCompleted(byte result, byte emergencyCode) {
		outEvent.onConnectCompleted(result, emergencyCode);
	}

	@Override
	public void onReceived(String mimeType, Uri saveUri, long reserved, String fileName) {

		// Arguments, including a null Uri or file name, are forwarded as they are, with no checks
		// here.
		outEvent.onReceived(mimeType, saveUri, reserved, fileName);
	}

	@Override
	public void onProgress(String mimeType, Uri saveUri, long bytesReceived, long totalBytes, String fileName) {

		outEvent.onProgress(mimeType, saveUri, bytesReceived, totalBytes, fileName);
	}

	@Override
	public void onNotifyObjects(ArrayList<Uri> bulkUris, boolean forReceiving, int connectId) {
		outEvent.onNotifyObjects(bulkUris, forReceiving, connectId);
	}

	@Override
	public void onError(byte category, String message) {
		outEvent.onError(category, message);
	}

	@Override
	public void onReceiveCompleted(String mimeType, Uri saveUri, long byteFile,	String filePath, boolean clientMode) {
	// 各オブジェクト受信完了
		outEvent.onReceiveCompleted(mimeType, saveUri, byteFile, filePath, clientMode);
	}

	@Override
	public void onSendCompleted(String mimeType, Uri saveUri, long byteFile,
			String filePath, boolean clientMode) {
	// 各オブジェクト送信完了
		outEvent.onSendCompleted(mimeType, saveUri, byteFile, filePath, clientMode);
	}

	@Override
	public void onReceiveAllCompleted() {
	// 複数受信完了
		outEvent.onReceiveAllCompleted();
	}

	@Override
	public void onCancelCompleted() {
		outEvent.onCancelCompleted();
	}

	@Override
	public void onDisconnected() {
		outEvent.onDisconnected();
	}

	@Override
	public void onExchangeStart() {
		outEvent.onExchangeStart();
	}

	@Override
	public void onExchangeCompleted() {
		outEvent.onExchangeCompleted();
	}

	// タイマー通知は外部へ通知せずリクエストキューへ積む
	@Override
	public void onCnlPowerOffTimer() {
		// The name string is the request's only payload, e.g. an expired power-off timer adds one
		// RequestBean named CnlPowerOff and nothing reaches outEvent.
		que.add(new RequestBean("CnlPowerOff"));
	}

	@Override
	public void onCnlPowerOnTimer() {
		// Power-on expiry is queued the same way under its own request name.
		que.add(new RequestBean("CnlPowerOn"));
	}

	@Override
	public void onIdle() {
		outEvent.onIdle();
	}

	@Override
	public void onDeinit() {
		outEvent.onDeinit();
	}

}
