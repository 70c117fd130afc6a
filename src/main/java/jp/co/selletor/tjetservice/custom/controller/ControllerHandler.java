/*
 * Runs the controller state machine on the given Looper. The constructor builds the machine
 * through an overridable factory and enters its first state. Each message's what and obj go to
 * invoke. A return of -99 exits the state and quits the Looper, ending message processing.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.statemachine.AbstractStateMachine;

/**
 * コントローラクラスのHandler<br>
 * 受け取ったメッセージをステートマシンに渡す。
 */
public class ControllerHandler extends Handler{
	/**	クラス名*/
	private final String CLASSNAME = getClass().getSimpleName();

	/**	ステートマシン*/
	private AbstractStateMachine stateMachine;

	/**
	 * コンストラクタ<br>
	 * @param  looper Handlerのループ
	 * @param  context ステートマシンで共有するコンテキストクラス
	 */
	ControllerHandler(Looper looper, ControllerContext context){
		super(looper);
		TjetLog.i(CLASSNAME, "ContollerHandler(looper, context) start.");
		// The factory is called from the constructor, so an override runs before a subclass's own
		// fields are initialized.
		stateMachine = newStateMachine(context);
		stateMachine.enterState();
	}

	/**
	 * ステートマシンのファクトリーメソッド<br>
	 * UTテストのモック用に動作切り替えのため、<br>
	 * フィールド生成はコンストラクタでなく、メソッド内に実装する
	 * @param context ControllerContext
	 * @return 生成したインスタンス
	 */
	protected AbstractStateMachine newStateMachine(ControllerContext context) {
		return new ControllerStateMachine(context);
	}

	@Override
	public void handleMessage(Message msg) {
		// -99: ステートマシン終了
		if (stateMachine.invoke(msg.what, msg.obj) == -99){
			TjetLog.i(CLASSNAME, "Controller StateMachine finished.");
			stateMachine.exitState();
			this.getLooper().quit();
		}
	}
}
