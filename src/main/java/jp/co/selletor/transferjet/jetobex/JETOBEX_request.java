/*
 * Exposes the JETOBEX native library to Java as static calls. Loading the class loads the library,
 * and each public method forwards its arguments to a matching private native method. Any nonzero
 * int result becomes a JETOBEX_requestException carrying that code. Only two methods prepare data
 * first: JETOBEX_setObjInfo serializes a JETOBEX_objInfo into bytes, and JETOBEX_folderOperate
 * encodes the folder name as UTF-16BE. No method checks arguments or call order in Java, so every
 * rejection surfaces through the native return code.
 */
package jp.co.selletor.transferjet.jetobex;

import java.io.UnsupportedEncodingException;

import jp.co.selletor.transferjet.jetusbdrv.CnlUSBDrv;

/**
 * JETOBEX Request Wrapper class
 *
 */
public class JETOBEX_request
{
	/**
	 * Package-private and empty; every member is static, so callers never need an instance.
	 */
	JETOBEX_request()
	{
	}
	static{
		// Runs once when the class is first initialized, before any native method can be bound; if
		// the library cannot be loaded, initialization fails with an Error and none of these
		// methods can be used.
		System.loadLibrary("android-obex");
	}
	
	/**
	 * JETOBEXの初期化
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_startupSys() throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeStartupSys();
		// Zero is the only success value; any other result is passed unchanged into the exception
		// so the caller can inspect the native code.
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}

	/**
	 * Declared without a body and resolved through JNI against the loaded library, so the class,
	 * method name and parameter types must stay matched to the native side; renaming any of them
	 * breaks the binding when the method is called.
	 */
	private static native int JETOBEX_nativeStartupSys();
	
	/**
	 * JETOBEXの終了
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_stopSys() throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeStopSys();
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}

	private static native int JETOBEX_nativeStopSys();
	
	/**
	 * JETOBEXのセットアップ
	 * @param cnlUSB
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_setup(CnlUSBDrv cnlUSB) throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeSetup(cnlUSB);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeSetup(CnlUSBDrv cnlUSB);
	
	/**
	 * イベントコールバックの登録とJETOBEXの開始
	 * @param mode
	 * @param txDevId
	 * @param rsvUdp
	 * @param eventCbk
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_start(byte mode, byte txDevId, byte rsvUdp, JETOBEX_eventCbk eventCbk ) throws JETOBEX_requestException
	{
		// The three bytes and the callback object go to native code unchanged; this class stores
		// none of them.
		int ret = JETOBEX_nativeStart(mode, txDevId, rsvUdp, eventCbk);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}

	private static native int JETOBEX_nativeStart(byte mode, byte txDevId, byte rsvUdp, JETOBEX_eventCbk eventCbk );
	
	/**
	 * JETOBEXの停止
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_stop() throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeStop();
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}

	private static native int JETOBEX_nativeStop();
	
	/**
	 * オブジェクト情報の設定[SEND]
	 * @param objInfo
	 * @param connectionId
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_setObjInfo( JETOBEX_objInfo objInfo, int connectionId ) throws JETOBEX_requestException {
		// The object info is serialized on the Java side first, so only a plain byte array crosses
		// into native code; a null objInfo fails here with a NullPointerException before any
		// native call.
		byte buf[] = objInfo.createObjInfoBuf();
		int ret = JETOBEX_nativeSetObjInfoWithBuf(buf, connectionId);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeSetObjInfoWithBuf( byte objInfoBuf[], int connectionId );
	
	/**
	 * オブジェクトデータの送信[SEND]
	 * @param len
	 * @param data
	 * @param connectionId
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_sendObjData( int len, byte[] data, int connectionId )  throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeSendObjData(len, data, connectionId);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}

	private static native int JETOBEX_nativeSendObjData( int len, byte[] data, int connectionId );
	
	/**
	 * オブジェクトデータの受信(JETOBEXバッファよりユーザバッファへのコピー)[RECV]
	 * @param len
	 * @param data
	 * @param connectionId
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_receiveObjData( int len, byte[] data, int connectionId ) throws JETOBEX_requestException
	{
		// data is the caller's own array, passed by reference, so anything the native call writes
		// into it is visible to the caller once this returns without throwing.
		int ret = JETOBEX_nativeReceiveObjData(len, data, connectionId);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeReceiveObjData( int len, byte[] data, int connectionId );
	
	/**
	 * JETOBEXトランザクションをキャンセルする処理[SEND/RECV]
	 * @param profileId
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_cancel( byte[] profileId  ) throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeCancel(profileId);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeCancel( byte[] profileId );
	
	/**
	 * JETOBEXコネクションの接続処理[SEND]
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_connect() throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeConnect();
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeConnect();
	
	/**
	 * JETOBEXコネクションの切断処理[SEND]
	 * @param connectionId
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_disconnect( int connectionId ) throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeDisconnect(connectionId);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeDisconnect( int connectionId );
	
	/**
	 * JETOBEXコネクションとJETOBEXトランザクションの中断処理
	 * @param connectionId
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_abort( int connectionId ) throws JETOBEX_requestException
	{
		int ret = JETOBEX_nativeAbort(connectionId);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeAbort( int connectionId );
	
	/**
	 * JETOBEXフォルダ操作[SEND]
	 * @param info
	 * @param connectionId
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_folderOperate( JETOBEX_folderOpInfo info, int connectionId ) throws JETOBEX_requestException
	{
		try {
			// getBytes("UTF-16BE") writes two bytes per character, high byte first and with no
			// byte-order mark, so the name "ab" becomes the four bytes 00 61 00 62.
			int ret = JETOBEX_nativeFolderOperate(info.getOperation(), info.getName().getBytes("UTF-16BE"), connectionId);
			if( ret != 0 ) {
				throw new JETOBEX_requestException(ret);
			}
		} catch (UnsupportedEncodingException e){
			// Every Java platform must provide UTF-16BE, so this path is not expected in practice;
			// if taken, the message goes to standard output and a message-only exception replaces
			// the checked one.
			System.out.println(e.getMessage());
			throw new JETOBEX_requestException("UTF-16BE is not supported");
		}
	}
	
	private static native int JETOBEX_nativeFolderOperate( byte operation, byte[] name, int connectionId );
	
	/**
	 * JETOBEX応答メッセージの送信[SEND]
	 * @param opCode
	 * @param connectionId
	 * @throws JETOBEX_requestException
	 */
	public static void JETOBEX_response( byte opCode, int connectionId ) throws JETOBEX_requestException
	{
		// opCode is forwarded as one byte; Java gives it no meaning of its own.
		int ret = JETOBEX_nativeResponse(opCode, connectionId);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeResponse( byte opCode, int connectionId );
	
	/**
	 * 受信可否の通知[RECV]
	 * @param resultFlag
	 * @param connectionId
	 * @throws JETOBEX_requestException
	 */
	public static void 	JETOBEX_accept( byte resultFlag, int connectionId ) throws JETOBEX_requestException
	{
		// resultFlag is forwarded as one byte with no Java-side range check.
		int ret = JETOBEX_nativeAccept(resultFlag, connectionId);
		if( ret != 0 ) {
			throw new JETOBEX_requestException(ret);
		}
	}
	
	private static native int JETOBEX_nativeAccept( byte resultFlag, int connectionId );
}
