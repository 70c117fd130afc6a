package jp.co.selletor.tjetservice.state;

/**
 * 
 * Transfer ID
 *
 */
public class C {
	/** Application ID */
	public static final byte APPID = 0x01;
	/** Service ID (for OBEX Client) */
	public static final byte SERVICEID_OBEXCLIENT = 0x01;
	/** Service ID (for OBEX Server) */
	public static final byte SERVICEID_OBEXSERVER = 0x02;
}
