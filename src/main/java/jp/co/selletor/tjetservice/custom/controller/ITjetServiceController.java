package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;

import java.util.ArrayList;

/**
 * サービス側からのイベントを受け取るモジュールのインタフェース定義
 *
 */
public interface ITjetServiceController {

	/**
	 * All init
	 * @param skipUpdate true:USB FW update 非実行 false:USB FW update 実行
	 */
	void onAdapterReady(boolean skipUpdate);

	/**
	 * Receive wait.
	 */
	void temporaryActivate();

	/**
	 * Receive wait cancel.
	 */
	void temporaryInactivate();

	/**
	 * Send request.
	 * @param obj URI of sending data.
	 */
	void startObjectSend(ArrayList<Uri> obj);

	/**
	 * Transfer cancel.
	 */
	void cancel();

	/**
	 * Auto receive enabled.
	 */
	void onTurnOnAutoReceive();

	/**
	 * Auto receive disabled.
	 */
	void onTurnOffAutoReceive();

	/**
	 * All dead.
	 */
	void deinit();

	/**
	 * USB FW Update.
	 * @param id Selection item
	 * @return true:shutting down the Service.
	 */
	boolean replyUSBUpdate(int id);

	/**
	 * Notify an error.
	 * @param aErrorType The type of error.
	 * @param aErrorMsg Error message.
	 */
	void onError(byte aErrorType, String aErrorMsg);

	/**
	 * Activated state.
	 * @return true:activated.false:inactivated
	 */
	boolean isActive();


	/**
	 * 認証結果.
	 *
	 * @param aResponse true:認証OK false:認証NG
	 */
	void authResponse(boolean aResponse);

	/**
	 * センサのファームウェアバージョンを取得．
	 * @return センサのファームウェアバージョン
	 */
	String getCurrentFwVersion();

	/**
	 * サービスサスペンド
	 */
	void onSuspend();
	/**
	 * サービスレジューム
	 */
	void onResume();
}
