/*
 * Fills Euromillions drawing rows and builds the drawing details dialog. fillView fills the shared
 * drawing views and then the winning-number widget, with the additional balls highlighted.
 * showDetails collects labelled rows into a LinkedHashMap: winning and star numbers, odds per
 * class, winners per class, jackpot details and a closing disclaimer. It then shows them in a
 * PropertiesDialog titled with the lottery description and the drawing date. The drawing date,
 * compared with EuromillionsGame.startDate, picks the star-number label and where the 3+2 class
 * sits.
 */
package de.callavan.lotto.lottery.gui.euromillions;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import lottery.euromillions.EuromillionsGame;
import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.ui.adapter.DrawingDetailsAdapter;

import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.PropertiesDialog;

import java.util.LinkedHashMap;

public class EuromillionsDrawingInfo extends DrawingDetailsAdapter {

	@Override
	public void fillView(Context context, Drawing drawing, View view, DrawingRowHolder holder ) {
		
		fillDrawingViews( drawing,  holder );
		holder.getWinningNumbers().setWinningNumbers( drawing.getPrimaryNumbers(), drawing.getSecondaryNumbers() );
		// Highlighting runs after setWinningNumbers has given the widget both the primary and the
		// secondary numbers.
		holder.getWinningNumbers().highlightAdditionalBalls();
		
	}
	
	@Override
	public String getDetailsTitle() {
		return Texts.getText( R.string.euromillions_drawing_jackpot_text );
	}
	
	@Override
	public void showDetails( Activity activity, Drawing drawing ) {
		
		// A LinkedHashMap keeps insertion order, so the order of the put calls below is the map's
		// iteration order. Every key is distinct, so no row replaces another.
		LinkedHashMap< String, String> entries = new LinkedHashMap< String, String>();
		entries.put( Texts.getText( R.string.euromillions_drawing_details_winning_numbers ),
				     drawing.formatPrimaryNumbers(true));
		
		// with 12 star numbers, the 3+2 class is listed before the 4+0 class
		int secondaryNumbersName = R.string.euromillions_drawing_details_star_numbers11;
		boolean newPlayTypes;
		// isAfter is strict: a drawing dated exactly on startDate keeps the star_numbers11 label
		// and the old class order.
		if ( drawing.getDate().isAfter( EuromillionsGame.startDate )) {
			secondaryNumbersName = R.string.euromillions_drawing_details_star_numbers12;
			newPlayTypes = true;
		} else {
			newPlayTypes = false;
		}
		
		entries.put( Texts.getText( secondaryNumbersName ),
     		         drawing.formatSecondaryNumbers(true));

		String hitsText = Texts.getText( R.string.drawing_details_hits );
		
		if (drawing.hasPrizes()) {
		  // The odds header has a null value and the class rows follow it. formatWinnings takes
		  // the class index, from 0 for 5+2 to 12 for 2+0.
		  entries.put( Texts.getText( R.string.drawing_details_odds ), null );
          entries.put( "$TAB10", "5+2 " + hitsText 
        		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 0 ) );
          entries.put( "$TAB11", "5+1 " + hitsText 
     		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 1 ) );
          entries.put( "$TAB12", "5+0 " + hitsText 
     		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 2 ) );
          entries.put( "$TAB13", "4+2 " + hitsText 
     		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 3 ) );
          entries.put( "$TAB14", "4+1 " + hitsText 
     		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 4 ) );
          
          // Exactly one of this block and the one after 4+0 adds $TAB16 with class index 6. For
          // newer drawings the indices run 0,1,2,3,4,6,5,7 and onward; for older ones they run 0
          // through 12 in order.
          if ( newPlayTypes ) {
        	  entries.put( "$TAB16", "3+2 " + hitsText 
        		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 6 ) );
          }
          
          entries.put( "$TAB15", "4+0 " + hitsText 
   		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 5 ) );

          if ( !newPlayTypes ) {
        	  entries.put( "$TAB16", "3+2 " + hitsText 
        		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 6 ) );
          }
          
          entries.put( "$TAB17", "2+2 " + hitsText 
   		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 7 ) );
          entries.put( "$TAB18", "3+1 " + hitsText 
     		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 8 ) );
          
          entries.put( "$TAB19", "3+0 " + hitsText 
      		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 9 ) );

          entries.put( "$TAB20", "1+2 " + hitsText 
      		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 10 ) );
          entries.put( "$TAB21", "2+1 " + hitsText 
      		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 11 ) );

          entries.put( "$TAB22", "2+0 " + hitsText 
      		       + "\t" + DrawingDetailsAdapter.formatWinnings(drawing, 12 ) );

		} else {
			
			// Without prizes, a single odds row with the not-available text replaces the whole
			// odds table. A drawing without winners gets no winners section at all.
			entries.put( Texts.getText( R.string.drawing_details_odds ), Texts.getText( R.string.drawing_details_not_avail ) );
			
		}
		
		if ( drawing.hasWinners() ) {
			
			entries.put( Texts.getText( R.string.drawing_details_winners_per_class ), null );
	          // The winners table mirrors the odds table, using keys $TAB30 to $TAB42,
	          // formatDrawingNumber, the same class indices 0 to 12 and the same 3+2 placement
	          // rule.
	          entries.put( "$TAB30", "5+2 " + hitsText 
	        		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 0 ) );

	          entries.put( "$TAB31", "5+1 " + hitsText 
	      		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 1 ) );

	          entries.put( "$TAB32", "5+0 " + hitsText 
	      		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 2 ) );

	          entries.put( "$TAB33", "4+2 " + hitsText 
	      		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 3 ) );

	          entries.put( "$TAB34", "4+1 " + hitsText 
	      		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 4 ) );

	          if (newPlayTypes) {
	        	  entries.put( "$TAB36", "3+2 " + hitsText 
	        		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 6 ) );
	          }

	          entries.put( "$TAB35", "4+0 " + hitsText 
	      		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 5 ) );
	          
	          if (!newPlayTypes) {
	        	  entries.put( "$TAB36", "3+2 " + hitsText 
	        		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 6 ) );
	          }

	          entries.put( "$TAB37", "2+2 " + hitsText 
	      		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 7 ) );

	          entries.put( "$TAB38", "3+1 " + hitsText 
	      		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 8 ) );
	          entries.put( "$TAB39", "3+0 " + hitsText 
	        		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 9 ) );
	          entries.put( "$TAB40", "1+2 " + hitsText 
	        		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 10 ) );
	          entries.put( "$TAB41", "2+1 " + hitsText 
	        		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 11 ) );
	          entries.put( "$TAB42", "2+0 " + hitsText 
	        		       + "\t" + DrawingDetailsAdapter.formatDrawingNumber(drawing, 12 ) );
		}
		
		// Jackpot rows are appended after both tables, so they follow them in the map.
		addJackpotDetails( drawing, entries );
		
		// Put last so it ends the entry list; its value is the no-guarantee text prefixed with a
		// <br> tag.
		entries.put( "$EMPTY0", "<br>" + Texts.getText( R.string.misc_no_guarantee ) );
		// The title joins the lottery description and describeDate(true, true) with a comma; the
		// dialog is shown immediately.
		new PropertiesDialog( activity, 
				              drawing.getLottery().getDescription()
				              + ", " + drawing.describeDate( true, true ),
				              0, entries ).show();
	
	}
	
	
}
