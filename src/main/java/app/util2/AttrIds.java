/*
 * A single public array of attribute resource ids, with its order and contents fixed here.
 */
package app.util2;

public final class AttrIds {
	public static final int[] ATTR_IDS = new int[] {
			16843071,
			16843072,
			2130968733,
			2130968734,
			2130968735,
			2130968737,
			2130968738,
			2130968739,
			2130968856,
			2130968857,
			2130968859,
			2130968860,
			2130968862,
	};
}
