/*
 * List adapter for the balance screen. Each row shows a ticket slot's ticket details, its
 * winnings, costs and net balance, and a check box that toggles whether the slot counts. Selection
 * is also kept per ticket UID in a map that starts with every known ticket selected. Toggling a
 * box updates the slot and the map, then has the owning BalanceFragment flag a blink and recompute
 * totals. The static bind methods fill only the text views that are non-null, so they also work
 * with layouts that lack some fields.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.TicketSlot;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;
import app.ui.adapter.TicketRowBase;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.CurrencyRates;
import de.callavan.lotto.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TicketBalanceAdapter extends ArrayAdapter<TicketSlot> implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = AppUtils.getClassTag(TicketBalanceAdapter.class);
    
    private Activity activity;
    /**
     * Maps each bound check box to the slot it last showed. A recycled box's entry is replaced by
     * put, and clear() empties the map together with the items.
     */
    private Map<CheckBox, TicketSlot> checkBoxItems;
	/**
	 * Selection flags keyed by ticket UID. Unlike the slots' active fields, they survive clear()
	 * and rebinding.
	 */
	private Map<Long, Boolean> selectedMap;
	
	private BalanceFragment owner;
    
    public TicketBalanceAdapter(BalanceFragment owner, int resource) {
        super(owner.getActivity(), resource);
        this.owner = owner;
        this.activity = owner.getActivity();
        checkBoxItems = new HashMap<CheckBox, TicketSlot>();
        selectedMap = new HashMap<Long, Boolean>();
		Ticket[] allTickets = Lotteries.getInstance().getAllTickets();
		for (Ticket ticket : allTickets) {
 			selectedMap.put(ticket.getUid(), true);
		}
        // Adding items does not refresh the list by itself; the list updates only when the adapter
        // is notified.
        setNotifyOnChange(false);
    }
    
	/**
	 * Writes the flag for every ticket returned by getAllTickets into the UID map, then asks the
	 * list to redraw.
	 */
	public void setAllSelected(boolean selected) {
		Ticket[] allTickets = Lotteries.getInstance().getAllTickets();
		for (Ticket ticket : allTickets) {
 			selectedMap.put(ticket.getUid(), selected);
		}
		notifyDataSetChanged();
	}
	
    /**
     * The check-box map is emptied together with the items, so no box entry still points at a
     * removed slot.
     */
    @Override
    public void clear() {
        checkBoxItems.clear();
        super.clear();
    }

    
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) { 
        BalanceRowHolder rowHolder;
        View v = convertView;
        if (v == null) {
        	v = activity.getLayoutInflater().inflate(R.layout.balance_row, parent, false);
 	        rowHolder = new BalanceRowHolder(v);
 	        v.setTag(rowHolder);
        }
        else {
        	rowHolder = (BalanceRowHolder)v.getTag();
        }
        
        TicketSlot balance = getItem(position);
        Ticket ticket = balance.ticket;
        
        CheckBox selectionCheck = rowHolder.getTicketSelected();
        // The listener is detached while setting the state so that binding a recycled box does
        // not fire a callback; the tag then refers to this row's slot.
        selectionCheck.setOnCheckedChangeListener(null);
        selectionCheck.setTag(balance);
        selectionCheck.setChecked(balance.active);
        selectionCheck.setOnCheckedChangeListener(this);
        
        // The bar colour is a resource id supplied by the lottery-specific GUI adapter.
        LotteryGuiAdapter guiAdapter = LotteryGuiFactory.createAdapter(ticket.getLottery());
        rowHolder.getLotteryBar().setBackgroundColor(activity.getResources().getColor(guiAdapter.getLotteryBarColor()));
        
        checkBoxItems.put(selectionCheck, balance);
        
       	bindTicket(activity, ticket, rowHolder.getLlIdentifier(), rowHolder.getName(), rowHolder.getValidityPeriod2(), rowHolder.getValidityPeriod(), rowHolder.getWeekdays());
        bindBalance(activity, balance, rowHolder.getWinningsLabel(), rowHolder.getWinningsValue(), rowHolder.getCostsLabel(), rowHolder.getCostsValue(), rowHolder.getBalanceLabel(), rowHolder.getBalanceValue());
        
        return v; 
    }

    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	TicketSlot slot = (TicketSlot)buttonView.getTag();
    	if (slot == null) {
    		Log.en(TAG, "No TicketBalance found for selection check box in onCheckedChanged().");
    		return;
    	}
    	slot.active = isChecked;
    	selectedMap.put(slot.ticket.getUid(), isChecked);
    	owner.blinkPending = true;
    	owner.showTotals();
	}
	
	/**
	 * A UID missing from the map, such as a ticket added after this adapter was built, counts as
	 * selected. It is stored as true, so later calls find it.
	 */
	public boolean isTicketSelected(Ticket ticket) {
		Boolean b = selectedMap.get(ticket.getUid());
		if (b != null) {
			return b;
		}
		selectedMap.put(ticket.getUid(), true);
		Log.d(TAG, "Ticket \"" + ticket.getName() + "\" NOT found in ticketSelectedMap.");
		return true;
	}


	/**
	 * Any view argument may be null to skip it. The identifier view is shown only when
	 * hasLlState() is true. The name is struck through when the ticket has a parent; the flag is
	 * set with OR and removed with AND-NOT, so the other paint flags on a recycled view are kept.
	 */
	public static void bindTicket(Activity activity, Ticket ticket, TextView llIdentifierTextView, TextView ticketNameTextView, TextView playedTextView, TextView validityPeriodTextView, TextView weekdaysTextView) {
        if (llIdentifierTextView != null) {
        	if (ticket.hasLlState()) {
        		llIdentifierTextView.setVisibility(View.VISIBLE);
        	}
        	else {
        		llIdentifierTextView.setVisibility(View.GONE);
        	}
        }
        if (ticketNameTextView != null) {
            ticketNameTextView.setText(ticket.getName());
	        ticketNameTextView.setTextColor(AppUtils.getTicketNameColor(ticket.getTicketIndex()));
	        
	        if (ticket.hasParent()) {
	        	ticketNameTextView.setPaintFlags(ticketNameTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        }
	        else {
	        	ticketNameTextView.setPaintFlags(ticketNameTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	        }
        }

        bindTicketDetails(activity, ticket, playedTextView, validityPeriodTextView, weekdaysTextView);
    }
    
	/**
	 * The weekdays view is hidden when the game factory returns no draw-days text. The played view
	 * gets the participation text, which includes child tickets.
	 */
	private static void bindTicketDetails(Activity activity, Ticket ticket, TextView playedTextView, TextView validityPeriodTextView, TextView weekdaysTextView) {
        LotteryGuiAdapter guiAdapter = LotteryGuiFactory.createAdapter(ticket.getLottery());
        if (weekdaysTextView != null) {
	        String weekdaysText = guiAdapter.getGameFactory().getDrawDaysText(ticket);
	        if (weekdaysText != null) {
	        	weekdaysTextView.setVisibility(View.VISIBLE);
	        	weekdaysTextView.setText(weekdaysText);
	        }
	        else {
	        	weekdaysTextView.setVisibility(View.GONE);
	        }
        }
        if (playedTextView != null) {
            String playedCountText = ticket.describeParticipationWithChild();
            playedTextView.setText(playedCountText);
        }
        if (validityPeriodTextView != null) {
	        if (ticket.isDueWithChild()) {
	        	TicketRowBase.applyExpiryStyle(activity, validityPeriodTextView, ticket);
	        }
	        else {
	    		validityPeriodTextView.setTextColor(activity.getResources().getColor(R.color.balance_row_ticket_validity_period_text));
	        	// Cleared first so a recycled view keeps no old text. For a duration over one
	        	// week, the view then shows the count and the label at index 1, so 4 weeks gives
	        	// "4 " followed by weekUnitStrings[1].
	        	validityPeriodTextView.setText("");
	        	if (ticket.getDurationInWeeks() > 1) {
	                String [] weekUnitStrings = guiAdapter.getGameFactory().getWeekUnitLabels();
	                String wDurationNote = ticket.getDurationInWeeks() + " " + weekUnitStrings[1];
	                validityPeriodTextView.setText(wDurationNote);
	        	}
	        }
        }
		
	}

    /**
     * Amounts are long values in cents. Winnings are shown in the lottery's currency and costs in
     * the ticket's price currency. Both are then converted into the main currency with
     * CurrencyRates and subtracted to give the balance. For example, 500 winnings and 1200 costs
     * after conversion give -700, shown in red; a balance of zero keeps the label colour.
     */
    public static void bindBalance(Activity activity, TicketSlot ticketSlot, TextView winningsLabel, TextView winningsValue, TextView costsLabel, TextView costsValue, TextView balanceLabel, TextView balanceValue) { 
        long winnings = ticketSlot.winnings;
        long costs = ticketSlot.costs;
        long balance = 0;
        
        Ticket ticket = ticketSlot.ticket;
        
        String winningsCurrency = ticket.getLottery().getCurrencyCode();
        String costsCurrency = AppUtils.getPriceCurrencyCode(ticket);

       	Resources resources = activity.getResources();
        if (winningsLabel != null) {
        	winningsLabel.setText(Texts.getText(R.string.balance_list_adapter_winnings_label));
        	if (ticketSlot.winMayVary) {
                winningsLabel.setText(Texts.getText(R.string.balance_list_adapter_winnings_label) + " " + Texts.getText(R.string.balance_activity_prize_may_vary_note));
        	}
        	winningsLabel.setTextColor(resources.getColor(R.color.balance_value_labels));
        }
        if (winningsValue != null) {
        	winningsValue.setText(AppUtils.formatCurrencyCents(winnings, winningsCurrency));
        	winningsValue.setTextColor(resources.getColor(R.color.balance_values_green));
        }
       	String costsLabelText =  Texts.getText(R.string.balance_list_adapter_costs_label);
        // A ticket with no last drawing gets the until-now note appended to the costs label.
        if (ticket.getLastDrawing() == null) {
        	costsLabelText += Texts.getText(R.string.balance_list_adapter_costs_until_now);
        }
       	String costsDescription = "";
        // A charge is added to the displayed costs before conversion. A positive charge appends
        // the charges note, a negative one the discounts note, and zero neither; costs of 1000
        // with a charge of -150 show 850 with the discounts note.
        if (ticketSlot.hasCharge) {
        	costs += ticketSlot.charge;
        	costsDescription += (ticketSlot.charge > 0 ? " " + Texts.getText(R.string.balance_activity_has_charges_note) : "");
           	costsDescription += (ticketSlot.charge < 0 ? " " + Texts.getText(R.string.balance_activity_has_discounts_note) : "");
        }
        else {
			// For tickets without a charge, the no-charges note is appended only when the ticket's
			// provider differs from the class name reported by this provider object.
			LottoLand lottoLand = new LottoLand();
        	if (!ticket.getProvider().equals(lottoLand.getClassName())) {
        		// Providers other than LottoLand provide no charges.
               	costsDescription += " " + Texts.getText(R.string.balance_activity_provides_no_charges_note);  
        	}
        }
        costsLabelText += costsDescription;
        if (costsLabel != null) {
            costsLabel.setText(costsLabelText);
            costsLabel.setTextColor(resources.getColor(R.color.balance_value_labels));
        }
        if (costsValue != null) {
        	costsValue.setText(AppUtils.formatCurrencyCents(costs, costsCurrency));
        	costsValue.setTextColor(resources.getColor(R.color.balance_values_red));
        }
        
        CurrencyRates r = CurrencyRates.getInstance();
        winnings = r.convert(winningsCurrency, winnings);
        costs = r.convert(costsCurrency, costs);
        balance = winnings - costs;
        
        String balanceLabelText = Texts.getText(R.string.balance_list_adapter_balance_label);
        // The participation count is the number of drawing dates. Exactly one uses the singular
        // suffix. Any other count, including zero, uses the formatted plural text, with the
        // alternative resource when large text is enabled.
        int actualPlaysCount = ticketSlot.drawingDates.size();
        if (actualPlaysCount == 1) {
        	balanceLabelText += Texts.getText(R.string.balance_list_adapter_balance_label_1participation);
        }
        else {
        	int longTextIndex = AppUtils.isLargeTextEnabled(activity) ?  R.string.balance_list_adapter_balance_label_participations_lt : R.string.balance_list_adapter_balance_label_participations; 
        	balanceLabelText += Texts.formatText(longTextIndex, actualPlaysCount);
        }
        if (balanceLabel != null) {
        	balanceLabel.setText(balanceLabelText);
        	balanceLabel.setTextColor(resources.getColor(R.color.balance_value_labels));
        }
        
        if (balanceValue != null) {
	        int color = resources.getColor(R.color.balance_value_labels);
	        if (balance > 0) {
	            color = resources.getColor(R.color.balance_values_green);
	        }
	        else if (balance < 0) {
	            color = resources.getColor(R.color.balance_values_red);
	        }
	        balanceValue.setText(AppUtils.formatCurrencyCents(balance, r.getMainCurrency()));
	        balanceValue.setTextColor(color);	
        }
        
    	
    }
	
}
