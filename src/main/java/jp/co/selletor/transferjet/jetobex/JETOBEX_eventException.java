/*
 * Exception raised by the event accessors. It carries an integer status naming the kind of
 * failure; JETOBEX_event raises it with DATA_OVERFLOW when data is absent or too short.
 */
package jp.co.selletor.transferjet.jetobex;

//--------------------------------------------------------------------
// OBEXコントロールクラスの送受信処理用例外クラス
//
//--------------------------------------------------------------------
/**
 * 
 * JET_eventで使用されるエラークラス<br>
 *
 */
public class JETOBEX_eventException extends Exception
{
    private static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------
    // JETOBEX_eventExceptionが返すエラー定義定数
    //-------------------------------------------------------------------
    public static final int INVALID_TYPE = 1;
    public static final int INVALID_INDEX = 2;
    public static final int DATA_OVERFLOW = 3;

    /**
     * Stays 0 with the message-only constructor, a value none of the status constants uses.
     */
    private int status;

    /**
     * Uses a fixed generic message, so the status is the only detail.
     */
    public JETOBEX_eventException( int status )
    {
        super("event access method error");
        this.status = status;
    }
    
    public JETOBEX_eventException( String message )
    {
        super(message);
    }

    public JETOBEX_eventException( int status, String message )
    {
        super(message);
        this.status = status;
    }

    public int getStatus()
    {
        return this.status;
    }
}
