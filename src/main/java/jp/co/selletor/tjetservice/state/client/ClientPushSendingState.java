/*
 * Pushes one object over OBEX in client mode, using the shared SendingObjInfo singleton for
 * buffers, sizes and flags. Entering the state loads data, issues the first send requests and
 * loads again. Each send-completed event adds the confirmed length, reports progress and requests
 * the next chunk once everything requested has been confirmed. A buffer is flagged waiting from
 * the moment it is handed to the OBEX layer until its completion event, and doCancel, run on
 * cancel() or exitState, cancels only flagged buffers. The exchange-completed event closes the
 * stream and picks the next state from the ContentLoader count and exchange mode.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.mime.ContentLoader;

/**
 * クライアントモード PUSH送信実行及びSEND_OBJを受信中の状態.<br>
 */
public class ClientPushSendingState extends TjetState {

	private final String CLASSNAME = this.getClass().getSimpleName();

	public ClientPushSendingState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlRequest,
			IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	@Override
	public int enterState() {
		int nextState;
		TjetLog.i(CLASSNAME, "enter state.");

		try {
			// loadSendPacket runs before the send so the buffers hold data, and once more after
			// it, ahead of the first completion event.
			loadSendPacket();
			nextState = sendPacketObject(true);
			loadSendPacket();

		} catch (Exception e) {
			// Any exception from loading or sending ends here: the stream and the pending object
			// list are dropped, the app gets JET_ERR_SYSTEM and 356 is returned.
			TjetLog.e(CLASSNAME, "enterState: loadSendPacket() or sendPacketObject() failed.", e);
			// SENDING用データのクリア
			SendingObjInfo sendObjInfo = SendingObjInfo.getInstance();
			sendObjInfo.closeStream();
			// イメージ送信用データのクリア
			ContentLoader loader = ContentLoader.getInstance();
			loader.clearObjectList();

			getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM, CLASSNAME + " send file loading failed.");
			nextState = 356;
		}

		return nextState;
	}

	/** データ送信バッファのロード */
	private void loadSendPacket() throws IOException {
		SendingObjInfo sendObjInfo = SendingObjInfo.getInstance();
		sendObjInfo.preRead();
	}

	/** OBEXにデータ送信を指示 */
	private int sendPacketObject(boolean first) {
		// Issues one sendObjData request per buffer that still has unrequested bytes, each for at
		// most that buffer's length, and marks the buffer waiting; always returns 0. first is true
		// only from enterState, so a zero-length object is sent as a single empty request exactly
		// once.
		SendingObjInfo sendObjInfo = SendingObjInfo.getInstance();
		sendObjInfo.flipBank();
		byte[][] buffers = sendObjInfo.getBuffers();

		long totalSize = sendObjInfo.getTotalSize();

		for (byte[] buf : buffers) {
			// remaining is recomputed on each pass from the requested size the previous pass
			// advanced; e.g. totalSize 10000 with two 4096-byte buffers and nothing requested yet
			// gives 4096 then 4096, and the next call sends the last 1808.
			long remaining = totalSize - sendObjInfo.getRequestedSize();
			if (totalSize == 0 && first) {
				// サイズ0の場合はバッファ送信を1回だけ実施
				TjetLog.v(CLASSNAME, "sendObjData() SIZE=0");
				getObexRequest().sendObjData(0, buf, IJetObexRequest.OPP_CONNECTIONID);
				sendObjInfo.addRequestedSize(0);
				sendObjInfo.setWaiting(buf, true);
				break;
			}
			// With first false and totalSize 0, every buffer lands here and nothing is sent.
			if (remaining <= 0) {
				// 送信リクエスト済みのサイズが送信ファイルのサイズに達している
				continue;
			}

			int sendLength;
			if (remaining <= buf.length) {
				sendLength = (int) remaining;
			} else {
				sendLength = buf.length;
			}
			TjetLog.v(CLASSNAME, "sendObjData() buf=" + buf + ", size=" + sendLength);
			getObexRequest().sendObjData(sendLength, buf, IJetObexRequest.OPP_CONNECTIONID);
			sendObjInfo.addRequestedSize(sendLength);
			// これからイベントが来るのでフラグ操作
			sendObjInfo.setWaiting(buf, true);
		}

		return 0;
	}

	@Override
	public void exitState() {
		// Leaving the state cancels each buffer still flagged waiting, so requests issued here
		// whose completion has not arrived are cancelled.
		TjetLog.i(CLASSNAME, "exit state.");
		// REQUESTに登録している全データのクリアリクエストを実行する
		doCancel();
	}

	@Override
	public int finishClientMode() {
		// クライアントモード自体の終了
		TjetLog.i(CLASSNAME, "finishClientMode() called.");
		// ファイルをクローズ
		SendingObjInfo sendInfo = SendingObjInfo.getInstance();
		sendInfo.closeStream();
		// Only the stream is closed before 39 is returned; the waiting flags are left as they are.
		return 39;
	}

	@Override
	public int getProgress() {
		// Pushes the current totals to the app on request and returns 0.
		SendingObjInfo sendObjInfo = SendingObjInfo.getInstance();
		getAppNotify().onProgress(sendObjInfo.getType(),
				sendObjInfo.getSourceUri(),
				sendObjInfo.getTotalSize(),
				sendObjInfo.getSentSize(),
				sendObjInfo.getAbsolutePath());
		return 0;
	}

	@Override
	public int cancel() {

		TjetLog.w(CLASSNAME, "cancel() received. Send Objects canceled.");

		doCancel();

		return 0;
	}

	/** キャンセル指示 */
	private void doCancel() {
		// Cancels each buffer whose waiting flag is still set, then clears the flag so a second
		// call does not cancel it again.
		SendingObjInfo sendObjInfo = SendingObjInfo.getInstance();
		byte[][] buffers = sendObjInfo.getBuffers();
		for (byte[] buf : buffers) {
			if (sendObjInfo.isWaiting(buf)) {
				getObexRequest().cancel(buf);
				// 送信待ちフラグをクリア
				sendObjInfo.setWaiting(buf, false);
			}
		}
	}

	@Override
	public int evtObexSendCompleted(JetObexEventParam param, byte[] buffer) {

		int nextState = 0;

		ContentLoader loader = ContentLoader.getInstance();
		SendingObjInfo sendObjInfo = SendingObjInfo.getInstance();

		// パラメータチェック
		if (param == null) {
			TjetLog.e(CLASSNAME, "evtObexSendCompleted(): param == null.");
			// SENDING用データのクリア
			sendObjInfo.closeStream();
			// イメージ送信用データのクリア
			loader.clearObjectList();
			return 351;
		}

		TjetLog.i(CLASSNAME, "evtObexSendCompleted() param=" + param.toString() + ", data=" + buffer);

		// このイベントの対象となるデータをフラグクリア
		sendObjInfo.setWaiting(buffer, false);

		// The completed buffer's waiting flag is cleared before the result is examined, so
		// doCancel no longer targets it whatever the result.
		switch (param.getResult()) {
		case 0:
			// On success the confirmed length is added to the sent size; progress is pushed only
			// when isProgressRequest is set.
			int length = param.getLength();
			sendObjInfo.addSentSize(length);
			if (sendObjInfo.isProgressRequest()) {
				getAppNotify().onProgress(sendObjInfo.getType(), sendObjInfo.getSourceUri(),
						sendObjInfo.getTotalSize(),
						sendObjInfo.getSentSize(),
						sendObjInfo.getAbsolutePath());
			}

			// リクエスト済みサイズ <= 送信完了サイズの場合は次の送信をリクエストする
			if (sendObjInfo.getRequestedSize() <= sendObjInfo.getSentSize()) {
				// Only when every requested byte is confirmed are the next chunks requested, and
				// only after that is more data loaded, if the loaded size is still below the
				// total; e.g. 8192 requested and sent of 10000 sends the last 1808 bytes.
				sendPacketObject(false);
				// 未ロードのデータが残っていればロードする
				if (sendObjInfo.getTotalSize() > sendObjInfo.getLoadedSize()) {
					try {
						loadSendPacket();
					} catch (Exception e) {
						TjetLog.e(CLASSNAME, "evtObexSendCompleted: loadSendPacket() failed.", e);
						// SENDING用データのクリア
						sendObjInfo.closeStream();
						// イメージ送信用データのクリア
						loader.clearObjectList();
						getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM, CLASSNAME + " send file loading failed.");
						nextState = 356;
						// This break leaves the switch, so 356 is returned after a load failure.
						break;
					}
				}
			}

			break;

		// A cancel result closes the stream and reports cancel completion but keeps the
		// ContentLoader list.
		case -125:
			// CANCEL成功
			TjetLog.w(CLASSNAME, "JETOBEX_sendObj returns JETOBEX_ERR_CANCELLED. Successfully canceled.");
			// SENDING用データのクリア
			sendObjInfo.closeStream();
			getAppNotify().onCancelCompleted();
			nextState = 356;

			break;

		// A system or timeout result only closes the stream and returns 0, leaving the outcome to
		// the exchange-completed event.
		case -128:
		case -124:
			// 送信しているファイルは未完了
			TjetLog.w(CLASSNAME, "JETOBEX_sendObj server returns JETOBEX_ERR_SYSTEM/TIMEOUTED.");
			// SENDING用データのクリア
			sendObjInfo.closeStream();
			// JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETEDを待つ
			TjetLog.d(CLASSNAME, "waiting JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED.");

			break;

		// A forbidden response is reported as JET_ERR_RECEIVE_REJECTED, yet the flow then goes on
		// like a completed object: 352 while ContentLoader holds objects, otherwise 354 or 356 by
		// exchange mode with a final onSendCompleted.
		case 2:
			TjetLog.w(CLASSNAME, "JETOBEX_sendObj server returns JETOBEX_RESP_FORBIDDEN.");
			getAppNotify().onError(TjetServiceConstants.JET_ERR_RECEIVE_REJECTED,
					CLASSNAME + "JETOBEX_EVENT_SEND_COMPLETED result=JETOBEX_RESP_FORBIDDEN.");
			// SENDING用データのクリア
			sendObjInfo.closeStream();

			String type = sendObjInfo.getType();
			Uri sourceUri = sendObjInfo.getSourceUri();
			long size = sendObjInfo.getTotalSize();
			String name = sendObjInfo.getAbsolutePath();

			// 次に送信すべきイメージがないか確認する
			int num = loader.getObjectNum();
			if (num > 0) {
				TjetLog.i(CLASSNAME, "send Object=" + num + ".start send mode.");
				nextState = 352;
			} else {
				if (sendObjInfo.isExchangeMode()) {
					// Exchange mode
					nextState = 354;
				} else {
					// Push mode.
					nextState = 356;
				}
				// 送信完了通知を上げる
				getAppNotify().onSendCompleted(type, sourceUri, size, name, true);
			}

			break;

		// Any other result drops both the stream and the object list, maps the code through
		// obexErrToAppErr and returns 351.
		default:
			TjetLog.w(CLASSNAME, "JETOBEX_sendObj failed.");
			// SENDING用データのクリア
			sendObjInfo.closeStream();
			// イメージ送信用データのクリア
			loader.clearObjectList();

			getAppNotify().onError(obexErrToAppErr(param.getResult()),
					CLASSNAME + "JETOBEX_EVENT_SEND_COMPLETED result="
							+ "0x" + Integer.toHexString(param.getResult()));
			nextState = 351;
		}

		return nextState;
	}

	@Override
	public int evtObexExchangeCompleted(JetObexEventParam param) {

		int nextState = 0;

		// A null param drops the stream and the object list and returns 351 without notifying the
		// app.
		TjetLog.v(CLASSNAME, "JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED received :" + System.currentTimeMillis());

		ContentLoader loader = ContentLoader.getInstance();
		SendingObjInfo sendObjInfo = SendingObjInfo.getInstance();

		TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() start. JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED received.");

		// パラメータチェック
		if (param == null) {
			TjetLog.e(CLASSNAME, "evtObexExchangeCompleted(): param == null.");
			// SENDING用データのクリア
			sendObjInfo.closeStream();
			// イメージ送信用データのクリア
			loader.clearObjectList();
			return 351;
		}

		TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() param=" + param.toString());

		switch (param.getResult()) {
		// On success the next state is 352 while ContentLoader still holds objects, otherwise 354
		// in exchange mode or 356 in push mode; e.g. two objects left gives 352 with isFinal
		// false, so the app knows more will follow.
		case 0:
			// クローズ
			sendObjInfo.closeStream();
			String type = sendObjInfo.getType();
			Uri sourceUri = sendObjInfo.getSourceUri();
			long size = sendObjInfo.getTotalSize();
			String name = sendObjInfo.getAbsolutePath();
			// 次に送信すべきイメージがないか確認する
			boolean isFinal;
			int num = loader.getObjectNum();
			if (num > 0) {
				isFinal = false;
				TjetLog.i(CLASSNAME, "send Object=" + num + ".start send mode.");
				nextState = 352;
			} else {
				isFinal = true;
				if (sendObjInfo.isExchangeMode()) {
					// Exchange mode
					nextState = 354;
				} else {
					// Push mode.
					nextState = 356;
				}
			}
			getAppNotify().onSendCompleted(type, sourceUri, size, name, isFinal);
			break;

		// Cancel confirmation follows the send-completed case: stream closed, app told, 356
		// returned.
		case -125:
			// CANCEL成功
			TjetLog.w(CLASSNAME, "JETOBEX_sendObj returns JETOBEX_ERR_CANCELLED. Successfully canceled.");
			// SENDING用データのクリア
			sendObjInfo.closeStream();
			getAppNotify().onCancelCompleted();
			// The stream is closed here, as in the other failure paths.
			nextState = 356;

			break;

		default:
			TjetLog.w(CLASSNAME, "JETOBEX_sendObj failed.");
			// SENDING用データのクリア
			sendObjInfo.closeStream();
			// イメージ送信用データのクリア
			loader.clearObjectList();

			getAppNotify().onError(obexErrToAppErr(param.getResult()),
					CLASSNAME + " JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED result="
							+ "0x" + Integer.toHexString(param.getResult()));
			nextState = 351;
		}

		return nextState;
	}
}
