/*
 * A title-less dialog that lists the play types of the ticket's lottery, with the current type
 * checked and scrolled into view. Picking one reports it to the listener through onPlayTypeChanged
 * and closes the dialog. onCreate fills the list from getPlayTypes. The provider from getProvider
 * is used both by the adapter and by the LottoLand Euromillions check on click. Both getters are
 * protected, so a subclass can change either source.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.lottery.filter.PlayType;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;

public class PlayTypeSelectDialog extends ListenerDialog implements
		AdapterView.OnItemClickListener {

	private PlayType playType;
	private LottoProvider provider;
    private Ticket ticket;
    private Activity activity;

    static {
        AppUtils.getClassTag(PlayTypeSelectDialog.class);
    }


    public PlayTypeSelectDialog(Activity activity, Ticket ticket, PlayType playType) {
        super(activity);
        this.activity = activity;
        this.playType = playType;
        this.ticket = ticket;
    }

    @Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_type_select_dialog);

		provider = getProvider();
        
		final ListView listView = findViewById(R.id.play_type_select_list);
		final ArrayAdapter<PlayType> adapter = new PlayTypeAdapter(activity,
				R.layout.play_type_row, playType, provider, ticket.getLottery());

		listView.setAdapter(adapter);

		PlayType[] playTypes = getPlayTypes();
		int index = 0;
		// Stays -1 when playType is null or not among the listed types, and then no selection is
		// set.
		int selectedPlayTypeIndex = -1;

		for (PlayType pt : playTypes) {
			adapter.add(pt);
			if (playType != null && playType.equals(pt)) {
				selectedPlayTypeIndex = index;
			}
			index++;
		}

		// The adapter does not notify on add, so this single call refreshes the list once all
		// items are in.
		adapter.notifyDataSetChanged();

		if (selectedPlayTypeIndex > -1) {
			listView.setSelection(selectedPlayTypeIndex);
		}

		listView.setOnItemClickListener(this);

	}

	/** The provider whose prices the list shows: the ticket's. */
	protected LottoProvider getProvider() {
		return LottoProvider.createLottoProviderClassFromName(ticket.getProvider());
	}

	/** The play types listed: the lottery's pick rules. */
	protected PlayType[] getPlayTypes() {
		return ticket.getLottery().getPickRules();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		if (this.getListener() != null) {
			// PlayTypeAdapter.getView set this tag to the row's PlayType.
			PlayType picked = (PlayType) view.getTag();
            // LottoLand: Euromillions play types with more than 5 primary numbers are rejected
            if (provider instanceof LottoLand && ticket.getLottery().getCode().equals("Euromillions") && picked.getPrimCount() > 5) {
                AppUtils.showAlert(activity, Texts.formatText(R.string.euromillions_play_type_not_valid_for_ll, picked.getPrimCount(), picked.getSecCount()));
                // Returning here keeps the dialog open after the alert so another type can be
                // picked. With no listener, a click just closes the dialog.
                return;
            }
            getListener().onPlayTypeChanged(picked);
		}
		dismiss();
	}

}
