/*
 * Shows the drawings list: drawings held by the Lotteries singleton are kept if they fall after
 * periodStart and pass the active-lottery DisplayFilter, then sorted and pushed into a
 * DrawingsAdapter. onCreateView builds the adapter, the update receiver and the period filter from
 * preferences. loadData then either reuses the cached array or reloads from the database, and may
 * start a DrawingsUpdateTask with this fragment as listener. The options menu offers per-lottery
 * refresh and the lotteries and period filter dialogs; PeriodFilterDialog changes the period
 * through setFilter followed by the refresh calls.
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
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import app.settings.AppSettings;
import app.lottery.filter.DisplayFilter;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import app.ui.adapter.LotteryGuiFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrawingsFragment extends LottoListFragment implements Updatable, Refreshable {

	/**
	 * Window of drawings to list; updatePeriodStart turns each value into the earliest day shown,
	 * and its name is kept in the drawingsFilterEnum preference.
	 */
	public static enum Period {

		ONE_MONTH,
		THREE_MONTHS,
		SIX_MONTHS,
		ONE_YEAR,
		ALL_DRAWINGS,
		WITH_ARCHIVE;
		
	}
	
	private static final String TAG = AppUtils.getClassTag(DrawingsFragment.class);
	
	private DrawingsAdapter adapter;

	/**
	 * Last filtered and sorted result, null until the first refilter; loadData and onCreateView
	 * reuse it instead of reloading when it is set.
	 */
	private Drawing[] drawings;

	private Period filter;

	/**
	 * Lotteries in the order their refresh items were added, rebuilt on every menu preparation.
	 */
	private List<Lottery2> menuDrawings;

	/**
	 * Lower bound for drawing times, set only by updatePeriodStart.
	 */
	private LocalDateTime periodStart;
	
	private BroadcastReceiver updateReceiver;
	
	/**
	 * Static reference to the most recently constructed fragment, set in the constructor.
	 */
	public static DrawingsFragment instance;
	
	public DrawingsFragment() {
		instance = this;
	}

	private void refreshList() {
		fillAdapter();
	}
	
	private void reloadDrawingsFromDb() {
		try {
			// A failed database refresh is logged, and filtering still runs on whatever Lotteries
			// already holds.
			Lotteries.getInstance().refreshDrawings(new DrawDatabase(getActivity()));
		} catch (Exception e) {
			Log.en(TAG, "Lotteries.refreshDrawingsFromDb(); failed.", e);
		}
		refilterDrawings();
	}

	private Drawing[] filterDrawings() {
		long start = System.currentTimeMillis();
		List<Drawing> filtered = new ArrayList<Drawing>();
		DisplayFilter drawingFilter = new DisplayFilter(AppUtils.getActiveLotteries());
		for(Drawing d : Lotteries.getInstance().getAllDrawings()) {
			// isBefore is strict, so a drawing exactly at periodStart is kept.
			if(d.getDateTime().isBefore(periodStart)) continue;
			if(!drawingFilter.isDrawingDisplayed(d)) continue;
			filtered.add(d);
		}
		Drawing[] sorted = filtered.toArray(new Drawing[0]);
		Arrays.sort(sorted, new Drawing.DrawingComparator());
		Log.dm(TAG, "Filtering drawings: "+(System.currentTimeMillis()-start)+" msecs.");
		return sorted;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws if the receiver is not registered; the catch turns that
			// into a log entry.
			if(updateReceiver!=null && getActivity()!=null) {
				getActivity().unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			Log.e(TAG, "unregisterReceiver(updateUiReceiver) failed. " + e.getClass().getName() + ": " + e.getMessage());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("de.callavan.lotto.UpdateZiehungActivity");
		// Registration is skipped when getActivity() returns null. updateReceiver is only assigned in
		// onCreateView.
		if(getActivity()!=null) {
			// Apps targeting Android 14 must say whether a receiver takes other apps' broadcasts.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(this.updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(this.updateReceiver, intentFilter);
			}
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		DisplayFilter drawingFilter = new DisplayFilter(AppUtils.getActiveLotteries());
		menuDrawings = new ArrayList<Lottery2>();
		// With an empty filter no refresh submenu is built and menuDrawings stays empty, so no
		// item id maps to a lottery.
		if(!drawingFilter.isEmpty()) {
			Lotteries lotteries = Lotteries.getInstance();
			SubMenu refreshMenu = menu.addSubMenu(0, 0, 0, R.string.drawings_fragment_menu_refresh);
			refreshMenu.setIcon(R.drawable.ic_action_refresh);
			refreshMenu.setHeaderTitle(R.string.drawings_fragment_menu_refresh_title);
			showAsActionIfSupported(refreshMenu.getItem());
			// Refresh items get ids 27, 28, ... in menu order, and onOptionsItemSelected maps them back by
			// subtracting 27. For example, the third listed lottery (id 29) is
			// menuDrawings.get(2).
			int menuItemId = 27;
			for(Lottery2 drawing : lotteries.getLotteries()) {
				if(!drawingFilter.isLotteryDisplayed(drawing)) continue;
				refreshMenu.add(0, menuItemId, 0, drawing.getDescription());
				menuDrawings.add(drawing);
				menuItemId++;
			}
		}
		// Filter submenu id 24 holds item 25 for the lotteries dialog and item 26 for the period
		// dialog, both handled in onOptionsItemSelected.
		SubMenu filterMenu = menu.addSubMenu(0, 24, 0, R.string.drawings_fragment_menu_filter);
		filterMenu.setIcon(R.drawable.ic_action_filter);
		filterMenu.setHeaderTitle(R.string.drawings_fragment_menu_filter_title);
		showAsActionIfSupported(filterMenu.getItem());
		filterMenu.add(0, 25, 0, R.string.drawings_fragment_menu_filter_lotteries);
		filterMenu.add(0, 26, 0, R.string.drawings_fragment_menu_filter_period);
		populateMenu(menu);
	}
	
	@Override
	public void onRefresh() {
		refilterDrawings();
	}
	@Override
	public void onUpdate() {
		refilterDrawings();
		refreshOptionsMenu();
	}
	
	@Override
	protected void loadData() {
		// Cached drawings are reused unless a refresh is needed; reserved means onCreateView
		// already filled the list, so it is not filled twice.
		if(!getRefreshNeeded() && drawings != null) {
			if(!this.reserved) {
				this.refreshList();
			}
		} else {
			this.reloadDrawingsFromDb();
		}
		updateFromServer(new HashSet<String>());
	}

	/**
	 * Replaces the adapter's content with the current filtered drawings.
	 */
	public void fillAdapter() {
		// Turned off again because ArrayAdapter.notifyDataSetChanged re-enables it, so clear and
		// each add do not redraw and the list is notified once at the end. Requires adapter and
		// drawings to be set.
		this.adapter.setNotifyOnChange(false);
		this.adapter.clear();
		for(Drawing drawing : this.drawings) {
			this.adapter.add(drawing);
		}
	    this.adapter.notifyDataSetChanged();
	}

	public Period getFilter() {
		return filter;
	}
	
	/**
	 * Synchronized on the fragment so that recomputing drawings and refilling the adapter do not
	 * interleave between callers.
	 */
	synchronized void refilterDrawings() {
		this.drawings = this.filterDrawings();
		this.refreshList();
	}

	/**
	 * Requires filter to be set, since switching on null throws. minusMonths clamps to the last
	 * valid day, so ONE_MONTH taken on a 31st, when the month before has 30 days, starts on the
	 * 30th. WITH_ARCHIVE takes the default branch's fixed start.
	 */
	public void updatePeriodStart() {
		LocalDate today = LocalDate.now();
		LocalDate start;
		switch(filter) {
		case ONE_MONTH: start = today.minusMonths(1L); break;
		case THREE_MONTHS: start = today.minusMonths(3L); break;
		case SIX_MONTHS: start = today.minusMonths(6L); break;
		case ONE_YEAR: start = today.minusMonths(12L); break;
		case ALL_DRAWINGS: start = AppUtils.getLaunchDate(); break;
		default: start = LocalDate.ofYearDay(2000, 1); break;
		}
		this.periodStart = ZoneTimeUtil.startOfDay(start);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When restoring from saved state, no view is returned, and adapter, receiver and filter
		// are not set by this call.
		if(savedInstanceState != null) return null;
		View view = inflater.inflate(R.layout.drawings_view, container, false);
		
		this.disablePermanentMenuKey();
		
		this.updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts are ignored while the fragment is not visible to the user.
				if(!getUserVisible()) return;
				if(AppUtils.isDeveloperMode()) {
					Log.d(TAG, "DrawingsFragment UI update due to UpdateAndNotify...Task");
					AppUtils.showFragmentToast(DrawingsFragment.this, "DrawingsFragment received UPDATE_DRAWINGS_ACTION msg.", Toast.LENGTH_SHORT);
				}
				reloadDrawingsFromDb();
			}
		};

		DrawingsFragment.this.setListAdapter(this.adapter = new DrawingsAdapter(getActivity(), R.layout.drawings_row));
		// reserved records that the cached drawings were just shown, so loadData skips a second
		// fill.
		if(this.drawings != null) {
			this.refreshList();
			this.reserved = true;
		} else {
			this.reserved = false;
		}
		try {
			// A stored name that is not a Period value falls back to ONE_YEAR, the same as the
			// default.
			this.filter = Period.valueOf(Prefs.getInstance().getString("drawingsFilterEnum", Period.ONE_YEAR.name()));
		} catch(IllegalArgumentException e) {
			this.filter = Period.ONE_YEAR;
		}
		this.updatePeriodStart();
		this.markViewCreated();
		return view;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		Drawing drawing = this.adapter.getItem(position);
		// Null items, shown by DrawingsAdapter as the end row, open nothing.
		if(drawing==null) return;
		LotteryGuiFactory.createAdapter(drawing.getLottery()).getDetailsAdapter().showDetails(getActivity(), drawing);
	}
	
	private void updateFromServer(final Set<String> lotteries) {
		Prefs prefs = Prefs.getInstance();
		// pause is the milliseconds since the last update run, or the whole clock value when none
		// was stored, which makes the first call run.
		long pause = System.currentTimeMillis() - prefs.getLong("lastExecAsyncUpd", 0L);
		// A negative pause, from a clock set back, resets the stamp to now, so the next pause is
		// measured from here.
		if(pause<0) {
			prefs.putLong("lastExecAsyncUpd", System.currentTimeMillis());
		}
		boolean serverSuspended = prefs.getBoolean("developNoSrvAccessPause", false);
		if(serverSuspended) {
			AppUtils.showFragmentToast(this, "No server access pause!", Toast.LENGTH_SHORT);
		}
		// The task runs when developNoSrvAccessPause is set or the pause exceeds the limit: with a
		// limit of 600000 ms and a last run 900000 ms ago, 900000 > 600000, so it runs and the
		// stamp is reset.
		if(serverSuspended || pause>AppSettings.getExecAsyncUpdPause()) {
			DrawingsUpdateTask task = new DrawingsUpdateTask(getActivity(), lotteries);
			task.setListener(this);
			task.execute();
			prefs.putLong("lastExecAsyncUpd", System.currentTimeMillis());
		} else {
			Log.d(TAG, "No server update executed. Pause = "+pause/1000+" secs. < "+(AppSettings.getExecAsyncUpdPause()/1000));
			// Without a server run, the list is refiltered only when it is empty or a background
			// change was flagged.
			if(adapter.isEmpty() || prefs.getBoolean("backgroundZiehChanged", false)) {
				refilterDrawings();
			}
		}
		// The background-change flag is cleared on every path.
		prefs.putBoolean("backgroundZiehChanged", false);
	}
	
	/** Called when a menu item is selected. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// Ids from 27 up to 27 plus the number of listed lotteries refresh just that lottery's
		// code; smaller ids fall through to the checks below.
		if(id-27>=0 && id-27<menuDrawings.size()) {
			Set<String> lotteries = new HashSet<String>();
			lotteries.add(menuDrawings.get(id-27).getCode());
			DrawingsUpdateTask task = new DrawingsUpdateTask(getActivity(), lotteries);
			task.setListener(this);
			task.execute();
			return true;
		} else if(id==25) {
			LotteriesFilterDialog dialog = new LotteriesFilterDialog(getActivity());
			dialog.setListener(DrawingsFragment.this);
			dialog.show();
			return true;
		} else if(id==26) {
			PeriodFilterDialog dialog = new PeriodFilterDialog(this);
			dialog.show();
			return true;
		} else {
			// Other ids go to handleMenuItem first and reach the framework only if it declines.
			return handleMenuItem(item) || super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Recomputes neither periodStart nor the list. Callers follow with updatePeriodStart and
	 * refilterDrawings, as PeriodFilterDialog.applyFilter does.
	 */
	public void setFilter(Period filter) {
		this.filter = filter;
	}

}
