/*
 * Holds the details of one object for a transfer request: a request kind byte (one of the three
 * constants 0x01 to 0x03 defined here), a size, a name, a MIME-style type string, a Uri and a
 * path. Fields are set by a constructor and changed only through the setters. absolutePath has no
 * setter, so renaming with setName leaves the path unchanged.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.net.Uri;

public class TjetObjInfo {
    public static final byte REQ_RECV = (byte) 0x01;
    public static final byte REQ_SEND = (byte) 0x02;
    public static final byte REQ_DEL  = (byte) 0x03;
    private byte   request;
    private long   size;
    private String name;
    private String type;
    private Uri    uri;
    private String absolutePath;

    /**
     * The name doubles as absolutePath here, so a caller that has only a name still gets a path
     * value; the two stay separate fields afterwards.
     */
    public TjetObjInfo(byte r, long s, String nm, String ty, Uri u) {
        this.request = r;
        this.size    = s;
        this.name    = nm;
        this.type    = ty;
        this.uri     = u;
        this.absolutePath = nm;
    }

    public TjetObjInfo(byte r, long s, String nm, String ty, Uri u, String p) {
        this.request =  r;
        this.size = s;
        this.name = nm;
        this.type = ty;
        this.uri  = u;
        this.absolutePath = p;
    }

    public byte getRequest() {
        return request;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getType() {
        return type;
    }

    public void setRequest(byte r) {
        this.request = r;
    }

    public void setSize(long s) {
        this.size = s;
    }

    public void setName(String nm) {
        this.name = nm;
    }

    public void setType(String ty) {
        this.type = ty;
    }

    @Override
    public String toString() {
    	// The request byte is cast to int so it prints as a decimal, e.g. REQ_SEND shows as
    	// request=2; the Uri is not part of the text.
    	return "[" + "request=" + (int)request +
                ",size=" + size +
                ",name=" + name +
                ",type=" + type +
                ",absolutePath=" + absolutePath + "]";
    }
}
