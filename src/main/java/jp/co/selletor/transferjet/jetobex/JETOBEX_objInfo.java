/*
 * Describes one object for OBEX exchange (request kind, size, name and MIME type) and converts it
 * to and from a fixed 784-byte record. The byte[] constructor parses an incoming record, and
 * createObjInfoBuf fills a fresh one from the fields. The record holds the request at 0 and the
 * size at 4–7 as an unsigned 32-bit value. The name follows with a flag at 9, a size at 10–11
 * counting a two-byte terminator, and up to 512 UTF-16BE bytes from 12. The type follows with a
 * flag at 525, a size at 526–527 counting a one-byte terminator, and up to 255 ASCII bytes from
 * 528.
 */
package jp.co.selletor.transferjet.jetobex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

//--------------------------------------------------------------------
// JETOBEX_objInfoクラス
//
//--------------------------------------------------------------------

/**
 * [JET_sendData method]データをPCから受信する必要を<br>
 * JetCtrlへ通知するために、本クラスを利用する.
 * 
 * JetCtrlとのデータの受け渡し（送信、受信要求）に使用する
 * 
 * <p>
 * 【概要】<br>
 * OBEXでのデータ交換に利用するクラス．<br>
 * OBEXのオブジェクトとは，通常はファイル１つを指す．<br>
 * このようにjetobexでのオブジェクトとは，ファイル等のフォルダ(親)内の子供のことを指す．<br>
 * MS-TouchPakでいうスペックにかかれた
 * 「 標準Type(UTF-8)」 or 「Type(TEXT)」は、このtypeに値する。
 * </p>
 *
 */
public class JETOBEX_objInfo {
    //-------------------------------------------------------------------
    // JET_objInfo定義定数
    //-------------------------------------------------------------------
    public static final byte RECEIVE_OBJECT = 0x01;
    public static final byte SEND_OBJECT = 0x02;
    public static final byte DELETE_OBJECT = 0x03;
    
    //-------------------------------------------------------------------
    // private定数宣言
    // OBJINFOAccessMethodsで使用するindex0、最大長
    //-------------------------------------------------------------------
    private static final int OBJINFO_BUFSIZE = 784;
    
    private static final byte UNUSE_HEADER = 0;
    private static final byte USE_HEADER = 1;
    
    //-------------------------------------------------------------------
    // private定数宣言
    // OBJINFOAccessMethodsで使用するindex
    //-------------------------------------------------------------------
    // request type
    private static final int REQTYPE_OFFSET = 0;

    // object size
    private static final int SIZE_OFFSET = 4;

    // object name
    private static final int NAME_USE_OFFSET = 9;
    private static final int NAME_SIZE_OFFSET = 10;
    /**
     * Name text runs from 12 for at most MAX_NAME_SIZE (512) bytes, followed by the two-byte
     * terminator.
     */
    private static final int NAME_OFFSET = 12;

    // MIME type
    private static final int TYPE_USE_OFFSET = 525;
    private static final int TYPE_SIZE_OFFSET = 526;
    /**
     * The type area runs to the end of the record: 528 + 255 text bytes + 1 terminator = 784.
     */
    private static final int TYPE_OFFSET = 528;

    // UTF-16BEの最大size
    private static final int MAX_NAME_SIZE = 512;
    // ASCIIの最大size
    private static final int MAX_TYPE_SIZE = 256;

    //-------------------------------------------------------------------
    // private変数宣言
    //-------------------------------------------------------------------
    private byte request;
    private String name;
    private String type;
    /**
     * Holds the unsigned 32-bit value from the record, 0..4294967295. Only its low 32 bits are
     * written back.
     */
    private long size;
    
    /**
     * 初期化します.
     * <p>
     * 全てのパラメータに0(又はNULL)を設定します.
     * 各項目についての詳細は、C側の仕様を参照してください.
     * </p>
     */
    public JETOBEX_objInfo(){
        this.request = 0;
        this.name = null;
        this.type = null;
        this.size = 0;
    }
   
    /**
     * [JetCtrlからEventで通知されたObjectInfoのデータを、<br>JetobexObjInfoクラスに渡すためのコンストラクタ]<br>
     * パラメータをデータバッファから初期化します．<br>
     * 各項目についての詳細は，C側の仕様を参照してください．
     * @param buf
     */
    public JETOBEX_objInfo(byte[] buf){
        // A buffer shorter than 784 bytes leaves every field at its Java default: request 0, size
        // 0, and name and type null.
        this.setAllFieldsFromBuf(buf);
    }
    
    /**
     * フォルダ直下にあるデータに対する操作内容 と<br>
     * 各種操作要求を指定する<br>
     * DWへのデータ送信か，DWへのデータ受信要求か，DW内のデータ削除かを指定する<br>
     * * RECEIVE_OBJECT定数 ; データ受信要求
     * * SEND_OBJECT定数 ; データ送信
     * * DELETE_OBJECT定数 ; データ削除<br>
     * @param  byte request 指定内容
     */
    public void setRequest(byte request){
   		this.request = request;
    }
    
    /**
     * データ転送前に「データ容量」を指定する<br>
     * コンストラクタ生成時には初期値は0バイトに設定されている<br>
     * @param  long size データ容量(単位[byte])
     */
    public void setSize(long size){
    	this.size = size;
    }
    
    /**
     * データ名を指定する<br>
     * JETCTRLはデータ名を指定しなくても良い<br>
     * しかし、指定した方がDW利用者がどのデータを送受信しているのかわかりやすい
     * 文字コードはUTF-16<br>
     * @param  String name データ名
     */
    public void setName(String name){
    	// A null argument throws NullPointerException, and the same holds for setType.
    	this.name = new String(name);
    }
    
    /**
     * データの種類を指定する<br>
     * 文字コードはASCIIのみ許可する<br>
     * @param  String type データ種類
     */
    public void setType(String type){
    	this.type = new String(type);
    }
    
    public String getName(){
    	return this.name;
    }
    
    public String getType(){
    	return this.type;
    }
    
    /**
     * 各種操作要求と操作要求のIDをフィールドから取得する<br>
     * @return 操作要求の種類
     */
    public byte getRequest(){
        return this.request;
    }
    
    /**
     * データ転送前に「データ容量」をフィールドから取得する<br>
     * @return データ容量(byte)
     */
    public long getSize(){
    	return this.size;
    }

    /**
     * objinfo _structureデータの初期化<br>
     * @param byte[] buf
     */
    private void setAllFieldsFromBuf(byte[] buf){
    	if( buf.length >= OBJINFO_BUFSIZE ){
            this.request = buf[REQTYPE_OFFSET];
            
            // ８バイト長の配列を生成してデータをコピー
            byte data[] = new byte[8];
            // Reverses bytes 4–7 into the low half of a big-endian eight-byte array whose top four
            // bytes are zero, so readLong yields the unsigned value. Record bytes 00 10 00 00 give
            // 0x1000 = 4096, and FF FF FF FF gives 4294967295 rather than -1.
            data[4] = buf[7];
            data[5] = buf[6];
            data[6] = buf[5];
            data[7] = buf[4];
            
            // テスト用
            for(int i=0; i<8; ++i)
            System.out.printf("data[%d] = %02X\n", i, buf[i]);
            
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
				this.size = dis.readLong();
			} catch (IOException e) {
				// 今の所なにも処理はない
			}
            
            // テスト用---------------------------------------
            System.out.printf("object size(Hex)  = 0x%X\n", this.size);
            // -----------------------------------------------
            
            try
            {
                int size;
                
                // Two bytes, low first, including the two-byte terminator, so the text is size - 2
                // bytes long.
                size = (buf[NAME_SIZE_OFFSET] & 0x000000FF) | (buf[NAME_SIZE_OFFSET + 1] << 8 & 0x0000FF00);

                // A name is taken only when the flag is set, there is text beyond the terminator,
                // and it fits in the buffer. For "ab" the size is 6, and 4 bytes are decoded.
                if( buf[NAME_USE_OFFSET] != 0 && size > 2 && size - 2 <= buf.length - NAME_OFFSET )
                {
                    this.name= new String( buf, NAME_OFFSET, size - 2, "UTF-16BE" );
                }else
                {
                    this.name= null;
                }                
                
        
                // The type size counts a one-byte terminator, so a size of 1 or less means no type
                // text.
                size = (buf[TYPE_SIZE_OFFSET] & 0x000000FF) | (buf[TYPE_SIZE_OFFSET + 1] << 8 & 0x0000FF00);
    
                if( buf[TYPE_USE_OFFSET] != 0 && size > 1 && size - 1 <= buf.length - TYPE_OFFSET )
                {
                    this.type = new String( buf, TYPE_OFFSET, size - 1, "US-ASCII" );
                } else
                {
                    this.type = null;
                }
            } catch (UnsupportedEncodingException e) {
				System.out.println(e.getMessage());
			}
        } else {
            System.out.println("short objinfo buffer");
        }
    }

    private void fillObjInfoBuf(byte[] buf){
        // A buffer shorter than 784 bytes is left untouched apart from the printed message.
        if( buf.length < OBJINFO_BUFSIZE )
        {
            System.out.println("short devinfo buffer");
        }else{
            //要求種別(配列の0バイト目)
            buf[REQTYPE_OFFSET] = this.request;
            
            //object size(配列の4,5,6,7バイト目)
            buf[SIZE_OFFSET] = (byte)(this.size & (long)0x000000FF);
            // Only the low 32 bits of size are written, low byte first, so 4096 becomes 00 10 00
            // 00.
            buf[SIZE_OFFSET + 1] = (byte)(( this.size >> 8) & (long)0x000000FF);
            buf[SIZE_OFFSET + 2] = (byte)(( this.size >> 16) & (long)0x000000FF);
            buf[SIZE_OFFSET + 3] = (byte)(( this.size >> 24) & (long)0x000000FF);

            // object name, object typeの指定は無しの方針だとして、必要であれば各々文字列をbyte配列にして代入するための処理
            try {
                if( this.name != null )
                {
                    byte[] namebuf = this.name.getBytes( "UTF-16BE" );
                    int length;
                    // Names over 512 encoded bytes are cut to 512. The size field is the kept
                    // length plus 2 for the terminator, so "ab" (4 bytes) is written with size 6.
                    if( MAX_NAME_SIZE > namebuf.length ){
                        length = namebuf.length;
                    }else{
                        length = MAX_NAME_SIZE;
                    }
                    buf[NAME_USE_OFFSET] = USE_HEADER;
                    buf[NAME_SIZE_OFFSET] = (byte)(( (length + 2) & 0x000000FF));
                    buf[NAME_SIZE_OFFSET + 1] = (byte)(( (length + 2) >> 8) & 0x000000FF);
                    for( int i = 0; i < length; i++ )
                    {
                        buf[i + NAME_OFFSET] = namebuf[i];
                    }
                    /* NULL終端を追加 */
                    buf[NAME_OFFSET + length] = buf[NAME_OFFSET + length + 1] = (byte)0;
                }else
                {
                    // With no name, the flag and size are zero, and the name area keeps whatever
                    // the buffer already held.
                    buf[NAME_USE_OFFSET] = UNUSE_HEADER;
                    buf[NAME_SIZE_OFFSET] = buf[NAME_SIZE_OFFSET + 1] = (byte)0;
                }
                if( this.type != null )
                {
                    byte[] typebuf = this.type.getBytes( "US-ASCII" );
                    int length;
                    // The type is cut to at most 255 bytes. The size field is length + 1 for the
                    // terminator, so "text/plain" gives 10 bytes and size 11.
                    if( MAX_TYPE_SIZE - 1 > typebuf.length ){
                        length = typebuf.length;
                    }else
                    {
                        length = MAX_TYPE_SIZE - 1;
                    }
                    buf[TYPE_USE_OFFSET] = USE_HEADER;
        		    buf[TYPE_SIZE_OFFSET] = (byte)( ( length + 1 ) & 0x000000FF);
        		    buf[TYPE_SIZE_OFFSET + 1] = (byte)( ( length + 1 ) >> 8 & 0x000000FF);
        		     for( int i = 0; i < length; i++ )
        		    {
        		    	buf[i + TYPE_OFFSET] = typebuf[i];
        		    }
        		    // NULL終端を追加
                	buf[TYPE_OFFSET + length] = (byte)0;
                }else
                {
                	buf[TYPE_USE_OFFSET] = UNUSE_HEADER;
                	buf[TYPE_SIZE_OFFSET + 1] = buf[TYPE_SIZE_OFFSET] = (byte)0;				
                }
        	} catch (UnsupportedEncodingException e) {
        		System.out.println(e.getMessage());
        	}
        }
    }
    
    /**
     * Returns a new 784-byte record. Bytes the fill never writes, such as 1–3 and 8, and the
     * unused name and type areas stay zero.
     */
    public byte[] createObjInfoBuf(){
        byte[] buf = new byte[JETOBEX_objInfo.OBJINFO_BUFSIZE];
        this.fillObjInfoBuf(buf);
        return buf;
    }
    
    /**
     * Prints the request and the size in hex, then the size in decimal, and UNUSE for a missing
     * name or type.
     */
    private void dumpObjInfo(){
        System.out.printf( "requestType  = 0x%02x\n", request );
        System.out.printf( "object size(Hex)  = 0x%X\n", size );
        System.out.println("object size  =" + size );
        
        if( this.name == null )
            System.out.printf( "name         : UNUSE\n");
        else
        	System.out.println( "name         : "+ this.name );
        
        if( this.type == null )
        	System.out.printf( "type         : UNUSE\n");
        else
        	System.out.println( "type         : "+ this.type);
    }
}
