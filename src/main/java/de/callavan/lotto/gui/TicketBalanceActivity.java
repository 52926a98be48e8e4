/*
 * Shows the balance of the ticket picked in BalanceFragment: a header with lottery, validity and
 * costs, then its winning drawings, newest first. onCreate reads the selection and the drawings
 * from BalanceFragment's static state, which must be set before this activity starts. Tapping a
 * row hands that drawing to ParticipationActivity through a static field. A share menu item builds
 * text from the same balance and winnings.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.TicketResults;
import app.lottery.filter.TicketSlot;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.ShareTextBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class TicketBalanceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    private static final String TAG = AppUtils.getClassTag(TicketBalanceActivity.class);
    
    private TicketSlot selectedTicketBalance;
    /**
     * Winning drawings of this ticket, newest first; the share text builder uses them too.
     */
    private TicketResults[] ticketWinnings;
    
    private WinningsAdapter winningsAdapter;
    
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            super.finish(); // a restored instance is closed instead of being rebuilt
            return;
        }
        setContentView(R.layout.ticket_balance_view);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        ListView detailsList = findViewById(R.id.ticket_balance_list);
        detailsList.setOnItemClickListener(this);
        
        // Without a selection the layout stays unfilled; the share item then falls through to
        // super because onOptionsItemSelected checks for null.
        selectedTicketBalance = BalanceFragment.getSelectedBalance();
        if (selectedTicketBalance == null) {
            if (AppUtils.isDeveloperMode()) {
                new ErrorDialog(this, false, "BalanceFragment.getSelectedTicketBalance() returns null.", 0).show();
            }
            Log.e(TAG, "Can't get selected TicketBalance.");
            return;
        }
        
        Ticket ticket = selectedTicketBalance.ticket;
        
        // show the action bar title in the ticket's color
        int titleTextIdentifier = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        // getIdentifier returns 0 when the system has no such id; in that case the title keeps its
        // default color.
        if (titleTextIdentifier > 0) {
            TextView titleTextView = findViewById(titleTextIdentifier);
            if (titleTextView != null) {
                int textColor = AppUtils.getTicketNameColor(ticket.getTicketIndex());
                titleTextView.setTextColor(textColor);
            }
        }
        if (actionBar != null) {
            actionBar.setTitle(ticket.getName());
        }
        
        // fill first lines for ticket
        TextView textViewTicketIdentifier = findViewById(R.id.balance_row_ll_identifier);
        TextView textViewTicketLotteryName = findViewById(R.id.balance_row_name);
        TextView textViewTicketWeekdays = findViewById(R.id.balance_row_weekdays);
        
        TextView textViewTicketValidityPeriod = findViewById(R.id.balance_row_validity_period);
        TextView textViewTicketDuration = findViewById(R.id.balance_row_duration);
        
        textViewTicketIdentifier.setVisibility(View.GONE);
        
        textViewTicketLotteryName.setText(ticket.getLotteryName());
        textViewTicketLotteryName.setTextColor(getResources().getColor(R.color.list_text_dark));
        textViewTicketLotteryName.setTextSize(18.0f);
        TicketBalanceAdapter.bindTicket(this, ticket, textViewTicketIdentifier, null, textViewTicketValidityPeriod, textViewTicketDuration, textViewTicketWeekdays);
        findViewById(R.id.balance_row_third_line).setVisibility(View.GONE);
        
        // fill ticket balance values
        TextView costsLabel = findViewById(R.id.balance_row_costs_label);
        TextView costsValue = findViewById(R.id.balance_row_costs_value);
        TextView balanceLabel = findViewById(R.id.balance_row_balance_label);
        TextView balanceValue = findViewById(R.id.balance_row_balance_value);
        
        TextView headerWinningsValue = findViewById(R.id.ticket_balance_header_winnings_value);
        
        TicketBalanceAdapter.bindBalance(this, selectedTicketBalance, null, headerWinningsValue, costsLabel, costsValue, balanceLabel, balanceValue);
        // With zero winnings the header winnings value is cleared after bindBalance filled it.
        if (selectedTicketBalance.winnings == 0) {
            headerWinningsValue.setText("");
        }
        
        ArrayList<TicketResults> ticketResults = new ArrayList<TicketResults>();
        // Keeps the results with wins for this ticket and for tickets whose parent uid equals this
        // ticket's uid, so wins of child tickets are listed as well.
        for (TicketResults drawing : BalanceFragment.drawings) {
            if (selectedTicketBalance.ticket == drawing.getTicket() && drawing.hasWins()) {
                ticketResults.add(drawing);
            }
            if (ticket.getUid() == drawing.getTicket().getParentUid() && drawing.hasWins()) {
                ticketResults.add(drawing);
            }
        }
        
        ticketWinnings = new TicketResults[ticketResults.size()];
        ticketWinnings = ticketResults.toArray(ticketWinnings);
        
        Arrays.sort(ticketWinnings, new Comparator<TicketResults>() {
            /**
             * descending sort order
             */
            @Override
            public int compare(TicketResults tr1, TicketResults tr2) {
                // Arguments are swapped, so of two dates d1 before d2 the d2 drawing comes first.
                int relation = tr2.getDate().compareTo(tr1.getDate());
                return relation;
            }
        });
        
        winningsAdapter = new WinningsAdapter(this, R.layout.winnings_row, false);
        detailsList.setAdapter(winningsAdapter);
        winningsAdapter.clear();
        for (TicketResults drawingResults : ticketWinnings) {
            winningsAdapter.add(drawingResults);
        }
        // When there are results, a null row is added at the end; onItemClick returns early when
        // that row is tapped.
        if (ticketWinnings.length > 0) {
            winningsAdapter.add(null);
        }
        
        TextView headerWinningsList = findViewById(R.id.ticket_balance_header_winnings_list);
        // With no wins, an empty drawingDates list gives the "no wins until now" text. Otherwise
        // the wording depends on whether the ticket has a next drawing.
        if (ticketWinnings.length == 0) {
            // Both branches show the no-wins text when drawingDates is empty; they differ only in
            // the text used once there were drawings.
            if (selectedTicketBalance.ticket.getLastDrawing() == null) {
                String text = selectedTicketBalance.drawingDates.size() == 0 ? Texts.getText(R.string.ticket_balance_no_wins_until_now) :
                    Texts.getText(R.string.ticket_balance_unfortunately_no_wins_until_now);
                headerWinningsList.setText(text);
            } else {
                String text = selectedTicketBalance.drawingDates.size() == 0 ? Texts.getText(R.string.ticket_balance_no_wins_until_now) :
                    Texts.getText(R.string.ticket_balance_unfortunately_no_wins);
                headerWinningsList.setText(text);
            }
        } else {
            headerWinningsList.setText(R.string.ticket_balance_header_winning_list);
        }
    }
    
    /**
     * Lotteries whose GUI adapter has no participation dialog get a toast. Otherwise the static
     * ParticipationActivity.participationTicket is set before startActivity, since the new
     * activity reads it from there.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketResults ticketResults = winningsAdapter.getItem(position);
        if (ticketResults == null) {
            return;
        }
        if (!LotteryGuiFactory.createAdapter(ticketResults.getDrawing().getLottery()).getDialogFactory().isDialogEnabled()) {
            AppUtils.showToastResIcon(this, R.string.winnings_fragment_no_participation_details, Toast.LENGTH_SHORT);
            return;
        }
        ParticipationActivity.participationTicket = ticketResults;
        Intent goWinningsDetails = new Intent(this, ParticipationActivity.class);
        startActivity(goWinningsDetails);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        
        // Id 1 is the share item added in onPrepareOptionsMenu. ShareTextBuilder produces HTML,
        // which is turned into plain text for EXTRA_TEXT, and the subject joins the app title and
        // the ticket name.
        if (menuItemId == 1 && selectedTicketBalance != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.htmlToText(new ShareTextBuilder().build(this, selectedTicketBalance, ticketWinnings)));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, Texts.getText(R.string.main_title) + ": " + selectedTicketBalance.ticket.getName());
            ShareDialog shareDialog = new ShareDialog(this, shareIntent, Texts.getText(R.string.ticket_balance_share_dialog_title), false);
            shareDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Adds the share item under id 1, always shown in the action bar.
        MenuItem item = menu.add(0, 1, 0, R.string.ticket_balance_share_menu);
        item.setIcon(R.drawable.ic_action_share);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
