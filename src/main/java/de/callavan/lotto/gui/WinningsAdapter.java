/*
 * List adapter for drawing results with two layouts chosen by showWinnings. The winnings layout
 * shows the ticket name, lottery text, a smiley icon and date-based delimiter colours; the other
 * is the compact ticket balance layout. A null item marks the end of the list and is drawn as a
 * separate end row. For other items, the winning plays are joined line by line into two parallel
 * HTML columns of descriptions and amounts, with an optional total and a note on pending prizes.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.lottery.filter.PlayResult;
import app.lottery.filter.Ticket;
import app.lottery.filter.TicketResults;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.util.AppUtils;

import java.util.List;

public class WinningsAdapter extends ArrayAdapter<TicketResults> {

    private static final String TAG = AppUtils.getClassTag(WinningsAdapter.class);
    
    private Activity activity;
    private int delimiterColor;
    private int delimiterColorDark;
    private boolean showWinnings;
    
    /**
     * showWinnings stays fixed for the adapter's lifetime, so all rows share one layout type. The
     * delimiter colours are read once here instead of on every row.
     */
    public WinningsAdapter(Activity activity, int resource, boolean showWinnings) {
        super(activity, resource);
        this.activity = activity;
        this.showWinnings = showWinnings;
        setNotifyOnChange(false);
        
        delimiterColor = activity.getResources().getColor(R.color.list_delimiter_line);
        delimiterColorDark = activity.getResources().getColor(R.color.list_delimiter_line_dark);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	WinningsRowHolder rowHolder;
        View view = convertView;
        // A recycled view without a holder tag is inflated anew like a missing one. End rows are
        // inflated without a tag, so they are never reused as data rows.
        if (view == null || view.getTag() == null) {
            // view is newly created
            LayoutInflater inflater = activity.getLayoutInflater();
            if (showWinnings) {
            	view = inflater.inflate(R.layout.winnings_row, parent, false);
            	// The boolean tells the holder which layout's views it wraps.
            	rowHolder = new WinningsRowHolder(view, true);
            }
            else {
            	view = inflater.inflate(R.layout.ticket_balance_row, parent, false);
            	rowHolder = new WinningsRowHolder(view, false);
            }
            view.setTag(rowHolder);
        }
        else {
            // get the row view holder
        	rowHolder = (WinningsRowHolder)view.getTag();
        }
        
        TicketResults ticketResults = getItem(position);
        // The end row is inflated anew each time and returned before any binding, so the recycled
        // view passed in is not used.
        if (ticketResults == null) {
        	// this marks the end of list, show a special indicator
            LayoutInflater inflater = activity.getLayoutInflater();
            if (showWinnings) {
            	view = inflater.inflate(R.layout.winnings_end_row, parent, false);
            }
            else {
            	view = inflater.inflate(R.layout.ticket_balance_end_row, parent, false);
            }
            return view;
        }
        Ticket ticket = ticketResults.getTicket();
        rowHolder.bind(ticketResults);
        LotteryGuiAdapter guiAdapter = LotteryGuiFactory.createAdapter(ticket.getLottery());
        if (rowHolder.getLotteryBar() != null) {
        	rowHolder.getLotteryBar().setBackgroundColor(activity.getResources().getColor(guiAdapter.getTicketBarColor(ticketResults)));
        }
        if (showWinnings) {
        	rowHolder.getTicketName().setText(ticket.getName());
        	rowHolder.getTicketName().setTextColor(AppUtils.getTicketNameColor(ticket.getTicketIndex()));
        }
        
        if (showWinnings) {
	        String text = guiAdapter.getTicketText(ticketResults);
	        rowHolder.getLotteryName().setText(text);
        }
        
        String drawingDate = ticketResults.getDrawing().describeDate(true, true, false); 
        rowHolder.getDrawingDate().setText(drawingDate);
        if (!ticketResults.hasWins()) {
            // no win - gray and no smiley
        	if (showWinnings) {
        		rowHolder.getIcon().setImageResource(R.drawable.no_smiley);
        	}
            CharSequence value = activity.getText(R.string.winnings_list_adapter_no_win);
            rowHolder.getWinnings().setText(value);
            int color = activity.getResources().getColor(R.color.winnings_row_drawing_no_win_result_text);
            rowHolder.getWinnings().setTextColor(color);
            rowHolder.getPrices().setText("");
        }
        else {
            if (showWinnings) {
                rowHolder.getIcon().setImageResource(R.drawable.smiley);
            }
            List<PlayResult> playResultList = ticketResults.getResults();
            
            StringBuilder priceDescription = new StringBuilder();
            StringBuilder moneyDescription = new StringBuilder();
            priceDescription.append("<html>");
            moneyDescription.append("<html>");
            boolean first = true;
            boolean showTotalWinning = true;
            boolean isPricePending = false;
            long totalWinning = 0;
            int countWinningPlays = 0;
            // Non-winning plays are skipped. A <br> goes before every line except the first, so
            // both columns stay line-aligned. A pending prize gets a leading asterisk, suppresses
            // the total and turns on the footnote.
            for (PlayResult playResult : playResultList) {
                if (!playResult.isWinning()) {
                    continue;
                }
                if (first) {
                    first = false;
                }
                else {
                    priceDescription.append("<br>");
                    moneyDescription.append("<br>");
                }
                priceDescription.append(playResult.getDescription());
                if (playResult.getPrize() > 0) {
                    if (playResult.isPending()) {
                        moneyDescription.append('*');
                        showTotalWinning = false;
                        isPricePending = true;
                    }
                    moneyDescription.append(AppUtils.formatCurrencyCents(playResult.getPrize(), playResult.getCurrencyCode()));
                    totalWinning += playResult.getPrize();
                    ++countWinningPlays;
                }
                else {
                    // A winning play without a prize amount: no total is shown.
                    showTotalWinning = false;
                }
            }
            // The total appears only if every winning play had a non-pending prize and at least
            // two had one. For example, prizes of 1000 and 250 cents give 1250 cents, formatted in
            // the schedule's currency. Single lines are formatted with each play's getCurrencyCode()
            // value.
            if (showTotalWinning && countWinningPlays > 1) {
                CharSequence totalWinningsText = activity.getText(R.string.winnings_list_adapter_total_win);
                priceDescription.append("<br><u>").append(totalWinningsText).append("</u>");
                String totalWinString = AppUtils.formatCurrencyCents(totalWinning, ticketResults.getDrawing().getLottery().getCurrencyCode());
                moneyDescription.append("<br><u>").append(totalWinString).append("</u>");
            }
            if (isPricePending) {
            	// Display the note about pending prices.
                CharSequence priceMaybeDifferentString = activity.getText(R.string.winnings_list_adapter_win_may_differ);
                priceDescription.append("<br>* ").append(priceMaybeDifferentString);
                // The empty line in the amounts column matches the footnote line in the
                // descriptions column, so the columns stay aligned.
                moneyDescription.append("<br>");
            }
            priceDescription.append("</html>");
            moneyDescription.append("</html>");
            int color = activity.getResources().getColor(R.color.winnings_row_drawing_win_result_text);
            rowHolder.getWinnings().setText(Html.fromHtml(priceDescription.toString()));
            rowHolder.getWinnings().setTextColor(color);
            rowHolder.getPrices().setText(Html.fromHtml(moneyDescription.toString()));
            rowHolder.getPrices().setTextColor(color);
        }
        // Default delimiter colour for the layout. In the winnings layout it may then be replaced
        // after comparing with the next item's date.
        if (showWinnings) {
        	rowHolder.getDelimiterLine().setBackgroundColor(delimiterColorDark);
        }
        else {
        	rowHolder.getDelimiterLine().setBackgroundColor(delimiterColor);
        }
        
        // A row whose next item has a different date gets the dark line, and one followed by the
        // same date gets the light line. The last row, and a row followed by the end marker, keep
        // the dark default.
        if (showWinnings && position < getCount() - 1) {
	        TicketResults otherResults = getItem(position + 1);
	        if (otherResults != null) {
	        	if (otherResults.getDate() != ticketResults.getDate()) {
	        		rowHolder.getDelimiterLine().setBackgroundColor(delimiterColorDark);
	        	}
	        	else {
	        		rowHolder.getDelimiterLine().setBackgroundColor(delimiterColor);
	        	}
	        }
        }
        return view;
    }
    

}
