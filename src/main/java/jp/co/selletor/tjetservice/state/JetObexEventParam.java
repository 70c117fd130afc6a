/*
 * Holds the type, result and length copied from one JETOBEX event; all three can be reset through
 * setters, and toString prints the result as two hex digits, e.g. result -128 becomes 80.
 */
package jp.co.selletor.tjetservice.state;

/**
 * JETOBEX イベントのパラメータを保持するデータクラス
 */
public class JetObexEventParam {

	private byte type;
	private byte result;
	private int length;

	public JetObexEventParam(byte type, byte result, int length) {
		super();
		this.type = type;
		this.result = result;
		this.length = length;
	}
	/**
	 * @return type
	 */
	public byte getType() { return type; }
	/**
	 * @return result
	 */
	public byte getResult() { return result; }
	/**
	 * @return length
	 */
	public int getLength() { return length; }

	public void setType(byte type) { this.type = type; }
	public void setResult(byte result)  { this.result = result; }
	public void setLength(int length) { this.length = length; }

	@Override
	public String toString() {
		return "[type=" + type
				+ ",result=0x" + String.format("%02x", result)
				+ ",length=" + length
				+ "]";
	}

}
