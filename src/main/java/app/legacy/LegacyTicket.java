/*
 * Base for legacy plays; it holds a position that stays 0 until setScheinPosition is called.
 */
package app.legacy;

@Deprecated
public abstract class LegacyTicket {

	protected int scheinPosition;
	
	public LegacyTicket(ScheinBase aSchein) {
	}

	public int getScheinPosition() {
		return scheinPosition;
	}

	public void setScheinPosition(int scheinPosition) {
		this.scheinPosition = scheinPosition;
	}

}
