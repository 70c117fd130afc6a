/*
 * Round-trips JETOBEX_objInfo through its byte buffer: request, size, name and type come back as
 * set, a size above 32 bits keeps its low half, and an unset name and type read back as null.
 */
package jp.co.selletor.transferjet.jetobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JETOBEX_objInfoTest {

	@Test
	public void bufferRoundTripsRequestSizeNameAndType() {
		JETOBEX_objInfo info = new JETOBEX_objInfo();
		info.setRequest(JETOBEX_objInfo.SEND_OBJECT);
		info.setSize(0x12345678L);
		info.setName("写真.jpg");
		info.setType("image/jpeg");
		byte[] buf = info.createObjInfoBuf();

		assertEquals(784, buf.length);
		// The size sits at bytes 4 to 7, low byte first: 0x12345678 puts 0x78 at byte 4 and 0x12
		// at byte 7.
		assertEquals(0x78, buf[4] & 0xFF);
		assertEquals(0x12, buf[7] & 0xFF);
		assertEquals(1, buf[9]);
		// The six-character name at two bytes each, plus two, gives 14.
		assertEquals(6 * 2 + 2, buf[10]);
		assertEquals(1, buf[525]);
		assertEquals(11, buf[526]);

		JETOBEX_objInfo back = new JETOBEX_objInfo(buf);
		assertEquals(JETOBEX_objInfo.SEND_OBJECT, back.getRequest());
		assertEquals(0x12345678L, back.getSize());
		assertEquals("写真.jpg", back.getName());
		assertEquals("image/jpeg", back.getType());
	}

	@Test
	public void sizeAboveThirtyTwoBitsKeepsLowHalfAndMissingNameStaysNull() {
		JETOBEX_objInfo info = new JETOBEX_objInfo();
		info.setSize(0x1FFFFFFFFL);
		JETOBEX_objInfo back = new JETOBEX_objInfo(info.createObjInfoBuf());
		// 0x1FFFFFFFF loses its top bit and reads back as 0xFFFFFFFF.
		assertEquals(0xFFFFFFFFL, back.getSize());
		assertNull(back.getName());
		assertNull(back.getType());
	}
}
