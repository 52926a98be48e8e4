/*
 * Edits a Calvoro ticket plus optional additional lotteries: the Spiel77 and Super6 checkboxes and
 * the gluecksspirale switch. These are stored as a child LottoTicket linked to the parent by uid.
 * onCreate binds the views, shows the additional section per provider and restores an existing
 * child's choices. Each toggle shows or hides the ticket number and first participation rows and
 * re-derives the child's start date. submitTicket checks the ticket number length, and
 * onTicketPrepared writes the child ticket to DrawDatabase. Setting additionalFirstParticipation
 * to null is the shared signal to derive the date again from drawingDate.
 */
package de.callavan.lotto.lottery.gui.calvoro;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.brilelia.LottoTicket;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import app.db.tables.DrawDatabase;
import app.resources2.TicketDurationResources;
import de.callavan.lotto.gui.BalanceFragment;
import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.lottery.historicalprices.HistoricalPrices;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.provider.ProviderInfo;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.FormatStyle;

import java.util.HashSet;
import java.util.Set;

public class CalvoroTicketActivity extends TicketEditActivity implements View.OnClickListener
{
	private static final String LOG_TAG = AppUtils.getClassTag(CalvoroTicketActivity.class);

	private CheckBox spiel77SatCheckBox;
	private CheckBox spiel77WedCheckBox;
	private CheckBox super6SatCheckBox;
	private CheckBox super6WedCheckBox;
	private SwitchCompat glueckspiraleSwitch;
	private LinearLayout additionalLotteriesLayout;
	private LinearLayout ticketNoLayout;
	private EditText ticketNoEdit;
	private LinearLayout firstParticipationLayout;
	private TextView additionalFirstParticipationText;
	private LinearLayout additionalChancesDelimiter;
	private TextView additionalChancesHeader;
	/**
	 * Copy of firstParticipation; onTicketChanged compares against it to notice when the main
	 * ticket's start moved.
	 */
	private LocalDate drawingDate;
	/**
	 * While false, onCheckedChanged skips the inherited handler, so restoring the child ticket's
	 * checks does not count as a user edit.
	 */
	private boolean listenersEnabled = true;
	/**
	 * Child ticket loaded in onCreate and reused by onTicketPrepared, unless it is missing or the
	 * ticket is being copied.
	 */
	private LottoTicket additionalTicket;
	/**
	 * Null means the date is derived from drawingDate on the next
	 * updateAdditionalFirstParticipation; a non-null value is kept as is.
	 */
	LocalDate additionalFirstParticipation;
	
	/** 
	 * @return <code>true</code> if the ticket is no Lottoland ticket and at least one of the
	 * checkboxes for spiel77, super6 or gluecksspirale is checked.
	 */
	private boolean hasAdditionalLotteries()
	{
		// Lottoland tickets report no additional lotteries whatever the controls show.
		if (lottolandTicket)
			return false;
		return spiel77SatCheckBox.isChecked()
			|| spiel77WedCheckBox.isChecked()
			|| super6SatCheckBox.isChecked()
			|| super6WedCheckBox.isChecked()
			|| glueckspiraleSwitch.isChecked();
	}
	
	/**
	 * Starts from the inherited cost, then adds each checked option at today's historical price
	 * times the duration.
	 */
	@Override
	protected void updateTicketCosts()
	{
		super.updateTicketCosts();
		
		if (!hasAdditionalLotteries())
			return;
		
		LottoProvider p;
		// Lottoland tickets are priced with lottolandProvider; other tickets use the provider
		// chosen in the spinner.
		if (lottolandTicket || !usesProviderSpinner())
			p = lottolandProvider;
		else
			p = getSelectedProviderClass();
		
		ProviderInfo costs = p.computeTicketCosts(ticketCopy);
		
		// Without a cost result nothing is added, and the title bar keeps the inherited value.
		if (costs == null)
			return;

		int duration = durationFromIndex(super.durationSpinner.getSelectedItemPosition());
		// When costs.subscription is set, each additional lottery is charged for one period only.
		if (costs.subscription)
			duration = 1;
		// For example, Spiel77 on both days plus gluecksspirale over 4 periods adds 2 × S77 × 4 +
		// GS × 4.
		long p1 = 0;
		LocalDate today = LocalDate.now();
		if (spiel77WedCheckBox.isChecked())
			p1 += HistoricalPrices.get().getHistoricalS77Price(today) * duration;
		if (spiel77SatCheckBox.isChecked())
			p1 += HistoricalPrices.get().getHistoricalS77Price(today) * duration;
		if (super6WedCheckBox.isChecked())
			p1 += HistoricalPrices.get().getHistoricalS6Price(today) * duration;
		if (super6SatCheckBox.isChecked())
			p1 += HistoricalPrices.get().getHistoricalS6Price(today) * duration;
		if (glueckspiraleSwitch.isChecked())
			p1 += HistoricalPrices.get().getHistoricalGSPrice(today) * duration;
		
		// The extra amount is added to the same ProviderInfo before it is handed to the title bar.
		costs.costs += p1;
		
		titleBar.updateCosts(costs);
	}
	
	/**
	 * Derives the child's first participation when none is set. A Saturday option gives
	 * drawingDate plus 1 day; only Wednesday options give plus 5 days.
	 */
	void updateAdditionalFirstParticipation()
	{
		if (!hasAdditionalLotteries())
		{
			additionalFirstParticipation = null;
			return;
		}

		if (additionalFirstParticipation == null)
		{
			if (spiel77SatCheckBox.isChecked() || super6SatCheckBox.isChecked() || glueckspiraleSwitch.isChecked())
				additionalFirstParticipation = drawingDate.plusDays(1L);
			
			// Runs only while the date is still null, so a Saturday option wins when both days are
			// checked.
			if ((spiel77WedCheckBox.isChecked() || super6WedCheckBox.isChecked()) && additionalFirstParticipation == null)
				additionalFirstParticipation = drawingDate.plusDays(5L);
		}
		
		// Never null here: hasAdditionalLotteries guarantees at least one option is checked, and
		// that option sets the date. The text is the short day name plus the localized short date.
		final String date2Text = Lottery2.getShortDayName(additionalFirstParticipation.getDayOfWeek()) + " " + 
				org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(additionalFirstParticipation);
		additionalFirstParticipationText.setText(date2Text);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the five additional-lottery controls change the row visibility and the derived
		// date; other buttons go straight to the inherited handler.
		if (buttonView == spiel77SatCheckBox || buttonView == spiel77WedCheckBox
			|| buttonView == super6SatCheckBox || buttonView == super6WedCheckBox
			|| buttonView == glueckspiraleSwitch)
		{
			if (hasAdditionalLotteries())
			{
				ticketNoLayout.setVisibility(View.VISIBLE);
				firstParticipationLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				ticketNoLayout.setVisibility(View.GONE);
				firstParticipationLayout.setVisibility(View.GONE);
			}
			// Cleared so that updateAdditionalFirstParticipation recomputes the date from the new selection
			// instead of keeping the old one.
			additionalFirstParticipation = null;
			updateAdditionalFirstParticipation();
		}
		if (listenersEnabled)
			super.onCheckedChanged(buttonView, isChecked);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A restored instance closes instead of rebuilding its state.
		if (savedInstanceState != null)
		{
			finish();
			return;
		}
		drawingDate = firstParticipation;

		additionalLotteriesLayout = findViewById(R.id.calvoro_ticket_view_addlotteries_layout);
		
		spiel77SatCheckBox = findViewById(R.id.calvoro_ticket_view_spiel77_sat);
		spiel77WedCheckBox = findViewById(R.id.calvoro_ticket_view_spiel77_wed);
		super6SatCheckBox = findViewById(R.id.calvoro_ticket_view_super6_sat);
		super6WedCheckBox = findViewById(R.id.calvoro_ticket_view_super6_wed);
		glueckspiraleSwitch = findViewById(R.id.calvoro_ticket_view_gluecksspirale);
		
		ticketNoLayout = findViewById(R.id.calvoro_ticket_view_ticketno_layout);
		ticketNoEdit = findViewById(R.id.calvoro_ticket_view_ticketno);
		firstParticipationLayout = findViewById(R.id.calvoro_ticket_view_first_participation_layout);
		additionalFirstParticipationText = findViewById(R.id.calvoro_ticket_view_first_participation);
		additionalChancesDelimiter = findViewById(R.id.calvoro_ticket_additional_chances_delimiter);
		additionalChancesHeader = findViewById(R.id.calvoro_ticket_additional_chances_header); 
		
		spiel77SatCheckBox.setOnCheckedChangeListener(this);
		spiel77WedCheckBox.setOnCheckedChangeListener(this);
		super6SatCheckBox.setOnCheckedChangeListener(this);
		super6WedCheckBox.setOnCheckedChangeListener(this);
		glueckspiraleSwitch.setOnCheckedChangeListener(this);

		// The pencil opens the first participation dialog with the current choices, drawingDate
		// and the current date.
		findViewById(R.id.calvoro_addlotteries_first_participation_pencil).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						CalvoroFirstParticipationDialog dialog = new CalvoroFirstParticipationDialog(CalvoroTicketActivity.this,
								spiel77SatCheckBox.isChecked(),
								spiel77WedCheckBox.isChecked(),
								super6SatCheckBox.isChecked(),
								super6WedCheckBox.isChecked(),
								glueckspiraleSwitch.isChecked(),
								drawingDate,
								additionalFirstParticipation);
						dialog.show();
					}
					
				});
		
		// The provider spinner is required here, because its selection decides whether the
		// additional section is shown.
		if (!usesProviderSpinner())
			throw new RuntimeException("displayProviderSelection() must return true");
		LottoProvider provider = LottoProvider.createLottoProviderClassFromName(providerList.getClassNameAt(providerSpinner.getSelectedItemPosition()));
		additionalLotteriesLayout.setVisibility(provider.supportsCalvoRoAdditionalLotteries() ? View.VISIBLE : View.GONE);
		// Lottoland tickets keep the delimiter and header visible even when the provider lacks
		// support.
		if (!provider.supportsCalvoRoAdditionalLotteries() && !lottolandTicket)
		{
			additionalChancesDelimiter.setVisibility(View.GONE);
			additionalChancesHeader.setVisibility(View.GONE);
		}
		else
		{
			additionalChancesDelimiter.setVisibility(View.VISIBLE);
			additionalChancesHeader.setVisibility(View.VISIBLE);
		}
		providerSpinner.setOnItemSelectedListener(this);
		
		if (hasAdditionalLotteries())
		{
			ticketNoLayout.setVisibility(View.VISIBLE);
			firstParticipationLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			ticketNoLayout.setVisibility(View.GONE);
			firstParticipationLayout.setVisibility(View.GONE);
		}
		if (ticket.hasChild())
		{
			additionalTicket = (LottoTicket) ticket.getChildTicket();
			if (additionalTicket == null)
				Log.e(LOG_TAG, "Additional ticket with uid = " + ticket.getChildUid() + " not found.");
			else
			{
				// Each setChecked below still runs this class's onCheckedChanged, which clears
				// additionalFirstParticipation.
				listenersEnabled = false;

				spiel77SatCheckBox.setChecked(additionalTicket.isSpiel77Sat());
				spiel77WedCheckBox.setChecked(additionalTicket.isSpiel77Wed());
				super6SatCheckBox.setChecked(additionalTicket.isSuper6Sat());
				super6WedCheckBox.setChecked(additionalTicket.isSuper6Wed());
				glueckspiraleSwitch.setChecked(additionalTicket.isGluecksSpirale());

				listenersEnabled = true;
				
				ticketNoEdit.setText(additionalTicket.formatTicketNo());
				
				// Assigned only after all the checks are restored, because each setChecked above
				// resets the date to null.
				additionalFirstParticipation = additionalTicket.getFirstParticipation();
			}
		}
		// Without a restored child date, the date is derived from drawingDate here.
		updateAdditionalFirstParticipation();
		
		findViewById(R.id.calvoro_addlotteries_first_participation_info).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AppUtils.showToastResIcon(CalvoroTicketActivity.this, R.string.calvoro_addlotteries_first_participation_info, android.widget.Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Switching to a provider without support unchecks every option and clears the ticket number.
	 * The unchecking also hides the dependent rows through onCheckedChanged.
	 */
	@Override
	public void onItemSelected(AdapterView< ? > parent, View v, int pos, long id)
	{
		super.onItemSelected(parent, v, pos, id);
		
		LottoProvider lottoProvider = LottoProvider.createLottoProviderClassFromName(providerList.getClassNameAt(pos));
		if (lottoProvider.supportsCalvoRoAdditionalLotteries())
		{
			additionalChancesDelimiter.setVisibility(View.VISIBLE);
			additionalChancesHeader.setVisibility(View.VISIBLE);
			additionalLotteriesLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			additionalChancesDelimiter.setVisibility(View.GONE);
			additionalChancesHeader.setVisibility(View.GONE);
			additionalLotteriesLayout.setVisibility(View.GONE);
			
			spiel77SatCheckBox.setChecked(false);
			spiel77WedCheckBox.setChecked(false);
			super6SatCheckBox.setChecked(false);
			super6WedCheckBox.setChecked(false);
			glueckspiraleSwitch.setChecked(false);
			
			ticketNoEdit.setText("");
		}
	}

	@Override
	public void onNothingSelected(AdapterView< ? > parent)
	{
		super.onNothingSelected(parent);
	}
	
	@Override
	protected void submitTicket()
	{
		// With additional lotteries, the trimmed ticket number must be exactly 7 characters. If it
		// is not, a toast is shown and the field is scrolled into view, and nothing is submitted.
		if (hasAdditionalLotteries())
		{
			final String text = ticketNoEdit.getText().toString().trim();
			if (text.length() != 7)
			{
				AppUtils.showToastResIcon(this, R.string.brilelia_ticket_view_ticketno_invalid, android.widget.Toast.LENGTH_SHORT);
				scrollToView(ticketNoEdit);
				return;
			}
		}
		super.submitTicket();
	}
	
	@Override
	public void onTicketChanged()
	{
		super.onTicketChanged();
		
		// Runs only when the main ticket's start date moved; the child date is then derived again
		// from the new date.
		if (firstParticipation.equals(drawingDate))
			return;
		
		drawingDate = firstParticipation;
		additionalFirstParticipation = null;
		updateAdditionalFirstParticipation();
	}
	
	@Override
	protected void showOptionsDialog()
	{
		// With no additional lotteries, the ticket number is set to -1 before the options dialog
		// opens.
		if (!hasAdditionalLotteries())
		{
			ticketCopy.setTicketNo(-1);
			super.showOptionsDialog();
			return;
		}
		
		String text = ticketNoEdit.getText().toString().trim();
		// The number is parsed only when its length matches getNoneCount(). If parsing fails, the
		// previous ticket number is kept.
		if (text.length() == ticketCopy.getNoneCount())
		{
			try
			{
				ticketCopy.setTicketNo(Integer.parseInt(text));
			}
			catch (Exception ex)
			{
				// no ticket no found.
			}
		}
		
		super.showOptionsDialog();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.calvoro_ticket_view;
	}

	@Override
	protected Lottery2 getLottery()
	{
		return Lotteries.getInstance().getLotteryByInternalName("Calvoro");
	}

	@Override
	protected int[] getMinJackpots()
	{
		return loadMinJackpots("15,20,30,50,80,90");
	}

	@Override
	protected int getStandardDurationsArray()
	{
		return TicketDurationResources.calvoro_ticket_durations;
	}

	@Override
	protected void onTicketPrepared(Ticket ticket)
	{
		// With no additional lotteries, child uid -1 unlinks any child from the ticket.
		if (!hasAdditionalLotteries())
		{
			ticket.setChildUid(-1L);
			return;
		}
		
		// A copied ticket gets a new child, so saving does not overwrite the original ticket's
		// child.
		if (additionalTicket == null || copyFlag)
			additionalTicket = new LottoTicket();

		/* Drawing weekdays of the selected additional lotteries. */
		
		Set<DayOfWeek> weekdays = new HashSet<DayOfWeek>();
		// Saturday covers the Saturday options and gluecksspirale; Wednesday covers the two
		// Wednesday options.
		if (spiel77SatCheckBox.isChecked() || super6SatCheckBox.isChecked() || glueckspiraleSwitch.isChecked())
			weekdays.add(DayOfWeek.SATURDAY);
		if (spiel77WedCheckBox.isChecked() || super6WedCheckBox.isChecked())
			weekdays.add(DayOfWeek.WEDNESDAY);
		
		additionalTicket.setFirstParticipation(additionalFirstParticipation);
		additionalTicket.setDurationInWeeks(ticket.getDurationInWeeks());
		
		additionalTicket.setWeekdays(weekdays);
		additionalTicket.setSpiel77Sat(spiel77SatCheckBox.isChecked());
		additionalTicket.setSpiel77Wed(spiel77WedCheckBox.isChecked());
		additionalTicket.setSuper6Sat(super6SatCheckBox.isChecked());
		additionalTicket.setSuper6Wed(super6WedCheckBox.isChecked());
		additionalTicket.setGluecksSpirale(glueckspiraleSwitch.isChecked());

		int number = 0;
		try
		{
			// A missing or non-numeric ticket number is stored as 0.
			number = Integer.parseInt(ticketNoEdit.getText().toString());
		}
		catch (NumberFormatException ex)
		{
			number = 0;
		}
		additionalTicket.setTicketNo(number);

		additionalTicket.setName(ticket.getName());
		additionalTicket.setTicketIndex(ticket.getTicketIndex());
		additionalTicket.setOnlineTicket(ticket.isOnlineTicket());
		additionalTicket.setLastUpdate(ticket.getLastUpdate());
		additionalTicket.setProvider(ticket.getProvider());
		additionalTicket.setJackpotRatio(ticket.getJackpotRatio());
		if (ticket.hasSubscriptionEndSet())
			additionalTicket.setSubscriptionEnd(additionalTicket.getChildLastParticipation(ticket));

		// A child uid equal to the parent's is raised by one, so 42 and 42 become 42 and 43, and
		// the link stays unambiguous.
		if (additionalTicket.getUid() == ticket.getUid())
		{
			additionalTicket.setUid(additionalTicket.getUid() + 1);
		}
		additionalTicket.setParentUid(ticket.getUid());
		ticket.setChildUid(additionalTicket.getUid());
		
		DrawDatabase db = new DrawDatabase(getApplication());
		db.saveTicket(additionalTicket);
		Log.i(LOG_TAG, "Additional BrileLiaTicket created/updated: " + additionalTicket);
		
		// Reset the balances shown in the balance fragment:
		
		if (BalanceFragment.instance != null)
		{
			try {
				BalanceFragment.instance.clearBalances();
			}
			catch (Exception ex)
			{
				Log.e(LOG_TAG, "theBalanceFragment.clearBalances() failed.", ex);
			}
		}	
	}
	
	@Override
	protected int defaultDurationIndex(int duration, boolean readOnly)
	{
		// Maps durations 1 to 12 onto spinner indexes 0 to 11, and duration 0 onto the last index,
		// 12. Unknown values are logged and fall back to index 0.
		switch (duration)
		{
			case 1 : {
				return 0;
			}
			case 2 : {
				return 1;
			}
			case 3 : {
				return 2;
			}
			case 4 : {
				return 3;
			}
			case 5 : {
				return 4;
			}
			case 6 : {
				return 5;
			}
			case 7 : {
				return 6;
			}
			case 8 : {
				return 7;
			}
			case 9 : {
				return 8;
			}
			case 10 : {
				return 9;
			}
			case 11 : {
				return 10;
			}
			case 12 : {
				return 11;
			}
			case 0 : {
				return 12;
			}
		}
		Log.e(LOG_TAG, "Invalid \"duration\"  = " + duration + " in ticket " + ticket);
		return 0;
	}

	@Override
	protected int standardDuration(int selection)
	{
		// The inverse of defaultDurationIndex: index 12 returns 0, so 0 → 12 → 0 round-trips. An
		// unknown index is logged and gives 1.
		switch (selection)
		{
			case 0 : {
				return 1;
			}
			case 1 : {
				return 2;
			}
			case 2 : {
				return 3;
			}
			case 3 : {
				return 4;
			}
			case 4 : {
				return 5;
			}
			case 5 : {
				return 6;
			}
			case 6 : {
				return 7;
			}
			case 7 : {
				return 8;
			}
			case 8 : {
				return 9;
			}
			case 9 : {
				return 10;
			}
			case 10 : {
				return 11;
			}
			case 11 : {
				return 12;
			}
			case 12 : {
				return 0;
			}
		}
		Log.e(LOG_TAG, "Invalid index = " + selection + " of string-array \"calvoro_ticket_durations\".");
		return 1;
	}
	
	@Override
	protected boolean usesProviderSpinner()
	{
		// Must stay true, because onCreate throws otherwise.
		return true;
	}
}
