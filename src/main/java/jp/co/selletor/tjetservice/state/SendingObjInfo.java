/*
 * Holds the state of the one object being sent, as a single shared instance: name, path, size and
 * type, counts of bytes loaded, requested and sent, the source stream, the exchange mode flag, the
 * trailing-command flag and the packet size limit. initSendInfo resets the per-object fields and
 * creates the DoubleBuf on first use, so it must succeed before any buffer method. preRead fills
 * buffers from sourceStream and counts the bytes into loadedSize. isProgressRequest limits
 * progress reports the same way as for receiving, based on sentSize.
 */
package jp.co.selletor.tjetservice.state;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;

public class SendingObjInfo {

	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * Shared instance; isExchangeMode and maxPacketSize are not reset by initSendInfo and carry
	 * over to later objects.
	 */
	private static SendingObjInfo instance = new SendingObjInfo();

	private static final int SEND_PROGRESS_UNIT = 262128;

	private long totalSize;
	private long loadedSize;
	private long requestedSize;
	private long sentSize;
	private int nextProgressThreshold;
	private String name;
	private String absolutePath;
	private String type;
	private Uri sourceUri;
	private InputStream sourceStream;

	private DoubleBuf dblbuf;
	public static final int SENDSLOTS = 2;
	public static final int BUFSIZE = 4193946; /* 4MB */
	private boolean isExchangeMode;

	private boolean hasTrailingCommand;
	private int maxPacketSize;

	private SendingObjInfo(){

	}

	public static SendingObjInfo getInstance(){
		return instance;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getLoadedSize() {
		return loadedSize;
	}

	public long getRequestedSize() {
		return requestedSize;
	}

	public long getSentSize() {
		return sentSize;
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

	public Uri getSourceUri(){
		return sourceUri;
	}

	public InputStream getSourceStream(){
		return sourceStream;
	}

	/**
	 * Sending uses bank 1 of its own DoubleBuf; receiving uses bank 0.
	 */
	public byte[] getBuffer() {
		return dblbuf.getBankBufs(1)[0];
	}

	public byte[][] getBuffers() {
		return dblbuf.getBankBufs(1);
	}

	public void setWaiting(byte[] buf, boolean status) {
		dblbuf.setWaiting(buf, status);
	}

	public boolean isWaiting(byte[] buf) {
		return dblbuf.isWaiting(buf);
	}

	public boolean getHasTrailingCommand(){
		return hasTrailingCommand;
	}

	public boolean isExchangeMode(){
		TjetLog.d(CLASSNAME, "Exchange Mode=" + isExchangeMode);
		return isExchangeMode;
	}

	public int getMaxPacketSize(){
		return maxPacketSize;
	}

	public void setTotalSize(long size){
		totalSize = size;
	}
	public void setName(String value){
		name = value;
	}
	public void setType(String value){
		type = value;
	}

	public void setSourceUri(Uri uri){
		sourceUri = uri;
	}

	public void setSouceStream(InputStream is){
		sourceStream = is;
	}

	public void setHasTrailingCommand(boolean flag){
		hasTrailingCommand = flag;
	}

	/**
	 * Caps the size at BUFSIZE so a packet fits one buffer: 5000000 becomes 4193946; smaller
	 * values, zero included, are stored as given.
	 */
	public void setMaxPacketSize(int size){
		if(SendingObjInfo.BUFSIZE < size){
			maxPacketSize = SendingObjInfo.BUFSIZE;
		}
		else{
			maxPacketSize = size;
		}
	}

	public void setExchangeMode(boolean mode){
		isExchangeMode = mode;
	}

	// 渡されたTjetObjInfoから送信オブジェクト情報の更新を行う
	public boolean initSendInfo(TjetObjInfo objinfo){

		boolean result = false;
		if(null == objinfo){
			TjetLog.w(CLASSNAME, "objinfo == null.");
		}
		else{
			// 交換モードでは固定の電話帳パス名を使用する
			if(isExchangeMode){
				name = "telecom/pb/0.vcf";
				absolutePath = name;
			}
			else{
				name = objinfo.getName();
				absolutePath = objinfo.getAbsolutePath();
			}
			totalSize = objinfo.getSize();
			type = objinfo.getType();

			loadedSize = 0;
			requestedSize = 0;
			sentSize = 0;
			// Trailing-command flag and progress threshold start fresh for each object.
			hasTrailingCommand = false;
			nextProgressThreshold = SEND_PROGRESS_UNIT;

			// バッファが未確保なら確保する
			if(null == dblbuf){
				try{
					dblbuf = new DoubleBuf(SENDSLOTS, BUFSIZE);
				}
				catch(Exception e){
					TjetLog.e(CLASSNAME, "buffer Get Err.:" + e);
				}
			}

			// Unlike receiving, name and size are not checked; success depends only on the buffer
			// existing.
			if(null != dblbuf){
				result = true;
			}
			else{
				TjetLog.w(CLASSNAME, "buffer is missing.");
			}
		}
		return result;
	}

	public void flipBank(){
		dblbuf.flipBank();
	}

	/**
	 * Whatever readFromStream returns is added to loadedSize and returned; an IOException reaches
	 * the caller.
	 */
	public int preRead() throws IOException{
		int readSize = dblbuf.readFromStream(sourceStream);
		addLoadedSize(readSize);
		return readSize;
	}

	public long addLoadedSize(int addSize){
		loadedSize += addSize;
		return loadedSize;
	}

	public long addRequestedSize(int addSize){
		requestedSize += addSize;
		return requestedSize;
	}

	public long addSentSize(int addSize){
		sentSize += addSize;
		return sentSize;
	}

	public boolean isProgressRequest(){
		boolean isProgressRequest = false;

		// Same rule as receiving: true at zero and at totalSize, otherwise once each step of
		// sentSize is passed.
		if((0 == sentSize) || (totalSize == sentSize)){
			isProgressRequest = true;
		}
		else if((totalSize >= sentSize) && (nextProgressThreshold <= sentSize)){
			nextProgressThreshold += SEND_PROGRESS_UNIT;
			isProgressRequest = true;
		}

		return isProgressRequest;
	}
	// 保持している情報から送信オブジェクト情報を作成する
	public TjetObjInfo getSendInfo(){
		return new TjetObjInfo((byte) 2, totalSize, name, type, sourceUri);
	}

	public void closeStream(){
		if(null != sourceStream){
			// Input is only closed, never flushed; the field is nulled even if close fails.
			try {
				sourceStream.close();
				TjetLog.d(CLASSNAME, "sourceStream closed.");
			} catch (IOException e) {
				TjetLog.w(CLASSNAME, "sourceStream.close() failed.");
				e.printStackTrace();
			}
			finally {
				sourceStream = null;
			}
		}
	}

	@Override
	public String toString() {
		return "[name=" + name
				+ ",totalSize=" + totalSize
				+ ",sentSize=" + sentSize
				+ ",type=" + type
				+ ",sourceUri=" + sourceUri
				+ ",hasTrailingCommand=" + hasTrailingCommand
				+ ",absolutePath=" + absolutePath
				+ "]";
	}
}
