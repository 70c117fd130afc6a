package jp.co.selletor.tjetservice.state;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * 
 * DoubleBuf class
 * 
 */
public class DoubleBuf {
	/** Read Bank */
	public static final int R_BANK = 0;
	/** Write Bank */
	public static final int W_BANK = 1;
	/** Bank Count */
	private static final int banks = 2;

	/**
	 * Two banks of equal slots. currentBank is the read bank and the other bank is the write bank.
	 * flipBank swaps the two roles.
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * 
	 * _inbuf class
	 *
	 */
	private class _inbuf {
		private byte   [] data;
		private int       length;
		private boolean   waiting;

		_inbuf(int capacity) {
			data    = new byte[capacity];
			length  = 0;
			waiting = false;
		}

		/**
		 * Clear Buffer
		 */
		void clear() {
			length  = 0;
			waiting = false;
		}

		/**
		 * Get Data Length
		 * @return Length
		 */
		int getLength() {
			return length;
		}

		/**
		 * Set Data Length
		 * @param p_length Length
		 */
		void setLength(int p_length) {
			length = p_length;
		}

		/**
		 * Get Buffer
		 * @return Buffer
		 */
		byte[] getBuf() {
			return data;
		}

		/**
		 * Get Buffer Capacity
		 * @return Capacity
		 */
		int getCapacity() {
			return data.length;
		}

		boolean isWaiting() {
			return waiting;
		}

		void setWaiting(boolean p_waiting) {
			waiting = p_waiting;
		}
	}

	private int        slots;
	private int        currentBank;
	private _inbuf[][] inbuf;

	/**
	 * Constructor
	 * @param p_buffer_num	Buffer Slot count
	 * @param p_buffer_capacity	Slot Capacity (byte)
	 * @throws IllegalArgumentException
	 */
	public DoubleBuf(int p_buffer_num, int p_buffer_capacity)
			throws IllegalArgumentException {
		// Capacity is not checked. A negative capacity fails in new byte[]. A zero capacity makes
		// every read return 0, which readFromStream treats as end of stream.
		if (p_buffer_num <= 0) {
			throw new IllegalArgumentException();
		}
		slots = p_buffer_num;
		currentBank = R_BANK;
		int[] dim = {banks, slots};
		// Creates an _inbuf[2][slots] array. The loops below fill every cell.
		inbuf = (_inbuf[][])Array.newInstance(_inbuf.class, dim);
		for (int bank = 0; bank < banks; bank++) {
			for (int slot = 0; slot < slots; slot++) {
				inbuf[bank][slot] = new _inbuf(p_buffer_capacity);

				TjetLog.d(CLASSNAME, "inbuf[" + bank + "][" + slot +"]:"
						+ inbuf[bank][slot].getBuf());
			}
		}
	}

	/**
	 * get Bank count
	 * @return Bank count
	 */
	public int getBanks() {
		return banks;
	}

	/**
	 * get Slot count
	 * @return Slot count
	 */
	public int getSlots() {
		return slots;
	}

	/**
	 * Flip Bank
	 * @return DoubleBuf object
	 */
	public synchronized DoubleBuf flipBank() {
		// Change Bank
		if (currentBank == R_BANK) {
			currentBank = W_BANK;
			TjetLog.v(CLASSNAME, "flipBank(): Read BANK:"+currentBank+", Write BANK:"+R_BANK);
		} else {
			currentBank = R_BANK;
			TjetLog.v(CLASSNAME, "flipBank(): Read BANK:"+currentBank+", Write BANK:"+W_BANK);
		}
		return this;
	}

	/**
	 * Get Current Bank ID and Not Current Bank ID
	 * @param  p_readwrite	R_BANK/W_BANK
	 * @return Bank ID
	 */
	private synchronized int getBankIdx(int p_readwrite){
		// Any value other than R_BANK is treated as a write-bank request.
		int ret = 0;
		if(p_readwrite == R_BANK){
			// new Read Bank
			ret = currentBank;
		} else {
			// exchange Write Bank
			if(currentBank == R_BANK)
				ret = W_BANK;
			else 
				ret = R_BANK;
		}
		return ret;
	}

	/**
	 * Read from Stream
	 * @param  p_InputStream	InputStream
	 * @return Length of Read data(byte)
	 * @throws IOException
	 */
	public int readFromStream(InputStream p_InputStream) throws IOException {
		int      length = 0;
		_inbuf[] readb = inbuf[getBankIdx(R_BANK)];

		boolean  eof = false;
		// Each slot is read until it is full or the stream ends, since the sender sends whole
		// slots. After a read returns 0 or less, the remaining slots stay cleared. With 3 slots
		// of 1024 bytes and a 1500-byte stream, the result is 1024 + 476 + 0, returning 1500. At
		// end of stream it returns 0.
		for (_inbuf buf : readb) {
			byte[] data    = buf.getBuf();
			// clear also drops the waiting flag, so refilling a slot unlocks it.
			buf.clear();
			int datalen = buf.getCapacity();

			if (!eof) {
				int readlen = p_InputStream.read(data, 0, datalen);
				int n;
				while (readlen > 0 && readlen < datalen
						&& (n = p_InputStream.read(data, readlen, datalen - readlen)) > 0) {
					readlen += n;
				}
				if (readlen > 0) {
					buf.setLength(readlen);
					length += readlen;
				} else {
					// error or eof
					buf.clear();
					eof = true;
				}
			}
		}

		return length;
	}

	/**
	 * Write to Stream
	 * @param  p_OutputStream	OutputStream
	 * @return Length of write data(byte)
	 */
	public int writeToStream(OutputStream p_OutputStream){
		int      length = 0;
		_inbuf[] writeb = inbuf[getBankIdx(W_BANK)];
		// Empty slots are skipped. Slot lengths are not reset after writing, so a second call
		// writes the same data again.
		for (_inbuf buf : writeb) {

			int datalen = buf.getLength();
			if(datalen > 0){
				byte[] data    = buf.getBuf();
				try {
					p_OutputStream.write(data, 0, datalen);

					length += datalen;
				} catch (IOException e) {
					// On failure the bytes already written are not counted. The caller sees only
					// -1.
					length = -1;

					TjetLog.e(CLASSNAME, "failed to stream.write.", e);

					break;
				}
			}
		}

		return length;
	}

	/**
	 * Get Bank Buffer
	 * @param  p_readwrite	R_BANK/W_BANK
	 * @return Buffer(byte[])
	 */
	public byte[][] getBankBufs(int p_readwrite) {
		// These are the live slot arrays, not copies. Writing into them changes the buffers
		// directly.
		byte[][] arraybufs = new byte[slots][];
		int      bank = getBankIdx(p_readwrite);
		for (int slot = 0; slot < slots; slot++) {
			arraybufs[slot] = inbuf[bank][slot].getBuf();
		}
		return arraybufs;
	}

	/**
	 * Find Buffer Slot Number
	 * @param  p_buf	Buffer(byte[])
	 * @param  p_readwrite	R_BANK/W_BANK
	 * @return Buffer Slot Number(integer)
	 */
	public int findSlotNum(byte[] p_buf, int p_readwrite) {
		int bank = getBankIdx(p_readwrite);
		int foundSlotNum = -1;
		for (int slot = 0; slot < slots; slot++) {
			// Matches by array identity, not by content.
			if (p_buf == inbuf[bank][slot].getBuf()) {
				foundSlotNum = slot;
				break;
			}
		}
		return foundSlotNum;
	}

	/**
	 * Set Data Size to specified Buffer
	 * @param p_buf Buffer
	 * @param p_readwrite R_BANK/W_BANK
	 * @param p_datasize Data Size
	 */
	public void setDataSize(byte[] p_buf, int p_readwrite, int p_datasize) {

		int bank = getBankIdx(p_readwrite);
		int foundSlotNum = findSlotNum(p_buf,p_readwrite);

		// A buffer that is not in this bank is ignored without notice. The size is not checked
		// against capacity.
		if(foundSlotNum >= 0 && foundSlotNum < slots) {
			inbuf[bank][foundSlotNum].setLength(p_datasize);
		}
	}

	/**
	 * Find specified Buffer
	 * @param  p_buf	Buffer
	 * @return _inbuf target _inbuf
	 */
	private _inbuf findBuf(byte[] p_buf) {
		_inbuf target = null;
		// Searches both banks. Every slot owns its own array, so at most one slot can match.
		for (int bank = 0; bank < banks; bank++) {
			for (int slot = 0; slot < slots; slot++) {
				if (p_buf == inbuf[bank][slot].getBuf()){
					target = inbuf[bank][slot];
					break;
				}
			}
		}
		return target;
	}

	/**
	 * Lock specified Buffer
	 * @param  p_buf	Buffer
	 * @param  p_waiting	true:Lock false:Unlock
	 */
	public void	setWaiting(byte[] p_buf, boolean p_waiting) {
		TjetLog.d(CLASSNAME, "setWaiting(buf=" + p_buf
				+ ", waiting=" + p_waiting + ")");

		// A null buffer is ignored.
		if (p_buf != null) {
			_inbuf target = findBuf(p_buf);

			if (target != null) {
				target.setWaiting(p_waiting);
			} else {
				TjetLog.w(CLASSNAME, "buf is not found in inbuf");
			}
		}
	}

	/**
	 * Get Lock State of specified Buffer
	 * @param p_buf	Buffer
	 * @return true:Lock false:Unlocked
	 */
	public boolean	isWaiting(byte[] p_buf) {
		TjetLog.d(CLASSNAME, "isWaiting(buf=" + p_buf + ")");
		// Null or unknown buffers report false.
		boolean waiting = false;
		if (p_buf != null) {
			_inbuf bank = findBuf(p_buf);

			if (bank != null) {
				waiting = bank.isWaiting();
				TjetLog.d(CLASSNAME, "buf=" + p_buf + ", waiting=" + waiting);
			} else {
				TjetLog.w(CLASSNAME, "buf is not found in bank ");
			}
		}
		return waiting;
	}
}
