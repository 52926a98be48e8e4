/*
 * Lists the results of one Keno ticket. buildRows puts an optional Plus5 row first, then adds one
 * row for each play. onBindViewHolder resets the row views and then branches: a Plus5 row shows
 * the ticket number, the drawing's Plus5 digits and the end-digit hit count, and any other row is
 * handed to the base adapter. Clicks on the Plus5 row are swallowed, while play rows go through
 * the base click handling.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.keno.KenoDrawing;
import app.keno.KenoGame;
import app.keno.KenoTicket;
import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.TicketResults;

import de.callavan.lotto.gui.ParticipationActivity;
import de.callavan.lotto.gui.ParticipationAdapter;
import de.callavan.lotto.gui.ParticipationViewHolder;
import de.callavan.lotto.gui.ResultRow;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class KenoResultsAdapter extends ParticipationAdapter {
    private static final String logTag = AppUtils.getClassTag(KenoResultsAdapter.class);

	public KenoResultsAdapter(ParticipationActivity act, TicketResults ticket) {
		super(act, ticket);
	}

	@Override
	protected ResultRow createChildRow(Play play, Drawing drawing, int childIndex) {
        // Child rows never carry a ticket and are never Plus5 rows.
        ResultRow participation = new KenoResultData(play, drawing, null, false);
		participation.isChild = true;
		participation.index = childIndex;
		return participation; 
	}

	@Override
	protected void buildRows() {
		this.rows = new java.util.ArrayList<ResultRow>();
		
		KenoTicket kt = (KenoTicket) this.lotteryData.getTicket();
		// The Plus5 row is added only when rendering is not loose and the ticket number is above
		// -1. When added, it always sits at index 0.
		if (!activity.isLooseRendering() && kt.getTicketNo() > -1)
			this.rows.add(new KenoResultData(null, this.lotteryData.getDrawing(), kt, true));
		for(Play play : this.lotteryData.getTicket().getPlays())
			this.rows.add(new KenoResultData(play, this.lotteryData.getDrawing(), null, false));
	}
	
	@Override
	public void onClick(View view) {
		// The tag is the row index stored in onBindViewHolder, so it indexes rows directly.
		if (view instanceof LinearLayout && view.getTag() != null && view.getTag() instanceof Integer) {
			int position = (Integer) view.getTag();
			if (position >= 0 && position < rows.size()) {
				// Only play rows reach the base click handling; a tap on the Plus5 row does
				// nothing.
				if (!((KenoResultData) rows.get(position)).isPlus5)
					super.onClick(view);
			}
			else
				Log.e(logTag, "Invalid position " + position + " in resultDataList.");
		}
	}

	@Override
	public ParticipationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View view = LayoutInflater.from(parent.getContext())
	            .inflate(R.layout.keno_participation_result_row, parent, false);
	    return(new KenoResultViewHolder(view));
	}

	@Override
	public void onBindViewHolder(final ParticipationViewHolder hold, int index) {
		final KenoResultViewHolder h = (KenoResultViewHolder) hold;
		h.mainLayout.setOnClickListener(this);
		h.mainLayout.setTag(index);
		
		// View holders are reused, so every view state this bind may change is reset first;
		// otherwise a recycled Plus5 row would keep its layout on a play row.
		h.plus5Layout.setVisibility(View.GONE);
		h.indent.setVisibility(View.GONE);
		h.expand.setVisibility(View.GONE);
		h.winningNumbersLayout.setVisibility(View.GONE);
        h.hits.setTextColor(activity.getResources().getColor(R.color.participation_result_row_hits_no_win));
		
		KenoResultData res = (KenoResultData) this.rows.get(index);
		KenoDrawing d = (KenoDrawing) res.drawing;
		// Loose rendering hides the first line and the delimiter on every row.
		h.firstLine.setVisibility(activity.isLooseRendering() ? View.GONE : View.VISIBLE);
		h.delimiterLine.setVisibility(activity.isLooseRendering() ? View.GONE : View.VISIBLE);
        if (res.isPlus5) {
        	h.plus5Layout.setVisibility(View.VISIBLE);
        	h.playNo.setText(R.string.keno_participation_details_list_adapter_plus5);
        	h.ticketNumbersView.padAndShowDigits(res.ticket.formatTicketNo());
        	h.winningNumbersView.padAndShowDigits(d.getPlus5Text());
        	this.showEndDigitHits(h, res.ticket, d);
        }
        else {
        	h.plus5Layout.setVisibility(View.GONE);
        	h.winningNumbersLayout.setVisibility(View.VISIBLE);
        	super.onBindViewHolder(h, index);
        }
	}
	
	private void showEndDigitHits(KenoResultViewHolder hold, KenoTicket ticket, KenoDrawing drawing) {
		String ticketNumberStr = ticket.formatTicketNo();
		String winningNumberStr = drawing.getPlus5Text();
		// The end-digit count is derived from hits. With getNoneCount of 5, for example, hits 1
		// gives 5 end digits, hits 5 gives 1, and hits 0 gives 0.
		int hits = KenoGame.getMatchCount(ticket.formatTicketNo(), drawing.getPlus5Text());
		int endDigitHits = 0;
		if (hits == 0)
			endDigitHits = 0;
		else
			endDigitHits = ticket.getNoneCount() + 1 - hits;
		// Characters are compared position by position, and the highlight index counts from the
		// right. For example, with a count of 5, position 0 highlights digit 4. Both strings need
		// at least getNoneCount characters.
		for(int i=0; i<ticket.getNoneCount(); i++) {
			if (ticketNumberStr.charAt(i) == winningNumberStr.charAt(i)) {
				hold.ticketNumbersView.highlightDigit(activity, ticket.getNoneCount() - i - 1);
			}
		}
		// Exactly one end digit uses its own singular text; any other count uses the formatted
		// plural.
		String hitsText = endDigitHits == 1 ?
				Texts.getText(R.string.keno_participation_details_list_adapter_one_end_digit) :
				Texts.formatText(R.string.keno_participation_details_list_adapter_x_end_digits, endDigitHits);

		hold.hits.setText(hitsText);
		// The win colour is chosen from hits being non-zero, not from endDigitHits.
		final int colorId = hits == 0 ? R.color.participation_result_row_hits_no_win : R.color.participation_result_row_hits_win;
		hold.hits.setTextColor(activity.getResources().getColor(colorId));
	}
}
