/*
 * Sorts a Vector of Item objects in place by ItemName in String.compareTo order, using recursive
 * quicksort on the inclusive index range left to right.
 */
import java.util.Vector;

public class QSortMP {
	public static void QSort(Vector items, int left, int right)
	{
	      int i = left;
	      int j = right;
	      // Nothing to sort for ranges of fewer than two elements
	      if (right <= left)
	              return;
	      // The middle element is the pivot, so left 0 and right 5 pick index 2. Names equal to
	      // the pivot stop both scans and are swapped, which spreads duplicates over both halves.
	      Item pivot = (Item) items.elementAt((left + right) / 2 );
	      
	      while (i <= j) {
	              while (i < right && 
	            		  ((Item) items.elementAt(i)).ItemName.compareTo(pivot.ItemName) < 0) i++;
	              while (j > left && 
	            		  ((Item) items.elementAt(j)).ItemName.compareTo(pivot.ItemName) > 0) j--;
	 
	              if (i <= j) {
	                      Item tempItem = (Item) items.elementAt(i);
	                      items.setElementAt(items.elementAt(j), i);
	                      items.setElementAt(tempItem, j);
	                      i++;
	                      j--;
	              }
	      }
	 
	      if (left < j)
	              QSort(items, left, j);
	      if (i < right)
	              QSort(items, i, right);
	}
}
