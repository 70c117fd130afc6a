/*
 * An immutable bundle of one transferred object's type, location, sizes, name, peer and final
 * flag. It serves as the current or previous object in session state and is turned into send or
 * receive TransferObject values for notifications. equals and hashCode compare all seven fields
 * with null checks.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;

import jp.co.selletor.tjetservice.custom.notificator.TransferObject;

/**
 * 転送オブジェクトの情報をメソッド引数として使いまわすためのクラス。
 */
public class TransferObjInfo {
	private final String mimeType;
	private final Uri location;
	private final long fileSize;
	private final long transferBytes;
	private final String fileName;
	private final String peerDevice;
	private final boolean isFinal;

	/**
	 * An empty placeholder of blank strings, an empty Uri and zero sizes, so getters return
	 * non-null values before any real object is known.
	 */
	public TransferObjInfo() {
		this.mimeType = "";
		this.location = Uri.parse("");
		this.fileSize = 0;
		this.transferBytes = 0;
		this.fileName = "";
		this.peerDevice = "";
		this.isFinal = false;
	}

	public TransferObjInfo(String mimeType, Uri location, long fileSize, long transferBytes, String fileName, String peerDevice) {
		this.mimeType = mimeType;
		this.location = location;
		this.fileSize = fileSize;
		this.transferBytes = transferBytes;
		this.fileName = fileName;
		this.peerDevice = peerDevice;
		// This form never marks the object final.
		this.isFinal = false;
	}

	public TransferObjInfo(String mimeType, Uri location, long fileSize, long transferBytes, String fileName, String peerDevice, boolean isFinal) {
		this.mimeType = mimeType;
		this.location = location;
		this.fileSize = fileSize;
		this.transferBytes = transferBytes;
		this.fileName = fileName;
		this.peerDevice = peerDevice;
		this.isFinal = isFinal;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Uri getLocation() {
		return location;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getTransferBytes() {
		return transferBytes;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPeerDevice() {
		return peerDevice;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public TransferObject asSendTransferObject() {
		// The two conversions differ only in direction; transferBytes and isFinal are not carried
		// over.
		return new TransferObject(TransferObject.Direction.SEND, location, fileName, mimeType, fileSize, peerDevice);
	}

	public TransferObject asReceiveTransferObject() {
		return new TransferObject(TransferObject.Direction.RECEIVE, location, fileName, mimeType, fileSize, peerDevice);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		// Folds the high 32 bits into the low ones before the int cast; for example, 0x100000005
		// gives 5 ^ 1 = 4.
		result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
		// Uses the same constants as Boolean.hashCode for true and false.
		result = prime * result + (isFinal ? 1231 : 1237);
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
		result = prime * result + ((peerDevice == null) ? 0 : peerDevice.hashCode());
		result = prime * result + (int) (transferBytes ^ (transferBytes >>> 32));

		return result;

	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Requires an exact class match, so a subclass instance is never equal to a plain
		// TransferObjInfo.
		if (getClass() != obj.getClass()) return false;
		TransferObjInfo other = (TransferObjInfo) obj;
		if (fileName == null) {
			if (other.fileName != null) return false;
		} else if (!fileName.equals(other.fileName)) return false;
		if (fileSize != other.fileSize) return false;
		if (isFinal != other.isFinal) return false;
		if (location == null) {
			if (other.location != null) return false;
		} else if (!location.equals(other.location)) return false;
		if (mimeType == null) {
			if (other.mimeType != null) return false;
		} else if (!mimeType.equals(other.mimeType)) return false;
		if (peerDevice == null) {
			if (other.peerDevice != null) return false;
		} else if (!peerDevice.equals(other.peerDevice)) return false;
		// Because transferBytes takes part, two infos for the same file at different progress are
		// not equal.
		if (transferBytes != other.transferBytes) return false;
		return true;
	}

	@Override
	public String toString() {
		// Lists all seven fields in declaration order for logging; null fields print as null.
		StringBuilder builder = new StringBuilder();
		builder.append("TransferObjInfo [mimeType=");
		builder.append(mimeType);
		builder.append(", location=");
		builder.append(location);
		builder.append(", fileSize=");
		builder.append(fileSize);
		builder.append(", transferBytes=");
		builder.append(transferBytes);
		builder.append(", fileName=");
		builder.append(fileName);
		builder.append(", peerDevice=");
		builder.append(peerDevice);
		builder.append(", isFinal=");
		builder.append(isFinal);
		builder.append(']');
		return builder.toString();
	}

}
