/*
 * Runs the top menu screen as a small state machine in mState that keeps a background service
 * waiting for incoming transfers while the screen is shown. onCreate registers one receiver for
 * service and screen broadcasts and picks READY or DEVICE_ERR from the adapter check. onResume
 * moves READY to WAIT_REQ and schedules a delayed wait request, and the service's wait-start
 * broadcast then moves WAIT_REQ to WAITING. While in WAITING, progress opens the receiving screen,
 * auth checks show a dialog, and errors fall back to READY or DEVICE_ERR. onPause drops any wait
 * back to READY, and the static isSuspend flag stops delayed runnables from acting while paused.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.TjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;
import jp.co.selletor.tjetservice.custom.view.ErrorActivity;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

/**
 * トップメニュー画面用Activity
 */
public class TopMenuActivity extends Activity {
	private static final String TAG = TopMenuActivity.class.getSimpleName();

	/**
	 * Default for a missing errType extra. As an int, -1 & 0xff00 is 0xff00 (65280), which is
	 * neither 0 nor 512, so isReceiveRestartError returns true and isDispError returns true: the
	 * state goes back to READY and the error screen opens.
	 */
	private static final int INVALID_ERR_CODE = -1;						///< 無効のエラーコード

	/**
	 * Shared by wait_req and onScreen_ON, so both the wait request and the screen-on resume run
	 * one second after they are triggered.
	 */
	private static final int WAIT_REQ_DELAY_TIME  = 1000;				///< wait_req()実行までの遅延時間(ms)

	private static final int STATE_DEVICE_ERR = -1;						///< 端末異常
	private static final int STATE_INIT       =  0;						///< 初期状態
	private static final int STATE_READY      =  2;						///< 準備完了状態

	private static final int STATE_WAIT_REQ   =  3;						///< 送受信待ち状態
	private static final int STATE_WAITING    =  4;						///< 送受信WAIT間(タイムアウト待ち)

	/**
	 * Changed only on the main thread, because onReceive of a receiver registered without a
	 * handler and the runnables of Handlers built here both run on that thread, so no locking is
	 * needed.
	 */
	private int mState = STATE_INIT;									///< 状態
	private TjetServiceReceiver _broadcastReceiver;
	private TopMenuAuthFragment _fragmentAuth;
	/**
	 * Static, so it is shared by every instance of this activity. The delayed runnables read it
	 * when they run rather than when they are posted, so a pause during the delay cancels their
	 * effect.
	 */
	private static boolean isSuspend;									///< サスペンド状態か

	/**
	 *サービスからのブロードキャストを受けるレシーバ
	 */
	private class TjetServiceReceiver extends BroadcastReceiver {
		/**
		 * Dispatches purely on the action string. Each branch, including the unknown-action log,
		 * falls through to the action bar refresh at the end.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("jp.co.selletor.tjet.intent.action.NOTIFY_WAITSTART")) {
				onWaitStart(intent);
			}
			else if(action.equals("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS")) {
				onReceiveProgress(intent);
			}
			else if(action.equals("jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED")) {
				onCompleted(intent);
			}
			else if(action.equals("jp.co.selletor.tjet.intent.action.NOTIFY_ERR")) {
				onErr(intent);
			}
			else if(action.equals("jp.co.selletor.tjet.intent.action.AUTH_CHECK") ||
					action.equals("jp.co.selletor.tjet.intent.action.AUTH_CHECK_LOCAL")) {
				onReceiveAuthentication(intent);
			}
			else if(action.equals("jp.co.selletor.tjet.intent.action.IND_SERVICE_START")) {
				onServiceStart(intent, context);
			}
			else if(action.equals("jp.co.selletor.tjet.intent.action.IND_SERVICE_DESTROY")) {
				onServiceDestroy(intent, context);
			}
			else if(action.equals("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_RSP")) {
				onGetFwVersion(intent, context);
			}
			else if(action.equals(Intent.ACTION_SCREEN_ON)) {
				onScreen_ON(intent);
			}
			else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
				onScreen_OFF(intent);
			}
			else {
				TjetLog.d(TAG, "Catch the invalid Action");
			}
			// Refreshes after every broadcast, because most handlers may have changed mState and
			// the icon must follow it.
			dispActionBerMessage();
		}
	}

	/**
	 * 画面表示時のイベント
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TjetLog.e(TAG, "onCreate");

		// 端末ROMバージョン文字列を空にして保存する。
		Preferences perf = new Preferences();
		// Resets the stored firmware version to the placeholder until a GET_FW_VERSION_RSP arrives
		// and onGetFwVersion stores the real value.
		perf.putSettingPreference_KEY_SETTING_FW_VERSION(this, "----");

		setContentView(R.layout.activity_topmenu);

		// Adds the fragment only on a fresh start. After recreation the fragment manager restores
		// it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new TopMenuFragment()).commit();
		}

		// ブロードキャストレシーバを生成する。
		if(_broadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_WAITSTART");
			filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS");
			filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED");
			filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_ERR");
			filter.addAction("jp.co.selletor.tjet.intent.action.AUTH_CHECK");
			filter.addAction("jp.co.selletor.tjet.intent.action.AUTH_CHECK_LOCAL");
			filter.addAction("jp.co.selletor.tjet.intent.action.IND_SERVICE_START");
			filter.addAction("jp.co.selletor.tjet.intent.action.IND_SERVICE_DESTROY");
			filter.addAction("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_RSP");
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			_broadcastReceiver = new TjetServiceReceiver();
			// The three-argument overload with RECEIVER_NOT_EXPORTED exists only from API 33 on.
			// With that flag, other apps cannot deliver these actions to the receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(_broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(_broadcastReceiver, filter);
			}
		}

		// Only decides the starting state. The wait itself is not started here; onResume, which
		// follows, does that when the state is READY.
		if (checkDevice()) {
			setState(STATE_READY);
		} else {
			setState(STATE_DEVICE_ERR);
		}
		dispActionBerMessage();

		// Overwrites the temporary sort and category values on every creation, so changes made to
		// them elsewhere last only until the next onCreate.
		initTempSetting();

		//TransferJetフォルダが無い場合新規作成する。
		createTransferJetFolder(this);

		//サスペンド状態の設定
		isSuspend = false;

	}

	/**
	 * 画面遷移時のイベント
	 */
	@Override
	protected void onResume() {
		TjetLog.d(TAG, "onResume");
		super.onResume();

		// サスペンド状態をリセットする。
		isSuspend = false;

		// Only READY starts a wait. DEVICE_ERR stays until an IND_SERVICE_START broadcast, and
		// WAIT_REQ or WAITING mean a wait is already under way.
		switch(mState){
			case STATE_READY:
				if(checkDevice()) {
					setState(STATE_WAIT_REQ);
					// Only schedules the request. _wait_req runs after the delay, and only if the
					// activity is still not suspended and still in WAIT_REQ.
					wait_req();							// 送受信WAIT開始
				}
				else {
					setState(STATE_DEVICE_ERR);
				}
				break;
			default:
				TjetLog.d(TAG, "state invalid State=" + mState);
				break;
		}
		dispActionBerMessage();

	}

	/**
	 * 画面遷移時のイベント
	 */
	@Override
	protected void onPause() {
		TjetLog.d(TAG, "onPause");
		super.onPause();

		// サスペンド状態にセットする。
		isSuspend = true;

		// Drops back to READY without sending a cancel, so the next onResume issues a fresh wait
		// request. A pending wait_req runnable then finds isSuspend set and does nothing.
		switch(mState) {
		case STATE_WAIT_REQ:
		case STATE_WAITING:
			setState(STATE_READY);
			break;
		default:
			TjetLog.d(TAG, "state invalid State=" + mState);
			break;
		}
		dispActionBerMessage();

		// Closes an open auth dialog. After the state change above, any answer from it would be
		// ignored by authResult anyway.
		if (_fragmentAuth != null) {
			_fragmentAuth.dismiss();
			_fragmentAuth = null;
		}
	}

	/**
	 * 画面の終了時のイベント
	 */
	@Override
	protected void onUserLeaveHint() {
		TjetLog.d(TAG, "onUserLeaveHint()");
		super.onUserLeaveHint();
		// Only WAITING sends a cancel here. A WAIT_REQ whose request is still pending is stopped
		// by the onPause that follows, which sets isSuspend before the delay ends.
		switch(mState) {
			case STATE_WAITING:									// WAIT中のみキャンセルを発行し、STATE_WAITING→STATE_READYに遷移
				setState(STATE_READY);
				cancel();
				break;
			default:
				TjetLog.d(TAG, "state invalid State=" + mState);
				break;
		}
	}

	/**
	 * 戻るキー押下時のイベント
	 */
	@Override
	public void onBackPressed() {
		TjetLog.d(TAG, "onBackPressed()");
		// WAIT_REQ also cancels, because the delayed request may already have reached the service
		// before its wait-start broadcast came back.
		switch(mState) {
		case STATE_WAIT_REQ:									// 送受信待ち中はキャンセルを発行し、STATE_READYに遷移
		case STATE_WAITING:
			setState(STATE_READY);
			cancel();			// キャンセル
			break;
		default:
			TjetLog.d(TAG, "state invalid State=" + mState);
			break;
		}
		// Finishes in every state, including DEVICE_ERR, after any cancel has been sent.
		finish();
	}

	/**
	 * 終了時のイベント
	 */
	@Override
	protected void onDestroy() {
		TjetLog.d(TAG, "onDestroy()");
		// Pairs with the single registration in onCreate. Clearing the field keeps a repeated call
		// from unregistering twice.
		if(_broadcastReceiver != null){
			unregisterReceiver(_broadcastReceiver);
			_broadcastReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * clickイベントのイベントハンドラ
	 * @param view
	 */
	public void onClick_TopMenu_SendMediaFile(View view) {
		TjetLog.d(TAG, "onClick_TopMenu_SendMediaFile()");
		// Each menu handler only starts its screen. The pause that follows puts mState back to
		// READY, and returning here restarts the wait through onResume.
		Intent intent = new Intent(this, SendMediaFileActivity.class);
		startActivity(intent);
	}

	/**
	 * clickイベントのイベントハンドラ
	 * @param view
	 */
	public void onClick_TopMenu_SendMusicFile(View view) {
		TjetLog.d(TAG, "onClick_TopMenu_SendMusicFile()");
		Intent intent = new Intent(this, SendMusicFileActivity.class);
		startActivity(intent);
	}

	/**
	 * clickイベントのイベントハンドラ
	 * @param view
	 */
	public void onClick_TopMenu_SendFile(View view) {
		TjetLog.d(TAG, "onClick_TopMenu_SendFile()");
		Intent intent = new Intent(this, SendFileActivity.class);
		startActivity(intent);
	}

	/**
	 * clickイベントのイベントハンドラ
	 * @param view
	 */
	public void onClick_TopMenu_OpenReceivedFile(View view) {
		TjetLog.d(TAG, "onClick_TopMenu_OpenReceivedFile()");

		Intent intent = new Intent(this, ReceiveFolderViewerActivity.class);
		startActivity(intent);
	}

	/**
	 * clickイベントのイベントハンドラ
	 * @param view
	 */
	public void onClick_TopMenu_Setting(View view) {
		TjetLog.d(TAG, "onClick_TopMenu_Setting()");

		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 送受信待ち時のイベントハンドラ
	 * @param intent
	 */
	private void onWaitStart(Intent intent) {
		TjetLog.d(TAG, "Catch the ACTION_NTF_NOTIFY_WAITSTART");
		// The defaults 1 and 0 fail the checks below, so a broadcast missing either extra is only
		// logged and changes nothing.
		int mode     = intent.getIntExtra("mode", 1);
		int function = intent.getIntExtra("function", 0);
		if(mode != 3) {
			TjetLog.d(TAG, "invalid Command(mode)");
		}
		else if(function != 2) {
			TjetLog.d(TAG, "invalid Command(function)");
		}
		else {
			// WAIT_REQ becomes WAITING by direct assignment, which skips the setState log. A
			// repeated wait start is ignored, and a wait start in any other state is answered with
			// a cancel.
			switch(mState) {
			case STATE_WAIT_REQ:			// TransferWaitの開始通知
				mState = STATE_WAITING;
				// Asked once per wait start. The reply broadcast is stored by onGetFwVersion.
				requestFwVersion();			// 端末ROMバージョンを取得する。
				break;
			case STATE_WAITING:
				break;
			default:
				TjetLog.d(TAG, "state invalid State=" + mState);
				cancel();					// キャンセル
				break;
			}
		}
	}

	/**
	 * 受信成功時のイベントハンドラ
	 * @param intent
	 */
	private void onReceiveProgress(Intent intent) {
		TjetLog.i(TAG, "Catch the ACTION_NTF_NOTIFY_PROGRESS");

		switch(mState) {
		case STATE_WAITING:
			// Hands all extras of the service broadcast to the receiving screen unchanged, and
			// does so only while WAITING.
			Intent ni = new Intent(this, TjetServiceConstants.ACTIVITY_RECEIVING);
			ni.putExtras(intent.getExtras());
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			break;
		default:
			TjetLog.d(TAG, "state invalid State=" + mState);
			break;
		}
	}

	/**
	 * 完了通知イベントのハンドラ
	 * @param intent
	 */
	private void onCompleted(Intent intent) {
		// Completion is only logged and mState is left unchanged.
		TjetLog.i(TAG, "Catch the ACTION_NTF_NOTIFY_COMPLETED");
	}

	/**
	 * エラー受信時のイベントハンドラ
	 * @param intent
	 */
	private void onErr(Intent intent) {
		TjetLog.d(TAG, "Catch the ACTION_NTF_NOTIFY_ERR");
		switch(mState) {
		case STATE_WAITING:
			// エラーによって遷移先を変える。
			if (isReceiveRestartError(intent.getIntExtra("errType",INVALID_ERR_CODE))) {
				setState(STATE_READY);
			}
			else {
				setState(STATE_DEVICE_ERR);
			}

			// エラーを表示する。
			if (isDispError(intent.getIntExtra("errType",INVALID_ERR_CODE))) {
				// エラー表示Activityを開く。
				dispError(intent);
			}
			break;
		default:
			TjetLog.d(TAG, "state invalid State=" + mState);
			break;
		}
	}

	/**
	 * 認証時のイベントハンドラ
	 * @param intent
	 */
	private void onReceiveAuthentication(Intent intent) {
		TjetLog.d(TAG, "Catch the ACTION_NTF_AUTH_CHECK|CHECK_LOCAL");
		switch(mState) {
		case STATE_WAITING:
	    	Bundle b;
	    	b = intent.getExtras();
	    	String uuID = b.getString("uuid");
	    	String peerDeviceName = b.getString("peerDeviceName");

			// The reference is kept so that onPause can dismiss the dialog. The user's choice
			// reaches the service only through authResult, and only while the state is still
			// WAITING.
			this._fragmentAuth = TopMenuAuthFragment.newInstance(
					0, android.R.drawable.ic_dialog_info, R.string.TITLE_RECEIVE, "" + getString(R.string.MSG_CONFIRM_MACHINE_ID,uuID, peerDeviceName) , R.string.BUTTON_OK, R.string.BUTTON_CANCEL);
			_fragmentAuth.show(getFragmentManager(), this.getClass().getSimpleName());
			break;
		default:
			TjetLog.d(TAG, "state invalid State=" + mState);
			break;
		}
	}

	/**
	 * サービス開始通知時のイベントハンドラ
	 * @param intent
	 */
	private void onServiceStart(Intent intent, Context context) {
		TjetLog.d(TAG, "Catch the ACTION_IND_SERVICE_START");
		Preferences pref = new Preferences();
		switch(mState) {
		case STATE_DEVICE_ERR:
			// Only STATE_DEVICE_ERR leaves for STATE_READY. If the activity is not paused, the wait
			// request is issued here; otherwise it is sent later by onResume.
			mState = STATE_READY;
			// If the adapter check fails, the state stays READY with no wait, and the next
			// onResume checks again. While suspended, the request is left to onResume.
			if(!isSuspend && checkDevice()) {
				setState(STATE_WAIT_REQ);
				wait_req();							// 送受信WAIT開始
			}
			break;
		default:
			TjetLog.d(TAG, "state invalid State=" + mState);
			break;
		}

		// 端末ROMバージョンを空にする。
		pref.putSettingPreference_KEY_SETTING_FW_VERSION(context, "----");
	}

	/**
	 * サービス終了通知時のイベントハンドラ
	 * @param intent
	 */
	private void onServiceDestroy(Intent intent, Context context) {
		TjetLog.d(TAG, "Catch the ACTION_IND_SERVICE_DESTROY");
		Preferences pref = new Preferences();
		// Forces DEVICE_ERR from any state. Only a later IND_SERVICE_START can leave it.
		setState(STATE_DEVICE_ERR);
		dispActionBerMessage();

		// 端末ROMバージョンを空にする。
		pref.putSettingPreference_KEY_SETTING_FW_VERSION(context, "----");
	}


	/**
	 * 端末ROMバージョン受信通知時のイベントハンドラ
	 * @param intent
	 */
	private void onGetFwVersion(Intent intent, Context context) {
		TjetLog.d(TAG, "Catch the ACTION_NTF_GET_FW_VERSION");
		Preferences pref = new Preferences();

		// 端末ROMバージョンを保存する。
		String szFwVersion = intent.getStringExtra("fwVersion");
		if(szFwVersion == null) {
			// Serviceが保持しているバージョン文字列がnullだった場合は"----"を表示する。
			szFwVersion = "----";
		}
		// Always writes a value, so the placeholder replaces any older version when the extra is
		// missing.
		pref.putSettingPreference_KEY_SETTING_FW_VERSION(context, szFwVersion);
	}

	/**
	 * インテントフィルターのイベントハンドラ(スクリーンOnの際、ちょっと待ってから、_onScreen_ON()を起動させるタイマーを仕掛ける)
	 * @param intent
	 */
	static Intent mIntent_onScreen_ON;
	/**
	 * The intent is kept in a static field that the runnable reads when it runs, so a later
	 * screen-on replaces it. Each event posts its own runnable, so two quick events run
	 * _onScreen_ON twice.
	 */
	private void onScreen_ON(Intent intent) {
		TjetLog.d(TAG, "Catch the ACTION_SCREEN_ON");
		mIntent_onScreen_ON = intent;
		Runnable r = new Runnable() {
			public void run() {
				_onScreen_ON(mIntent_onScreen_ON);
			}
		};
		// The Handler is created on the main thread, so the runnable runs there one second later,
		// in line with the receiver callbacks.
		new Handler().postDelayed(r, WAIT_REQ_DELAY_TIME);
	}
	/**
	 * インテントフィルター本体のイベントハンドラ
	 * @param intent
	 */
	private void _onScreen_ON(Intent intent) {
		TjetLog.d(TAG, "delay onScreen_ON");
		// Calls onResume directly, not through the lifecycle, and only while not paused. In READY
		// this restarts the wait after the screen comes on; in the other states onResume only
		// logs.
		if(!isSuspend){
			// サスペンド状態から復帰する。
			onResume();
		}
	}

	/**
	 * インテントフィルターのイベントハンドラ
	 * @param intent
	 */
	private void onScreen_OFF(Intent intent) {
		// Only logged. If turning the screen off pauses the activity, onPause does the state
		// handling.
		TjetLog.d(TAG, "Catch the ACTION_SCREEN_OFF");
	}

	/**
	 * アクションバー（タイトルバーの右）にエラー状態（機器自体）を表示する。(端末接続中or送受信待ち)
	 */
	private void dispActionBerMessage() {
		// Replaces the custom view with a freshly inflated layout on each call, hiding the title
		// so only the status layout shows.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		int res_id;

		// ステータスにより、アクションバーに表示する画像を切り替える。
		switch(mState) {
			case STATE_DEVICE_ERR:
				res_id = R.layout.actionbar_topmenu_device_err;
				break;
			case STATE_WAIT_REQ:
			case STATE_WAITING:
				res_id = R.layout.actionbar_topmenu_waiting;
				break;
			case STATE_READY:
			default:
				res_id = R.layout.actionbar_topmenu_nop;
				break;
		}
		getActionBar().setCustomView(inflator.inflate(res_id, null));
	}


	/**
	 * 送受信後に、再度送受信コマンドを発行しなくてはいけないエラーか否か判定する。
	 *
	 * @param  errorCode エラーコード
	 * @return true:再度送受信コマンド発行が必要の場合、false:デバイス異常の場合。
	 */
	private boolean isReceiveRestartError(int errorCode) {
		boolean bRet = false;
		// Any code whose masked high byte is neither 0 nor 512 asks for a restart. For example,
		// 770 (0x0302) masks to 768, so it returns true.
		switch(errorCode & 0xff00) {
			case 0:
			case 512:
				break;
			default:
				bRet = true;
				break;
		}

		// This second switch can only turn the result to true, adding four codes from the 512
		// block to the restart set. Codes in the 0 block are never restarts.
		switch(errorCode) {
			case 520:
			case 521:
			case 516:
			case 517:		// 照合NG
				bRet = true;
				break;
			default:
				break;
		}
		return bRet;
	}

	/**
	 * エラー表示を行うか否か判定する。
	 *
	 * @param  errorCode エラーコード
	 * @return true:エラー表示を行う、false:エラー表示を行わない。(null表示)
	 */
	private boolean isDispError(int errorCode) {
		// These two codes skip the error screen. Combined with isReceiveRestartError, 517 returns
		// quietly to READY, while 515 goes to DEVICE_ERR with nothing shown.
		boolean bRet = true;
		switch(errorCode) {
			case 515:			// machineIdなし
			case 517:			// 照合NG
				bRet = false;
				break;
			default:
				break;
		}
		return bRet;
	}

	/**
	 * エラー詳細の表示を行う。
	 * @param  intent エラー受信時に指定するインテント
	 */
	private void dispError(Intent intent) {
		TjetLog.i(TAG, "dispError()");

		// エラー表示Activityを開く。
		Intent ni = new Intent(this,ErrorActivity.class);
		// Copies every extra of the error broadcast, errType included, before the two fixed extras
		// are added on top.
		ni.putExtras(intent);
		ni.putExtra("dialogType", 1);						// ダイアログ種別をセットする。
		ni.putExtra("totalCount", 0);						// 完了件数0をセットする。
		// Marks the launch as not user-initiated, so opening the error screen does not count as a
		// user action for this activity.
		ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(ni);
	}

	/**
	 * 送受信待ち(タイムアウト待ちを遅延させる。)
	 */
	private void wait_req() {
		Runnable r = new Runnable() {
			// Re-checked at run time because the activity may have paused, or the state may have
			// moved, during the delay. In that case the request is dropped and the next onResume
			// schedules a new one.
			public void run() {				// wait_req()を遅延実行したとき、★サスペンド中でないか★　＆＆　★STATE_WAIT_REQ状態中か★　を判断して、_wait_req()を実行させます。
				if(!isSuspend && mState == STATE_WAIT_REQ) {
					_wait_req();
				}
			}
		};
		// The request is delayed by one second, and this method does not track or remove the
		// posted runnable; the run-time check is what guards it.
		new Handler().postDelayed(r, WAIT_REQ_DELAY_TIME);
	}

	/**
	 * 送受信待ち(タイムアウト待ち)
	 */
	private void _wait_req() {
		TjetLog.d(TAG, "wait_req()");

		Intent inte = new Intent();

		Preferences pref = new Preferences();

		// The three settings are put first, saved through putPreference, and then the stored
		// option values are read back over them. The service therefore receives the values as
		// stored, and this order must be kept.
		inte.putExtra("opt_Mode"				, 3);		// モード情報

		// 設定画面情報の読込
		inte.putExtra("opt_Sound"				, pref.getPreference_SETTING_SOUND(this));
		inte.putExtra("opt_AutoAuth"			, pref.getPreference_SETTING_AUTOAUTH(this));
		inte.putExtra("opt_AutoPreview"		, pref.getPreference_SETTING_AUTOPREVIEW(this));

		// 設定画面情報の保存、再読込
		pref.putPreference(this,inte);
		inte.putExtra("opt_Mode"				, pref.getPreference_INTENTOPT_MODE(this));
		inte.putExtra("opt_ScreenOff"			, pref.getPreference_INTENTOPT_SCREEN_OFF(this));
		inte.putExtra("opt_AutoAuth"			, pref.getPreference_INTENTOPT_AUTOAUTH(this));
		inte.putExtra("opt_SaveFolder"			, pref.getPreference_INTENTOPT_SAVEFOLDER(this));
		inte.putExtra("opt_TransferBackground", pref.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this));
		inte.putExtra("opt_TransferNotification", pref.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this));
		inte.putExtra("opt_ReceiveWaitTimeOut", pref.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this));
		inte.putExtra("opt_SendWaitTimeOut"	, pref.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this));
		inte.putExtra("opt_AuthTimeOut"		, pref.getPreference_INTENTOPT_AUTH_TIMEOUT(this));
		inte.putExtra("opt_ReceiveWaitWakeLock", pref.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this));
		inte.putExtra("opt_SendWaitWakeLock", pref.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this));
		inte.putExtra("opt_WaitScreenOnlyDisp"	, pref.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this));
		inte.putExtra("opt_ProductID"			, pref.getPreference_INTENTOPT_PRODUCT_ID(this));
		inte.putExtra("opt_ProductName"		, pref.getPreference_INTENTOPT_PRODUCT_NAME(this));
		inte.putExtra("opt_ProductClass"	, pref.getPreference_INTENTOPT_PRODUCT_CLASS(this));
		inte.putExtra("opt_VendorID"		, pref.getPreference_INTENTOPT_VENDOR_ID(this));
		inte.putExtra("opt_VendorName"	, pref.getPreference_INTENTOPT_VENDOR_NAME(this));

		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_MODE=" + pref.getPreference_INTENTOPT_MODE(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SCREEN_OFF=" + pref.getPreference_INTENTOPT_SCREEN_OFF(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTOAUTH=" + pref.getPreference_INTENTOPT_AUTOAUTH(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SAVEFOLDER=" + pref.getPreference_INTENTOPT_SAVEFOLDER(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_BACKGROUND=" + pref.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_NOTIFICATION=" + pref.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT=" + pref.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SENDWAIT_TIMEOUT=" + pref.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTH_TIMEOUT=" + pref.getPreference_INTENTOPT_AUTH_TIMEOUT(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK=" + pref.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SEND_WAIT_WAKELOCK=" + pref.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP=" + pref.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_ID=" + pref.getPreference_INTENTOPT_PRODUCT_ID(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_NAME=" + pref.getPreference_INTENTOPT_PRODUCT_NAME(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_CLASS=" + pref.getPreference_INTENTOPT_PRODUCT_CLASS(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_ID=" + pref.getPreference_INTENTOPT_VENDOR_ID(this));
		TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_NAME=" + pref.getPreference_INTENTOPT_VENDOR_NAME(this));

		// サービスに対するインテントを設定します。
		inte.setClassName("jp.co.selletor.transferjetutility", "jp.co.selletor.tjetservice.TjetService");
		// Sent to the service by explicit class name and action. The service confirms with the
		// NOTIFY_WAITSTART broadcast that onWaitStart handles.
		inte.setAction("jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE");
		// サービスを開始します。
		startService(inte);
	}

	/**
	 * 認証結果返却イベントハンドラ
	 * @param result  true: 認証OK false: 認証NG
	 */
	protected void authResult(boolean result) {
		TjetLog.d(TAG, "authResult() result=" + result);
		// Forwarded only while WAITING. In any other state the answer is logged and dropped, and
		// the service receives no result from this screen.
		switch(mState) {
			case STATE_WAITING:
				Intent intent = new Intent();
				intent.setClassName("jp.co.selletor.transferjetutility", "jp.co.selletor.tjetservice.TjetService");
				intent.setAction("jp.co.selletor.tjet.intent.action.AUTH_RESULT");
				intent.putExtra("result", result);
				startService(intent);
				break;
			default:
				TjetLog.d(TAG, "state invalid State=" + mState);
				break;
		}
	}


	/**
	 * 送受信処理のキャンセル
	 */
	private void cancel() {
		// Sends the cancel without changing mState. Each caller moves the state to READY itself
		// before calling this.
		TjetLog.d(TAG, "cancel()");
		Intent intent = new Intent();
		intent.setClassName("jp.co.selletor.transferjetutility", "jp.co.selletor.tjetservice.TjetService");
		intent.setAction("jp.co.selletor.tjet.intent.action.CANCEL");
		startService(intent);
	}

	/**
	 * 端末ROMバージョン取得要求
	 */
	private void requestFwVersion() {
		// Fire-and-forget request. The answer, if any, arrives as GET_FW_VERSION_RSP through the
		// receiver.
		TjetLog.d(TAG, "requestFwVersion()");
		Intent intent = new Intent();
		intent.setClassName("jp.co.selletor.transferjetutility", "jp.co.selletor.tjetservice.TjetService");
		intent.setAction("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_REQ");
		startService(intent);
	}

	/**
	 * 端末の状態を確認する
	 *
	 * @return true:端末接続成功、false:端末接続失敗
	 */
	private boolean checkDevice(){
		// A new accessor on each call. The result depends only on whether the adapter is reported
		// as attached, and failures other than that are not distinguished.
		ITjetServiceAccessor mTjetService = new TjetServiceAccessor();
		boolean result = false;
		if (mTjetService.isTransferJetAdapterAttached(this)) {
			TjetLog.d(TAG, "checkTjetDevice true");
			result = true;
		}
		return result;
	}

	/**
	 * 仮設定値テーブルの初期化
	 */
	private void initTempSetting(){
		TjetLog.d(TAG, "initTempSetting()");
		Preferences mPref = new Preferences();
		// Fixed starting values for the sort and category settings used by the send and received
		// screens, rewritten on every onCreate.
		mPref.putSettingPreference_SETTING_TEMP_MEDIASEND_SORT(this, 2);
		mPref.putSettingPreference_SETTING_TEMP_MEDIASEND_CATEGORY(this, 1);
		mPref.putSettingPreference_SETTING_TEMP_MUSICSEND_SORT(this, 1);
		mPref.putSettingPreference_SETTING_TEMP_MUSICSEND_CATEGORY(this, 2);
		mPref.putSettingPreference_SETTING_TEMP_FILESEND_SORT(this, 3);
		mPref.putSettingPreference_SETTING_TEMP_RECEIVED_SORT(this, 2);
	}

	/**
	 * 状態遷移の確認(ログ表示)
	 *
	 * @param state 変更する状態
	 */
	private void setState(int state){
		// Only logs and assigns. onWaitStart and onServiceStart write mState directly, so those
		// transitions do not appear in this log.
		TjetLog.d(TAG, "setState oldState=" + mState + " --> NewState=" + state);
		mState = state;
	}

	/**
	 * TransferJetフォルダが無い場合新規作成する。
	 * @param context
	 */
	private void createTransferJetFolder(Context context){
		Preferences mPref = new Preferences();
		// The stored save-folder name is resolved under public external storage, and mkdirs also
		// creates missing parents.
		String tjetFolderName = mPref.getPreference_INTENTOPT_SAVEFOLDER(context);
		File nowDir = Environment.getExternalStoragePublicDirectory(tjetFolderName);
		if(nowDir.exists() && nowDir.isDirectory()) {
			TjetLog.d(TAG, "createTransferJetFolder already.");
		}
		else {
			// A failure is only logged and shown as a toast. Start-up continues whether or not the
			// folder exists.
			if(nowDir.mkdirs() == false) {
				TjetLog.e(TAG, "createTransferJetFolder err.");
				Toast.makeText(this, "TransferJet Folder Create Err!", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
