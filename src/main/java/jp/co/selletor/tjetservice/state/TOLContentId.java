package jp.co.selletor.tjetservice.state;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * contentId を保持する
 * 
 */
public class TOLContentId {

	/**
	 * TOL のコンテンツの送信識別子
	 */
	public static final String TYPE = "x-tol/content_id";

	public static final String NAME = null;

	/**
	 * TOL の ContentId のクラス名
	 */
	private static final String CLASSNAME = "TOLContentId";

	/**
	 * TOL の ContentId のサブセットサイズ
	 */
	private static final int SIZE = 4;

	/**
	 * TOL の ContentId のサブセットリスト
	 */
	private int[] contentIDs = null;

	/**
	 * contentIDs の選択インデックス
	 */
	public int index = 0;

	/**
	 * このクラスのインスタンス
	 */
	private static TOLContentId instance = null;

	/**
	 * シングルトンのため、プライベートコンストラクタ
	 */
	private TOLContentId() {

	}

	/**
	 * TOLContentId のインスタンスを取得する
	 * 
	 * @return TOLContentId のインスタンス
	 */
	public static TOLContentId getInstance() {
		if (instance == null) {
			instance = new TOLContentId();
		}
		return instance;
	}

	/**
	 * ContentId のリストを設定する
	 * 
	 * @param ids
	 *            ContentId のリスト
	 */
	public void setContentIDs(int[] ids) {
		// The caller's array is kept by reference, so later changes to it are seen here. Resetting
		// index restarts the walk from the first ID.
		contentIDs = ids;
		index = 0;
		
		if (ids == null) {
			TjetLog.i(CLASSNAME, "SetContentID is null");
		} else {
			for (int i = 0; i < contentIDs.length; i++) {
				TjetLog.i(CLASSNAME, "SetContentID[" + i + "] = " + contentIDs[i]);
			}
		}
	}

	/**
	 * 次の ContentId を設定する
	 */
	public void setNextID() {
		// There is no bound check; existContentID turns false once index passes the last ID.
		index++;
	}

	/**
	 * 有効な ContentId の存在をチェックする
	 * 
	 * @return true: 存在する、false: 存在しない
	 */
	public boolean existContentID() {
		return (contentIDs != null && index < contentIDs.length);
	}

	/**
	 * ContentId のサブセットサイズ
	 * 
	 * @return ContentId のサブセットサイズ
	 */
	public int getLength() {
		return SIZE;
	}

	/**
	 * ContentId のサブセットのストリームを生成する
	 * 
	 * @return ContentId のサブセットの InputStream
	 */
	public InputStream getStream() {
		InputStream is = null;
		if (existContentID()) {
			// Writes the current ID as 4 big-endian bytes, e.g. 258 becomes 00 00 01 02. Returns
			// null when no ID is left.
			ByteBuffer buf = ByteBuffer.allocate(SIZE);
			buf.putInt(contentIDs[index]);
			is = new ByteArrayInputStream(buf.array());
		}
		return is;
	}

	public static boolean isTOLContentId(String typeStr) {
		TjetLog.i(CLASSNAME, "isTOLContentId(\"" + typeStr + "\") start.");
		// The match ignores case; a null typeStr gives false.
		boolean ret = TYPE.equalsIgnoreCase(typeStr);
		TjetLog.i(CLASSNAME, "isTOLContentId(\"" + typeStr + "\") returns " + ret);
		return ret;
	}

}
