/*
 * Service description whose constructor fixes the vendor id at 18 and both version bytes at 1 and
 * passes 0 as the first argument, leaving privClass and appClass to the caller.
 */
package jp.co.selletor.tjetservice.state;

import jp.co.selletor.transferjet.jetctrl.JET_service;

public class ScorpioServiceInfo extends JET_service{

	// Scorpio関連のサービス情報設定
	public static final int VENDOR_ID_TOSHIBA = 18;
	public static final byte JET_PROTOCOL_VERSION = (byte)1;
	public static final byte JET_PROTOCOL_CLASS_VERSION = (byte)1;
	public static final byte FLAG_TJET_CONSORTIUM = (byte)0;
	public static final byte FLAG_VENDOR_SPECIFIC = (byte)1;

	public ScorpioServiceInfo(byte privClass, byte appClass){
		super((byte)0,
				VENDOR_ID_TOSHIBA,
				privClass,
				JET_PROTOCOL_VERSION,
				appClass,
				JET_PROTOCOL_CLASS_VERSION
				);
	}
}
