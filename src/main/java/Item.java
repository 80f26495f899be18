/*
 * Holds a named record with a last-modified time in milliseconds, a record id and a password flag,
 * and rebuilds one from bytes laid out as a 2-byte big-endian name length, the name in the
 * platform default charset, an 8-byte big-endian timestamp and one flag byte. The constructor with
 * arguments and setItemName stamp lastUpdated with the current clock, while parseItem restores the
 * stored time as read.
 */
import java.io.UnsupportedEncodingException;

public class Item {
	
	protected String ItemName;
	protected long lastUpdated;
	public int recordId;
	public boolean passwd;

	public Item() {
		ItemName = "";
		lastUpdated = 0;
		recordId = 0;
		passwd = false;
	}
	
	public Item (String n, boolean p) {
		ItemName = n;
		lastUpdated = System.currentTimeMillis();
		recordId = 0;
		passwd = p;
	}
	
	public String getItemName () {
		return ItemName;
	}
	
	public void setItemName (String s) {
		ItemName = s;
		lastUpdated = System.currentTimeMillis();
	}
	
	public long getLastUpdated () {
		return lastUpdated;
	}
	
	protected void setLastUpdated (long l) {
		lastUpdated = l;
	}
	
	public static Item parseItem (byte[] rawData, int rid) throws UnsupportedEncodingException{
		if (rawData.length < 12) return null;
		int offset = 0;
		int len;
		
		Item item = new Item();
		item.recordId = rid;
		
		// The length is an unsigned big-endian 16-bit value: bytes 0x01 0x02 give 258.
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
		// Any nonzero flag byte reads as true.
		item.passwd 	= (rawData[offset] == 0) ? false : true;
			
		return item;
	}
	
	public String toString () {
		return ItemName;
	}

}
