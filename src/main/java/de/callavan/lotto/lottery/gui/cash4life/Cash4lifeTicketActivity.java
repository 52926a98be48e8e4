/*
 * Edits a cash4life ticket, adding one row of eight radio buttons that choose a single weekday or
 * all days. A chosen weekday moves the first participation to the next such day. A moved start
 * date re-checks the matching weekday button. Two flags keep these two paths from triggering each
 * other. The selected weekdays are written into the ticket before costs are computed and when the
 * ticket is prepared.
 */
package de.callavan.lotto.lottery.gui.cash4life;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import org.threeten.bp.LocalDate;
import org.threeten.bp.DayOfWeek;

import java.util.HashSet;
import java.util.Set;

public class Cash4lifeTicketActivity extends TicketEditActivity {
	private static final String logTag = AppUtils.getClassTag(Cash4lifeTicketActivity.class);
	
	/**
	 * Indexed like DayOfWeek values minus one: 0 is Monday through 6 Sunday, and 7 is the all-days
	 * button.
	 */
	private RadioButton[] dayButtons;
	
	/**
	 * Set just before onCheckedChanged calls setFirstParticipation, so that override does not
	 * re-check a day button. The override clears it on its next run.
	 */
	private boolean skipDrawingUpdate;
	
	/**
	 * Set before checking a day button from code, so onCheckedChanged records the index but
	 * returns before moving the start date.
	 */
	private boolean suppressListener;
	
	/**
	 * Index of the checked day button, 0 to 7, read by getSelectedWeekdays.
	 */
	private int selectedIndex;
	
	@Override
	protected int[] getMinJackpots() {
		return new int[] {};
	}

	public Cash4lifeTicketActivity() {
		this.weekdaysLocked = true;
	}
	
	// index 7 stands for all days of the week
	private Set<DayOfWeek> getSelectedWeekdays() {
		Set<DayOfWeek> result = new HashSet<DayOfWeek>();
		if (selectedIndex == 7) {
			result.add(DayOfWeek.SUNDAY);
			result.add(DayOfWeek.MONDAY);
			result.add(DayOfWeek.TUESDAY);
			result.add(DayOfWeek.WEDNESDAY);
			result.add(DayOfWeek.THURSDAY);
			result.add(DayOfWeek.FRIDAY);
			result.add(DayOfWeek.SATURDAY);
		} else {
			// For example, selectedIndex 2 (the wednesday button) gives DayOfWeek.of(3).
			result.add(DayOfWeek.of(selectedIndex + 1));
		}
		return result;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.cash4life_ticket_view;
	}

	@Override
	protected int getLottolandDurationsArray() {
		return R.array.ll_cash4life_ticket_durations;
	}

	/**
	 * Maps button index 0..7 to its view id; dayResIdToIndex is the inverse. Any other index
	 * throws.
	 */
	private int dayIndexToResId(int index) {
		switch (index) {
			case 0: return R.id.cash4life_ticket_monday;
			case 1: return R.id.cash4life_ticket_tuesday;
			case 2: return R.id.cash4life_ticket_wednesday;
			case 3: return R.id.cash4life_ticket_thursday;
			case 4: return R.id.cash4life_ticket_friday;
			case 5: return R.id.cash4life_ticket_saturday;
			case 6: return R.id.cash4life_ticket_sunday;
			case 7: return R.id.cash4life_ticket_all_days;
		}
		throw new RuntimeException("Invalid index = " + index + " in indexToResId.");
	}
	
	private int dayResIdToIndex(int resId) {
		if (resId == R.id.cash4life_ticket_monday) {
			return 0;
		} else if (resId == R.id.cash4life_ticket_tuesday) {
			return 1;
		} else if (resId == R.id.cash4life_ticket_wednesday) {
			return 2;
		} else if (resId == R.id.cash4life_ticket_thursday) {
			return 3;
		} else if (resId == R.id.cash4life_ticket_friday) {
			return 4;
		} else if (resId == R.id.cash4life_ticket_saturday) {
			return 5;
		} else if (resId == R.id.cash4life_ticket_sunday) {
			return 6;
		} else if (resId == R.id.cash4life_ticket_all_days) {
			return 7;
		}
		throw new RuntimeException("Invalid resId = " + resId + " in resIdToIndex.");
	}

	@Override
	protected void updateTicketCosts() {
		// The weekdays must be on ticketCopy before the base class computes costs, or the cost
		// would use the previous day selection.
		ticketCopy.setWeekdays(getSelectedWeekdays());
		super.updateTicketCosts();
	}

	@Override
	protected void setFirstParticipation(LocalDate value) {
		super.setFirstParticipation(value);

		if (this.skipDrawingUpdate) {
			this.skipDrawingUpdate = false;
		} else if (!this.dayButtons[7].isChecked()) {
			// we must suppress a useless mode update from here.
			// Keeps the checked weekday in step with the new start date, unless all days is
			// selected. An already checked button fires no callback to clear the flag.
			RadioButton dayButton = this.dayButtons[this.firstParticipation.getDayOfWeek().getValue() - 1];
			this.suppressListener = !dayButton.isChecked();
			dayButton.setChecked(true);
		}
	}

	@Override
	protected int lottolandDurationIndex(int days, boolean shifted) {
		// Inverse of lottolandDuration: for example 24 days maps to spinner index 6 and 0 maps to
		// 7. An unlisted count is logged and falls back to index 0.
		switch (days) {
			case 1: return 0;
			case 2: return 1;
			case 4: return 2;
			case 6: return 3;
			case 8: return 4;
			case 10: return 5;
			case 24: return 6;
			case 0: return 7;
			default:
				Log.e(logTag, "Invalid \"duration\"  = " + days + " in ticket " + this.ticket);
				return 0;
		}
	}

	@Override
	protected int lottolandDuration(int spin) {
		// An index outside 0 to 7 is logged and yields 1, the duration of index 0.
		switch (spin) {
			case 0: return 1;
			case 1: return 2;
			case 2: return 4;
			case 3: return 6;
			case 4: return 8;
			case 5: return 10;
			case 6: return 24;
			case 7: return 0;
		}
		Log.e(logTag, "Invalid index = " + spin + " of  string-array \"ll_cash4life_ticket_durations\".");
		return 1;
	}

	@Override
	protected boolean usesProviderSpinner() {
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The double-jackpot switch shares this listener and keeps the base handling.
		if (buttonView == this.doubleJackpotSwitch) {
			super.onCheckedChanged(buttonView, isChecked);
			return;
		}
		// Unchecking events are ignored. The loop below fires them for the other buttons.
		if (!isChecked) {
			return;
		}
		// Clears each other button, so only one of the eight stays checked.
		for (int i = 0; i < 8; ++i) {
			if (this.dayResIdToIndex(buttonView.getId()) != i) {
				this.dayButtons[i].setChecked(false);
			}
		}
		this.selectedIndex = dayResIdToIndex(buttonView.getId());
		// A check made from code (onCreate, setFirstParticipation, shiftFirstParticipation) ends
		// here without changing the start date.
		if (this.suppressListener) {
			this.suppressListener = false;
			return;
		}

		// The search starts tomorrow and tries at most seven days, so each weekday is found. For
		// example, if tomorrow is Friday (value 5) and Monday is chosen (index 0, value 1), the
		// candidate advances three days to Monday.
		LocalDate candidate = LocalDate.now().plusDays(1L);
		if (this.selectedIndex != 7) {
			// set first participation to the next day with wanted weekday
			for (int i = 0; i < 7; ++i) {
				if (candidate.getDayOfWeek().getValue() == this.selectedIndex + 1) {
					// we must suppress a useless mode update from here.
					this.skipDrawingUpdate = true;
					this.setFirstParticipation(candidate);
					return;
				} else {
					candidate = candidate.plusDays(1L);
				}
			}
		} else {
			// we must suppress a useless mode update from here.
			this.skipDrawingUpdate = true;
			this.setFirstParticipation(candidate);
			return;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity is closed rather than restored.
		if (savedInstanceState != null) {
			super.finish();
			return;
		}
		// These three sections of the shared ticket layout are hidden on this screen.
		findViewById(R.id.ticket_view_double_jackpot_layout).setVisibility(View.GONE);
		findViewById(R.id.ticket_view_min_jackpot_layout).setVisibility(View.GONE);
		findViewById(R.id.ticket_view_duration_info).setVisibility(View.GONE); 

		this.dayButtons = new RadioButton[8];
		for (int i = 0; i < 8; ++i) {
			this.dayButtons[i] = findViewById(dayIndexToResId(i));
		}
		for (int i = 0; i < 8; ++i) {
			this.dayButtons[i].setOnCheckedChangeListener(this);
		}
		// The initial check below reflects the stored ticket and must not move its start date.
		this.suppressListener = true;
		Set<DayOfWeek> days = this.ticket.getWeekdays();
		// Seven stored weekdays check all days. A single day checks its button, for example
		// WEDNESDAY (value 3) checks index 2. Any other count checks tomorrow's weekday.
		if (days.size() == 7) {
			this.dayButtons[7].setChecked(true);
		} else if (days.size() == 1) {
			DayOfWeek theDay = days.toArray(new DayOfWeek[1])[0];
			this.dayButtons[theDay.getValue() - 1].setChecked(true);
		} else {
			this.dayButtons[LocalDate.now().plusDays(1L).getDayOfWeek().getValue() - 1].setChecked(true);
		}
	}

	@Override
	protected void shiftFirstParticipation(boolean up) {
	    // A lottoland ticket may move back only while the drawing before the current start still
	    // lies after today. Other tickets, and moves forward, always shift.
	    if (!this.lottolandTicket || up || this.getLottery().getPrecedingDrawing(firstParticipation).isAfter(LocalDate.now())) {
            super.shiftFirstParticipation(up);
            // After the shift, the weekday button follows the new date unless all days is
            // selected. suppressListener keeps that check from moving the date again.
            if (!this.dayButtons[7].isChecked()) {
            	// we must suppress a useless mode update from here.
            	RadioButton dayButton = this.dayButtons[this.firstParticipation.getDayOfWeek().getValue() - 1];
    			this.suppressListener = !dayButton.isChecked();
            	dayButton.setChecked(true);
            }
        }
	}

	@Override
	protected Lottery2 getLottery() {
		// The lottery is looked up by internal name on every call.
		return Lotteries.getInstance().getLotteryByInternalName("Cash4lifeDaily");
	}

	@Override
	protected String getDefaultName() {
		// The default name is the ticket title text followed by the formatted first participation
		// date.
		return Texts.getText(R.string.cash4life_ticket_view_title_ticket_default_name) + " " + AppUtils.formatLocalDate(this.firstParticipation);
	}

	@Override
	protected void onTicketPrepared(Ticket ticket) {
		// The prepared ticket gets the same weekday set that updateTicketCosts writes into
		// ticketCopy.
		ticket.setWeekdays(getSelectedWeekdays());
	}
}
