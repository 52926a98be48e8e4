/*
 * Fills a ticket screen's action bar with a custom view that holds a title and a costs line.
 * attach must run first, since setTitle and updateCosts write to the views it binds, and it binds
 * them only when the activity has a support action bar. updateCosts formats the costs together
 * with a lottery-specific period label, and setBold takes effect on the next updateCosts call.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.provider.ProviderInfo;
import de.callavan.lotto.util.AppUtils;

public class TicketActionBar {

	private AppCompatActivity activity;

	private TextView titleView;

	private TextView costsView;

	/**
	 * Read only by updateCosts, so a change shows only when the costs are updated again.
	 */
	private boolean bold;

    private Lottery2 lottery;

    public void attach(AppCompatActivity activity, Lottery2 lottery) {
		this.activity = activity;
        this.lottery = lottery;

		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View customView = inflator.inflate(R.layout.ticket_entry_actionbar_view, null);
			actionBar.setCustomView(customView);

			titleView = (TextView) customView.findViewById(R.id.ticket_actionbar_title);
			costsView = (TextView) customView.findViewById(R.id.ticket_actionbar_costs);
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	@SuppressLint("SetTextI18n")
	public void updateCosts(ProviderInfo info) {
		long costs = info.costs;

		if (bold) {
			costsView.setTypeface(null, Typeface.BOLD);
		} else {
			costsView.setTypeface(null, Typeface.NORMAL);
		}

		// Size 16 is the default; screens at most 320 px wide, or large text, get 14.
		costsView.setTextSize(16);
		
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		if (w <= 320 || AppUtils.isLargeTextEnabled(activity)) {
			costsView.setTextSize(14);
		}
		String costsText = "";
		// Zero costs clear the line and skip the fee and the labels.
		if (costs == 0) {
			costsView.setText(costsText);
			return;
		}

        // For vendor prices, the fee is added before formatting.
        if(info.vendorPrices)
            costs+=info.fee;
		// For example, costs of 1200 and a fee of 50 with vendor prices format 1250 cents; without
		// vendor prices the fee is left out.
		String costsWithSymbol = AppUtils.formatEuroCents(costs);
        // The period label comes from the lottery's game factory and is built from the provider
        // info.
        String annualText = LotteryGuiFactory.createAdapter(lottery).getGameFactory().perWeekLabel(info);
		// A subscription without vendor prices appends the abo text to the formatted costs. No
		// subscription replaces it with the no-abo text, or with nothing for vendor prices.
		if (info.subscription) {
            if(!info.vendorPrices)
                annualText+=Texts.getText(R.string.ticket_entry_action_bar_charges_abo);
		} else {
			if(!info.vendorPrices)
			    annualText = " " + Texts.getText(R.string.ticket_entry_action_bar_charges_no_abo);
			else
			    annualText = "";
		}
		costsView.setText(costsWithSymbol + annualText);
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}
}
