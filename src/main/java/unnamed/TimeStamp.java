/*
 * Formats the current time as dd-MM-yy_HHmmss by slicing the text of Date.toString(), which has
 * the fixed layout "EEE MMM dd HH:mm:ss zzz yyyy".
 */
package unnamed;

import java.util.Date;

public final class TimeStamp extends Date {
	private String timestamp;
	private String month;
	
	public final String formatStamp() {
		this.setTime(System.currentTimeMillis());
		this.timestamp = this.toString();
		// Characters 4-6 hold the English month abbreviation, which is mapped to a two-digit
		// number; any other text gives "XX".
		this.month = this.toString().substring(4, 7);
		if (this.month.equals("Jan")) {
			this.month = "01";
		} else if (this.month.equals("Feb")) {
			this.month = "02";
		} else if (this.month.equals("Mar")) {
			this.month = "03";
		} else if (this.month.equals("Apr")) {
			this.month = "04";
		} else if (this.month.equals("May")) {
			this.month = "05";
		} else if (this.month.equals("Jun")) {
			this.month = "06";
		} else if (this.month.equals("Jul")) {
			this.month = "07";
		} else if (this.month.equals("Aug")) {
			this.month = "08";
		} else if (this.month.equals("Sep")) {
			this.month = "09";
		} else if (this.month.equals("Oct")) {
			this.month = "10";
		} else if (this.month.equals("Nov")) {
			this.month = "11";
		} else if (this.month.equals("Dec")) {
			this.month = "12";
		} else {
			this.month = "XX";
		}
		// The day comes from characters 8-9 and the two-digit year from the last two characters.
		// Hour, minute and second come from 11-12, 14-15 and 17-18.
		return this.timestamp.substring(8, 10) + "-" + this.month + "-" + this.timestamp.substring(this.timestamp.length() - 2) + "_" + this.timestamp.substring(11, 13) + this.timestamp.substring(14, 16) + this.timestamp.substring(17, 19);
	}
}
