/*
 * Builds the Powerball detail views for a drawing. showDetails collects labelled values in an
 * insertion-ordered map and hands the map to a PropertiesDialog. fillView fills a list row with
 * the primary numbers, the secondary numbers and the Power Play multiplier. Both methods cast the
 * given drawing to PowerballDrawing, so they only work with Powerball drawings.
 */
package de.callavan.lotto.lottery.gui.powerball;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import lottery.powerball.PowerballDrawing;
import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.ui.adapter.DrawingDetailsAdapter;

import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.PropertiesDialog;

import java.util.LinkedHashMap;

/**
 * Anzeigen der Powerball Spielinformation.
 */
public class PowerballDrawingDetails extends DrawingDetailsAdapter
{

  @Override
  public void showDetails(final Activity context, final Drawing drawing)
  {
    // The cast throws a ClassCastException if a drawing of another lottery is passed in.
    PowerballDrawing powerballDrawing = (PowerballDrawing) drawing;
    // LinkedHashMap keeps insertion order, so the dialog rows follow the order of the put calls
    // below; a repeated key would replace the value but keep the key's first position.
    LinkedHashMap<String,String> props = new LinkedHashMap<String,String>();
    String hitsText = Texts.getText(R.string.drawing_details_hits);
    String powerballText  = Texts.getText(R.string.powerball_powerball_short); 
    String withPowerText = " " + Texts.getText(R.string.powerball_with_powerball);
    
    // Only the label differs between the current and the older format; the numbers are formatted
    // the same way in both branches.
    if (powerballDrawing.isCurrentFormat()) {    
      props.put(Texts.getText(R.string.powerball_drawing_details_winning_numbers), 
            powerballDrawing.formatPrimaryNumbers(true));
    } else {
      props.put(Texts.getText(R.string.powerball_drawing_details_winning_numbers_old), 
            powerballDrawing.formatPrimaryNumbers(true));
    }      

    props.put(Texts.getText(R.string.powerball_powerball), Integer.toString((powerballDrawing).getPowerball()));
    // The multiplier gets an "x" suffix, so a Power Play of 2 is shown as "2x".
    props.put(Texts.getText(R.string.powerball_powerplay), Integer.toString((powerballDrawing).getPowerPlay()) + "x");
    
    if( powerballDrawing.hasPrizes() ){
      // The odds label gets a null value and is followed by nine rows for prize class indices 0 to
      // 8; the $TAB keys only need to be distinct so that no row replaces another.
      props.put(Texts.getText(R.string.drawing_details_odds),null);        
      // Each value joins the class text and the formatted winnings with a tab, e.g. "5 " + hits
      // text + " " + with-Powerball text + "\t" + winnings for index 0, down to the Powerball
      // alone for index 8.
      props.put("$TAB10", 5 + " " + hitsText + withPowerText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 0));
      props.put("$TAB11", 5 + " " + hitsText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 1));
      props.put("$TAB12", 4 + " " + hitsText + withPowerText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 2));
      props.put("$TAB13", 4 + " " + hitsText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 3));
      props.put("$TAB14", 3 + " " + hitsText + withPowerText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 4));
      props.put("$TAB15", 3 + " " + hitsText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 5));
      props.put("$TAB16", 2 + " " + hitsText + withPowerText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 6));
      props.put("$TAB17", 1 + " " + hitsText + withPowerText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 7));
      props.put("$TAB18", powerballText + "\t" + DrawingDetailsAdapter.formatWinnings(powerballDrawing, 8));}
    else{
      // Without prizes, the odds label carries the "not available" text instead of the nine class
      // rows.
      props.put(Texts.getText(R.string.drawing_details_odds),Texts.getText(R.string.drawing_details_not_avail)); 
    }  
      
    
    // Winner counts use the same class order 0 to 8 as the prize rows, with keys $TAB30 to $TAB38
    // so they cannot overwrite $TAB10 to $TAB18.
    if (powerballDrawing.hasWinners())
    {
         props.put(Texts.getText(R.string.drawing_details_winners_per_class),null); 
         props.put("$TAB30", 5 + " " + hitsText + withPowerText + "\t" + DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 0));
         props.put("$TAB31", 5 + " " + hitsText + "\t" + DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 1));
         props.put("$TAB32", 4 + " " + hitsText + withPowerText + "\t" + DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 2));
         props.put("$TAB33", 4 + " " + hitsText + "\t" +DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 3));
         props.put("$TAB34", 3 + " " + hitsText + withPowerText + "\t" +DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 4));
         props.put("$TAB35", 3 + " " + hitsText + "\t" +DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 5));
         props.put("$TAB36", 2 + " " + hitsText + withPowerText + "\t" +DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 6));
         props.put("$TAB37", 1 + " " + hitsText + withPowerText + "\t" +DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 7));
         props.put("$TAB38", powerballText + "\t" +DrawingDetailsAdapter.formatDrawingNumber(powerballDrawing, 8));
    }    
    // Jackpot details are added after the class rows, so they come below them in the map order.
    DrawingDetailsAdapter.addJackpotDetails(powerballDrawing, props);
    // The disclaimer is put last, so it is the final row, with a leading <br> tag before its text.
    props.put("$EMPTY0", "<br>" + Texts.getText(R.string.misc_no_guarantee));
    new PropertiesDialog(context, powerballDrawing.getLottery().getDescription() + ", " + powerballDrawing.describeDate(true,true), 0, props).show();
  }
  
  @Override
  public String getDetailsTitle(){
    return Texts.getText(R.string.powerball_drawing_jackpot_text);
  }
  
  @Override
  public void fillView(Context context, Drawing drawing, View row, DrawingRowHolder rowHolder){
    // The shared drawing fields are filled first, then the Powerball-specific numbers.
    fillDrawingViews(drawing,rowHolder);
    
    PowerballDrawing powerballDrawing = (PowerballDrawing) drawing; 
    rowHolder.getWinningNumbers().setWinningNumbersWithMultiplier(
        powerballDrawing.getPrimaryNumbers(), powerballDrawing.getSecondaryNumbers(), (powerballDrawing).getPowerPlay());
    // Runs after the numbers and multiplier are set, marking the multiplier ball among them.
    rowHolder.getWinningNumbers().markMultiplierBall();
  }
}
