package exc.gx;

import exc.com.GUtil;

/**
 * GXCRFItem clas for CRF information per each items.
 */
public class GXCrfItem {

	int[] ordctl = null;
	String[] order = null;

	public GXCrfItem(String items, String[] item) {
		order = item;
		String[] str = GUtil.getTokens(items, '~');
		int size = item.length;
		int length = str.length;
		
		ordctl = new int[size];
		for (int i = 0; i < size; i++) {
			// 9999 when the item is not found
			ordctl[i] = 9999;
			for (int j = 0; j < length; j++) {
				if (item[i].equals(str[j])) {
					// Keeps the first match when the token list holds duplicates.
					ordctl[i] = j;
					break;
				}
			}
		}
	}
	
	public int getOrder(String itemnm) {
		int num = GUtil.find(order, itemnm);
		// Unknown names get the same 9999 rank as items missing from the token list.
		if (num == -1) num = 9999;
		return num;
	}
}
