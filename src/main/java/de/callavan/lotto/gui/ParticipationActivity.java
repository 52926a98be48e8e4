/*
 * Shows the results of one ticket for one drawing as a list below a header with lottery name,
 * drawing date and ticket name. The ticket comes from the static participationTicket, which has to
 * be set before the activity starts. A factory chosen by the drawing's lottery supplies both the
 * participation name and the list adapter. For non-system tickets with more than three plays, two
 * action-bar items switch between loose and compact rows; the switch hides or shows the header and
 * rebuilds the adapter's rows.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lottery.filter.TicketResults;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.util.AppUtils;

public class ParticipationActivity extends BaseActivity {

	private static final String TAG = AppUtils.getClassTag(ParticipationActivity.class);
	
	/**
	 * Read in onCreate without a null check, so it has to be assigned before the activity is
	 * started.
	 */
	public static TicketResults participationTicket;

	private boolean renderToggleAvailable;
	private boolean looseRendering;
	private LinearLayout headerBlock;
	private ParticipationAdapter resultsAdapter;
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Exposes the current row mode; the adapter is created with this activity and rebuilt after
	 * each change of the flag.
	 */
	public boolean isLooseRendering() {
		return looseRendering;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes when restored from saved state; the static ticket is not part of that state.
		if (savedInstanceState != null) {
			super.finish();
			return;
		}
		
		setContentView(R.layout.participation_view);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.participation_activity_title);
		}
		
		RecyclerView resultsView = findViewById(R.id.participation_results_list);
		resultsView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		resultsView.setLayoutManager(layoutManager);

		LotteryGuiAdapter lotteryGuiAdapter = LotteryGuiFactory.createAdapter(participationTicket.getDrawing().getLottery());
		headerBlock = findViewById(R.id.participation_view_header_block);
		TextView lotteryNameView = findViewById(R.id.participation_lottery_name);
		TextView drawingDateView = findViewById(R.id.participation_drawing_date);
		TextView ticketNameView = findViewById(R.id.participation_ticket_name);
		lotteryNameView.setText(lotteryGuiAdapter.getDialogFactory().getParticipationName(participationTicket));
		drawingDateView.setText(participationTicket.getDrawing().describeDate(true, true, false));
		ticketNameView.setText(participationTicket.getTicket().getName());
		ticketNameView.setTextColor(AppUtils.getTicketNameColor(participationTicket.getTicket().getTicketIndex()));
		
		// Umschalten der Darstellung nur bei mehr als 3 Zeilen
		renderToggleAvailable = !participationTicket.getTicket().isSystemTicket() && participationTicket.getTicket().getPlays().size() > 3;
		
		resultsAdapter = lotteryGuiAdapter.getDialogFactory().createParticipationView(this, participationTicket);
		resultsView.setAdapter(resultsAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 2 hides the header and sets the loose flag; item 1 shows the header and clears the
		// flag. The flag is always set before buildRows runs below.
		switch (item.getItemId()) {
			case 1:
				looseRendering = false;
				headerBlock.setVisibility(View.VISIBLE);
				break;
			case 2:
				headerBlock.setVisibility(View.GONE);
				looseRendering = true;
				break;
		}
		if (item.getItemId() == 1 || item.getItemId() == 2) {
			// invalidateOptionsMenu makes onPrepareOptionsMenu swap the icons for the new mode.
			invalidateOptionsMenu();
			resultsAdapter.buildRows();			// neue Darstellung (loose oder compact)
			resultsAdapter.notifyDataSetChanged();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {			// wird durch invalidateOptionsMenu() ausgelöst
		super.onPrepareOptionsMenu(menu);
		
		// The menu is cleared and rebuilt on each call so items are not added twice; without the
		// toggle it stays empty.
		menu.clear();
		if (!renderToggleAvailable) {
			return true;
		}
		
		MenuItem looseRenderingItem = menu.add(0, 1, 0, R.string.participation_view_loose_rendering);
		// Icons follow the flag: with looseRendering false, the loose item shows
		// ic_action_render_loose_selected and the compact item its plain icon, and the reverse
		// when it is true.
		looseRenderingItem.setIcon(looseRendering ? R.drawable.ic_action_render_loose : R.drawable.ic_action_render_loose_selected);
		looseRenderingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		MenuItem compactRenderingItem = menu.add(0, 2, 0, R.string.participation_view_compact_rendering);
		compactRenderingItem.setIcon(looseRendering ? R.drawable.ic_action_render_compact_selected : R.drawable.ic_action_render_compact);
		compactRenderingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
}
