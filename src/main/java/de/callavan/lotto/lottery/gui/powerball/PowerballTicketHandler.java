/*
 * Ticket row actions for Powerball. It creates the number editor for a play, adds the Power Play
 * setting to the ticket description, and names the read-only activity, the entry activity and the
 * audio file for the secondary number.
 */
package de.callavan.lotto.lottery.gui.powerball;

import de.callavan.lotto.R;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import lottery.powerball.PowerballDrawings;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;

import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.PlayEditor;

/**
 * GUI-Aktionen für Powerball Tipps.
 *
 */
public class PowerballTicketHandler extends TicketRowBase
{

	@Override
	public PlayEditor createActionHandler(Activity activity,Ticket ticket, int playIndex, LinearLayout layout, Button saveButton, Button playTypeButton)
	{
		return new PowerballPlayDialog(activity,ticket, playIndex, layout, saveButton);
	}

  @Override
  public String describeTicket(Ticket ticket){
    String str = super.describeTicket(ticket);
    // The text is HTML: the <br> tags separate it from the base description, and &nbsp; keeps
    // label and value apart.
    str += "<br><br><b>PowerPlay:&nbsp;&nbsp;</b>";
    // The cast requires a PowerballDrawings ticket; the flag selects the yes or no text.
    str += Texts.getText(((PowerballDrawings)ticket).isPowerplayEnabled() ? R.string.misc_yes : R.string.misc_no);        
    return str;
  }	
	
	@Override
	public Class< ? extends BaseActivity> getTargetClass()
	{
		return PowerballTicketReadOnlyActivity.class;
	}

	@Override
	public Class< ? extends BaseActivity> getEntryClass(Ticket ticket){
      // The same entry activity is returned for any ticket.
      return PowerballTicketActivity.class;
	}

	@Override
	public String getSecNumbersAudioFile()
	{
		return "power_ball";
	}
}
