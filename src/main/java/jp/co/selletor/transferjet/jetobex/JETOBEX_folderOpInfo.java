/*
 * Holds one folder operation request (an operation code and an optional folder name), either set
 * directly or parsed from event data. The array constructor reads the operation at 0, a
 * name-present flag at 1, a two-byte size at 2–3 (low byte first) that counts a two-byte
 * terminator, and the UTF-16BE name from 4.
 */
package jp.co.selletor.transferjet.jetobex;

import java.io.UnsupportedEncodingException;

public class JETOBEX_folderOpInfo {
	//-------------------------------------------------------------------
	// JETOBEX_folderOpInfo定義定数 
	//-------------------------------------------------------------------
    public final static byte FOLDER_OP_CHANGE_TO_ROOT = 0x01;
    public final static byte FOLDER_OP_CHANGE_TO_PARENT = 0x02;
    public final static byte FOLDER_OP_CHANGE_TO_CHILD = 0x03;
    public final static byte FOLDER_OP_CHANGE_TO_CHILD_AND_CREATE = 0x04;
    public final static byte FOLDER_OP_UNKNOWN_OPERATION = 0x05;
    
    private final static byte UNUSE_HEADER = 0;
    private final static byte USE_HEADER = 1;
    
    //-------------------------------------------------------------------
    // JETOBEX_folderOpInfo定義定数 index0、長さ
    //-------------------------------------------------------------------
    private final static int OPERATION_OFFSET = 0;
    private final static int USE_OFFSET = 1;
    private final static int SIZE_OFFSET = 2;
    private final static int NAME_OFFSET = 4;

    //-------------------------------------------------------------------
    // private変数宣言
    //-------------------------------------------------------------------
    private byte operation;
    private String name;

    /**
     * 初期化します.
     * <p>
     * 全てのパラメータに0(又はNULL)を設定します.
     * 各項目についての詳細は、C側の仕様を参照してください.
     * </p>
     */
	public JETOBEX_folderOpInfo(){
        this.operation = 0;
        this.name = null;
    }
	
	/**
	 * 操作ごとに初期化します
	 * @param operation 操作種別
	 */
	public JETOBEX_folderOpInfo(byte operation ){
        this.operation = operation;
        this.name = null;
    }
	
	/**
	 * 操作、名前これらによって初期化します
	 * @param operation 操作種別
	 * @param name 名前
	 */
	public JETOBEX_folderOpInfo(byte operation , String name){
        this.operation = operation;
        // A null name throws NullPointerException.
        this.name = new String(name);
    }
    
	public JETOBEX_folderOpInfo(byte[] buf)
	{		
		// An empty buffer gives operation 0 instead of an exception, but a null buffer still
		// throws.
		this.operation = ( buf.length > OPERATION_OFFSET ) ? buf[OPERATION_OFFSET] : 0;
       
        int size = 0;
        // The size is read only when bytes 2 and 3 exist, so buffers of 1–3 bytes end with no
        // name.
        if( buf.length >= NAME_OFFSET )
        {
            size = (buf[SIZE_OFFSET] & 0x000000FF) | (buf[SIZE_OFFSET + 1] << 8 & 0x0000FF00);
        }

        // A name is taken only when there is text beyond the terminator, the flag is set, and the
        // text fits. For "ab" the size is 6, so 4 bytes are decoded and the buffer needs at least
        // 8. Since size > 2 is tested first, the flag at index 1 is read only once byte 3 is known
        // to exist.
        if( size > 2 && buf[USE_OFFSET] != 0 && size - 2 <= buf.length - NAME_OFFSET )
        {
	        try {
		    	// If the charset name is not recognized, the message is printed and no name is
		    	// kept.
		    	this.name = new String( buf, NAME_OFFSET, size - 2, "UTF_16BE" );
			} catch (UnsupportedEncodingException e) {
				System.out.println(e.getMessage());
				this.name = null;
			}
		}else
		{
	        this.name = null;
		}
    }
    
    /**
     * 操作を指定します
     * @param operation 操作種別
     */
    public void setOperation(byte operation){
        this.operation = operation;
    }
    
    /**
     * 名前を指定します
     * @param name 変更する名前(フォルダ名のみ、パスでない)
     */
    public void setName(String name){
        this.name = new String(name);
    }
    
    /**
     * 操作取得
     * @return 操作種別
     */
    public byte getOperation(){
        return operation;
    }
    
    /**
     * フォルダ名取得
     * @return フォルダ名
     */
    public String getName(){
        return name;
    }
    
}
