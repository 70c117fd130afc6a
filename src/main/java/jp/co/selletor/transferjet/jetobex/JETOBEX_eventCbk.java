package jp.co.selletor.transferjet.jetobex;

/**
 * 各 JETOBEX API から通達されるコールバック関数のインタフェース。
 */
public interface JETOBEX_eventCbk {
  
  /**
   * 各 JETOBEX API から通達されるコールバック関数。
   * 
   * 通達される API イベント種別は下記のとおりである。
   * <ul>
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_CONNECT_RECEIVED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_CONNECT_COMPLETED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_DISCONNECT_RECEIVED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_DISCONNECT_COMPLETED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_OBJINFO_RECEIVED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_SET_OBJINFO_COMPLETED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_SEND_COMPLETED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_RECEIVE_COMPLETED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_ABORT_RECEIVED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_ABORT_COMPLETED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_FOLDER_OP_RECEIVED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_FOLDER_OP_COMPLETED}
   * <li>{@link JETOBEX_event#JETOBEX_EVENT_ERROR_OCCURRED}
   * </ul>
   *
   * @param evt イベントコンテキスト (公開されている getter 経由でアクセスすること)
   */
  void cbkFunc(JETOBEX_event evt);
  
};
