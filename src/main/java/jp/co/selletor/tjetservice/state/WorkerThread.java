/*
 * Runs the connection service on its own thread. Requests placed on a shared queue are taken one
 * at a time and mapped, by their action string, onto calls of a main state machine. run() builds
 * and enters that machine on this thread and polls the queue until end() clears the run flag. On
 * the way out it empties the queue and calls deinit() to stop the service and reset the content
 * loader and saver contexts. Producers reach the queue through getQueue(), and the notify wrapper
 * built in the constructor is given the same queue.
 */
package jp.co.selletor.tjetservice.state;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.selletor.tjetservice.state.mime.ContentLoader;
import jp.co.selletor.tjetservice.state.mime.ContentSaver;

/**
 * 接続サービス用のワークスレッドです。<br>
 * Queueからリクエストを取り出し、接続関連の処理を実行します。
 */
public class WorkerThread extends Thread {

	/** クラス名 */
	private final String CLASSNAME = this.getClass().getSimpleName();

	/** CNL電源OFFのアクション */
	static final String ACTION_TIMER_CNL_POWER_OFF = "CnlPowerOff";

	/** CNL電源ONのアクション */
	static final String ACTION_TIMER_CNL_POWER_ON = "CnlPowerOn";

	/** Queue */
	private Queue<RequestBean> que = new LinkedBlockingQueue<RequestBean>();

	/** スレッド実行フラグ */
	private volatile boolean runFlag = false;

	/** コンテキスト */
	private Context context;

	/** 通知受信 */
	private IAppNotify appNotify;

	/** ステートマシン */
	private TjetMainStateMachine mainStateMachine;

	/**
	 * コンストラクタ。
	 *
	 * @param context コンテキスト
	 * @param appNotify 通知を行うIAppNotify
	 */
	public WorkerThread(Context context, IAppNotify appNotify) {
		super();
		// Set here rather than in run(), so if end() is called before start() the loop body is
		// skipped, while init() and deinit() still run.
		this.runFlag = true;
		this.context = context;
		// The caller's IAppNotify is wrapped together with the request queue, and the state
		// machine receives the wrapper, not the original.
		this.appNotify = new MainStateMachineNotify(appNotify, que);
	}

	@Override
	public void run() {
		try {
			TjetLog.d(CLASSNAME, "wkThread start");
			// The machine is built and entered on this worker thread, so its construction and
			// every dispatched request run on the same thread.
			init(context);
			while (runFlag) {
				// poll() returns null at once on an empty queue, and the 1 ms sleep keeps the loop
				// from spinning hard. runFlag is checked only between requests.
				RequestBean req = que.poll();
				if (req == null) {
					sleep(1);
					continue;
				}
				receiveIntent(req); // 処理実行。
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			TjetLog.e(CLASSNAME, "sleep ERROR.", e);
		} finally {
			// Requests still queued when the loop stops are dropped, not processed.
			que.clear();
			deinit();
			TjetLog.d(CLASSNAME, "wkThread end");
		}
	}

	/**
	 * このThreadのリソースを初期化するメソッド。スレッド開始時に呼ばれる。
	 * @param context
	 */
	public void init(Context context) {
		TjetLog.i(CLASSNAME, "init() start.");
		mainStateMachine = setMainStateMachine(context, appNotify);
		// The machine is entered before any request is taken from the queue.
		mainStateMachine.enterState();
		TjetLog.i(CLASSNAME, "init() end.");
	}

	/**
	 * mainStateMachineを設定します。<br>
	 * 標準ではTjetMainStateMachineを選択します。
	 * このメソッドをオーバライドすることで他のstateMachineを選択することができます。
	 *
	 * @param context
	 * @param appNotify
	 * @return
	 */
	protected TjetMainStateMachine setMainStateMachine(Context context, IAppNotify appNotify) {
		return new TjetMainStateMachine(context, appNotify);
	}

	/** スレッド終了 */
	void end() {
		// The loop sees the volatile flag on its next pass. A request already running finishes
		// first, and a sleeping thread is not interrupted.
		this.runFlag = false;
	}

	/**
	 * キューの取得
	 *
	 * @return Queue<RequestBean>
	 */
	Queue<RequestBean> getQueue() {
		// Hands out the live queue. LinkedBlockingQueue is thread-safe, so other threads can offer
		// requests while run() polls it.
		return que;
	}

	/**
	 * リクエストからActionを取り出してサービス処理を実行します。
	 *
	 * @param bean リクエスト
	 */
	public void receiveIntent(RequestBean bean) {

		// All fields are read up front even though each action uses at most one of them.
		String action = bean.getAction();
		boolean result = bean.isAuthResult();
		ArrayList<Uri> objects = bean.getObjects();
		String targetObject = bean.getTargetObject();

		TjetLog.i(CLASSNAME, "intent action =\"" + action + "\".");

		// Return values of the state machine calls are dropped, because the resulting state is
		// kept inside the machine itself.
		if ("jp.co.selletor.tjet.intent.action.QUERY_STATE".equals(action)) {
			mainStateMachine.queryServiceState();
		} else if ("jp.co.selletor.tjet.intent.action.SERVER_START".equals(action)) {
			mainStateMachine.startServerMode();
		} else if ("jp.co.selletor.tjet.intent.action.SERVER_END".equals(action)) {
			mainStateMachine.finishServerMode();
		} else if ("jp.co.selletor.tjet.intent.action.CLIENT_START".equals(action)) {
			mainStateMachine.startClientMode();
		} else if ("jp.co.selletor.tjet.intent.action.CLIENT_END".equals(action)) {
			mainStateMachine.finishClientMode();
		} else if ("jp.co.selletor.tjet.intent.action.AUTH_RESPONSE".equals(action)) {
			mainStateMachine.responseAuthentication(result);
		} else if ("jp.co.selletor.tjet.intent.action.SEND_OBJECTS".equals(action)) {
			mainStateMachine.sendObjects(objects);
		} else if ("jp.co.selletor.tjet.intent.action.PULL_OBJECT".equals(action)) {
			mainStateMachine.pullObject(targetObject);
		} else if ("jp.co.selletor.tjet.intent.action.GET_PROGRESS".equals(action)) {
			mainStateMachine.getProgress();
		} else if ("jp.co.selletor.tjet.intent.action.CANCEL".equals(action)) {
			mainStateMachine.cancel();
		} else if ("jp.co.selletor.tjet.intent.action.START_EXCHANGE".equals(action)) {
			mainStateMachine.startExchange();
		} else if (ACTION_TIMER_CNL_POWER_OFF.equals(action)) {
			mainStateMachine.cnlPowerOff();
		} else if (ACTION_TIMER_CNL_POWER_ON.equals(action)) {
			mainStateMachine.cnlPowerOn();
		} else {
			// 未知のアクションの場合
			TjetLog.w(CLASSNAME, "unknown action:\"" + action + "\".");
		}
	}

	/**
	 * このTjetServiceが終了するので、各種リソースを明示的に解放する。
	 */
	public void deinit() {
		TjetLog.i(CLASSNAME, "deinit() start.");
		// The null check covers init() failing before the machine was built, and a second
		// deinit(), since the field is nulled after stopService().
		if(mainStateMachine != null) {
			mainStateMachine.stopService();
			mainStateMachine = null;
		}

		// ContentLoader, ContentSaverにセットされたContextのクリア
		ContentLoader.getInstance().setContext(null);
		// Both singletons get a null context whether or not a machine was ever created.
		ContentSaver.getInstance().setContext(null);
		TjetLog.i(CLASSNAME, "deinit() end.");
	}
}
