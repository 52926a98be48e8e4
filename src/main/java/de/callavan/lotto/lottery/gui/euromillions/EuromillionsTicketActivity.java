/*
 * Configures the shared ticket editor for Euromillions through its hook methods. On first
 * creation, it shows or hides the additional-chances section depending on lottolandTicket.
 */
package de.callavan.lotto.lottery.gui.euromillions;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;

import de.callavan.lotto.gui.TicketEditActivity;

/**
 * EuromillionsTicketActivity is a subclass of TicketEditActivity.
 * 
 * It lets the user enter a new Euromillions ticket or edit an existing one.
 */
public class EuromillionsTicketActivity extends TicketEditActivity implements View.OnClickListener {

	@Override
	protected boolean usesProviderSpinner()   { return false; }
	@Override
	protected int getLayoutId() { return R.layout.euromillions_ticket_view; }
	@Override
	protected Lottery2 getLottery() { return Lotteries.getInstance().getLotteryByInternalName("Euromillions"); } 	
	/**
	 * loadMinJackpots parses the comma-separated list into the int array returned as minimum
	 * jackpots.
	 */
	@Override
	protected int[] getMinJackpots() { return loadMinJackpots( "15,25,50,75,100,150" ); }	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate( savedInstanceState );
		// A recreated activity (non-null saved state) closes itself instead of rebuilding its
		// views, so the setup below runs only on a fresh start.
		if (savedInstanceState != null) {
			finish();
			return;
		}

		LinearLayout delimiterLine = findViewById( R.id.euromillions_ticket_additional_chances_delimiter);
		TextView additionalChancesText = findViewById( R.id.euromillions_ticket_additional_chances_header);
		// The delimiter line and the header are toggled together and are visible only when
		// lottolandTicket is set.
		if (lottolandTicket) {
			delimiterLine.setVisibility(View.VISIBLE);	
			additionalChancesText.setVisibility(View.VISIBLE);			
		} else {
			delimiterLine.setVisibility(View.GONE);	
			additionalChancesText.setVisibility(View.GONE);			
		}
	}

}
