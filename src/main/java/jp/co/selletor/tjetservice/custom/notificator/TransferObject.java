/*
 * Holds one file of a transfer as immutable fields: its direction, URI, name, MIME type, size in
 * bytes and the name of the peer device. The notificator reads these fields to fill in progress
 * notifications and the extras of their tap intents.
 */
package jp.co.selletor.tjetservice.custom.notificator;

import android.net.Uri;

public class TransferObject {
    private final Direction direction;
    private final Uri uri;
    private final String fileName;
    private final String mimeType;
    private final long fileSize;
    private final String peerDeviceName;

    public enum Direction {
        SEND,
        RECEIVE,
    }

    public TransferObject(Direction direction, Uri uri, String fileName, String mimeType,
            long fileSize, String peerDeviceName)
    {
        this.direction = direction;
        // A null URI is replaced with a parsed empty URI, so getUri never returns null and callers
        // can call toString on it without a check. The other fields are stored as given and may be
        // null.
        if (uri == null) {
            this.uri = Uri.parse("");
        } else {
            this.uri = uri;
        }
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.peerDeviceName = peerDeviceName;
    }

    public Direction getDirection() {
        return direction;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getPeerDeviceName() {
        return peerDeviceName;
    }

    @Override
    public String toString() {
        // Produces a one-line dump of every field for log output.
        StringBuilder builder = new StringBuilder();
        builder.append("TransferObject [direction=");
        builder.append(direction);
        builder.append(", uri=");
        builder.append(uri);
        builder.append(", fileName=");
        builder.append(fileName);
        builder.append(", mimeType=");
        builder.append(mimeType);
        builder.append(", fileSize=");
        builder.append(fileSize);
        builder.append(", peerDeviceName=");
        builder.append(peerDeviceName);
        builder.append(']');
        return builder.toString();
    }
}
