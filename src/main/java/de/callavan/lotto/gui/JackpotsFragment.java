/*
 * Shows the list of lotteries with their jackpots and next drawings, and drives the server updates
 * behind it. loadData fills the adapter, runs start-up work on the first load, starts a drawings
 * update from the server when enough time has passed, and starts the daily tasks at most once per
 * calendar day. While the fragment is resumed, a handler re-posts a runnable that rebuilds the
 * list every 30 seconds, and onPause cancels it. The sort order is a static flag read by
 * fillAdapter and the options menu and changed by the two sort menu items.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.os.Handler;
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
import app.lottery.filter.Lotteries;
import app.db.tables.DrawDatabase;

import de.callavan.lotto.gcmfirebase.GcmRegistration;
import de.callavan.lotto.servertasks.ServerTaskManager;
import de.callavan.lotto.util.AdIdSender;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;
import de.callavan.lotto.util.VersionChecker;

import java.util.HashSet;
import java.util.Set;

public class JackpotsFragment extends LottoListFragment implements View.OnClickListener, Updatable,
		Refreshable {

	private static final String logTag = AppUtils.getClassTag(JackpotsFragment.class);
	private boolean firstResume = true;
	private Handler refreshHandler;
	private RefreshJackpotsRunnable refreshTask;
	private boolean updatedFromServer;
	private FloatingActionButton addLotteryButton;
    private JackpotsListAdapter adapter;
    /**
     * Static, so the chosen sort order outlives the fragment instance; true sorts by next drawing,
     * false by name (menu item ids 24 and 25).
     */
    private static boolean sortByNextDrawing = true;

    /**
     * The day key is checked here on the calling thread but only marked done by the worker after
     * processDailyTasks returns, so if processing throws, the tasks are tried again on the next
     * load.
     */
    private void runDailyTasksOncePerDay() {
        if (AppUtils.isTaskDoneToday("dailyTaskCheckDay")) {
            return;
        }
        final JackpotsFragment pThis = JackpotsFragment.this;
        Thread processor = new Thread() {
			public void run() {
				Log.i(logTag, "Reading and processing daily tasks from server.");
				ServerTaskManager.processDailyTasks(pThis.getContext());
				AppUtils.markTaskDoneToday("dailyTaskCheckDay");
			}
		};
		processor.start();
    }

    /**
     * Every list rebuild comes through here: the periodic runnable, onRefresh, onUpdate, the sort
     * menu items and updateFromServerIfDue.
     */
    synchronized private void refreshList() {
        fillAdapter();
    }

    private void refreshDrawings() {
        // Reload lotteries from Database, so we can display latest drawings in list of jackpots.
        try {
            Lotteries.getInstance().refreshDrawings(new DrawDatabase(getActivity()));
        } catch (Exception e) {
            // A failed reload is only logged; the list is still rebuilt from whatever drawings the
            // lotteries already hold.
            Log.en(logTag, "Lotteries.refreshDrawingsFromDb(); failed.", e);
        }
        refreshList();
    }

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops the periodic refresh loop while the fragment is not visible; onResume starts
			// it again.
			refreshHandler.removeCallbacks(refreshTask);
		} catch (Exception ex) {
			Log.e(logTag, "refreshJackpotsHandler.removeCallbacks() failed", ex);
		}
	}

    @Override
    public void onResume() {
		try {
			super.onResume();
			// A new Handler is made on each resume and the runnable is posted at once, so the list
			// is rebuilt immediately and then every 30 seconds; the runnable object itself is kept
			// across resumes.
			refreshHandler = new Handler();
			if (refreshTask == null) {
				refreshTask = new RefreshJackpotsRunnable();
			}
			refreshHandler.post(refreshTask);
		} catch (Exception e) {
			Log.e(logTag, "onResume() failed.", e);
		}
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Called back by the filter dialog and the drawings update task; besides rebuilding the list
     * and menu it flags the drawings screen so it reloads when next shown.
     */
    @Override
    public void onUpdate() {
        refreshList();
        refreshOptionsMenu();
		try {
			if (DrawingsFragment.instance != null) {
				DrawingsFragment.instance.setRefreshNeeded(true);
			}
		} catch (Exception e) {
			Log.e(logTag, "theDrawingsFragment.setRefreshRequired(true) failed.", e);
		}
    }

    @Override
    public void onClick(View v) {
        if (v == addLotteryButton) {
            LotteriesFilterDialog filterDialog = new LotteriesFilterDialog(getActivity());
            filterDialog.setListener(this);
            filterDialog.show();
        }
    }

    @Override
    public void onListItemClick(ListView l, View view, int row, long id) {
    }

    @Override
    protected void loadData() {
        if (getRefreshNeeded()) {
            // Reload lotteries from Database, so we can display latest drawings in list of jackpots.
            refreshDrawings();
        } else {
            // Refresh list
            fillAdapter();
        }
        // Retrieve some data from the server
        HashSet<String> updateTaskIds = new HashSet<String>();
        // Version check, cloud-messaging registration and advertising ID sending run only on the
        // first load of this instance; the version checker may add task ids to updateTaskIds, and
        // if it reports an upgrade the server update below starts regardless of the pause.
        if (firstResume) {
            firstResume = false;
            // Check for version upgrade.
            VersionChecker versionChecker = new VersionChecker(getActivity());
            updatedFromServer = versionChecker.handleVersionUpgrade(updateTaskIds);
            // Force/register google/firebase cloud messaging registration.
            GcmRegistration.register(getActivity());
            new AdIdSender(getActivity()).startSending();
        }
        // Don't update too often
        updateFromServerIfDue(updateTaskIds);
        runDailyTasksOncePerDay();
    }

	/**
	 * Does nothing before onCreateView has created the adapter.
	 */
	public void fillAdapter() {
		if (adapter == null) {
			return;
		}
		TicketSummaryLoader jackpotsTask = new TicketSummaryLoader();
        // Change notification is off while clearing and adding, so the list view is told once, by
        // notifyDataSetChanged at the end.
        adapter.setNotifyOnChange(false);
		adapter.clear();
        // The argument is the negation of the sort flag, so it is true when sorting by name.
        TicketSummaryLoader.TicketSummary[] jackpots = jackpotsTask.loadSummaries(!sortByNextDrawing);
        for (TicketSummaryLoader.TicketSummary jackpot : jackpots) {
            adapter.add(jackpot);
        }
        // A null entry is appended as the end-of-list marker, which JackpotsListAdapter draws with
        // its own row layout; an empty list gets no marker.
        if (jackpots.length > 0) {
		    adapter.add(null);
        }
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (savedInstanceState != null) {
			// Returns no view on recreation, so adapter can stay null; onPrepareOptionsMenu checks
			// for that.
			return null;
		}
		View view = inflater.inflate(R.layout.jackpots_view, container, false);
        disablePermanentMenuKey();
        addLotteryButton = (FloatingActionButton) view.findViewById(R.id.jackpots_view_add_lottery_button);
        addLotteryButton.setOnClickListener(this);
		adapter = new JackpotsListAdapter(getActivity(), R.layout.jackpots_row);
        setListAdapter(adapter);
        fillAdapter();
        reserved = true;
		markViewCreated();
		return view;
	}

    /**
     * Displays the menu for the activity.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The count includes the null end marker, so the sort submenu appears only from four
        // lotteries upward (four summaries plus the marker make five).
        if (adapter != null && adapter.getCount() > 4) {
            SubMenu submenu = menu.addSubMenu(0, Menu.NONE, Menu.NONE, R.string.jackpots_fragment_menu_sort).setIcon(
                    R.drawable.ic_action_sort);
            MenuItem sortByNextDrawing = submenu.add(0, 24, Menu.NONE, R.string.jackpots_fragment_menu_sort_next_drawing);
            MenuItem sortByName = submenu.add(0, 25, Menu.NONE, R.string.jackpots_fragment_menu_sort_alpha);
            showAsActionIfSupported(submenu.getItem());
            // Mark sort order if it is being used
            if (JackpotsFragment.sortByNextDrawing) {
                sortByNextDrawing.setCheckable(true);
                sortByNextDrawing.setChecked(true);
            } else {
                sortByName.setCheckable(true);
                sortByName.setChecked(true);
            }
        }

        // populate the menu items
        populateMenu(menu);
    }

    /**
     * pause is the milliseconds since the last stored start; for example a stored 1,000,000 and a
     * current 1,600,000 give 600,000 ms, which starts an update only if getExecAsyncUpdPause() is
     * smaller.
     */
    private void updateFromServerIfDue(Set<String> taskIds) {
        Prefs pref = Prefs.getInstance();
        long lastExecTask = pref.getLong("lastExecAsyncUpd", 0);
        long nowTime = System.currentTimeMillis();
        long pause = nowTime - lastExecTask;
        // A negative pause means the clock went back; the stored time is reset to now so later
        // pauses are measured from here, while this call, seeing a negative pause, does not start
        // an update on time alone.
        if (pause < 0) {
            // Time has been adjusted to past.
            pref.putLong("lastExecAsyncUpd", System.currentTimeMillis());
        }
        // A developer preference that skips the pause on every load and shows a toast as a
        // reminder.
        boolean developNoSrvPause = pref.getBoolean("developNoSrvAccessPause", false);
        if (developNoSrvPause) {
            AppUtils.showFragmentToast(this, "No server access pause!", Toast.LENGTH_SHORT);
        }
        // Don't update too often
        if (updatedFromServer || developNoSrvPause || pause > AppSettings.getExecAsyncUpdPause()) {
			// The start time is stored as soon as the task is started, not when it finishes, so a
			// failed update still waits out the full pause.
			DrawingsUpdateTask task = new DrawingsUpdateTask(getActivity(), taskIds);
			task.setListener(this);
            task.execute();
            // Remember time of this update
            pref.putLong("lastExecAsyncUpd", System.currentTimeMillis());
        } else {
            Log.d(logTag, "No server update executed. Pause = " + (pause / 1000) + " secs. < "
                    + (AppSettings.getExecAsyncUpdPause()/1000) );
            // Without a server update the list is still rebuilt when it is empty or when the
            // backgroundZiehChanged preference is set; that flag is cleared below on both paths.
            if (adapter.isEmpty() || pref.getBoolean("backgroundZiehChanged", false)) {
                refreshList();
            }
        }
        pref.putBoolean("backgroundZiehChanged", false);
    }

    /**
     * Handles item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 24 and 25 are the sort items added in onPrepareOptionsMenu; after the static flag
        // changes, the menu is rebuilt to move the check mark and the list is re-sorted.
        if (item.getItemId() == 24) {
            sortByNextDrawing = true;
            refreshOptionsMenu();
            refreshList();
            return true;
        } else if (item.getItemId() == 25) {
            sortByNextDrawing = false;
            refreshOptionsMenu();
            refreshList();
            return true;
        }
        // Other items go to handleMenuItem first, then to the superclass; false means neither
        // handled it.
        if (handleMenuItem(item)) {
            return true;
        }
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the list, then schedules itself again 30 seconds later. removeCallbacks first drops
     * any other pending post of this runnable so only one schedule is active; onPause removes it
     * to stop the loop.
     */
    private class RefreshJackpotsRunnable implements Runnable {
        public void run() {
            refreshList();
            try {
                refreshHandler.removeCallbacks(this);
            } catch (Exception e) {
            }
            refreshHandler.postDelayed(this, 1000 * 30);
        }
    }
}
