package jp.co.selletor.tjetservice.custom.controller;

/**
 * TJetController の状態ID列挙クラス。<br>
 * TJetController の各状態に対応するIDを定義する。<br>
 * これらのIDは TJetController クラスと各状態の実装クラス間で共有される。
 */
class ControllerStateId {
    /**
     * Constants only; no instances. Ids must stay distinct from -1 and -99, which states return
     * for "no transition" and "finished".
     */
    private ControllerStateId() {
    }

    /** 初期化状態 */
    public static final int CTRLSTATE_INIT = 10;
    /** アイドル状態 */
    public static final int CTRLSTATE_IDLE = 20;
    /** 送信待機状態 */
    public static final int CTRLSTATE_SENDWAIT = 30;
    /** 送信中状態 */
    public static final int CTRLSTATE_SENDING = 35;
    /** 受信待機状態 */
    public static final int CTRLSTATE_RECEIVEWAIT = 40;
    /** 受信から送信チェンジ中状態 */
    public static final int CTRLSTATE_SWITCHSENDING = 41;
    /** 受信中状態 */
    public static final int CTRLSTATE_RECEIVING = 45;

    /** 終了処理状態 */
    public static final int CTRLSTATE_DEINIT = 50;
}
