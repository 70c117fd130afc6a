/*
 * Holds the four byte values of one control event: a command category, a device index, a detail
 * code and that command's result; category has no setter, while the other three can be overwritten
 * after construction.
 */
package jp.co.selletor.tjetservice.state;

/**
 * Ctrl からのイベントパラメータを保持するデータクラス
 */
public class JetCtrlEventParam {

	private byte	category;		// ctrlメインコマンドコード
	private byte	index;			// デバイスインデックス
	private byte	typePrimitive;	// イベント詳細情報
	private byte	result;			// 事象発生したコマンドコードのリザルト

	/**
	 * @param category
	 * @param index
	 * @param typePrimitive
	 * @param result
	 */
	public JetCtrlEventParam(byte category, byte index, byte typePrimitive, byte result) {
		super();
		this.category = category;
		this.index = index;
		this.typePrimitive = typePrimitive;
		this.result = result;
	}

	/**
	 * @return category
	 */
	public byte getCategory() {
		return category;
	}

	/**
	 * @return index
	 */
	public byte getIndex() {
		return index;
	}

	/**
	 * @return typePrimitive
	 */
	public byte getTypePrimitive() {
		return typePrimitive;
	}

	/**
	 * @return result
	 */
	public byte getResult() {
		return result;
	}

	public void setIndex(byte index) {
		this.index = index;
	}

	public void setTypePrimitive(byte typePrimitive) {
		this.typePrimitive = typePrimitive;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// The result prints as two lowercase hex digits and the other fields as signed decimals,
		// e.g. result -1 prints as "ff" because %02x shows a negative byte as its unsigned value.
		return "[category=" + category + ",index=" + index + ",typePrimitive=" + typePrimitive + ",result=0x"
				+ String.format("%02x", result) + "]";
	}
}
