/*
 * Read-only Powerball ticket view: after the base setup it sets the layout, binds the ticket and
 * shows the Power Play flag in a checkbox.
 */
package de.callavan.lotto.lottery.gui.powerball;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.widget.CheckBox;

import lottery.powerball.PowerballDrawings;

import de.callavan.lotto.gui.TicketReadOnlyActivity;

/**
 * Anzeigen von Powerball Tipps.
 *
 */
public class PowerballTicketReadOnlyActivity extends TicketReadOnlyActivity{
  
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    // As in the entry screen, a recreated activity is closed instead of restored.
    if (savedInstanceState != null) {
      super.finish();
      return;
    }
    setContentView(R.layout.powerball_ticket_readonly_view);    
    bindTicket();
   ((CheckBox) findViewById(R.id.powerball_ticket_powerplay)).setChecked(((PowerballDrawings)ticket).isPowerplayEnabled());
    scrollToTop();    
  }
  
}
