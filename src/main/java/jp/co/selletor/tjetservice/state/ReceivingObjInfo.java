/*
 * Holds the state of the one object being received, as a single shared instance: its name, size
 * and MIME type, running counts of bytes requested, received and saved, the save URI and stream,
 * and a count of received files. initReceiveInfo must succeed before any buffer method is used,
 * because it is where the DoubleBuf is created; the buffer methods dereference it directly.
 * Incoming data goes into bank 0 buffers, whose lengths and waiting flags are set here, and
 * delayWrite writes the buffered data to saveStream and adds it to savedSize. isProgressRequest
 * limits how often progress is reported, and closeStream or cleanupFailedFile end the object.
 */
package jp.co.selletor.tjetservice.state;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import jp.co.selletor.tjetservice.state.mime.ContentSaver;
import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;

public class ReceivingObjInfo {

	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * Created eagerly and shared, so state outlives each object; initReceiveInfo resets the
	 * per-object counters but not receivedFileCnt, absolutePath or saveStream.
	 */
	private static ReceivingObjInfo instance = new ReceivingObjInfo();

	/**
	 * Step in saved bytes between progress reports: thresholds run 262128, 524256, 786384 and so
	 * on.
	 */
	private static final int RECV_PROGRESS_UNIT = 262128;

	private long totalSize = 0;
	private long requestedSize = 0;
	private long receivedSize = 0;
	private long savedSize = 0;
	/**
	 * Next savedSize that triggers a report; set to one step by initReceiveInfo and raised one
	 * step per report.
	 */
	private int nextProgressThreshold;
	private String name;
	private String type;

	private Uri saveUri;
	private String absolutePath;
	private OutputStream saveStream;
	private int receivedFileCnt;

	/**
	 * Allocated on the first initReceiveInfo and reused for later objects.
	 */
	private DoubleBuf dblbuf;
	public static final int RECVSLOTS = 2;
	public static final int BUFSIZE = 4193946; /* 4MB */

	private ReceivingObjInfo(){

	}

	public static ReceivingObjInfo getInstance(){
		return instance;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getRequestedSize() {
		return requestedSize;
	}

	public long getReceivedSize() {
		return receivedSize;
	}

	public long getSavedSize() {
		return savedSize;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Uri getSaveUri() {
		return saveUri;
	}

	public OutputStream getSaveStream() {
		return saveStream;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	/**
	 * First buffer of bank 0; throws NullPointerException if no buffer was ever allocated.
	 */
	public byte[] getBuffer() {
		return dblbuf.getBankBufs(0)[0];
	}

	public int getReceivedFileCnt() {
		return receivedFileCnt;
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

	public void setSaveUri(Uri uri){
		saveUri = uri;
	}

	public void setSaveStream(OutputStream os){
		saveStream = os;
	}

	/**
	 * Only resetReceivedFileCnt sets this back to zero; initReceiveInfo leaves it alone.
	 */
	public int addReceivedFileCnt(){
		receivedFileCnt ++;
		TjetLog.i(CLASSNAME, "now received file count=" + receivedFileCnt);
		return receivedFileCnt;
	}

	public void resetReceivedFileCnt(){
		receivedFileCnt = 0;
		TjetLog.i(CLASSNAME, "now received file count=" + receivedFileCnt);
	}

	// 事前にセットされたTjetObjInfoからオブジェクト情報の更新を行う
	public boolean initReceiveInfo(TjetObjInfo objinfo){

		boolean result = false;

		if(null == objinfo){
			TjetLog.w(CLASSNAME, "objinfo == null.");
		}
		else{
			name = objinfo.getName();
			totalSize = objinfo.getSize();
			type = objinfo.getType();
			// When the sender gives no type, it is guessed from the file name's extension and may
			// stay null.
			if(type == null){
				type = getMimeTypeFromFilename(name);
			}

			requestedSize = 0;
			receivedSize = 0;
			savedSize = 0;
			// saveUri is cleared for the new object, but saveStream is left as it is.
			saveUri = null;
			nextProgressThreshold = RECV_PROGRESS_UNIT;

			// バッファが未確保なら確保する
			if(null == dblbuf){
				// An allocation failure is only logged; dblbuf stays null and the check below
				// makes the result false.
				try{
					dblbuf = new DoubleBuf(RECVSLOTS, BUFSIZE);
				}
				catch(Exception e){
					TjetLog.e(CLASSNAME, "buffer Get Err.:" + e);
				}
			}

			// A size of 0 is accepted and only a negative one is rejected; the fields above are
			// already overwritten even when false is returned.
			if( (null == name) || (0 > totalSize) || (null == dblbuf) ){
				TjetLog.w(CLASSNAME, "name, size, or buffer is missing.");
			}
			else{
				result = true;
			}
		}

		return result;
	}
	public byte[][] getBuffers() {
		return dblbuf.getBankBufs(0);
	}

	public void setReceivedLength(byte[] datbuf, int length) {
		// Records that datbuf holds length valid bytes starting at offset 0.
		dblbuf.setDataSize(datbuf, 0, length);
	}

	public void setWaiting(byte[] buf, boolean status) {
		dblbuf.setWaiting(buf, status);
	}

	public boolean isWaiting(byte[] buf) {
		return dblbuf.isWaiting(buf);
	}

	public void flipBank(){
		dblbuf.flipBank();
	}

	/**
	 * A negative result from writeToStream leaves savedSize unchanged; a result of 1000 adds 1000.
	 */
	public int delayWrite() {
		int savedLength = dblbuf.writeToStream(saveStream);
		if(0 <= savedLength){
			addSavedSize(savedLength);
		}
		return savedLength;
	}

	public long addRequestedSize(int addSize){
		requestedSize += addSize;
		return requestedSize;
	}

	public long addReceivedSize(int addSize){
		receivedSize += addSize;
		return receivedSize;
	}
	public long addSavedSize(int addSize){
		savedSize += addSize;
		return savedSize;
	}

	/**
	 * True at the start (nothing saved) and at completion, otherwise when savedSize reaches the
	 * threshold. With totalSize 1000000 and savedSize 600000, a call at threshold 262128 returns
	 * true and raises it to 524256, so a second call with the same size returns true again.
	 */
	public boolean isProgressRequest(){
		boolean isProgressRequest = false;

		if((0 == savedSize) || (totalSize == savedSize)){
			isProgressRequest = true;
		}
		else if((totalSize >= savedSize) && (nextProgressThreshold <= savedSize)){
			nextProgressThreshold += RECV_PROGRESS_UNIT;
			isProgressRequest = true;
		}

		return isProgressRequest;
	}
	// 保持している情報から受信オブジェクト情報を作成する
	public TjetObjInfo getReceiveInfo(){
		// Builds a new TjetObjInfo from the current fields, using saveUri as its URI.
		return new TjetObjInfo((byte) 2, totalSize, name, type, saveUri);
	}

	public void closeStream(){
		if(null != saveStream){
			try {
				// flush comes before close; close runs even when flush throws, and saveStream is
				// nulled either way, so a second call does nothing.
				saveStream.flush();
			} catch (IOException e) {
				TjetLog.w(CLASSNAME, "saveStream.flush() failed.");
				e.printStackTrace();
			}
			finally {
				try {
					saveStream.close();
				} catch (IOException e) {
					TjetLog.w(CLASSNAME, "saveStream.close() failed.");
					e.printStackTrace();
				}
				finally {
					saveStream = null;
				}
			}
		}
	}

	public void cleanupFailedFile() {
		if(null != saveStream){
			// The stream is closed before the file at absolutePath is deleted; delete errors are
			// logged, not thrown.
			closeStream();
		}
		try {
			ContentSaver.getInstance().fileDelete(absolutePath);
			TjetLog.i(CLASSNAME, absolutePath + " deleted.");
		} catch (FileNotFoundException e) {
			TjetLog.e(CLASSNAME, "cleanupFailedFile():" + absolutePath + "cannot found.",e);
		} catch (IOException e) {
			TjetLog.e(CLASSNAME, "cleanupFailedFile(): IOException in " + absolutePath,e);
		}
	}

	@Override
	public String toString() {
		return "[name=" + name
				+ ",totalSize=" + totalSize
				+ ",requestedSize=" + requestedSize
				+ ",receivedSize=" + receivedSize
				+ ",savedSize=" + savedSize
				+ ",type=" + type
				+ ",saveUri=" + saveUri
				+ ",absPath=" + absolutePath
				+ ",receivedFileCnt=" + receivedFileCnt
				+ "]";
	}

	/**
	 * Takes the text after the last '.', lowercases it and looks it up in MimeTypeMap, with two
	 * extra mappings for extensions the map lacks. "Card.VCF" becomes "vcf"; "a.tar.gz" becomes
	 * "gz". Returns null for a null name, a name without a dot, or an unknown extension.
	 */
	public static String getMimeTypeFromFilename(String filename) {
		String tempType = null;
		String mimeType = null;

		if(null != filename){
			int index = filename.lastIndexOf('.');
			if(0 <= index){
				tempType = filename.substring(index + 1);
			}

			if(null != tempType){
				// Locale.US keeps lowercasing independent of the device language, such as the
				// Turkish dotted i.
				tempType = tempType.toLowerCase(Locale.US);
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				mimeType = mimeTypeMap.getMimeTypeFromExtension(tempType);

				// mimeTypeMapに登録されていない拡張子のうち、特定のものだけは不備対応
				if(null == mimeType){
					if(tempType.equals("bkm")){
						mimeType = "html/BookMark";
					}
					else if(tempType.equals("vcf")){
						mimeType = "text/x-vcard";
					}
				}
				TjetLog.i("ReceivingObjInfo", "getMimeTypeFromFilename():extention=\"" + tempType + "\", MIME-TYPE=\"" + mimeType + "\".");
			}
			else{
				TjetLog.w("ReceivingObjInfo", "cannot get extention from \"" + filename + "\".");
			}
		}
		return mimeType;
	}
}
