/*
 * Builds the participation details dialog for a Powerball play and drawing, choosing the number
 * ranges by the drawing's format: the lottery's current maxima by default, or the legacy maxima
 * for older-format drawings.
 */
package de.callavan.lotto.lottery.gui.powerball;

import android.app.Activity;
import android.app.Dialog;

import lottery.powerball.PowerballDrawing;
import lottery.powerball.PowerballGame;
import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.ui.adapter.ParticipationDetailsDialog;
import app.ui.adapter.ParticipationDialogFactory;

/**
 * Erzeugt einen Dialog mit den Tippdaten und den Ergebnisdaten.
 *
 */
public class PowerballWinningsDialogFactory extends ParticipationDialogFactory
{

  @Override
  public Dialog createDialog(Activity context, Play playData,Drawing drawingData)
  {

    int primaryMax = drawingData.getLottery().getMainNumberMax();
    int secondaryMax  = drawingData.getLottery().getSecondaryNumberMax();

    // The cast requires a PowerballDrawing; current-format drawings keep the maxima read above.
    if( !((PowerballDrawing)drawingData).isCurrentFormat() ){
      PowerballGame lotto = (PowerballGame)drawingData.getLottery();
      primaryMax = lotto.getLegacyMainMax();
      secondaryMax  = lotto.getLegacyPowerMax();
    }  
 
    ParticipationDetailsDialog partdlg = new ParticipationDetailsDialog(context, playData, drawingData);
    // The same digit count is passed for both digit arguments.
    partdlg.setLayout(getTicketDigitCount(context), getTicketDigitCount(context),primaryMax,secondaryMax);
    return partdlg;
  }

}
