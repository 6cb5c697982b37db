/*
 * Immutable label and icon resource pair whose toString returns the label, so list adapters that
 * call toString display the text.
 */
package info.syviren.taskspremium.utilities;

public class Item {
	public final String text;
	public final int icon;
	public Item(String text, Integer icon) {
		this.text = text;
		this.icon = icon;
	}
	@Override
	public String toString() {
		return text;
	}
}
