/*
 * Carries one OBEX event from the control layer: its type code, result code, data length,
 * connection ID and optional data bytes. Typed accessors read fixed positions from the kept data.
 * These are the maximum packet length from bytes 0–1, the peer SRM flag from byte 3, an
 * object-information record from the first 784 bytes, and a folder operation from the whole array.
 * When the data is missing or too short for the requested position, they throw
 * JETOBEX_eventException with DATA_OVERFLOW instead of an index exception.
 */
package jp.co.selletor.transferjet.jetobex;

import java.io.ByteArrayInputStream;

//--------------------------------------------------------------------
// OBEXイベント通知クラス
//
//--------------------------------------------------------------------
/**
 * 
 * <p>
 * OBEXイベントを通知するクラス．
 * JetCtrlからJAVAへ伝達されるイベントは全てこのクラスで保持します．
 * </p>
 *
 */
public class JETOBEX_event {
	
	//-------------------------------------------------------------------
	// JETOBEXイベント定義定数
	//-------------------------------------------------------------------
    public static final byte JETOBEX_EVENT_CONNECT_RECEIVED = 0x01;
    public static final byte JETOBEX_EVENT_CONNECT_COMPLETED = 0x02;
    public static final byte JETOBEX_EVENT_DISCONNECT_RECEIVED = 0x03;
    public static final byte JETOBEX_EVENT_DISCONNECT_COMPLETED = 0x04;
    public static final byte JETOBEX_EVENT_OBJINFO_RECEIVED = 0x05;
    public static final byte JETOBEX_EVENT_SET_OBJINFO_COMPLETED = 0x06;
    public static final byte JETOBEX_EVENT_SEND_COMPLETED = 0x07;
    public static final byte JETOBEX_EVENT_RECEIVE_COMPLETED = 0x08;
    public static final byte JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED = 0x09;
    public static final byte JETOBEX_EVENT_ABORT_RECEIVED = 0x0A;
    public static final byte JETOBEX_EVENT_ABORT_COMPLETED = 0x0B;
    public static final byte JETOBEX_EVENT_FOLDER_OP_RECEIVED = 0x0C;
    public static final byte JETOBEX_EVENT_FOLDER_OP_COMPLETED = 0x0D;
    public static final byte JETOBEX_EVENT_ERROR_OCCURRED = 0x0E;

    //-------------------------------------------------------------------
    // private定数宣言
    // OBJINFOAccessMethodsで使用するindex0、最大長
    //-------------------------------------------------------------------
    private static final int OBJINFO_BUFSIZE = 784;
    
    /**
     * Byte index of the peer SRM flag in the event data, read by getPeerSRM.
     */
    private static final int SRM_PARAM_OFFSET = 3;
    
    //-------------------------------------------------------------------
    // private変数宣言
    //-------------------------------------------------------------------
    private byte type;
    private byte result;
    /**
     * Stored as given and never compared with eventData.length. The accessors check the array
     * itself.
     */
    private int length;
    private int connectionId;
    private byte[] eventData;
    
    
    public JETOBEX_event(byte type, byte result, int length, int connectionId, byte[] eventData){
    	this.type = type;
    	this.result = result;
    	this.length = length;
    	this.connectionId = connectionId;
    	// Data is kept only when length > 0 and the array is non-null. Otherwise eventData stays
    	// null, and every data accessor except getData throws DATA_OVERFLOW. For the two transfer
    	// completions the caller's own array is kept, so later writes to it by the caller are
    	// visible here.
    	if(length > 0 && eventData != null){
    		//SEND_COMPLETEと、RECEIVE_COMPLETEでコピーを作らないようにする
    		if(type == JETOBEX_EVENT_SEND_COMPLETED || type == JETOBEX_EVENT_RECEIVE_COMPLETED){
    			this.eventData = eventData;
    		}else{
    			this.eventData = eventData.clone();
    		}
    	}
    }
    
    /**
     * イベントの種類を取得する<br>
     * @return イベント種別
     */
    public byte getType(){
	    return type;
    }
    
    /**
     * 結果コード取得<br>
     * @return 結果コード
     */
    public byte getResult(){
    	return result;
    }
    
    /**
     * event内の受信長を返す<br>
     * @return event内の受信長(byte)
     */
    public int getLength(){
    	return length;
    }
    
    /**
     * PC側から見て相手パソコン(DW)を区別するためのIDを返す<br>
     * @return 相手パソコンを区別するID
     */
    public int getConnectionId(){
    	return connectionId;
    }
    
    /**
     * JetCtrlのCONNECT_COMPLETEDイベントでPCが要求している最大パケット長を取得する<br>
     * CONNECT_COMPLETEのイベントデータ領域の1、2バイト目を連結した値を返す<br>
     * CONNECT_COMPLETE以外のイベントでは利用できない<br>
     * @return 最大パケットサイズ
     */
    public int getMaxPacket() throws JETOBEX_eventException{
    	//this.get1stByte() << 8というのは実際には負の部分はすべて0xFF
    	//となる 0x80→0xff80
    	return (this.get1stByte() << 8 & 0x0000FF00) | (this.get2ndByte() & 0x000000FF);
    }
    
    /**
     * CONNECT_RECEIVED, CONNECT_COMPLETEDイベントでPC側の
     * セカンドモード(リモートモード)の要/不要を取得する<br>
     * CONNECT_RECEIVED及び CONNECT_COMPLETED以外のイベントでは利用できない<br>
     * @return 0x1を返した場合は要を意味し、0x0を返した場合は不要を意味する
     * @throws JETOBEX_eventException
     */
    public byte getPeerSRM() throws JETOBEX_eventException{
    	// Throws DATA_OVERFLOW unless the data holds at least four bytes.
    	return this.getNthByte(SRM_PARAM_OFFSET);
    }
    
    /**
     * OBJINYFO_RECEIVEDイベントでフォルダ内のデータと操作要求の情報を取得<br>
     * OBJINFO_RECEIVED以外のイベントでは利用できない<br>
     * @return JetobexObjInfo
     */
    public JETOBEX_objInfo getObjInfo() throws JETOBEX_eventException{
    	// Copies exactly the first 784 bytes, the record size JETOBEX_objInfo parses. Shorter data
    	// throws DATA_OVERFLOW, and anything past byte 783 is left out.
    	byte[] buf = this.getRangedData(0, OBJINFO_BUFSIZE);
    	return new JETOBEX_objInfo(buf);
    }
    
    /**
     * データ交換イベントで、交換されたデータを取得する<br>
     * データを交換しないイベントでは、利用できない
     * @return イベントデータ
     */
    public byte[] getData(){
    	// Returns the stored array itself, or null when the event was built without data.
    	return eventData;
    }
    
    /**
     * フォルダ操作要求情報を取得する
     * @return 要求された操作種別 (JETOBEX_folderOpInfoオブジェクト)
     */
    public JETOBEX_folderOpInfo getFolderOpInfo() throws JETOBEX_eventException{    	
    	// Passes the stored array itself, with no bounds check here. The folderOpInfo constructor
    	// tolerates short buffers, but not a missing one.
    	if(eventData == null) throw new JETOBEX_eventException( JETOBEX_eventException.DATA_OVERFLOW );
    	return new JETOBEX_folderOpInfo(this.eventData);
    }
    
    /**
     * This reader and get2ndByte feed getMaxPacket, byte 0 as the high byte and byte 1 as the low,
     * so 0x04 then 0x00 gives 1024.
     */
    private byte get1stByte() throws JETOBEX_eventException
    {
        if(eventData == null || eventData.length < 1)
        {
            throw new JETOBEX_eventException( JETOBEX_eventException.DATA_OVERFLOW );
        }
        return eventData[0];
    }
    
    private byte get2ndByte() throws JETOBEX_eventException
    {
        if(eventData == null || eventData.length < 2)
        {
            throw new JETOBEX_eventException( JETOBEX_eventException.DATA_OVERFLOW );
        }
        return eventData[1];
    }

    /**
     * idx番目のイベントデータ内容を返す(インデックス0からカウント)
     * @param idx
     * @return
     * @throws JETOBEX_eventException
     */
    private byte getNthByte( int idx ) throws JETOBEX_eventException
    {
        // The test is <= because reading index idx needs idx + 1 bytes; idx 3 needs at least 4.
        if( eventData == null || eventData.length <= idx )
        {
            throw new JETOBEX_eventException( JETOBEX_eventException.DATA_OVERFLOW );
        }
        return eventData[idx];
    }
    
    private byte[] getRangedData( int offset, int len ) throws JETOBEX_eventException
    {
        // The range from offset up to offset + len must lie inside the data. With offset 0 and len
        // 784, a 783-byte array fails.
        if(eventData == null || eventData.length < ( offset + len ))
        {
            throw new JETOBEX_eventException( JETOBEX_eventException.DATA_OVERFLOW );
        }
        
        // The stream starts at offset and is limited to len bytes, all present after the check, so
        // one read fills the whole copy.
        ByteArrayInputStream bais = new ByteArrayInputStream( eventData, offset, len );
        byte[] copyBuf = new byte[len];
        bais.read(copyBuf, 0, len);
        return copyBuf;    
    }
}
