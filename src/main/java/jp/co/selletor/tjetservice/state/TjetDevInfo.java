/*
 * Device identity record with vendor id, product class, product id, vendor name and product name.
 * It can be filled by the full constructor or by the no-argument constructor followed by setters,
 * as the preset subclass does. toString joins all five fields into one bracketed line for logging.
 */
package jp.co.selletor.tjetservice.state;

public class TjetDevInfo {
	/**  ベンダID。*/
	private int vendorId;
	/**  プロダクトクラス。*/
	private short productClass;
	/**  プロダクトID。機器のプロダクトID*/
	private short productId;
	/**  ベンダ名。機器のベンダ名*/
	private String vendorName;
	/**  プロダクト名。機器のプロダクト名*/
	private String productName;

	/**
	 * Fields start at 0 and null until the setters run.
	 */
	public TjetDevInfo(){

	}

	public TjetDevInfo(int vendorId, short productClass, short productId,
			String vendorName, String productName) {
		this.vendorId = vendorId;
		this.productClass = productClass;
		this.productId = productId;
		this.vendorName = vendorName;
		this.productName = productName;
	}
	public int getVendorId() {
		return vendorId;
	}
	public short getProductClass() {
		return productClass;
	}
	public short getProductId() {
		return productId;
	}
	public String getVendorName() {
		return vendorName;
	}
	public String getProductName() {
		return productName;
	}
	public void setVendorId(int vendorId){
		this.vendorId = vendorId;
	}
	public void setProductClass(short productClass){
		this.productClass = productClass;
	}
	public void setProductId(short productId){
		this.productId = productId;
	}
	public void setVendorName(String vendorName){
		this.vendorName = vendorName;
	}
	public void setProductName(String productName){
		this.productName = productName;
	}

	@Override
	public String toString(){
		return "[vendorId=" + vendorId
				+ ",productClass=" + productClass
				+ ",productId=" + productId
				+ ",vendorName=" + vendorName
				+ ",productName=" + productName
				+ "]";
	}
}
