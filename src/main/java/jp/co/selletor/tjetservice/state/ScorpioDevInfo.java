/*
 * Device identity preset through the parent setters to fixed vendor id, product class, product id
 * and names, so a new instance needs no further setup.
 */
package jp.co.selletor.tjetservice.state;

public class ScorpioDevInfo extends TjetDevInfo{

	// Scorpio関連のデバイス固有情報の設定
	public static final int SCORPIO_VENDORID = 18;
	public static final short SCORPIO_PRODUCTCLASS = (short)-1;
	public static final short SCORPIO_PRODUCTID = 0;
	public static final String SCORPIO_VENDORNAME = "TOSHIBA";
	public static final String SCORPIO_PRODUCTNAME = "Thrive(TM) 7'' Tablet";

	public ScorpioDevInfo(){
		setVendorId(SCORPIO_VENDORID);
		setProductClass(SCORPIO_PRODUCTCLASS);
		setProductId(SCORPIO_PRODUCTID);
		setVendorName(SCORPIO_VENDORNAME);
		setProductName(SCORPIO_PRODUCTNAME);
	}
}
