package app.db.tables;

import app.lottery.filter.ZoneTimeUtil;

import org.threeten.bp.LocalDateTime;

/**
 * Plain data holder. The fields are public and have no validation.
 */
public class PromoAction {

	/**
	 * Primary key field.
	 */
	public long dbId;

	/**
	 * Unique identification for this action.
	 */
	public String uid;

	public String name;

	public String tickets;

	public String cartUrl;

	/**
	 * Execution status.
	 */
	public int state = 0;

	/**
	 * Date of code creation.
	 */
	public LocalDateTime created = ZoneTimeUtil.getNow();

	public PromoAction() {
	}

	/**
	 * Returns true if the given line starts with the comment char "#".
	 */
	public static boolean isComment(String s) {
		// Throws NullPointerException on a null line.
		return s.startsWith("#");
	}

	@Override
	public String toString() {
		return "PromoAction [dbId=" + dbId + ", uid=" + uid + ", name=" + name + ", tickets=" + tickets
				+ ", cartUrl=" + cartUrl + ", state=" + state + ", created=" + created + "]";
	}
}
