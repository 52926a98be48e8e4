/*
 * Edits a Keno ticket on top of TicketEditActivity, filling its hooks and adding stake, Plus 5 and
 * ticket-number controls. onCreate loads the stored stake and ticket number into four stake
 * radios, a Plus 5 switch and a number field, and attaches the listeners only afterwards. The
 * ticket number doubles as the Plus 5 flag, with -1 meaning off. updateTicketCosts,
 * showOptionsDialog and onTicketPrepared copy the control state onto the ticket before the base
 * class uses it, and submitTicket validates the number first. Four switch tables translate between
 * week counts and duration-array positions.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import app.keno.KenoTicket;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.Random;

/**
 * An Activity in which the user can edit an already existing KenoTicket
 * or enter a new one.
 */
public class KenoTicketActivity extends TicketEditActivity implements View.OnClickListener {

	private static final String TAG = AppUtils.getClassTag( KenoTicketActivity.class );
	

	private SwitchCompat plus5Switch;
	private ImageButton plus5InfoButton;
	private LinearLayout ticketNoLine;
	private ImageButton randomTicketNoButton;

	private EditText ticketNoEdit;

	private RadioButton stake1Radio;
	private RadioButton stake2Radio;
	private RadioButton stake5Radio;
	private RadioButton stake10Radio;

	private KenoTicket ticket;
	
	@Override
	protected boolean usesProviderSpinner()   { return true; }
	@Override
	protected int getLayoutId() { return R.layout.keno_ticket_view; }
	@Override
	protected int getStandardDurationsArray() { return R.array.keno_ticket_durations; }
	@Override
	protected int getLottolandDurationsArray() { return R.array.ll_keno_ticket_durations; }
	@Override
	protected Lottery2 getLottery() { return Lotteries.getInstance().getLotteryByInternalName("Keno"); }
	/**
	 * Always throws; onCreate also hides the minimum-jackpot layout.
	 */
	@Override
	protected int[] getMinJackpots() { throw new RuntimeException( "getMinimumJackpotArray(): There is no minimum Jackpot in Keno." ); }

	
	private String createRandomTicketNo () {
		// nextInt(99999) yields 0 to 99998, so random is 1 to 99999. A time-seeded Random is built
		// anew on every call.
		int random = 1 + new Random( System.currentTimeMillis() ).nextInt( 99999 );
		
		// Zero-pads to getNoneCount() digits; for example, with a count of 5, 42 becomes 00042. A
		// number with more digits than the count is not truncated.
		return String.format("%0" + ticket.getNoneCount() + "d", random);
	}

	
	private int getSelectedStake() {
		// Returns 100, 200, 500 or 1000 for the checked radio. These are the units getStakePerPlay
		// stores and the read-only view passes to formatEuroCents.
		if (stake1Radio.isChecked())
			  return 100;
		if (stake2Radio.isChecked())
			  return 200;
		if (stake5Radio.isChecked())
			  return 500;
		if (stake10Radio.isChecked())
			  return 1000;
		
		Log.e(TAG, "No stake RadioButton checked." );
		return 100;
	}

	
	/**
	 * Only for lottolandTicket. It hides the previous/next participation buttons, sets the right
	 * margin of the first participation text to 5 dp and shows the upcoming drawing date there.
	 * getDefaultName later reads firstParticipation.
	 */
	private void showUpcomingLottolandParticipation() {
		
		if ( !lottolandTicket ) {
			return;
		}
		
		previousParticipationButton.setVisibility( View.GONE );
		nextParticipationButton.setVisibility( View.GONE );
		
		LinearLayout.LayoutParams params =
			(LinearLayout.LayoutParams)
			    firstParticipationText.getLayoutParams();
		params.setMargins(params.leftMargin,
					       params.topMargin,
					       AppUtils.dpToPx(this, 5),
					       params.bottomMargin );
		
		firstParticipation = getLottery().getUpcomingDrawingDate();
		firstParticipationText.setText( formatParticipation( firstParticipation ) );		
		
	}
	
	@Override
	protected void updateTicketCosts() {
		
		// The copy gets only a marker, 1 with Plus 5 on and -1 with it off, not the typed number.
		int positionNo = plus5Switch.isChecked() ? 1 : -1;
		
		ticketCopy.setTicketNo( positionNo );
		
		((KenoTicket) ticketCopy).setStakePerPlay( getSelectedStake() );
	
		// super runs last, so it sees the ticket number and stake per play set above.
		super.updateTicketCosts();
	}
	
	@Override
	protected void onTicketPrepared(Ticket ticket) {
		
		// The stake goes onto the activity's KenoTicket field, while the ticket number goes onto
		// the ticket passed in.
		this.ticket.setStakePerPlay( getSelectedStake() );
		
		if ( plus5Switch.isChecked() ) {
			// parseInt throws NumberFormatException on text that is not a whole number;
			// submitTicket runs the same length and number checks.
			ticket.setTicketNo( Integer.parseInt( ticketNoEdit.getText().toString().trim()) );
		} else {
			ticket.setTicketNo( -1 );
		}
		
	}


	@Override
	protected int lottolandDurationIndex( int numberOfWeeks, boolean isTransient ) {
		int index;
		switch( numberOfWeeks ) {
			case 1: index = 0;  break;
			case 2: index = 1;  break;
			case 4: index = 2;  break;
			case 8: index = 3;  break;
			case 10: index = 4;  break;
			case 14: index = 5;  break;
			case 28: index = 6;  break;
			case 0: index = 7;  break;
			
			default:
				Log.e( TAG, "Invalid \"duration\"  = " + numberOfWeeks + " in ticket " + super.ticket );
				index = 0;
		}
		
		return index;
	}

	@Override
	protected int defaultDurationIndex( int numberOfWeeks, boolean isTransient ) {
		int index;
		switch( numberOfWeeks ) {
			case 1: index = 0;  break;
			case 2: index = 1;  break;
			case 3: index = 2;  break;
			case 4: index = 3;  break;
			case 5: index = 4;  break;
			case 6: index = 5;  break;
			case 7: index = 6;  break;
			case 8: index = 7;  break;
			case 10: index = 8;  break;
			case 14: index = 9; break;
			case 28: index = 10; break;
			case 0: index = 11; break;
			
			default:
				Log.e( TAG, "Invalid \"duration\"  = " + numberOfWeeks + " in ticket " + super.ticket );
				index = 0;
		}
		
		return index;
	}

	@Override
	protected int lottolandDuration(int index) {
		int duration;
		switch (index) {
		case 0: duration = 1; break;
		case 1: duration = 2; break;
		case 2: duration = 4; break;
		case 3: duration = 8; break;
		case 4: duration = 10; break;
		case 5: duration = 14; break;
		case 6: duration = 28; break;
		case 7: duration = 0; break;
		
		default: Log.e( TAG, "Invalid index = " + index + " of  string-array \"ll_keno_ticket_durations\"." );
		duration = 1;
		}
		return duration;
	}
	
	@Override
	protected int standardDuration(int index) {
		int duration;
		switch (index) {
		case 0: duration = 1; break;
		case 1: duration = 2; break;
		case 2: duration = 3; break;
		case 3: duration = 4; break;
		case 4: duration = 5; break;
		case 5: duration = 6; break;
		case 6: duration = 7; break;
		case 7: duration = 8; break;
		case 8: duration = 10; break;
		case 9: duration = 14; break;
		case 10: duration = 28; break;
		case 11: duration = 0; break;
		
		default: Log.e( TAG, "Invalid index = " + index + " of  string-array \"keno_ticket_durations\"." );
		duration = 1;
		}
		return duration;
	}


	/**
	 * Called when the checked state of an associated button changes.
	 * <p>
	 * @param button Button whose checked state changed.
	 * @param isChecked The new checked state.
	 */
	@Override
	public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
		
		// Turning Plus 5 on shows the ticket-number line. When lottolandTicket is set, it also
		// shows the random button and fills an empty field with a random number; otherwise the
		// button is hidden.
		if ( button == plus5Switch ) {
			if ( isChecked) {
				ticketNoLine.setVisibility( View.VISIBLE );
				if ( lottolandTicket ) {
					randomTicketNoButton.setVisibility( View.VISIBLE );
					if ( ticketNoEdit.getText() == null || ticketNoEdit.getText().length() == 0 ) {
						ticketNoEdit.setText( createRandomTicketNo() );
					}
				} else {
					randomTicketNoButton.setVisibility( View.GONE );
				}	
			} else {
				ticketNoLine.setVisibility( View.GONE );
			}
		}
		// Checking one stake radio clears the other three. Those setChecked(false) calls fire this
		// listener again with isChecked false, which matches no stake block but still reaches
		// super.onCheckedChanged.
		if( button == stake1Radio && isChecked) {
			stake2Radio.setChecked( false );
			stake5Radio.setChecked( false );
			stake10Radio.setChecked( false );
		}
		if( button == stake2Radio && isChecked) {
			stake1Radio.setChecked( false );
			stake5Radio.setChecked( false );
			stake10Radio.setChecked( false );
		}
		if( button == stake5Radio && isChecked) {
			stake1Radio.setChecked( false );
			stake2Radio.setChecked( false );
			stake10Radio.setChecked( false );
		}
		if( button == stake10Radio && isChecked) {
			stake1Radio.setChecked( false );
			stake2Radio.setChecked( false );
			stake5Radio.setChecked( false );
		}
		super.onCheckedChanged( button, isChecked );
	}
	
	/**
	 * Called when an associated UI element is clicked.
	 * <p>
	 * @param view View that is clicked.
	 */
	@Override
	public void onClick( View view ) {

		// The random button replaces the field with a fresh number even if one was typed; any
		// other view goes to the base handler.
		if ( view == plus5InfoButton ) {
			AppUtils.showToastResIcon( this, R.string.keno_ticket_activity_plus5_info, android.widget.Toast.LENGTH_SHORT );
		} else if ( view == randomTicketNoButton ) {
			ticketNoEdit.setText( createRandomTicketNo() );			
		} else {
			super.onClick( view );
		}
	}

    /**
     * Called when the activity is first created; adds the listeners and fills the ticket data into
     * the GUI.
     * <p>
     * @param savedInstanceState If the activity is being re-initialized after previously being
     * shut down then this Bundle contains the data it most recently supplied in
     * onSaveInstanceState(Bundle). Note: Otherwise it is null. 
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

    	super.onCreate( savedInstanceState );
		// A recreated activity finishes instead of rebuilding, so the field setup below runs only
		// on a fresh start.
		if (savedInstanceState != null) {
			finish();
			return;
		}
   
        stake1Radio = ( RadioButton ) findViewById( R.id.keno_ticket_view_stake_1eur );
        stake2Radio  = ( RadioButton ) findViewById( R.id.keno_ticket_view_stake_2eur );
        stake5Radio  = ( RadioButton ) findViewById( R.id.keno_ticket_view_stake_5eur );
        stake10Radio = ( RadioButton ) findViewById( R.id.keno_ticket_view_stake_10eur );

        // Shadows super.ticket with the KenoTicket cast, which fails for any other ticket type.
        ticket = ( KenoTicket ) super.ticket;

		// The stored stake selects the radio. An unknown value is logged and leaves all four
		// unchecked, so getSelectedStake returns its fallback of 100.
		switch (ticket.getStakePerPlay()) {
		case 100:
			stake1Radio.setChecked( true ); 
			break;
		case 200:
			stake2Radio.setChecked( true ); 
			break;
		case 500:
			stake5Radio.setChecked( true ); 
			break;
		case 1000:
			stake10Radio.setChecked( true ); 
			break;
		default:
			Log.e( TAG, "Invalid stakePerPlay value = " + ticket.getStakePerPlay() );
		}

		// Listeners are attached after the initial setChecked calls, so restoring the stored stake
		// does not run onCheckedChanged.
		stake1Radio.setOnCheckedChangeListener( this );
		stake2Radio.setOnCheckedChangeListener( this );
		stake5Radio.setOnCheckedChangeListener( this );
		stake10Radio.setOnCheckedChangeListener( this );

		plus5Switch = ( SwitchCompat ) findViewById( R.id.keno_ticket_view_plus5 );
        // A ticket number above -1 means Plus 5. The switch is set before its listener is
        // attached, so the initial state triggers no callback.
        plus5Switch.setChecked( ticket.getTicketNo() > -1 );
        plus5Switch.setOnCheckedChangeListener(this);

        plus5InfoButton = ( ImageButton ) findViewById( R.id.keno_ticket_view_plus5_info );
        plus5InfoButton.setOnClickListener( this );
 
        ticketNoLine = ( LinearLayout ) findViewById( R.id.keno_ticket_view_ticketno_line );
        randomTicketNoButton = ( ImageButton ) findViewById( R.id.keno_ticket_view_random_ticketno );
        ticketNoEdit = ( EditText ) findViewById( R.id.keno_ticket_view_ticketno );
       
        randomTicketNoButton.setOnClickListener( this );
       
		// Without a ticket number the line is hidden. Otherwise the field shows the formatted
		// number, and the random button stays only when lottolandTicket is set.
		if ( super.ticket.getTicketNo() < 0 ) {
			ticketNoLine.setVisibility( View.GONE );
		} else {
			ticketNoEdit.setText( ticket.formatTicketNo() );
			if ( !lottolandTicket ) {
				randomTicketNoButton.setVisibility( View.GONE );
			}	
		}
		
		// The shared double-jackpot, minimum-jackpot and duration-info layouts are hidden in this
		// editor.
		findViewById( R.id.ticket_view_double_jackpot_layout ).setVisibility( View.GONE );
		findViewById( R.id.ticket_view_min_jackpot_layout ).setVisibility( View.GONE );
		findViewById( R.id.ticket_view_duration_info ).setVisibility( View.GONE );
        
		// Runs last, after all fields are set up; when lottolandTicket is set, it replaces
		// firstParticipation with the upcoming drawing date.
		showUpcomingLottolandParticipation();
	}
    

	/**
	 * Checks the ticket number input; if ok, continues with the default submit handling.
	 */
	@Override
	protected void submitTicket() {

		if (plus5Switch.isChecked()) {
			
			String ticketNo;
			ticketNo = ticketNoEdit.getText().toString().trim();
			
			// The number must have exactly getNoneCount() characters and parse as an int. With a
			// count of 5, 1234 fails the length test and 12a45 fails the parse. Each failure shows
			// a toast, scrolls to the field and returns without submitting.
			if ( ticketNo.length() != ticket.getNoneCount() ) {
				AppUtils.showToastResIcon( this, R.string.keno_ticket_view_ticketno_invalid, android.widget.Toast.LENGTH_SHORT );
				scrollToView( ticketNoEdit );
				return;
			}
			
			boolean valid = true;
			try {
				Integer.parseInt( ticketNo );
			} catch( NumberFormatException e) { 
				valid = false;
			}
			if (!valid) {
				AppUtils.showToastResIcon( this, R.string.keno_ticket_view_ticketno_invalid, android.widget.Toast.LENGTH_SHORT );
				scrollToView( ticketNoEdit );
				return;
			}
			
		}
		
		super.submitTicket();
		
	}

	@Override
	protected String getDefaultName() {
		// Appends the formatted firstParticipation date to the default name text.
		return Texts.getText( R.string.keno_ticket_view_title_ticket_default_name ) + " " + AppUtils.formatLocalDate( firstParticipation );
	}

	
	@Override
	protected void showOptionsDialog() {
		// pass ticketNo, if any, to ticketCopy:
		if (!plus5Switch.isChecked()) {
			ticketCopy.setTicketNo( -1 );
			super.showOptionsDialog();
			return;
		}
		
		String ticketNoText = ticketNoEdit.getText().toString().trim();
		// A number of the wrong length is treated as no number (-1) rather than rejected; only
		// submitTicket rejects it.
		if ( ticketNoText.length() != ticketCopy.getNoneCount() ) {
			ticketCopy.setTicketNo( -1 );
			super.showOptionsDialog();
			return;
		}

		try {
			ticketCopy.setTicketNo( Integer.parseInt( ticketNoText ) );
		} catch( Exception e ) {
			// not a number: ticketCopy keeps its previous ticket number
		}
		
		super.showOptionsDialog();
		
	}
}
