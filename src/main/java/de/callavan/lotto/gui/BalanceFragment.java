/*
 * Builds a per-ticket balance list with totals. computeBalances reads drawings and tickets from
 * the database and keeps only the drawings inside the chosen filter period. It turns each ticket
 * into a TicketSlot holding winnings, costs, an optional charge and drawing dates, then folds
 * child tickets into their parent. refreshList copies the top-level slots into the adapter, and
 * showTotals sums the active ones, converted to the main currency, into the totals panel. The
 * previousSelection snapshot lets showTotals skip work when no active flag changed. The filter
 * must be set before computeBalances, because applyPeriod derives the period bounds from it.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Lotteries;
import app.lottery.filter.PlayResult;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.TicketResults;
import app.lottery.filter.TicketSlot;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.CurrencyRates;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BalanceFragment extends LottoListFragment {
    private static final String tag = AppUtils.getClassTag(BalanceFragment.class);

	/**
	 * Set by the constructor, so it points at the most recently created fragment.
	 */
	public static BalanceFragment instance;

	private TextView emptyView;
	private LinearLayout totalsLayout;
	private BlinkingTextView totalsHeader;
	private TextView chargeLineView;
    private LinearLayout winMayVaryLine;
	private TextView winningsLabel;
	private TextView winningsValue;
	private TextView costsLabel;
	private TextView costsValue;
	private TextView balanceLabel;
	private TextView balanceValue;
	private TextView instrumentationView;
	
	/**
	 * Each of these two toasts is shown at most once per fragment instance.
	 */
	private boolean noneSelectedToastShown;
	private boolean allSelectedToastShown;
	
	/**
	 * Set by the select-all and select-none menu actions; showTotals starts the header's scale
	 * animation once and then resets it.
	 */
	public boolean blinkPending;
	private Map<TicketSlot, Boolean> previousSelection = new HashMap<>();
	/**
	 * Holds every result after computeBalances reads them, then is replaced by the period-filtered
	 * subset; being static, it is shared by all instances.
	 */
	public static TicketResults[] drawings;
	/**
	 * Written on a list item click just before TicketBalanceActivity starts, and read back through
	 * getSelectedBalance.
	 */
	public static TicketSlot selectedBalance;
	/**
	 * Null until computeBalances first succeeds or after clearBalances; hasBalances and
	 * refreshList test for that.
	 */
	private List<TicketSlot> balances;

    /**
     * Chosen in onCreateView from saved prefs or ALL_DATA; applyPeriod turns it into the period
     * bounds.
     */
    private BalanceFilter filter;

    // Start and end of the filter period
    private LocalDateTime periodStart;
    private LocalDateTime periodEnd;


    public BalanceFragment() {
	    instance = this;
    }

	/**
	 * Turns the filter into bounds that run from the start of the first day to 23:59 on the last
	 * day. For ALL_DATA both bounds become null, which matchesPeriod never reads because it
	 * returns early for ALL_DATA. OTHER_PERIOD takes its two dates from the balancePeriodFrom and
	 * balancePeriodTo prefs.
	 */
	private void applyPeriod() {
        LocalDate[] boundsRange = new LocalDate[2];

        if (filter == BalanceFilter.ALL_DATA) {
            periodStart = null;
            periodEnd = null;
            return;
        }
        else if (filter == BalanceFilter.CURRENT_YEAR) {
            boundsRange = DateUtil.getCurrentYearRange();
        }
        else if (filter == BalanceFilter.LAST_YEAR) {
            boundsRange = DateUtil.getPreviousYearRange();
        }
        else if (filter == BalanceFilter.CURRENT_MONTH) {
            boundsRange = DateUtil.getCurrentMonthRange();
        }
        else if (filter == BalanceFilter.LAST_MONTH) {
            boundsRange = DateUtil.getPreviousMonthRange();
        }
        else if (filter == BalanceFilter.OTHER_PERIOD) {
            Prefs instance = Prefs.getInstance();
            boundsRange[0] = instance.getLocalDate("balancePeriodFrom", null);
            boundsRange[1] = instance.getLocalDate("balancePeriodTo", null);
        }

        periodStart = ZoneTimeUtil.startOfDay(boundsRange[0]);
        LocalDateTime end = LocalDateTime.of(boundsRange[1], LocalTime.of(23, 59));
        ZoneTimeUtil.asDateTime(end);
        periodEnd = end;
    }

    /**
     * Keeps each result set whose drawing date-time passes matchesPeriod, in the original order;
     * under ALL_DATA every entry passes. It reads the static drawings, so computeBalances must
     * have loaded them and called applyPeriod first.
     */
    private TicketResults[] filterDrawings() {
        List<TicketResults> filtered = new ArrayList<>();

        // according to filter period
        for (TicketResults resultSet : drawings) {

            // Filter by date range
            LocalDateTime start = resultSet.getDrawing().getDateTime();
            boolean include = matchesPeriod(start);
            if (include) {
                filtered.add(resultSet);
            }
        }

        return filtered.toArray(new TicketResults[0]);
    }

    /**
     * Counts the top-level slots (those without a parent); showTotals compares the active count
     * against this to choose the all-tickets header.
     */
    private int countVisibleTickets() {
        int all = 0;
        for (TicketSlot slot : balances) {
            if (!slot.ticket.hasParent())
                all++;
        }
        return all;
    }

	private TicketBalanceAdapter adapter;

	public static TicketSlot getSelectedBalance() {
		return BalanceFragment.selectedBalance;
	}

	/**
	 * A missing snapshot entry counts as a change, so clearing previousSelection forces the next
	 * showTotals to recompute. On the first difference the snapshot is retaken. With no balances
	 * this returns true.
	 */
	private boolean selectionChanged() {
		if (balances.isEmpty()) {
			saveSelection();
			return true;
		}
		for (TicketSlot slot : balances) {
			Boolean oldActive = previousSelection.get(slot);
			if (oldActive == null || oldActive != slot.active) {
				saveSelection();
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the snapshot with the current active flag of every slot, keyed by the slot object.
	 */
	private void saveSelection() {
		previousSelection.clear();
		for (TicketSlot slot : balances)
			previousSelection.put(slot, slot.active);
	}
	
	/**
	 * True once computeBalances has built a list, even an empty one; false again after
	 * clearBalances.
	 */
	public boolean hasBalances() {
		return balances != null;
	}

    /**
     * When restoring from saved state, no view is built and null is returned, so the view fields
     * stay unset. Otherwise the view is inflated, the adapter is attached and the fields are
     * bound. If balances already exist, the list is refilled at once and reserved is set to true.
     * The filter is restored from prefs only when saveBalanceFilter is on, and an unknown stored
     * name falls back to ALL_DATA.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
		if (savedInstanceState != null) {
			return null;
		}
		
    	View view = inflater.inflate(R.layout.balance_view, container, false);
		emptyView = (TextView)view.findViewById(android.R.id.empty);
		
		adapter = new TicketBalanceAdapter(this, R.layout.winnings_row);
		setListAdapter(adapter);
	
		totalsLayout = (LinearLayout)view.findViewById(R.id.balance_total_layout);
		totalsHeader = (BlinkingTextView)view.findViewById(R.id.balance_total_header);
		winningsLabel = (TextView)view.findViewById(R.id.balance_total_winnings_label);
		winningsValue = (TextView)view.findViewById(R.id.balance_total_winnings_value);
		costsLabel = (TextView)view.findViewById(R.id.balance_total_costs_label);
		costsValue = (TextView)view.findViewById(R.id.balance_total_costs_value);
		balanceLabel = (TextView)view.findViewById(R.id.balance_total_balance_label);
		balanceValue = (TextView)view.findViewById(R.id.balance_total_balance_value);
		instrumentationView = (TextView)view.findViewById(R.id.balance_total_totals_for_instrumentation);
		chargeLineView = (TextView)view.findViewById(R.id.balance_total_charge_line);
        winMayVaryLine = (LinearLayout)view.findViewById(R.id.balance_total_win_may_vary_line);
        // Stays hidden until showTotals finds a slot whose win may vary.
        winMayVaryLine.setVisibility(View.GONE);

		if (balances != null) {
			refreshList();
			reserved = true;
		} else {
			reserved = false;
		}

		Prefs prefs = Prefs.getInstance();

        if (prefs.getBoolean("saveBalanceFilter", false))
        {
            String balanceFilter = prefs.getString("balanceFilterEnum", BalanceFilter.ALL_DATA.name());
            try {
                filter = BalanceFilter.valueOf(balanceFilter);
            } catch (IllegalArgumentException e) {
                filter = BalanceFilter.ALL_DATA;
            }
        } 
        else 
        {
            filter = BalanceFilter.ALL_DATA;
        }
		

		markViewCreated();
		
		return view;
	}
	
    /**
     * The filter, select-all and select-none items are added only when tickets exist, using ids
     * 26, 24 and 25, which onOptionsItemSelected matches. The filter icon shows its on variant for
     * any filter other than ALL_DATA.
     */
    @Override public void onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
        if (Lotteries.getInstance().hasTickets()) {
    		MenuItem item;

            item = menu.add(Menu.NONE, 26, Menu.NONE, R.string.balance_fragment_menu_filter);
            item.setIcon(filter == BalanceFilter.ALL_DATA ? R.drawable.ic_action_filter : R.drawable.ic_action_filter_on);
            showAsActionIfSupported(item);

            item = menu.add(Menu.NONE, 24, Menu.NONE, R.string.balance_fragment_menu_select_all);
            item.setIcon(R.drawable.ic_action_selected_all);
            showAsActionIfSupported(item);

            item = menu.add(Menu.NONE, 25, Menu.NONE, R.string.balance_fragment_menu_select_none);
            item.setIcon(R.drawable.ic_action_selected_none);
            showAsActionIfSupported(item);

    	}
        populateMenu(menu);
    }

	/**
	 * Existing balances are shown right away, and a BalanceTask is then started with this
	 * fragment.
	 */
	@Override protected void loadData() {
		// Skip loading while not visible to the user
		if (!getUserVisible())
			return;

		if (balances != null) {
			refreshList();
		}
		new BalanceTask(this).execute();
	}

	/**
	 * With balances null, hasBalances returns false and refreshList returns early until
	 * computeBalances runs again; the adapter must already exist.
	 */
	public void clearBalances() {
		balances = null;
		adapter.clear();
	}

	/**
	 * Totals anzeigen
	 */
	@SuppressLint("SetTextI18n")
	public void showTotals() {
		// Returns early unless selectionChanged reports a difference, which also retakes the
		// snapshot; callers that need a forced redraw clear previousSelection first.
		if (!selectionChanged()) {
			return;
		}

	    // Geklickt -> stark aufblinken
	    if (blinkPending) {
	    	totalsHeader.startScaleAnimation();
	    	blinkPending = false;
	    }

		// Collects distinct drawing dates across active slots, so a shared date counts once here
		// but once per ticket in allparticipations. For example, two active tickets in the same 3
		// drawings give 6 participations and 3 drawings.
		Set<LocalDate> drawingList = new HashSet<>();

	    CurrencyRates currencyRates = CurrencyRates.getInstance();
		String resultCurrency = currencyRates.getMainCurrency();
	    long allwinnings = 0;
	    long allcosts = 0;
	    long allperiodcosts = 0;
	    int allparticipations = 0;
		int activeTicketCount = 0;
		// allExpired is set by any active slot with a charge, and someNotExpired by any active
		// slot without one; together they choose one of three note and cost strings below.
		boolean allExpired = false;
		boolean someNotExpired = false;
		boolean someWinPrizeMayVary = false;
		boolean activeWinPrizeMayVary = false;
		
	    // Child slots are skipped because computeBalances already folded their sums into the
	    // parent. Inactive slots still set someWinPrizeMayVary, so the note line can appear even
	    // when only unselected tickets have pending prizes.
	    for (TicketSlot slot : balances) {
			if (slot.ticket.hasParent()) {
				continue;
			}
			if (slot.winMayVary) {
				someWinPrizeMayVary = true;
			}
			if (slot.active) {
				if (slot.hasCharge) {
					allExpired = true;
				} else {
					someNotExpired = true;
				}
				activeTicketCount++;
			} else
	    		continue;
			
			String lotteryCurrency = slot.ticket.getLottery().getCurrencyCode();
			String ticketCurrency = AppUtils.getPriceCurrencyCode(slot.ticket);
			// Winnings, ticket costs and the charge are each converted to the main currency before
			// summing.
			long allwinningsSlot = currencyRates.convert(lotteryCurrency, slot.winnings);
			long allCostsSlot = currencyRates.convert(ticketCurrency, slot.costs);
			long allPeriodCostsSlot = currencyRates.convert(ticketCurrency, slot.charge);

			allwinnings += allwinningsSlot;
			allcosts += allCostsSlot;
			allperiodcosts += allPeriodCostsSlot;

			allparticipations += slot.drawingDates.size();
	    	drawingList.addAll(slot.drawingDates);
			if (slot.winMayVary) {
				activeWinPrizeMayVary = true;
			}
	    }

		// These default to the no-charge strings. If only some active tickets have a charge, the
		// mixed strings are used; if all of them do, the all-charges strings are used.
		int chargeLineStringId = R.string.balance_note_all_tickets_without_charges;
		int costsStringId = R.string.balance_costs_all_tickets_without_charges;
		
		if (allExpired) {
			if (someNotExpired) {
				chargeLineStringId = R.string.balance_note_tickets_with_and_without_charges;
				costsStringId = R.string.balance_costs_tickets_with_and_without_charges;
			} else {
				chargeLineStringId = R.string.balance_note_all_tickets_with_charges;
				costsStringId = R.string.balance_costs_all_tickets_with_charges;
			}
		}
		
		chargeLineView.setText(chargeLineStringId);
		winMayVaryLine.setVisibility(someWinPrizeMayVary ? View.VISIBLE : View.GONE);
		
		// The all-tickets case is tested before the one-ticket case, so a single visible ticket
		// that is active gets the all-tickets title, not the one-ticket title.
		if (balances.size() == 0) {
			totalsHeader.setText(R.string.balance_fragment_sums);
		} else if (activeTicketCount == countVisibleTickets()) {
			totalsHeader.setText(R.string.balance_fragment_sums_all_tickets);
		} else if (activeTicketCount == 1) {
			totalsHeader.setText(R.string.balance_fragment_sums_1_ticket);
		} else {
			totalsHeader.setText(Texts.formatText(R.string.balance_fragment_sums_x_tickets, activeTicketCount));
		}
		totalsHeader.setTextColor(getResources().getColor(R.color.balance_totals_title));

		// The prize-may-vary note is appended only when an active slot has a pending result.
		if (activeWinPrizeMayVary) {
			winningsLabel.setText(getString(R.string.balance_fragment_wins) + " " + getString(R.string.balance_activity_prize_may_vary_note));
		} else {
			winningsLabel.setText(R.string.balance_fragment_wins);
		}
		winningsValue.setText(AppUtils.formatCurrencyCents(allwinnings, resultCurrency));
		
		costsLabel.setText(costsStringId);
		// The shown costs include both ticket costs and charges.
		costsValue.setText(AppUtils.formatCurrencyCents(allcosts + allperiodcosts, resultCurrency));
		
		String balanceTitle = getString(R.string.balance_fragment_balance);
		String partStr = allparticipations + " " + getString(R.string.balance_fragment_participations);
		String drawingsStr = null;
		int drawingsStringId = AppUtils.isLargeTextEnabled(getActivity()) ? R.string.balance_activity_drawings_lt : R.string.balance_activity_drawings;
		// Exactly one distinct drawing uses the singular string; zero or more than one puts the
		// count before the plural string, or its large-text variant.
		if (drawingList.size() == 1) {
			drawingsStr = getString(R.string.balance_fragment_1_drawing);
		} else {
			drawingsStr = drawingList.size() + getString(drawingsStringId);
		}
		balanceLabel.setText(balanceTitle + " (" + partStr + " " + drawingsStr + ")");
	
		// Winnings 500, costs 1200 and charges 300 give -1000, shown in red; zero stays white and
		// any positive result turns green.
		long resultTotal = allwinnings - allcosts - allperiodcosts;
		int balanceColor = getResources().getColor(R.color.balance_totals_values_white);
		if (resultTotal < 0) {
			balanceColor = getResources().getColor(R.color.balance_totals_values_red);
		}
		if (resultTotal > 0) {
			balanceColor = getResources().getColor(R.color.balance_totals_values_green);
		}
		
		balanceValue.setTextColor(balanceColor);
		balanceValue.setText(AppUtils.formatCurrencyCents(resultTotal, resultCurrency));
		
		// Five #-terminated fields: participations, distinct drawings, winnings, costs without
		// charges, and the balance, which does include charges.
		String totalsForInstrumentation = String.format("%d#%d#%d#%d#%d#", allparticipations, drawingList.size(), allwinnings, allcosts, resultTotal);
		Log.dm(tag, "totalsForInstrumentation = " + totalsForInstrumentation);
		instrumentationView.setText(totalsForInstrumentation);		
	}
	

	/**
	 * Es wird eine ArrayList der Bilanzen generiert.
	 * Fuer jeden Schein werden alle derzeitigen Ziehungen bekommen, und Gewinne gesammelt.
	 */
    public synchronized void computeBalances() {
        // The bounds must be set before filterDrawings and matchesPeriod read them. Clearing the
        // snapshot makes the next showTotals recompute.
        this.applyPeriod();
		previousSelection.clear();
		Ticket[] tickets;
		try {
			// If reading fails, the method logs and returns, leaving balances as they were.
			DrawDatabase db = new DrawDatabase(getActivity());
			Lotteries.getInstance().getDrawings(db, false);
			
	    	tickets = Lotteries.getInstance().getTickets(db, true);
	    	drawings = TicketResults.getAll();
	    } catch (Exception e) {
			Log.en(tag, "Reading drawings, tickets from DB failed.");
			return;
	    }
	    	
	    // From here on only the period's results remain, so summarizeTicket yields winnings and
	    // drawing dates limited to the period.
	    drawings = filterDrawings();

	    balances = new ArrayList<>();
	    for (Ticket ticket: tickets) {
	    	// Tickets whose getLlState() returns 4 get no slot at all.
	    	if (ticket.getLlState() == 4)
	    	    continue;
            TicketSlot slot = new TicketSlot();
            balances.add(slot);
            // The active flag is taken from the adapter's current selection for this ticket.
            slot.active = adapter.isTicketSelected(ticket);
            slot.ticket = ticket;
            Totals totals = summarizeTicket(ticket, drawings);
            slot.winnings = totals.winnings;
            slot.winMayVary = totals.winMayVary;
            slot.drawingDates = totals.drawingList;

            LottoProvider lottoProvider = LottoProvider.createLottoProviderClassFromName(ticket.getProvider());
                
            // A ticket belongs to the period by its first participation at that day's drawing
            // time; under ALL_DATA this is always true.
            boolean matchesPeriod = this.matchesPeriod(LocalDateTime.of(ticket.getFirstParticipation(), ticket.getLottery().getDrawingTime(ticket.getFirstParticipation())));
            // Unlimited and jackpot-hunt tickets cost what the provider reports as already
            // incurred for their in-period drawing dates. Other tickets count their full price
            // only when their first participation lies in the period, and otherwise cost 0.
            if (ticket.isUnlimited() || ticket.isJackpotHunt())
                slot.costs = lottoProvider.getAlreadyIncurredTicketCosts(ticket, slot.drawingDates);
            else
                slot.costs = matchesPeriod ? lottoProvider.getTicketCosts(ticket, null, null) : 0;
            slot.costs = ticket.applyJackpotRatio(slot.costs);

            int already = computeShare(ticket, matchesPeriod, slot.drawingDates);

            // -1 means the ticket has no charge; any other value sets hasCharge and
            // becomes its charge.
            if (already != -1) {
                slot.hasCharge = true;
                slot.charge = ticket.applyJackpotRatio(already);
            }
	    }
	    	
	    // The second pass adds each child's winnings, costs, charge and dates to its top-level
	    // parent. It runs only after every slot exists, so a child listed after its parent is
	    // still found.
	    for (TicketSlot slot : balances) {
	    	if (slot.ticket.hasParent() || !slot.ticket.hasChild()) {
	    		continue;
	    	}
	    	for (TicketSlot child : balances) {
	    		if (child.ticket.getParentUid() == slot.ticket.getUid()) {
	    			slot.winnings += child.winnings;
	    			slot.costs += child.costs;
	    			slot.charge += child.charge;
	    			slot.drawingDates.addAll(child.drawingDates);
	    		}
	    	}
	    }
	    // Sorting happens last, so it works on the folded parent values.
	    Collections.sort(balances, new TicketSlot.TicketSlotComparator());
    }

	/**
	 * Anzeigen
	 */
	public synchronized void refreshView() {
		// The list is refilled before the totals are computed; the totals panel then grows upward
		// from its bottom edge over 800 ms.
		refreshList();
		showTotals();

        totalsLayout.setVisibility(View.VISIBLE);
        ScaleAnimation anim = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 1);
        anim.setDuration(800);
        totalsLayout.startAnimation(anim);

        // The list-filtered toast appears at most once a day through the task marker, and only
        // when a filter is active and developer mode is off.
        if (filter != BalanceFilter.ALL_DATA && !AppUtils.isDeveloperMode() && (!AppUtils.isTaskDoneToday("balanceFilterToastDisplayed")))
        {
            AppUtils.showFragmentToastRes(this, R.string.balance_fragment_list_filtered, Toast.LENGTH_SHORT);
            AppUtils.markTaskDoneToday("balanceFilterToastDisplayed");
        }
	}


	/**
	 * The empty text is updated first, so it is correct even when balances is null. Change
	 * notifications are paused while the adapter is cleared and refilled, and one
	 * notifyDataSetChanged then redraws the list. Child slots are listed only when the
	 * developDisplayChildTickets pref is on.
	 */
	public void refreshList() {
		boolean allowUnwrappedTickets = Prefs.getInstance().getBoolean("developDisplayChildTickets", false);
		if (Lotteries.getInstance().hasTickets()) {
			emptyView.setText("");
		} else {
			emptyView.setText(Texts.getText(R.string.misc_no_tickets_stored));
		}
		if (balances == null) {
			Log.en(tag, "BalanceFragment.balances = null.");
			return;
		}
		adapter.setNotifyOnChange(false);
		adapter.clear();
		
		for (TicketSlot slot: balances) {
			if (allowUnwrappedTickets || !slot.ticket.hasParent()) {
				adapter.add(slot);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public BalanceFilter getFilter() {
		return filter;
	}

    /**
     * Id 26 opens the filter dialog. Ids 24 and 25 mark every slot active or inactive, show a
     * one-time toast, recompute the totals when balances exist, and then update the adapter's
     * selection. Other ids go to handleMenuItem, whose result is returned.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 26) {
            BalanceFilterDialog dialog = new BalanceFilterDialog(this);
            dialog.show();
		} else if (id == 24) {
			if (balances != null) {
				for (TicketSlot slot : balances) {
					slot.active = true;
				}
			}
			if (!allSelectedToastShown) {
				allSelectedToastShown = true;
				AppUtils.showToastResIcon(getActivity(), R.string.balance_activity_toast_all_selected, Toast.LENGTH_SHORT);
			}
            // Clearing the snapshot forces showTotals to recompute; blinkPending makes the
            // header animate.
            previousSelection.clear();
            blinkPending = true;
			if (balances != null)
				showTotals();
			adapter.setAllSelected(true);
        } else if (id == 25) {
            if (balances != null) {
                for (TicketSlot slot : balances) {
                    slot.active = false;
                }
            }
			if (!noneSelectedToastShown) {
				noneSelectedToastShown = true;
				AppUtils.showToastResIcon(getActivity(), R.string.balance_activity_toast_none_selected, Toast.LENGTH_SHORT);
			}
			previousSelection.clear();
			blinkPending = true;
			if (balances != null)
				showTotals();
			adapter.setAllSelected(false);
        } else {
            return handleMenuItem(item);
        }
        return true;
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped row's slot is stored statically for TicketBalanceActivity to read, because
		// the intent carries no extras.
		BalanceFragment.selectedBalance = (TicketSlot) (l.getAdapter().getItem(position));
		
		Intent intent = new Intent(getActivity(), TicketBalanceActivity.class);
		startActivity(intent);
	}


    // Returns the charge to add to the ticket costs, or -1 if there is none.
    private int computeShare(Ticket ticket, boolean matchesPeriod, List<LocalDate> drawingList) {
        int drawSum;
        if (ticket.getCharge() == -1) {
            // ticket without charges
            return -1;

        } else if (ticket.isJackpotHunt() && ticket.getChargeInterval() > 0) {
            // Prorates the charge per drawing. charge 120, interval 4, weekdayCount 2 give 15 per
            // drawing; 6 drawings give 90. The int cast truncates toward zero.
            float drawingsFromStart = ticket.getCharge() / (float) ticket.getChargeInterval() / ticket.getWeekdayCount();
            drawSum = (int) (drawingsFromStart * drawingList.size());
        } else {
            // Otherwise the whole charge counts once, and only when the ticket's first
            // participation lies in the period.
            int ticketstart = matchesPeriod ? ticket.getCharge() : 0;
            drawSum = ticketstart;
        }
        return drawSum;
    }

    /**
     * Holds summarizeTicket's result: the prize sum, whether any result is pending, and one date
     * per matching drawing.
     */
    private static class Totals {
        public long winnings;
        public boolean winMayVary;
        public List<LocalDate> drawingList;
    }

    /**
     * A result set matches only if it holds this very ticket object, because the test is identity,
     * not equals. Each match adds a date even without a win. For example, three matches with
     * prizes 0, 250 and 0 give three dates and 250.
     */
    private Totals summarizeTicket(Ticket ticket, TicketResults[] ticketResults)
    {
        List<LocalDate> drawingList = new ArrayList<>();
        long winnings = 0;
        boolean winMayVary = false;

        for (TicketResults results: ticketResults) {
            if (ticket == results.getTicket()) {
                drawingList.add(LocalDate.from(results.getDate()));
                for (PlayResult result: results.getResults()) {
                    if (result.isWinning()) {
                        winnings += result.getPrize();
                    }
                    if (result.isPending()) {
                        winMayVary = true;
                    }
                }
            }
        }

        Totals totals = new Totals();
        totals.winnings = winnings;
        totals.winMayVary = winMayVary;
        totals.drawingList = drawingList;
        return totals;
    }

    /**
     * Constant names are stored in prefs under balanceFilterEnum and parsed back with valueOf, so
     * renaming a constant makes a stored value fall back to ALL_DATA.
     */
    public static enum BalanceFilter
    {
        ALL_DATA,
        CURRENT_YEAR,
        CURRENT_MONTH,
        LAST_YEAR,
        LAST_MONTH,
        OTHER_PERIOD
    }

    /**
     * This only stores the value; the period bounds change at the next computeBalances through
     * applyPeriod.
     */
    public void setFilter(BalanceFilter newValue) {
        filter = newValue;
    }

    /**
     * Both ends are inclusive. Under ALL_DATA it returns true without reading the bounds, which
     * are null in that case.
     */
    private boolean matchesPeriod(LocalDateTime validRange) {
        return (filter == BalanceFilter.ALL_DATA) || (!validRange.isBefore(periodStart) && !validRange.isAfter(periodEnd));
    }

    
}
