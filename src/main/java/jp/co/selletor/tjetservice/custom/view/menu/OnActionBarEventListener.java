package jp.co.selletor.tjetservice.custom.view.menu;

import android.view.View;

/**
 * アクションバーのメニュー動作をActivityに通知するリスナ
 */
public interface OnActionBarEventListener {

	/** ActionBarのイベント種類 */
	public enum EventCode {
		/** メニュー */
		MENU,

		/** 全選択 */
		SELECT_ALL,

		/** 送信開始 */
		SEND_FILE,

		/** トップ画面へ */
		TOP,
	}

	/**
	 * ActionBarのメニュー項目クリック時
	 * @param eventCode イベント種類
	 * @param view クリックされたView
	 * @return 処理結果
	 */
	public boolean onClickActionBarItem(EventCode eventCode, View view);

    /**
     * ActionBarのメニュー項目初期化時
     * @param view 対象のView
     */
    public void onInitActionBarItem(View view);

}
