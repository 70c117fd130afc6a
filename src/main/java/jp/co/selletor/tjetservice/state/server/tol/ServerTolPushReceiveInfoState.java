/*
 * Enters the TOL PUSH receive-info state by running the parent's entry logic, then redirects the
 * parent's usual next state to a TOL-specific one.
 */
package jp.co.selletor.tjetservice.state.server.tol;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.server.ServerPushReceiveInfoState;

/**
 * TOLサーバのPush受信オブジェクト設定状態クラス
 * 
 */
public class ServerTolPushReceiveInfoState extends ServerPushReceiveInfoState {

	/**
	 * クラス名
	 */
	private final String CLASSNAME = getClass().getSimpleName();
	
	/**
	 * 状態クラスを生成します。
	 * @param context コンテキスト情報
	 * @param cbobj コールバックオブジェクト
	 * @param ctrl IJetCtrlライフサイクルクラスのオブジェクト
	 * @param obex IJetObexライフサイクルクラスのオブジェクト
	 */
    public ServerTolPushReceiveInfoState(Context context, IAppNotify cbobj,
                                         IJetCtrlRequest ctrl, IJetObexRequest obex) {
        super(context, cbobj, ctrl, obex);
        // do nothing.
    }
	
	/**
     * PUSH受信状態に遷移します。
     * @return 遷移先状態ID
	 */
	@Override
    public int enterState() {
		TjetLog.i(CLASSNAME, "enter state.");

		int nextid = super.enterState();
		
		// Only 454 is replaced, with 464; any other ID the parent returns is passed through
		// unchanged. The parent's setup has already run in every case.
		if (nextid == 454) {
			// 親クラスの遷移先が変わっていない場合のみTOL用の次の遷移へ
			nextid = 464;
		}

		return nextid;
	}
}
