/*
 * Turns each application call into a RequestBean tagged with an action string and adds it to the
 * queue of a WorkerThread, which does the work later on its own thread. Every method returns 0 at
 * once, so the return value says nothing about the outcome. The constructor must run first: it
 * hands the context to the ContentLoader and ContentSaver singletons, sets the device name and
 * starts the worker. Some methods only log and queue nothing. stopService ends the worker and
 * blocks until it exits.
 */
package jp.co.selletor.tjetservice.state;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.state.mime.ContentLoader;
import jp.co.selletor.tjetservice.state.mime.ContentSaver;

/**
 * アプリからの要求をワーカースレッドのキューへ渡すクラスです。
 */
public class TjetEngine implements IAppEvent {

	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * Set only in the constructor; every queueing method dereferences it.
	 */
	private WorkerThread wk = null;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param outEvent
	 * @param deviceName
	 */
	public TjetEngine(Context context, IAppNotify outEvent, String deviceName) {

		ContentLoader.getInstance().setContext(context);
		ContentSaver.getInstance().setContext(context);
		DevInfoFactory.INSTANCE.setDeviceName(deviceName);

		// Always true in a constructor, so each TjetEngine starts its own worker thread.
		if (wk == null) {
			wk = new WorkerThread(context, outEvent);
			wk.start();
		}
	}

	/**
	 * サービスの状態取得要求を発行します。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int queryServiceState() {
		TjetLog.i(CLASSNAME, "queryServiceState Req");
		RequestBean bean = new RequestBean("jp.co.selletor.tjet.intent.action.QUERY_STATE");
		// Queued and handled later by the worker; 0 is returned before anything is processed.
		wk.getQueue().add(bean);
		return 0;
	}

	/**
	 * サーバーモードの開始要求を発行します。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int startServerMode() {
		TjetLog.i(CLASSNAME, "startServerMode Req");
		RequestBean bean = new RequestBean("jp.co.selletor.tjet.intent.action.SERVER_START");
		wk.getQueue().add(bean);
		return 0;
	}

	/**
	 * サーバーモードの終了要求を発行します。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int finishServerMode() {
		TjetLog.i(CLASSNAME, "finishServerMode Req");
		RequestBean bean = new RequestBean("jp.co.selletor.tjet.intent.action.SERVER_END");
		wk.getQueue().add(bean);
		return 0;
	}

	/**
	 * クライアントモードの開始要求を発行します。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int startClientMode() {
		TjetLog.i(CLASSNAME, "startClientMode Req");
		RequestBean bean = new RequestBean("jp.co.selletor.tjet.intent.action.CLIENT_START");
		wk.getQueue().add(bean);
		return 0;
	}

	/**
	 * クライアントモードの終了要求を発行します。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int finishClientMode() {
		TjetLog.i(CLASSNAME, "finishClientMode Req");
		RequestBean bean = new RequestBean("jp.co.selletor.tjet.intent.action.CLIENT_END");
		wk.getQueue().add(bean);
		return 0;
	}

	/**
	 * 相手の機器かどうかの認証結果をセットします。
	 *
	 * @param result 相手の機器の認証結果
	 * @return 常にゼロ
	 */
	@Override
	public int responseAuthentication(boolean result) {
		TjetLog.i(CLASSNAME, "responseAuthentication Req result=" + result);
		RequestBean bean = new RequestBean("jp.co.selletor.tjet.intent.action.AUTH_RESPONSE");
		// The authentication answer travels inside the bean for the worker to read.
		bean.setAuthResult(result);
		wk.getQueue().add(bean);
		return 0;
	}

	/**
	 * 送信するオブジェクトの配列をセットします。
	 *
	 * @param objects 送信するオブジェクトの{@link Uri}の配列
	 * @return 常にゼロ
	 */
	@Override
	public int sendObjects(ArrayList<Uri> objects) {
		TjetLog.i(CLASSNAME, "sendObjects Req objects=" + objects);
		RequestBean bean = new RequestBean("jp.co.selletor.tjet.intent.action.SEND_OBJECTS");
		// The bean keeps the same list reference, so changing the list after this call can change
		// what the worker sends.
		bean.setObjects(objects);
		wk.getQueue().add(bean);
		return 0;
	}

	/**
	 * 取得するオブジェクトを指定します（未実装）。
	 *
	 * @param object 取得するオブジェクトを指定するパラメータ
	 * @return 常にゼロ
	 */
	@Override
	public int pullObject(String object) {
		// Only logs; nothing is queued and the argument is not used.
		TjetLog.i(CLASSNAME, "pullObject Req object=" + object);
		return 0;
	}

	/**
	 * 送信、または受信の進行状況の取得要求を発行します（未実装）。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int getProgress() {
		TjetLog.i(CLASSNAME, "getProgress Req");

		return 0;
	}

	/**
	 * 接続、認証、送受信の個々の動作のキャンセルを要求します。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int cancel() {
		TjetLog.i(CLASSNAME, "cancel Req");
		// Cancel goes through the same queue as the other requests.
		RequestBean bean = new RequestBean("jp.co.selletor.tjet.intent.action.CANCEL");
		wk.getQueue().add(bean);
		return 0;
	}

	/**
	 * 交換の開始要求を発行します（未実装）。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int startExchange() {
		TjetLog.i(CLASSNAME, "startExchange Req");
		return 0;
	}

	/**
	 * サービス終了要求を発行し、ワーカースレッドの終了を待ちます。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int stopService() {
		TjetLog.i(CLASSNAME, "stopService Req");
		// end comes before join so the worker is asked to stop before the caller waits for it; an
		// interrupt cuts the wait short, is logged, and 0 is still returned.
		wk.end();
		try {
			wk.join();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			TjetLog.e(CLASSNAME, "wkThread join ERROR.", e);
		}
		TjetLog.i(CLASSNAME, "stopService End");
		return 0;
	}

	/**
	 * パワーオフ要請に対する、アプリケーションの再生停止完了の情報を送ります（未実装）。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int cnlPowerOff() {
		TjetLog.i(CLASSNAME, "cnlPowerOff Req");
		return 0;
	}

	/**
	 * パワーオン要求に対する、アプリケーションの再生開始要求への応答を送ります（未実装）。
	 *
	 * @return 常にゼロ
	 */
	@Override
	public int cnlPowerOn() {
		TjetLog.i(CLASSNAME, "cnlPowerOn Req");
		return 0;
	}

	/**
	 * ホストの識別名をセットします。
	 *
	 * @param deviceName ホストの識別名
	 * @return 常にゼロ
	 */
	@Override
	public int setDeviceName(String deviceName){
		TjetLog.i(CLASSNAME, "setDeviceName Req deviceName=" + deviceName);
		// Applied at once on the calling thread, not through the worker queue.
		DevInfoFactory.INSTANCE.setDeviceName(deviceName);
		return 0;
	}
}
