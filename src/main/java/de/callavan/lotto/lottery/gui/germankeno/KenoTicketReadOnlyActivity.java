/*
 * Shows a Keno ticket read-only. It inflates the layout, binds the ticket and writes the stake per
 * play through formatEuroCents. It then either shows the formatted ticket number or hides the Plus
 * 5, ticket-number and additional-chances views.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.keno.KenoTicket;

import de.callavan.lotto.gui.TicketReadOnlyActivity;
import de.callavan.lotto.util.AppUtils;

public class KenoTicketReadOnlyActivity extends TicketReadOnlyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Restored instances finish instead of building the view.
		if (savedInstanceState != null) {
			finish();
			return;
		}
        setContentView( R.layout.keno_ticket_readonly_view);
        bindTicket();
        
        // The ticket is cast to KenoTicket after bindTicket; the cast throws ClassCastException
        // for any other ticket type.
        KenoTicket t = ( KenoTicket ) ticket;
        
        TextView stakeText = ( TextView ) findViewById( R.id.ticket_ro_view_stake );
		stakeText.setText( AppUtils.formatEuroCents( (long) t.getStakePerPlay() ) );
		
        View plus5Layout = findViewById( R.id.keno_ro_view_plus5_layout );
        View ticketNoLayout = findViewById( R.id.keno_ro_view_ticket_no_layout );
        
        // only display the Plus 5 and ticket number views if the ticket has Plus 5
		if ( ticket.getTicketNo() > -1 ) {
    
	       TextView ticketNoText = ( TextView ) findViewById( R.id.ticket_ro_view_ticket_no );
		
	       ticketNoText.setText( t.formatTicketNo() );
		} else {	
			View additionalChancesDelimiterLine = findViewById( R.id.ticket_readonly_additional_chances_delimiter_line  );
			additionalChancesDelimiterLine.setVisibility( View.GONE );
			View additionalChancesHeader = findViewById( R.id.ticket_readonly_additional_chances_header );
			additionalChancesHeader.setVisibility( View.GONE );
	       
	       plus5Layout.setVisibility( View.GONE );
	       ticketNoLayout.setVisibility( View.GONE );
		}

		scrollToTop();
	}	

   }
