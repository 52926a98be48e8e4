/*
 * Adds Keno options to the generic play-now dialog. onCreate inserts an extension layout right
 * after the number-of-plays line, with spinners for predictions per play (2 to 10) and stake per
 * play, plus a Plus5 toggle. All three spinners share one selection listener, which stores the
 * chosen value and recomputes the displayed total. The quick-tip button builds a ticket with
 * random numbers for each play and the chosen stake, sets a ticket number only when Plus5 is on,
 * then saves, opens and closes.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import app.keno.KenoTicket;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.ZoneTimeUtil;

import de.callavan.lotto.gui.PlayNowDialog;
import de.callavan.lotto.lottery.historicalprices.HistoricalPrices;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.threeten.bp.LocalDate;

public class KenoPlayNowDialog extends PlayNowDialog implements CompoundButton.OnCheckedChangeListener {
    private static final String logTag = AppUtils.getClassTag(KenoPlayNowDialog.class);

	private Spinner predictionsSpinner;
	private Spinner stakeSpinner;
	/**
	 * Set from the predictions spinner position plus 2. It stays 0 until a selection event
	 * arrives.
	 */
	private int predictionsPerPlay;
	/**
	 * In cents: 100, 200, 500 or 1000, matching stake options 1, 2, 5 and 10.
	 */
	private int stakePerPlay;
	private boolean plus5Checked;
	
	public KenoPlayNowDialog(Activity activity, Lottery2 lottery) {
		super(activity, lottery);
	}
	
	private void updatePrizeTotal() {
		// For example, 3 plays at 200 cents with extraCost 0 give 600, and a checked Plus5 adds
		// today's historical Plus5 price once.
		int cents = this.playCount * this.stakePerPlay + this.extraCost;
		if (this.plus5Checked) {
			cents += HistoricalPrices.get().getHistoricalKenoPlus5Price(LocalDate.now());
		}
		
		// A total of zero or less clears the cost text instead of showing an amount.
		if (cents > 0)
			costsView.setText(AppUtils.formatEuroCents(cents));
		else
			costsView.setText("");
	}
	
	@Override
	protected void showSpinnerDelayed(Spinner spinner) {
		spinner.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The costs view is animated before the total is recomputed, so the effect runs along with
		// the new figure.
		plus5Checked = isChecked;
		this.animateCostsView(costsView);
		updatePrizeTotal();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.play_now_quicktipp_button) {
			String ticketName = Texts.formatText(R.string.play_now_quicktipp_ticket_name, AppUtils.formatLocalDate(LocalDate.now()));
			// The lottery generates playCount plays for the current drawing date. The plays'
			// numbers are replaced right below.
			KenoTicket ticket = (KenoTicket) lottery.generateTips(ticketName, playCount, drawingDate, new LottoLand().getClassName());
			ticket.setEveryWeekday();
			ticket.setStakePerPlay(stakePerPlay);
			Random random = new Random(System.currentTimeMillis());
            for (Play play : ticket.getPlays()) {
				// All plays draw from one Random, so each play gets its own set of numbers.
				play.setPrimNumbers(pickRandomNumbers(random));
            }
            // nextInt(99999) returns 0 to 99998, so the ticket number is 1 to 99999. Without Plus5
            // the ticket number is left as generateTips set it. KenoResultsAdapter only shows a
            // Plus5 row when the number is above -1.
            if (plus5Checked)
            	ticket.setTicketNo(new Random(System.currentTimeMillis()).nextInt(99999) + 1);
            ticket.setLlState(1);
            ticket.setLlDate(ZoneTimeUtil.getNow());
			saveAndOpenTicket(ticket);
			dismiss();
		}
		else
			super.onClick(view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	ArrayAdapter<String> adapter = 
    		new ArrayAdapter<String>(getContext(), R.layout.keno_play_now_spinner_item, buildPlayCountOptions());
    	adapter.setDropDownViewResource(R.layout.play_now_spinner_dropdown_item);
    	spinner.setAdapter(adapter);

    	View layout = getLayoutInflater().inflate(R.layout.keno_play_now_dialog_extension, null);
    	// If the line is missing, the error is logged and the extension is inserted at index 1
    	// instead.
    	int pos1 = AppUtils.indexOfChildWithId(this.layout, R.id.play_now_no_plays_line);
    	if (pos1 == -1) {
    		Log.e(logTag, "No view found with id = R.id.play_now_no_plays_line in mainLayout.");
    		pos1 = 0;
    	}
		// this.layout is the dialog's main layout; the local layout variable is the inflated
		// extension being inserted.
		this.layout.addView(layout, pos1 + 1);

    	predictionsSpinner = (Spinner) layout.findViewById(R.id.keno_play_now_predictions_per_play_spinner);
    	List<String> options2 = new ArrayList<String>();
    	for(int i = 2; i<=10; i++)
    		options2.add(Texts.formatText(R.string.keno_play_now_predictions_per_play, i));
    	adapter = new ArrayAdapter<String>(getContext(), R.layout.keno_play_now_spinner_item, options2);
    	adapter.setDropDownViewResource(R.layout.play_now_spinner_dropdown_item);
    	predictionsSpinner.setAdapter(adapter);
    	// The default is the last option, 10 predictions per play.
    	predictionsSpinner.setSelection(options2.size() - 1);
    	predictionsSpinner.setOnItemSelectedListener(this);

    	stakeSpinner = (Spinner) layout.findViewById(R.id.keno_play_now_stake_per_play_spinner);
    	List<String> options3 = new ArrayList<String>();
    	options3.add(Texts.formatText(R.string.keno_play_now_stake_per_play, 1));
    	options3.add(Texts.formatText(R.string.keno_play_now_stake_per_play, 2));
    	options3.add(Texts.formatText(R.string.keno_play_now_stake_per_play, 5));
    	options3.add(Texts.formatText(R.string.keno_play_now_stake_per_play, 10));
    	adapter = new ArrayAdapter<String>(getContext(), R.layout.keno_play_now_spinner_item, options3);
    	adapter.setDropDownViewResource(R.layout.play_now_spinner_dropdown_item);
    	stakeSpinner.setAdapter(adapter);
    	stakeSpinner.setOnItemSelectedListener(this);
    	
    	CompoundButton plus5 = (CompoundButton) layout.findViewById(R.id.keno_play_now_plus5);
    	plus5.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// One listener serves the base play-count spinner and both Keno spinners, dispatched by
		// comparing object identity.
		if (parent == spinner)
			super.onItemSelected(parent, view, pos, id);
		else if (parent == predictionsSpinner)
			predictionsPerPlay = pos + 2;
		else if (parent == stakeSpinner) {
			// A position outside 0 to 3 leaves the previous stake unchanged.
			switch(pos) {
			case 0:
				stakePerPlay = 100;
				break;
			case 1:
				stakePerPlay = 200;
				break;
			case 2:
				stakePerPlay = 500;
				break;
			case 3:
				stakePerPlay = 1000;
				break;
			}
			this.animateCostsView(costsView);
		}
		// The total is recomputed after any of the three spinners changes, including the base one.
		updatePrizeTotal();
	}
	
	/**
	 * The TreeSet drops repeated draws and keeps the numbers ascending. For example, with 3
	 * predictions, draws of 17, 4, 17 and 9 end as [4, 9, 17] after four loops. Picks range from 1
	 * to the lottery's main number maximum.
	 */
	private int[] pickRandomNumbers(Random rand) {
		Set<Integer> pickedNumbers = new TreeSet<Integer>();
		while (pickedNumbers.size() < predictionsPerPlay) {
			int pick = rand.nextInt(lottery.getMainNumberMax()) + 1;
			pickedNumbers.add(pick);
		}
		int[] numbers = new int[predictionsPerPlay];
		int index = 0;
		for(Integer no : pickedNumbers)
			numbers[index++] = no;
		return numbers;
	}
}
