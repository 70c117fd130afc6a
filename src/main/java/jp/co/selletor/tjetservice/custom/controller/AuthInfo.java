package jp.co.selletor.tjetservice.custom.controller;

import jp.co.selletor.tjetservice.state.TjetDevInfo;

/**
 * 認可要求用のデータクラス
 * onAuthRequest()からのコールバック引数をカプセル化する
 */
public class AuthInfo {
	byte[] uuid;
	TjetDevInfo devinfo;

	/**
	 * コンストラクタ
	 * @param uuid 要求元のuuidのデータ
	 * @param devinfo 要求元の情報データ
	 */
	AuthInfo(byte[] uuid, TjetDevInfo devinfo) {
		// Keeps the caller's array itself, so getUuid returns that same array and any change to it
		// is shared.
		this.uuid = uuid;
		this.devinfo = devinfo;
	}

	/**
	 * 要求元のuuidデータを返す
	 * @return uuidデータ
	 */
	public byte[] getUuid() {
		return uuid;
	}

	/**
	 * 要求元の情報データを返す
	 * @return 要求元の情報データ
	 */
	public TjetDevInfo getDevInfo() {
		return devinfo;
	}
}
