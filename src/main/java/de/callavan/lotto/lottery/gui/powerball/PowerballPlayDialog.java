/*
 * Number entry editor for one Powerball play, which picks the allowed number ranges from the draw
 * date chosen in the play editor.
 */
package de.callavan.lotto.lottery.gui.powerball;

import de.callavan.lotto.R;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import lottery.powerball.PowerballDrawing;
import lottery.powerball.PowerballGame;
import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.PlayEditor;
import de.callavan.lotto.gui.SinglePlayNumbersEditor;

/**
 * Eingabe von Powerball Zahlen
 *
 */
public class PowerballPlayDialog extends SinglePlayNumbersEditor
{
  public PowerballPlayDialog(Activity context, Ticket ticket, int tipIndex, LinearLayout playEntryRow, Button saveButton)
  {
    super(context, ticket, tipIndex, playEntryRow,8, R.string.powerball_play_dialog_sec_numbers_prompt, saveButton);
  }
 
  @Override
  protected void loadCounts(){
    PowerballGame lotto = (PowerballGame)ticket.getLottery();
    // A draw date before the format change selects the legacy main and Powerball maxima; a null
    // date or any later date falls back to the ranges loaded by the base class.
    if( PlayEditor.drawDate != null && PlayEditor.drawDate.isBefore(PowerballDrawing.FORMAT_CHANGE_DATE) ){
      primaryMax = lotto.getLegacyMainMax();
      secondaryMax  = lotto.getLegacyPowerMax();
    }
    else{
      super.loadCounts();
    }
  
  }
}
