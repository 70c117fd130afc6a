/*
 * Constants naming the owner vCard object: its path-style name, MIME type and bare file name.
 */
package jp.co.selletor.tjetservice.state;

/**
 * <p>オーナー vCard の定数</p>
 *
 */
public class OwnerVCard {

	public static final String NAME = "telecom/pb/0.vcf";
	public static final String TYPE = "text/x-vcard";
	public static final String FILENAME = "0.vcf";

}
