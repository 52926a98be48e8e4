/*
 * Base for number-entry editors that edit one play of a ticket. The constructor reads the
 * lottery's number ranges, finds the play being edited and its PlayType. Subclasses build the
 * number grids, fill in quick picks, react to PlayType changes and write the selection back into a
 * Play.
 */
package de.callavan.lotto.gui;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.Ticket;
import de.callavan.lotto.util.AppUtils;
import org.threeten.bp.LocalDate;

public abstract class PlayEditor {

	private static final String logTag = AppUtils.getClassTag(PlayEditor.class);

	/**
	 * Static, so one value is shared by every editor instance.
	 */
	protected static LocalDate drawDate;

	protected int primaryMax;

	protected int secondaryMax;

	protected PlayType playType;

	protected Play play;

	protected Ticket ticket;

	protected Activity activity;

	protected LinearLayout layout;

	protected Button okButton;

	public PlayEditor(Activity activity, Ticket ticket, int playNo, LinearLayout layout, Button okButton) {
		this.activity = activity;
		this.ticket = ticket;
		this.layout = layout;
		this.okButton = okButton;
		// Counts are loaded before anything else. If a subclass overrides loadCounts, that
		// override runs before the subclass's own field initialisers.
		loadCounts();
		// get play
		if (playNo <= ticket.getPlays().size()) {
			play = ticket.getPlays().get(playNo - 1);
		}
		// get current play type
		playType = (play != null) ? play.getPlayType() : ticket.getLottery().createPickRules(null);
	}

	protected void loadCounts() {
		primaryMax = ticket.getLottery().getMainNumberMax();
		secondaryMax = ticket.getLottery().getSecondaryNumberMax();
	}

	protected abstract void applyNumbersToPlay(Play play);

	public abstract void setPlayType(PlayType playType);

	protected abstract void quickPick();

	protected abstract void build();

}
