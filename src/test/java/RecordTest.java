/*
 * Checks that a note written with ItemDetail.toBytes reads back through both parsers,
 * ItemDetail.parseItemDetail and Item.parseItem, and that QSortMP sorts a Vector of items by name.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules the notes rest on: the record layout and the order of the list.
 */
public class RecordTest {
	
	@Test
	public void recordLayoutReadsBackThroughBothParsers() throws Exception {
		ItemDetail note = new ItemDetail("Bank", true, "PIN 1234");
		note.setLastUpdated(0x80FF7F0180FF7F01L);
		byte[] data = ItemDetail.toBytes(note);
		// The expected 25 bytes are summed as six parts, two of which match the 4-character title
		// and the 8-character detail.
		assertEquals(2 + 4 + 8 + 1 + 2 + 8, data.length);
		
		ItemDetail detail = ItemDetail.parseItemDetail(data, 7);
		assertEquals("Bank", detail.getItemName());
		assertEquals("PIN 1234", detail.getItemDetail());
		assertEquals(0x80FF7F0180FF7F01L, detail.getLastUpdated());
		assertTrue(detail.passwd);
		assertEquals(7, detail.recordId);
		
		Item item = Item.parseItem(data, 7);
		assertEquals("Bank", item.getItemName());
		assertEquals(0x80FF7F0180FF7F01L, item.getLastUpdated());
		assertTrue(item.passwd);
		
		// An 11-byte array is rejected with null by both parsers.
		assertNull(Item.parseItem(new byte[11], 1));
		assertNull(ItemDetail.parseItemDetail(new byte[11], 1));
	}
	
	@Test
	public void qsortOrdersByNameWithEqualNames() {
		Vector items = new Vector();
		String[] names = {"pear", "fig", "apple", "fig", "pear", "apple", "kiwi"};
		for (int i = 0; i < names.length; i++) items.addElement(new Item(names[i], false));
		// Both bounds are inclusive, so size minus 1 covers the whole Vector. Duplicate names must
		// end up next to each other.
		QSortMP.QSort(items, 0, items.size() - 1);
		assertEquals("[apple, apple, fig, fig, kiwi, pear, pear]", items.toString());
	}
}
