/*
 * Lists the results of stored tickets and lets the user restrict them to results with wins.
 * computeResults loads drawings and tickets and builds filteredParticipations, and showResults
 * copies that array into the WinningsAdapter; both methods are synchronized on the fragment, and a
 * null array means no results exist yet. ComputeWinningsTask is started on resume when no results
 * exist, from loadData, and from a broadcast receiver that is registered in onResume and
 * unregistered in onPause. The options menu adds a filter item that opens WinningsFilterDialog,
 * and tapping a row opens ParticipationActivity.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Texts;
import app.lottery.filter.TicketResults;
import app.db.tables.DrawDatabase;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class WinningsFragment extends LottoListFragment {

    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause. It restarts the
     * computation only while the fragment is visible to the user.
     */
    private BroadcastReceiver updateReceiver;

    private static final String TAG = AppUtils.getClassTag(WinningsFragment.class);

    private WinningsAdapter adapter;
    /**
     * When true, computeResults keeps only results with wins. It is reset to false in onCreateView
     * and restored from Prefs in onResume if saving the filter is enabled.
     */
    private boolean filterOn;
    private TextView emptyText;
    private TextView bottomText;
    /**
     * Last computed results; null until computeResults succeeds, and null again after
     * prepareRecompute.
     */
    private TicketResults[] filteredParticipations;

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so such failures are logged
        // rather than ending the pause.
        try {
            if (updateReceiver != null && getActivity() != null)
                getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception ex) {
            Log.e(TAG, "unregisterReceiver(updateUiReceiver) failed. " + ex.getClass().getName() + ": " + ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("de.callavan.lotto.UpdateZiehungActivity");
        // Apps targeting Android 14 must say whether a receiver takes other apps' broadcasts.
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getActivity().registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else if (getActivity() != null )
            getActivity().registerReceiver(updateReceiver, intentFilter);

        Prefs prefs = Prefs.getInstance();
        if (prefs == null) return;
        // The saved filter state is read only when saving is enabled; otherwise filterOn keeps the
        // value set by onCreateView or setFilterOn.
        if (prefs.getBoolean("saveGewinneFilter",false))
            filterOn = prefs.getBoolean("gewinneFilterOn", false);
        // Results are computed on resume only if none exist yet, so returning to the fragment
        // reuses earlier ones.
        if ( filteredParticipations == null )
            new ComputeWinningsTask(this, true).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // A fragment recreated with saved state gets no view from this method and no receiver.
        if (savedInstanceState != null)
            return null;
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getUserVisible()) {
                    if (AppUtils.isDeveloperMode()) {
                        Log.d(TAG, "WinningsFragment UI update due to UpdateAndNotify...Task");
                        AppUtils.showFragmentToast(WinningsFragment.this, "WinningsFragment received UPDATE_DRAWINGS_ACTION msg.", 0);
                    }
                    new ComputeWinningsTask(WinningsFragment.this).execute();
                }
            }
        };

        View rootView = inflater.inflate(R.layout.winnings_view, container, false);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);
        bottomText = (TextView) rootView.findViewById(R.id.winnings_bottom_text);
        adapter = new WinningsAdapter(getActivity(), R.layout.winnings_row, true);
        setListAdapter(adapter);
        filterOn = false;
        // Results kept across view recreation are shown at once and reserved is set to true;
        // otherwise reserved is false.
        if (filteredParticipations == null)
            reserved = false;
        else {
            showResults();
            reserved = true;
        }
        markViewCreated();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // 24 is the menu item id of the filter action
        MenuItem filterItem = menu.add(0, 24, 0, R.string.winnings_fragment_menu_filter);
        // The icon shows whether the wins-only filter is on.
        filterItem.setIcon(filterOn ? R.drawable.ic_action_filter_on : R.drawable.ic_action_filter);
        showAsActionIfSupported( filterItem );

        populateMenu(menu);
    }

    public void setFilterOn(boolean filterOn) {
        this.filterOn = filterOn;
    }

    /**
     * Drops the current results, so the next ComputeWinningsTask computes them anew.
     */
    public void prepareRecompute() {
        filteredParticipations = null;
    }

    @Override
    protected void loadData() {
        if (!getUserVisible())
            return;
        // Cached results are shown at once, and a new computation always starts to refresh them.
        if ( filteredParticipations != null )
            showResults();
        new ComputeWinningsTask(this).execute();
    }

    /**
     * Synchronized with showResults, so filteredParticipations is not replaced while the adapter
     * is being refilled.
     */
    synchronized void computeResults() {
        DrawDatabase db = new DrawDatabase(getActivity());
        Lotteries lotteries = Lotteries.getInstance();
        // The flag is cleared before the refresh, so a failing refresh is not retried on the next
        // computation unless the flag is set again.
        if ( Prefs.getInstance().getBoolean("backgroundGewinnChanged", false)) {
            Prefs.getInstance().putBoolean("backgroundGewinnChanged", false);
            try {
                lotteries.refreshDrawings(db)  ;
            } catch (Exception ex) {
                Log.e(TAG, "Lotteries.refreshDrawingsFromDb() failed.", ex);
            }
        }
        try {
            lotteries.getDrawings(db, false);
            lotteries.getTickets( db, true);
            TicketResults[] participations = TicketResults.getAll();
            List<TicketResults> participationList = new ArrayList<TicketResults>();
            for( TicketResults participation : participations) {
                // With five results of which two have wins, the filter gives an array of two, and
                // without it the array holds all five.
                if (filterOn) {
                    if (participation.hasWins())
                        participationList.add( participation );
                } else
                    participationList.add( participation );
            }
            filteredParticipations = participationList.toArray( new TicketResults[0] );

        } catch (Exception ex) {
            Log.en(TAG, "Participation.computeAllParticipations failed.", ex);
        }
    }

    public synchronized void showResults() {
        int nTickets = 0;
        try {
            // A failing ticket lookup leaves nTickets at 0, which shows the no-tickets message.
            nTickets = Lotteries.getInstance().getTickets(null, false).length;
        } catch (Exception ignore) {}
        if (nTickets > 0) {
            // The no-results message appears only when the filter is off. With the filter on and
            // nothing won, the empty text is cleared and the bottom text stays visible.
            if (!filterOn && filteredParticipations.length == 0) {
                emptyText.setText(nTickets == 1 ? Texts.getText(R.string.misc_no_participations_one_ticket) : Texts.getText(R.string.misc_no_participations_multiple_tickets));
                bottomText.setVisibility(TextView.GONE);
            } else {
                emptyText.setText("");
                bottomText.setVisibility(TextView.VISIBLE);
            }
        } else {
            emptyText.setText(Texts.getText(R.string.misc_no_tickets_stored));
            bottomText.setVisibility(TextView.GONE);
        }
        if (filteredParticipations == null) {
            Log.e(TAG, "WinningsFragment.filteredParticipationsArray = null.");
            return;
        }
        // Change notifications are paused while the adapter is refilled and sent once at the end.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (TicketResults participation : filteredParticipations)
            adapter.add(participation);

        // A null entry follows every non-empty list, and onListItemClick ignores clicks on it.
        if (filteredParticipations.length > 0)
            adapter.add(null);
        adapter.notifyDataSetChanged();
    }

    public boolean hasResults() {
        return filteredParticipations != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Must equal the id given to the filter item in onPrepareOptionsMenu.
        if (item.getItemId() == 24) {
            WinningsFilterDialog dialog = new WinningsFilterDialog(this, filterOn);
            dialog.show();
            return true;
        }
        // Every other item goes to handleMenuItem.
        return handleMenuItem(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TicketResults ParticipationTicket = adapter.getItem(position);
        if (ParticipationTicket == null) {
            return;
        }
        // Details open only if the lottery's GUI adapter enables dialogs. The ticket is passed
        // through the static ParticipationActivity.participationTicket field rather than through
        // the Intent.
        if (LotteryGuiFactory.createAdapter( ParticipationTicket.getDrawing().getLottery()).getDialogFactory().isDialogEnabled()) {
            ParticipationActivity.participationTicket = ParticipationTicket;
            Intent intent = new Intent(getActivity(), ParticipationActivity.class);
            startActivity(intent);
        } else
            AppUtils.showToastResIcon(adapter.getContext(), R.string.winnings_fragment_no_participation_details, Toast.LENGTH_SHORT);
    }
}
