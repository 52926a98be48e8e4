/*
 * Subclasses set the content view and then call bindTicket, which takes the pending ticket, looks
 * up the views and fills them from the ticket and its lottery. It hides rows that do not apply and
 * inserts one PlayRow for each play. saveTicket writes the edited name and color index back into
 * that same Ticket object, saves it with DrawDatabase, asks the current TicketsFragment to reload
 * and finishes. onClick routes the save, cancel and two info buttons.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * Read-only view of the ticket in TicketEditActivity.pendingTicket; only the name and its display
 * color can be changed and saved. bindTicket must run after the content view is set, because every
 * field comes from findViewById.
 */
abstract public class TicketReadOnlyActivity extends BaseActivity implements
		View.OnClickListener, ColorSelectorGroup.SelectionListener 
{
	private static final String TAG = AppUtils.getClassTag(TicketReadOnlyActivity.class);
	
	protected TextView costView;
	/**
	 * The two weekday check boxes are looked up only when hasWeekdays holds in bindTicket;
	 * otherwise they stay null.
	 */
	protected CheckBox weekday1CheckBox; 
	protected CheckBox weekday2CheckBox;
	protected LinearLayout doubleJackpotLayout;
	protected LinearLayout minimumJackpotLayout;
	protected TextView minimumJackpotView;
	protected TextView firstParticipationView;
	protected TextView durationView;
	protected LinearLayout subscrIntervalLayout;
	protected TextView subscrIntervalView;
	protected LinearLayout lastParticipationLayout;
	protected TextView lastParticipationView;
	protected ImageButton lastParticipationInfoButton;
	protected EditText ticketNameEdit;
	protected ColorSelectorGroup colorSelectors;
	protected Button saveButton;
	protected Button cancelButton;
	/**
	 * The shared pending ticket object itself is held here, and saveTicket changes it in place.
	 */
	protected Ticket ticket;
	protected LinearLayout mainLayout;
	protected TicketActionBar actionBar;
	protected TextView dateView;
	protected TextView deliveryView;
	protected LinearLayout costLayout;
	protected ImageButton costInfoButton;
	
	@Override
	public void onSelectionChanged(ColorSelectorGroup group) {
		ticketNameEdit.setTextColor(AppUtils.getTicketNameColor(group.getSelectedIndex()));
	}

	protected void bindTicket()
	{
		// The ticket is handed over through a static field; when it is null the activity logs the
		// problem and finishes without binding any view.
		ticket = TicketEditActivity.pendingTicket;
		if (ticket == null)
		{
			Log.e(TAG, "ReadOnlyTicketLegacyBaseActivity created with selectedTicket = null");
			finish();
			return;
		}
		
		// Indices 0 to 3 of these labels are read below: 0 and 1 for a single week and several
		// weeks, 2 and 3 for subscription intervals of one and of n.
		String[] surchargeUnits = LotteryGuiFactory.createAdapter(ticket.getLottery()).getGameFactory().getWeekUnitLabels();
		
		DayOfWeek[] weekdays = ticket.getLottery().getWeekdays();
		// Weekdays can only be chosen for lotteries drawing on 2 to 6 days; 1 or 7 days leave no
		// choice, and only the first two days are shown.
		boolean hasWeekdays = (weekdays.length > 1)
				&& (weekdays.length != 7);
		
		actionBar = new TicketActionBar();
		actionBar.attach(this, ticket.getLottery());
		actionBar.setTitle(String.format(Texts.getText(R.string.ticket_readonly_title), ticket.getLottery().getDescription()));
	
		mainLayout = findViewById(R.id.ticket_ro_view_main_layout);
		dateView = findViewById(R.id.ticket_ro_view_date); 
		deliveryView = findViewById(R.id.ticket_ro_view_delivery);
		doubleJackpotLayout = findViewById(R.id.ticket_ro_view_double_jackpot_layout);
		minimumJackpotLayout = findViewById(R.id.ticket_ro_view_minimum_jackpot_layout);
		minimumJackpotView = findViewById(R.id.ticket_ro_view_minimum_jackpot);
		firstParticipationView = findViewById(R.id.ticket_ro_view_first_participation); 
		durationView = findViewById(R.id.ticket_ro_view_duration);
		subscrIntervalLayout = findViewById(R.id.ticket_ro_view_subscr_interval_layout);
		subscrIntervalView = findViewById(R.id.ticket_ro_view_subscr_interval);
		lastParticipationLayout = findViewById(R.id.ticket_ro_view_last_participation_layout);
		lastParticipationView = findViewById(R.id.ticket_ro_view_last_participation); 
		lastParticipationInfoButton = findViewById(R.id.ticket_ro_view_last_participation_info);
		ticketNameEdit = findViewById(R.id.ticket_ro_view_ticket_name);
		costLayout = findViewById(R.id.ticket_ro_view_cost_layout); 
		costView = findViewById(R.id.ticket_ro_view_cost);
		costInfoButton = findViewById(R.id.ticket_ro_view_cost_info);
		
		
		if (hasWeekdays) {
			weekday1CheckBox = findViewById(R.id.ticket_view_weekday1);
			weekday2CheckBox = findViewById(R.id.ticket_view_weekday2);
		}
		
		// Four selectors are added in order, so the selected index 0 to 3 matches the index passed
		// to getTicketNameColor.
		colorSelectors = new ColorSelectorGroup();
		ColorSelector selector = findViewById(R.id.ticket_ro_view_display_color0);
		selector.setColor(AppUtils.getTicketNameColor(0));
		colorSelectors.addSelector(selector);
		
		selector = findViewById(R.id.ticket_ro_view_display_color1);
		selector.setColor(AppUtils.getTicketNameColor(1));
		colorSelectors.addSelector(selector);
		
		selector = findViewById(R.id.ticket_ro_view_display_color2);
		selector.setColor(AppUtils.getTicketNameColor(2));
		colorSelectors.addSelector(selector);
		
		final int DISPLAY_COLOR_3 = R.id.ticket_ro_view_display_color3;
		selector = findViewById(DISPLAY_COLOR_3);
		selector.setColor(AppUtils.getTicketNameColor(3));
		colorSelectors.addSelector(selector);
		
		saveButton = findViewById(R.id.ticket_ro_view_save_button);
		cancelButton = findViewById(R.id.ticket_ro_view_cancel_button);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		costInfoButton.setOnClickListener(this);
		lastParticipationInfoButton.setOnClickListener(this);
		 
		// The stored date is converted to the device's time zone before formatting.
		LocalDateTime dateCurrency = ZoneTimeUtil.toDeviceZone(ticket.getLlDate());
		dateView.setText(AppUtils.formatDateRelative(dateCurrency, false));
		
		if (ticket.isLlCreatedExternally())
		{
			// A null llName gives an empty suffix instead of the text "(null)".
			String extern = ticket.getLlName() == null ? "" : "("+ticket.getLlName()+")";
			deliveryView.setText(Texts.formatText(R.string.ticket_readonly_delivery_extern, extern));
		} else
			deliveryView.setText(R.string.ticket_readonly_delivery_intern); 
				
		if (!ticket.isDoubleJackpot())
			doubleJackpotLayout.setVisibility(View.GONE);
		
		if (ticket.hasMinimumJackpot())
		{
			String text = " " + Texts.formatText(R.string.ticket_activity_jackpot_mio_currency, ticket.getLottery().getCurrencySymbol());
			minimumJackpotView.setText(ticket.getMinimumJackpotMio() + text);
		} else
			minimumJackpotLayout.setVisibility(View.GONE);

		LocalTime drawingTime = ticket.getLottery().getDrawingTime(ticket.getFirstParticipation());
		// The first participation date is combined with the lottery's drawing time on that date.
		LocalDateTime firstParticipation = LocalDateTime.of(ticket.getFirstParticipation(), drawingTime);
		firstParticipationView.setText(Drawing.formatDate(firstParticipation, false, true, false));

		// Exactly one week takes the singular unit; for example 4 weeks gives "4 " plus
		// surchargeUnits[1].
		int durationUnitIndex = (ticket.getDurationInWeeks() == 1) ? 0 : 1;		
		String text = " " + surchargeUnits[durationUnitIndex];
		durationView.setText(ticket.isUnlimited() ? Texts.getText(R.string.ticket_readonly_unlimited) : (""+ticket.getDurationInWeeks())+text);
		// The jackpot hunt text is set last, so it replaces both the unlimited text and the week
		// count.
		if (ticket.isJackpotHunt())
			durationView.setText(Texts.getText(R.string.misc_duration_jackpot_hunt));
		
		// The subscription interval is shown for unlimited tickets: 1 uses
		// surchargeUnits[2], n > 1 formats surchargeUnits[3] with n, 0 hides the row.
		int subscriptionInterval = ticket.getLlSubscriptionInterval();

		if (ticket.isUnlimited() && (subscriptionInterval > 0))
		{
			subscrIntervalLayout.setVisibility(View.VISIBLE);
			if (subscriptionInterval == 1)
				subscrIntervalView.setText(surchargeUnits[2]);
			else 
				subscrIntervalView.setText(String.format(surchargeUnits[3], subscriptionInterval));
		} else
			subscrIntervalLayout.setVisibility(View.GONE);

		LocalDate nextDrawing = ticket.getLastDrawing();
		// The row is hidden only when no subscription end is set, no jackpot hunt has ended and
		// the next drawing is null or fails the check against today. The info button stays only
		// when a subscription end is set.
		if (!ticket.hasSubscriptionEndSet() && 
			!ticket.isJackpotHuntEnded() &&
			((nextDrawing == null) || !nextDrawing.isBefore(ZoneTimeUtil.getToday())))
		{
			lastParticipationLayout.setVisibility(View.GONE);
		} else {
			lastParticipationLayout.setVisibility(View.VISIBLE);
			lastParticipationView.setText(AppUtils.formatLocalDate(nextDrawing));
			if (!ticket.hasSubscriptionEndSet())
				lastParticipationInfoButton .setVisibility(View.GONE);
		}
		
		if (hasWeekdays)
		{
			// Each weekday box shows a short day name with a leading space, and is checked when
			// the ticket plays on that day.
			text = " " + Lottery2.getShortDayName(weekdays[0]);
			weekday1CheckBox.setText(text);
			text = " " + Lottery2.getShortDayName(weekdays[1]);
			weekday2CheckBox.setText(text);
			weekday1CheckBox.setChecked(ticket.hasWeekday(weekdays[0]));
			weekday2CheckBox.setChecked(ticket.hasWeekday(weekdays[1]));
		}
		
		ticketNameEdit.setText(ticket.getName());
		
		// An out-of-range color index, e.g. 4 with four selectors, is reset to 0 so selectIndex
		// gets a valid value; the change is stored only if the user saves.
		if (ticket.getTicketIndex() >= colorSelectors.getSelectorCount())
		{
			Log.e(TAG, "TicketNameColorIndex too large. Ticket: " + ticket);
			ticket.setTicketIndex(0);
		}
		int colorIndex = ticket.getTicketIndex();
		colorSelectors.selectIndex(colorIndex);
		ticketNameEdit.setTextColor(AppUtils.getTicketNameColor(colorIndex));

		// Cost is in euro cents and the row is hidden at 0 or less. Unlimited tickets with an
		// interval add "per week" for 1 or "for n weeks" for larger n.
		if (ticket.getCostAndCharge() > 0) 
		{
			costLayout.setVisibility(View.VISIBLE);
			String costVal = AppUtils.formatEuroCents(ticket.getCostAndCharge());
			
			if (ticket.isUnlimited() && (subscriptionInterval > 0))
			{
				if (subscriptionInterval == 1)
					costVal = costVal + " " + Texts.formatText(R.string.ticket_readonly_per_week, surchargeUnits[0]);
				else
					costVal = costVal + " " + Texts.formatText(R.string.ticket_readonly_for_x_weeks, subscriptionInterval, surchargeUnits[1]);
			} 
			costView.setText(costVal);
		} else
			costLayout.setVisibility(View.GONE);
		
		// The listener is attached after the initial selection; the name color for that selection
		// is set directly above instead.
		colorSelectors.setListener(this);
		
		// Starting at position 1 puts the play rows after the first child of mainLayout, in play
		// order.
		int pos = 1;
		for (Play p : ticket.getPlays())
		{
			PlayRow	playRow = new PlayRow(this, p);
			mainLayout.addView(playRow, pos++);
		}

	}

	/**
	 * The name is trimmed before it is stored. Both values are written into the ticket before
	 * saving, so they stay in memory even when the save fails.
	 */
	protected void saveTicket() {
		ticket.setName(ticketNameEdit.getText().toString().trim());
		ticket.setTicketIndex(colorSelectors.getSelectedIndex());
		
		try {
			DrawDatabase draws = new DrawDatabase(this.getApplication());
			draws.saveTicket(ticket);
			Log.i(TAG, "Ticket updated: " + ticket);
			
			// The ticket list is reloaded only when a TicketsFragment instance is registered in
			// the static field.
			if (TicketsFragment.current != null)
				TicketsFragment.current.reloadTicketsFromDb();
					
			// The activity finishes only on success; after a failure it stays open behind the
			// ErrorDialog.
			finish();
		} catch (Exception e) {
			ErrorDialog dialog = new ErrorDialog(this, false,  
					AppUtils.describeThrowable(e), R.string.ticket_activity_save_ticket_failed);
			dialog.show();
		}
	
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton)
			saveTicket();
		else if (v == cancelButton)
			finish();
		else if (v == costInfoButton)
			AppUtils.showToastResIcon(this, R.string.ticket_readonly_cost_info, Toast.LENGTH_SHORT);
		else if (v == lastParticipationInfoButton)
			AppUtils.showToastResIcon(this, R.string.ticket_activity_last_drawing_date_info, Toast.LENGTH_SHORT);
	}	
	
	protected void scrollToTop() {
		// A missing scroll view or any other failure is only logged.
		try {
			ScrollView scroller = findViewById(R.id.ticket_ro_view_scroll_view);
			scroller.smoothScrollTo(0, 0);
		} catch (Exception e) {
			Log.e(TAG, "Scrolling to top failed.", e);
		}		
	}
}
