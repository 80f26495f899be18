/*
 * Extends the item record with a detail string and converts it to and from the byte layout listed
 * above toBytes: the item fields followed by a 2-byte big-endian detail length and the detail
 * bytes. parseItemDetail reads the fields in the order toBytes writes them, and its leading fields
 * match Item.parseItem, so a layout change must be made in all three places.
 */
import java.io.UnsupportedEncodingException;

public class ItemDetail extends Item {
	protected String ItemDetail;
	
	public ItemDetail() {
		ItemDetail = "";
	}
	
	public ItemDetail(String i, boolean p, String id) {
		super(i, p);
		ItemDetail = id;
	}

	public void setItemDetail (String itemdetail) {
		ItemDetail = itemdetail;
		lastUpdated = System.currentTimeMillis();
	}
	
	public String getItemDetail () {
		return ItemDetail;
	}

	public static ItemDetail parseItemDetail(byte[] rawData, int rid) throws UnsupportedEncodingException {
		if (rawData.length < 12) return null;
		int offset = 0;
		int len;
		
		ItemDetail item = new ItemDetail();
		item.recordId = rid;
		len = (((rawData[offset++] & 0xFF) << 8) + ((rawData[offset++] & 0xFF) << 0));
		item.ItemName = new String (rawData, offset, len);
		offset += len;
		item.lastUpdated 	= ((long) (rawData[offset]) << 56) +
							  ((long) (rawData[offset + 1] & 0xFF) << 48) +
							  ((long) (rawData[offset + 2] & 0xFF) << 40) +
							  ((long) (rawData[offset + 3] & 0xFF) << 32) +
							  ((long) (rawData[offset + 4] & 0xFF) << 24) +
							  ((long) (rawData[offset + 5] & 0xFF) << 16) +
							  ((long) (rawData[offset + 6] & 0xFF) << 8) +
							  ((long) (rawData[offset + 7] & 0xFF) << 0);
		offset += 8;
		// Unlike Item.parseItem, this read advances offset so that the detail length after the
		// flag can be read.
		item.passwd 	= (rawData[offset++] == 0) ? false : true;
		len = (((rawData[offset++] & 0xFF) << 8) + ((rawData[offset++] & 0xFF) << 0));
		// Both strings use the platform default charset, matching getBytes in toBytes.
		item.ItemDetail = new String(rawData, offset, len);

		return item;
	}
	
	
	
	// Structure
	// 2 bytes = Length of ItemName
	// x bytes = Name as byte stream
	// 8 bytes = Last updated time
	// 1 bytes = Passwd Flag
	// 2 bytes = Length of ItemDetail bytes
	// x bytes = ItemDetail as a byte stream
	public static byte[] toBytes (ItemDetail item) throws UnsupportedEncodingException {
		byte tempNameArray[] = item.ItemName.getBytes();
		byte tempDetailArray[] = item.ItemDetail.getBytes();
		
		// The size is 13 fixed bytes plus both arrays: a 3-byte name and a 5-byte detail give
		// 2+3+8+1+2+5 = 21 bytes.
		byte tempArray[] = new byte[2 + tempNameArray.length + 8 + 1 + 2 + tempDetailArray.length];
		long tempDate = item.lastUpdated;
		
		int offset = 0;
		
		// Only the low 16 bits of each length are stored, so a length field holds 0 to 65535.
		tempArray[offset++] = (byte) (tempNameArray.length >>> 8);
		tempArray[offset++] = (byte) (tempNameArray.length >>> 0);
		for (int i = 0; i < tempNameArray.length; i++)
			tempArray[offset++] = tempNameArray[i];
		
		// The timestamp is written most significant byte first, matching the shift order in the
		// parsers.
		tempArray[offset++] = (byte) (tempDate >>> 56);
		tempArray[offset++] = (byte) (tempDate >>> 48);
		tempArray[offset++] = (byte) (tempDate >>> 40);
		tempArray[offset++] = (byte) (tempDate >>> 32);
		tempArray[offset++] = (byte) (tempDate >>> 24);
		tempArray[offset++] = (byte) (tempDate >>> 16);
		tempArray[offset++] = (byte) (tempDate >>> 8);
		tempArray[offset++] = (byte) (tempDate >>> 0);
		
		tempArray[offset++] = item.passwd ? (byte) 1 : (byte) 0;
		tempArray[offset++] = (byte) (tempDetailArray.length >>> 8);
		tempArray[offset++] = (byte) (tempDetailArray.length >>> 0);
		for (int i = 0; i < tempDetailArray.length; i++)
			tempArray[offset++] = tempDetailArray[i];
		return tempArray;
	}

}
