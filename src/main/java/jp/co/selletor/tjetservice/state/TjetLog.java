package jp.co.selletor.tjetservice.state;

/**
 * Log wrapper of the engine layer; the same calls as jp.co.selletor.tjetservice.TjetLog.
 */
public class TjetLog extends jp.co.selletor.tjetservice.TjetLog {
}
