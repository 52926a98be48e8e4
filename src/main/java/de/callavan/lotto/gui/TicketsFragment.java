/*
 * Shows the user's lottery tickets as a sorted list, with an options menu for sorting, importing,
 * exporting and deleting them, and handles a pending view-intent URI when data loads. loadData
 * either redraws the cached tickets array or reloads through reloadTicketsFromDb, which leads to
 * loadSortedTickets and then fillAdapter. The tickets array and the adapter rows must stay
 * aligned, because list clicks index the array by row position. The sort order is kept in the
 * sortOrder field and is read from and written to the ticketsSortOrdinal preference. A return URI
 * is matched by order id to a stored ticket, whose state, cost and date are saved before the list
 * reloads, or else to a stored promo action, which starts a request task.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.settings.AppSettings;
import app.beltemex.BelteMexTicket;
import app.lottery.filter.FirstParticipationComparator;
import app.lottery.filter.LastUpdateComparator;
import app.lottery.filter.Lotteries;
import app.lottery.filter.NextParticipationComparator;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import app.db.tables.PromoAction;
import app.lottery.provider.LottolandHelper;
import app.lottery.provider.PromoActionStore;
import app.lottery.core.gcm.ServerMessenger;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NetworkTime;
import de.callavan.lotto.util.Prefs;
import de.callavan.lotto.util.TicketsExporter;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TicketsFragment extends LottoListFragment implements View.OnClickListener {

		/**
		 * Ordinals are persisted under ticketsSortOrdinal, so reordering or removing constants
		 * changes which order a stored value selects.
		 */
		enum SortOrder {
			LAST_PARTICIPATION, FIRST_PARTICIPATION, LAST_UPDATE
		}
	
	    private static final String TAG = AppUtils.getClassTag(TicketsFragment.class);

		/**
		 * Set to the most recently constructed instance and never cleared in this class.
		 */
		public static TicketsFragment current;
		
		private TicketsListAdapter ticketsAdapter;
		private FloatingActionButton newTicketButton;
		/**
		 * Set by the constructor and by the sort menu items; loadSortedTickets and
		 * onPrepareOptionsMenu switch on it.
		 */
		private SortOrder sortOrder;
		
		/**
		 * Cached result of loadSortedTickets, null until the first reload. List row N shows
		 * tickets[N], and a non-empty list has one extra trailing null row.
		 */
		private Ticket[] tickets;	
		/**
		 * True when any loaded ticket is a system ticket; fillAdapter passes it to the adapter as
		 * compact mode.
		 */
		private boolean hasUnresolvedTickets;
		
	    /**
	     * The framework also calls this when it re-creates the fragment, so current is re-pointed
	     * each time.
	     */
	    public TicketsFragment() {
	    	current = this;
	    	
	        // Without preferences the constructor returns early and leaves sortOrder unset.
	        if (Prefs.getInstance() == null) {
	            return;
	        }

	        // Configure previous tickets sort order.
	        int order = Prefs.getInstance().getInt("ticketsSortOrdinal", -1);
	        
	        // A stored ordinal indexes SortOrder.values(); for example, 2 gives LAST_UPDATE. The
	        // value -1 means nothing is stored and falls back to LAST_PARTICIPATION.
	        if (order > -1) {
	        	sortOrder = SortOrder.values()[order];
	        } else {
	        	sortOrder = SortOrder.LAST_PARTICIPATION;
	        }	        
	    }

		private ForegroundColorSpan createSortShortcutSpan() {
        	return new ForegroundColorSpan(getResources().getColor(R.color.tickets_sort_menu_shortcut));
        }
		
        /**
         * Collects the tickets to show and writes three preference values about them as a side
         * effect. Returns a new array sorted by the current sortOrder.
         */
        private Ticket[] loadSortedTickets() {
            Prefs prefs = Prefs.getInstance();
            boolean displayChildTickets = prefs.getBoolean("developDisplayChildTickets", false);	// Display child tickets for testing only.
            
            // Reset before the scan so that a reload without system tickets turns compact mode off
            // again.
            hasUnresolvedTickets = false;
            
            List<Ticket> result = new ArrayList<>();
            Comparator<Ticket> comp = null;
            
            LocalDate lottolandLastOnlineDelivery = null;
            boolean beltemexTicketsPlayed = false;
            boolean lottolandOnlinePlayed = false;
            
            // Child tickets, those with a parent, are skipped unless the developer preference is
            // on.
            for(Ticket ticket : Lotteries.getInstance().getAllTickets()) {
    			// Skip child tickets unless requested.
    			if (displayChildTickets || !ticket.hasParent()) {
	            	result.add(ticket);
	            	
	                if (ticket.isSystemTicket()) {
	            		hasUnresolvedTickets = true;
	            	}
	                
	                if (ticket instanceof BelteMexTicket) {
	                	beltemexTicketsPlayed = true;
	                }
	                
	                // Across all tickets that have an LL state, keeps the latest previous
	                // participation date. For example, of participations 10 days and 3 days ago,
	                // the one 3 days ago is kept, because an earlier date replaces only null.
	                if (ticket.hasLlState()) {
	                	LocalDate nextParti = ticket.findPreviousParticipation(null, false);

                		if (nextParti != null) {
                			if (lottolandLastOnlineDelivery == null || lottolandLastOnlineDelivery.isBefore(nextParti)) {
                				lottolandLastOnlineDelivery = nextParti;
                			}
                		}
                		
                		lottolandOnlinePlayed = true;
	                }
	            }
            }
            
            // These values are written on every load, so the flags turn false once no such tickets
            // remain. The date is stored as null when no LL ticket has a previous participation.
            prefs.putBoolean("beltemexPlayed", beltemexTicketsPlayed);
            prefs.putBoolean("lottolandOnlinePlayed", lottolandOnlinePlayed);
            
            prefs.putLocalDate("lottolandLastOnlineDelivery", lottolandLastOnlineDelivery);
            
            // Each comparator is constructed with true; the three cases cover every SortOrder
            // constant.
            switch (sortOrder) {
            case FIRST_PARTICIPATION:
                comp = new FirstParticipationComparator(true);
            	break;
            	
            case LAST_PARTICIPATION:
                comp = new NextParticipationComparator(true);
            	break;
            	
            case LAST_UPDATE:
                comp = new LastUpdateComparator(true);
            	break;
            }

            // Arrays.sort on objects is stable, so tickets that compare equal keep the order in
            // which getAllTickets returned them.
            Ticket[] sorted = result.toArray(new Ticket[0]);
            
            Arrays.sort(sorted, comp);
            
            return sorted;
        }
        
        /**
         * Asks for confirmation, then builds an export intent for all tickets and opens a chooser
         * for it. A null intent and a failed start show the same failure toast.
         */
        private void showExportAllDialog() {
        	AlertDialog d = new AlertDialog.Builder(getActivity()).create();
        	
        	d.setTitle(R.string.tickets_fragment_export_all_title);
        	d.setMessage(Texts.getText(R.string.tickets_fragment_export_all_msg));
        	
        	d.setButton(AlertDialog.BUTTON_POSITIVE, Texts.getText(R.string.misc_continue),
        			    (dialog, which) -> {
					        	TicketsExporter over = new TicketsExporter();
					        	Intent intent = over.createExportIntent();
					        	
					        	if (intent == null) {
					                AppUtils.showToastResIcon(getActivity(), R.string.tickets_fragment_export_all_failed, Toast.LENGTH_SHORT);
					                return;	
					        	}
					        	
					            // Any exception from starting the chooser is logged and reported
					            // as a toast instead of propagating.
					            try {
					                startActivity(Intent.createChooser(intent, ""));
					            } catch (Exception e) {
					                Log.e(TAG, "startActivity() failed in exportAllTickets()", e);
					                AppUtils.showToastResIcon(getActivity(), R.string.tickets_fragment_export_all_failed, Toast.LENGTH_SHORT);
					            }
        	});
        			
        	// The back button only closes the dialog.
        	d.setButton(AlertDialog.BUTTON_NEGATIVE, Texts.getText(R.string.misc_back),
					    (dialog, which) -> {
        	});
			
            d.show();
            
            // Runs after show(), so it acts on the dialog as displayed.
            AppUtils.setAlertTextSize(d);
        }
        
        /**
         * Both the cached-data path in loadData and a full reload draw the list through this
         * method.
         */
        private void refreshAdapter() {
    		fillAdapter();
		}
		
        /**
         * Handles the URI stored under actionViewIntentUri at most once. It is cleared before
         * handling, so a failure during handling does not replay it on the next load.
         */
        private void handleActionViewIntent() {
        	Prefs prefs = Prefs.getInstance();
        	
        	String intentUri = prefs.getString("actionViewIntentUri", null);
        	
        	if (intentUri == null) {
        		return;
        	}
        	
        	prefs.putString("actionViewIntentUri", null);
        	
        	// The app may have been opened by a Lottoland return URI.
        	LottolandHelper.ReturnUrlData retData = LottolandHelper.parseReturnUrl(intentUri);
        	
        	// The ignore flag suppresses only the current return URI and is reset afterwards, so
        	// it never affects a second one.
        	if (retData != null) {
	        	if (!prefs.getBoolean("lottolandIgnoreReturnUri", false)) {
	        		handleLottolandResult(retData);
	        	}
	        	
	        	prefs.putBoolean("lottolandIgnoreReturnUri", false);
        	}
        	else {
        		// Otherwise the intent URI may be an importable tickets file.
        		new ViewIntentTicketsImporter(getActivity(), intentUri).execute();
        	}
        }
        
        /**
         * Starts a request task for the first stored promo action, in load order, that was created
         * more than 60 seconds ago, then stops. For example, with actions aged 30 s, 90 s and 120
         * s, only the 90 s one is handled per click.
         */
        private void resolveUnresolvedActions() {
    		PromoAction[] scheine = PromoActionStore.getInstance().loadPromoActions(getActivity(), 0);
    		
    		LocalDateTime now = ZoneTimeUtil.getNow();

    		for (PromoAction schein : scheine) {
    			if (ChronoUnit.SECONDS.between(schein.created, now) > 60L) {
    				new TicketRequestTask(this, schein, true).execute();
    				return;
    			}
    		}
		}
        
		/**
		 * Uses the same 60-second age test as resolveUnresolvedActions to decide whether menu item
		 * 31 is added; an empty store gives false.
		 */
		private boolean hasUnresolvedActions() {
    		PromoAction scheine[] = PromoActionStore.getInstance().loadPromoActions(getActivity(), 0);
    		LocalDateTime now = ZoneTimeUtil.getNow();

    		for (PromoAction schein : scheine) {
    			if (ChronoUnit.SECONDS.between(schein.created, now) > 60L) {
    				return true;
    			}
    		}

    		return false;
		}
		
		/**
		 * Offers an import of stored ticket files once. The asked flag is set before the check, so
		 * the offer is not repeated even when the check throws.
		 */
		private void checkImportFromSdcard() {
			Log.d(TAG, "Checking for tickets import from SDCARD");
			
			Prefs prefs = Prefs.getInstance();
			
			// Ask only once.
			if (prefs.getBoolean("alreadyAskedImport", false)) {
				return;
			}
			
			prefs.putBoolean("alreadyAskedImport", true);
			
			try {
				// Called here with a null ticket array; onPrepareOptionsMenu passes the loaded
				// tickets instead.
				if (AppStorage.hasMatchingTickets((Ticket[])null)) {
					new AlertDialog.Builder(getActivity())
						.setMessage(R.string.tickets_fragment_tickets_found_on_sd)
						.setPositiveButton(R.string.misc_yes, (dialog, which) -> {
			                try {
			                    // The merge runs as a task; only a failure to start it is caught
			                    // here.
			                    new SdCardTicketsMergeTask(TicketsFragment.this).execute();
			                } catch (Exception e) {
			                    Log.e(TAG, "checkImportFromSdcard(): mergeScheineFromSdcard() failed.", e);
			                    AppUtils.showFragmentToastRes(TicketsFragment.this, R.string.tickets_fragment_import_from_sdcard_failed, Toast.LENGTH_LONG);
			                }
						})
						.setNegativeButton(R.string.misc_no, (dialog, which) -> {
						})
						.show();
				}
			} catch (Exception e) {
				Log.e(TAG, "checkImportFromSdcard(): Import from SDCARD failed.", e);
				AppUtils.showFragmentToastRes(TicketsFragment.this, R.string.tickets_fragment_import_from_sdcard_failed, Toast.LENGTH_LONG);
			}
		}

		/**
		 * With saved state it returns null and builds no view, adapter or button. When tickets
		 * were loaded earlier they are drawn at once, and reserved is set so that loadData does
		 * not draw them again.
		 */
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	    	
	    	if (savedInstanceState != null) {
	    		return null;
	    	}
	    	
	        View v = inflater.inflate(R.layout.tickets_view, container, false);
	        
	        // A new adapter is created for each view. fillAdapter writes into this field, so it
	        // must exist before any reload draws.
	        ticketsAdapter = new TicketsListAdapter(getActivity(), R.layout.tickets_row);
	        setListAdapter(ticketsAdapter);
	        
	        newTicketButton = v.findViewById(R.id.tickets_view_new_ticket_button);
	        newTicketButton.setOnClickListener(this);

	        if (tickets != null) {
	    		refreshAdapter();
	    		reserved = true;
	        } else {
	        	reserved = false;
	        }
	        
	        markViewCreated();
	        
	        return v;
		}
		
		/**
		 * Rebuilds the menu on each preparation. Each item appears only when its action applies:
		 * old promo actions, at least two tickets for sorting, stored files to import, expired
		 * tickets, developer mode, or any tickets for export. Import help is always added.
		 */
		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);

			if (hasUnresolvedActions()) {
				showAsActionIfSupported(menu.add(Menu.NONE, 31, 0, R.string.tickets_fragment_unresolved_actions).setIcon(R.drawable.ic_action_refresh_ext_tickets));
			}
			
	        // Sorting is offered only for two or more tickets. This reads tickets, so a reload
	        // must already have run.
	        if (tickets.length > 1) {
	        	SubMenu submenu = menu.addSubMenu(Menu.NONE, Menu.NONE, 0, R.string.tickets_fragment_sort);

	        	// Highlight the sort shortcut letters.
	        	SpannableString s1 = new SpannableString(getString(R.string.tickets_fragment_sort_last_participation));
	        	SpannableString s2 = new SpannableString(getString(R.string.tickets_fragment_sort_first_participation));
	        	SpannableString s3 = new SpannableString(getString(R.string.tickets_fragment_sort_last_update));

	        	try {
		        	// The offsets are fixed character positions in the localized strings. A string
		        	// shorter than an end offset makes setSpan throw; the exception is caught, so
		        	// the menu still appears with the spans that were set before the failure.
		        	s1.setSpan(createSortShortcutSpan(), 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        	s1.setSpan(createSortShortcutSpan(), 19, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        	s1.setSpan(createSortShortcutSpan(), 26, 28, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		        	s2.setSpan(createSortShortcutSpan(), 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        	s2.setSpan(createSortShortcutSpan(), 18, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        	s2.setSpan(createSortShortcutSpan(), 25, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		        	s3.setSpan(createSortShortcutSpan(), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        	s3.setSpan(createSortShortcutSpan(), 8, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        	s3.setSpan(createSortShortcutSpan(), 20, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        	} catch (Exception e) {
					Log.e(TAG, "setSpan() failed in onPrepareOptionsMenu()", e);
	        	}
	        	
	        	// Item ids 25 to 33 are matched in onOptionsItemSelected and must stay unique.
	        	MenuItem m1 = submenu.add(Menu.NONE, 27, 0, s1);
	        	MenuItem m2 = submenu.add(Menu.NONE, 28, 0, s2);
	        	MenuItem m3 = submenu.add(Menu.NONE, 29, 0, s3);
	        	
	        	// Mark the current sort order and show the sort menu as action.
	        	if (AppUtils.isAlwaysTrue()) {
		        	switch (sortOrder) {
		        	case LAST_PARTICIPATION:
		        		submenu.setIcon(R.drawable.ic_action_sort_lp);
		        		m1.setCheckable(true);
		        		m1.setChecked(true);
		        		break;
		
		        	case FIRST_PARTICIPATION:
		        		submenu.setIcon(R.drawable.ic_action_sort_fp);
		        		m2.setCheckable(true);
		        		m2.setChecked(true);
		        		break;
		
		        	case LAST_UPDATE:
		        		submenu.setIcon(R.drawable.ic_action_sort_lu);
		        		m3.setCheckable(true);
		        		m3.setChecked(true);
		        		break;
		        	}
		        	
					showAsActionIfSupported(submenu.getItem());
	        	}

	        	submenu.setHeaderTitle(R.string.tickets_fragment_sort);
	        }
	        
			boolean scheineAvail = false;
			
			try {
		        // Timed because the storage check runs on every menu preparation on the UI thread;
		        // a run over 500 ms also logs a warning.
		        long ms = System.currentTimeMillis();
		        
				scheineAvail = AppStorage.hasMatchingTickets(Lotteries.getInstance().getAllTickets());
						        
		        long duration = System.currentTimeMillis() - ms;
		        
		        Log.dm(TAG, "Duration of executing areStoredTicketsAvail() = " + duration + " msecs.");
		        
		        if (duration > 500L) {
		        	Log.w(TAG, "Duration (" + duration + " millisecs) of executing areStoredTicketsAvail() is too long for onPrepareOptionsMenu()");
		        }
		        
			} catch (Exception e) {
				// When the check fails, scheineAvail stays false and the import item is left out.
				Log.e(TAG, "Reading tickets from SD card failed.");
			}

			if (scheineAvail) {
				MenuItem m = menu.add(Menu.NONE, 26, 0, R.string.tickets_fragment_menu_import_from_sd);
				m.setIcon(R.drawable.ic_action_from_sdcard);
				showAsActionIfSupported(m);
			}

	        try {
	        	// A new database helper is used for the count. Any failure leaves out the
	        	// delete-expired item.
	        	if (Lotteries.getInstance().countExpiredTickets(new DrawDatabase(getActivity())) > 0) {
					MenuItem m = menu.add(Menu.NONE, 25, 0, R.string.tickets_fragment_menu_del_exp_ticket);
					m.setIcon(R.drawable.ic_action_delete);
					showAsActionIfSupported(m);
	        	}
	        } catch (Exception e) {
				Log.e(TAG, "Lotteries.countExpiredTickets() failed", e);
	        }
	        
	        // Not passed to showAsActionIfSupported, so it stays in the overflow menu.
	        if (AppUtils.isDeveloperMode()){
				MenuItem m = menu.add(Menu.NONE, 32, 0, R.string.tickets_fragment_delete_all_tickets);
				m.setIcon(R.drawable.ic_action_delete);
	        }
	    
			if (Lotteries.getInstance().hasTickets()) {
				menu.add(Menu.NONE, 33, 0, R.string.tickets_fragment_menu_export);				
			}
			
			menu.add(Menu.NONE, 30, 0, R.string.tickets_fragment_menu_import);
			
	        populateMenu(menu);
		}
		
		@Override
		public void onClick(View v) {
			// Only the new-ticket button is registered with this listener.
			if (v == newTicketButton) {
	    		new LotterySelectionDialog(getActivity()).show();
			}
		}

		/**
		 * Uses the cached tickets when no refresh is pending and draws them only if onCreateView
		 * has not already done so (reserved false); otherwise it reloads from the database. The
		 * import offer and the pending view intent are checked on every call.
		 */
		@Override
		protected void loadData() {
			if (!getRefreshNeeded() && tickets != null) {
		        if (!reserved) {
		        	refreshAdapter();
		        }
			} else {
				reloadTicketsFromDb();
			}
			
	        checkImportFromSdcard();
			
			handleActionViewIntent();
		}
		
		/**
		 * Notifications are turned off while rows are added, and a single notifyDataSetChanged is
		 * sent at the end. With 3 tickets the rows are 0 to 2 plus a null row 3, which
		 * onListItemClick ignores.
		 */
		public void fillAdapter() {
			ticketsAdapter.setCompactMode(hasUnresolvedTickets);
			
			ticketsAdapter.setNotifyOnChange(false); // Suppress a notify per added ticket.
			ticketsAdapter.clear();
			
			for(Ticket ticket : tickets) {
	    		ticketsAdapter.add(ticket);
	        }
			
			// Append a null row after the tickets.
	        if (tickets.length > 0) {
	        	ticketsAdapter.add(null);
	        }
	            	        
	        ticketsAdapter.notifyDataSetChanged();
		}
		
	    /**
	     * Re-sorts the tickets Lotteries already holds, without calling refreshTickets; sort
	     * changes and deletions use it.
	     */
	    public void reloadAndShowTickets() {
	    	tickets = loadSortedTickets();
	    	
			refreshAdapter();
		}
	    
	    /**
	     * When the fragment is not visible, the reload is deferred through the refresh flag that
	     * loadData checks. A failed database read is only logged, and the list is still rebuilt
	     * from what Lotteries holds. The menu is refreshed afterwards because its items depend on
	     * the tickets.
	     */
	    public void reloadTicketsFromDb() {
	    	if (!getUserVisible()) {
	    		// Refresh later.
	    		setRefreshNeeded(true);
	    		return;
	    	}
	    	
	    	AppUtils.logMemoryUsage("TicketsFragment.refreshViewFromDB()");

			// Read possibly new scheine from DB and populate listview.
	    	try {
	    		Lotteries.getInstance().refreshTickets(new DrawDatabase(getActivity()));
	    	}
	    	catch(Exception e) {
	    		Log.e(TAG, "Reading tickets from DB failed.", e);
	    	}
	    	
	    	reloadAndShowTickets();
	    	
	    	refreshOptionsMenu();
	    }
	    
		/**
		 * A ticket whose LL state is 1 starts a verification task; any other ticket opens its
		 * context menu.
		 */
		@Override
		public void onListItemClick(ListView l, View lv, int pos, long id) {
			if (pos == tickets.length) {
				// The last row is the trailing null row.
				return;
			}

			// Negative positions and positions past the null row are logged and ignored.
			if (pos < 0 || pos > tickets.length) {
				Log.e(TAG, "Invalid position " + pos + " in onListItemClick().");
				return;
			}
	    	
			Ticket ticket = tickets[pos];
	    	
			if (ticket.hasLlState() && ticket.getLlState() == 1) {
		    	new TicketVerificationTask(this, ticket).execute();
			} else {
				new TicketContextMenu(this, ticket).show();
			}
		}
		
		/**
		 * The order id and the cost must both parse as numbers, otherwise the URI is dropped with
		 * a log entry only. The order id is looked up first as a ticket and then as a promo
		 * action.
		 */
		private void handleLottolandResult(LottolandHelper.ReturnUrlData retData) {
			long orderId;
			
			try {
				orderId = Long.parseLong(retData.orderId);				
			} catch (Exception e) {
				Log.e(TAG, "Non numeric orderId value \"" + retData.orderId + "\" retrieved from Lottoland.");
				return;
			}
			
			try {
				// Parsed here only to validate it; the cost is parsed again where it is stored.
				Integer.parseInt(retData.cost);				
			} catch (Exception e) {
				Log.e(TAG, "Non numeric cost value \"" + retData.cost + "\" retrieved from Lottoland.");
				return;
			}
			
			Ticket schein;
			
			try {
				schein = Lotteries.getInstance().getTicketById(orderId, new DrawDatabase(getActivity()));
			} catch (Exception e) {
				Log.e(TAG, "Lotteries.findTicket() failed.", e);
				return;
			}

			if (schein == null) {
				// A promo action may have delivered a ticket to Lottoland.
				Log.i(TAG, "No ticket found for orderId \"" + retData.orderId + "\" retrieved from Lottoland. Is there a promo action for this id?");
				
				// The promo action is looked up by the raw string id, not by the parsed long.
				PromoAction action = PromoActionStore.getInstance().loadPromoAction(getActivity(), retData.orderId);
						
				if (action != null) {
					new TicketRequestTask(this, action, false).execute();
					
					logPromoAction(action, retData);
				} else {
					Log.e(TAG, "Neither a ticket nor a promo action found for id = " + retData.orderId);
				}
				
				// Returns whether or not a promo action was found, so no alert is shown in this
				// case.
				return;
			}
			
			// Try to save new ticket status.
			try {
				// A success sets state 2 and stores the cost; any other status sets state 3.
				if (retData.isSuccess()) {
					schein.setLlState(2); 
					
					try {
						schein.setCostAndCharge(Integer.parseInt(retData.cost));
					}
					catch(Exception e) {
						// Keep stored value.
						Log.e(TAG, "Non numeric ticket costs received from Lottoland: " + retData.cost);
					}
				}
				else {
					schein.setLlState(3);
				}
					
				// The Lottoland date is set from network time for both success and failure
				// results.
				schein.setLlDate(NetworkTime.getInstance().getNow());
					
				// Saves through a new database helper, then reloads, which is deferred if the
				// fragment is not visible.
				new DrawDatabase(getActivity()).saveTicket(schein);
				
				reloadTicketsFromDb();
						
				logDeliveredTicket(schein, retData);

			} catch (Exception e) {
				// A failure here is only logged; the alert below is still shown.
				Log.e(TAG, "Error while updating Lottoland status in ticket \"" + schein.getName() + "\".", e);
			}
			
			// On success the stored promo code and its date are cleared after the confirmation
			// alert.
			if (retData.isSuccess()) {
				String text = Texts.formatText(R.string.tickets_fragment_ll_confirmation, schein.getLotteryName(), schein.getName());
				
				AppUtils.showAlert(getActivity(), text);
				
				Prefs prefs = Prefs.getInstance();
				
				prefs.putString("lottolandPromoCode", null);
				prefs.putString("lottolandPromoCodeDate", null);
			}
			else {
				Log.e(TAG, "Lottoland returned \"non-success\" status code: " + retData.status + ". orderId = " + retData.orderId + 
								                                                                                ", cost = " + retData.cost);
				// Display error message.
				String text = Texts.formatText(R.string.tickets_fragment_ll_error, "Lottoland.com", retData.status);
				
				AppUtils.showAlert(getActivity(), text);
			}
		}
		
		/**
		 * Non-ASCII characters in the ticket name become '?' before the ticket is described. The
		 * description is split into two fields of at most 255 characters each; for example, 600
		 * characters give 255 in desc, the next 255 in desc2, and the last 90 are dropped.
		 */
		private void logDeliveredTicket(Ticket ticket, LottolandHelper.ReturnUrlData retData) {
	        String prodOrTest = AppUtils.isLottolandTestAccessEnabled() ? "TEST" : "PROD";

			String desc = ticket.describe(ticket.getName().replaceAll("[^\\x00-\\x7F]", "?"));
			String desc2 = "";
						
			if (desc.length() > 255) {
				desc2 = desc.substring(255);
				desc = desc.substring(0, 255);
				
				if (desc2.length() > 255) {
					desc2 = desc2.substring(0, 255);
				}
			}

			try {
				// A failed send is only logged and does not affect the saved ticket.
				new ServerMessenger().sendLogMsg("LlTicket", desc, null, new String[]{ticket.getLottery().toString(), retData.cost, retData.orderId, prodOrTest, desc2});
			} catch (Exception e) {
				Log.e(TAG, "Sending log msg for delivered LL ticket failed.", e);
			}
		}
				
		/**
		 * Uses a single field of at most 255 characters; a 300-character description loses its
		 * last 45.
		 */
		private void logPromoAction(PromoAction action, LottolandHelper.ReturnUrlData retData) {
	        String prodOrTest = AppUtils.isLottolandTestAccessEnabled() ? "TEST" : "PROD";

			String desc = action.toString();
						
			if (desc.length() > 255) {
				desc = desc.substring(0, 255);
			}
			
			try {
				new ServerMessenger().sendLogMsg("LlPromoAction", desc, null, new String[]{action.name, retData.cost, retData.orderId, prodOrTest});
			} catch (Exception e) {
				Log.e(TAG, "Sending log msg for delivered LL ticket failed.", e);
			}
		}

		/**
		 * Dispatches on the fixed item ids added in onPrepareOptionsMenu. Ids not handled here go
		 * to handleMenuItem and then to the superclass.
		 */
		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == 26) {
				new AlertDialog.Builder(getActivity())
					.setMessage(R.string.tickets_fragment_from_sdcard_confirm)
					.setPositiveButton(R.string.misc_yes, (dialog, which) -> new SdCardTicketsMergeTask(TicketsFragment.this).execute())
					.setNegativeButton(R.string.misc_no, (dialog, which) -> {
						// Nothing to do.
					})
					.show();
				return true;
			}
			
	        Prefs prefs = Prefs.getInstance();
	        
	        int order = prefs.getInt("ticketsSortOrdinal", -1);
	        // A new sort order is persisted only when an ordinal is already stored. With -1
	        // stored, the choice lasts only as long as this fragment instance.
	        boolean isOrdered = (order > -1);
	        
			if (item.getItemId() == 27) {
				sortOrder = SortOrder.LAST_PARTICIPATION;
		        
		        if (isOrdered) {
					prefs.putInt("ticketsSortOrdinal", sortOrder.ordinal());
		        }
		        
				// Both the menu check mark and the list order depend on sortOrder, so both are
				// refreshed.
				refreshOptionsMenu();
				reloadAndShowTickets();
				return true;
			}
			
			if (item.getItemId() == 28) {
				sortOrder = SortOrder.FIRST_PARTICIPATION;

		        if (isOrdered) {
		        	prefs.putInt("ticketsSortOrdinal", sortOrder.ordinal());
		        }

				refreshOptionsMenu();
				reloadAndShowTickets();
				return true;
			}

			if (item.getItemId() == 29) {
				sortOrder = SortOrder.LAST_UPDATE;

		        if (isOrdered) {
		        	prefs.putInt("ticketsSortOrdinal", sortOrder.ordinal());
		        }

				refreshOptionsMenu();
				reloadAndShowTickets();
				return true;
			}
			
			// After confirmation, deletes each ticket whose isDueWithChild is true. An exception
			// stops the loop, keeps the deletions already made and shows an error dialog.
			if (item.getItemId() == 25) {
				new AlertDialog.Builder(getActivity())
				.setMessage(R.string.tickets_fragment_delete_expired_confirm)
				.setPositiveButton(R.string.misc_yes, (dialog, which) -> {
				    try {
				        DrawDatabase DrawDatabase = new DrawDatabase(getActivity());
				    	
				        for(Ticket t : Lotteries.getInstance().getTickets(DrawDatabase, false)) {
				        	if (t.isDueWithChild()) {
				        		DrawDatabase.deleteTicket(t);
				        	}
				        }
				        
				        reloadAndShowTickets();
				        
						AppUtils.showFragmentToastRes(TicketsFragment.this, R.string.tickets_fragment_delete_expired_toast, Toast.LENGTH_LONG);
				    } catch (Exception e) {
						new ErrorDialog(getActivity(), false, AppUtils.describeThrowable(e), R.string.tickets_fragment_delete_expired_failed).show();
				    }
        		})
                .setNegativeButton(R.string.misc_no, (dialog, which) -> {
                })
                .show();
				
				return true;
			}
			
			// Developer item: deletes every ticket without confirmation and reports a failure in
			// an alert.
			if (item.getItemId() == 32) {
			    try {
			        DrawDatabase DrawDatabase = new DrawDatabase(getActivity());
			        
			        for(Ticket t : Lotteries.getInstance().getTickets(DrawDatabase, false)) {
			            DrawDatabase.deleteTicket(t);
			        }
			        
			        reloadAndShowTickets();
			    } catch (Exception e) {
					AppUtils.showAlert(getActivity(), "Deleting of tickets failed. " + AppUtils.describeThrowable(e));
			    }

			    return true;
			}
			
			// Opens the help activity with the import info URL; a failed start is only logged.
			if (item.getItemId() == 30) {
			    try {
			    	Intent i = new Intent(getActivity(), HelpViewActivity.class);
			    	
			    	i.putExtra("htmlInternetUrl", AppSettings.getImportInfoHelpUrl());
			    	
			        startActivity(i);
			    }
			    catch(Exception e) {
			    	Log.e(TAG, "Displaying Import help failed.", e);
			    }

			    return true;
			}
			
			if (item.getItemId() == 33) {
				showExportAllDialog();
				return true;
			}
			
			if (item.getItemId() == 31) {
				resolveUnresolvedActions();
				return true;
			}
			
			return handleMenuItem(item) || super.onOptionsItemSelected(item);
		}

		/**
		 * Scrolls to the adapter row that holds the given ticket. Any exception is logged rather
		 * than thrown.
		 */
		public void makeTicketVisible(Ticket ticket) {
			try {
				getListView().setSelection(ticketsAdapter.getPosition(ticket));
			}
			catch(Exception e) {
				Log.e(TAG, "makeTicketVisible() failed.", e);
			}
		}
}
