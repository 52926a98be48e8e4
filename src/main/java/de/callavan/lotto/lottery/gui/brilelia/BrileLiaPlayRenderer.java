package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.brilelia.LottoPlayType;
import app.brilelia.LottoVariant;
import app.lottery.filter.PlayType;
import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.ListenerDialog;
import de.callavan.lotto.gui.PlayTypeAdapter;
import de.callavan.lotto.provider.LottoProvider;

import org.threeten.bp.LocalDate;

/**
 * Play type dialog of German Lotto: lists the normal play and every system play (LottoVariant) and
 * reports the tapped one to the listener. BrileLia has no pick rules of its own.
 */
public class BrileLiaPlayRenderer extends ListenerDialog implements AdapterView.OnItemClickListener {

	/**
	 * Provider selected in the editor when render was last called; null before that.
	 */
	private static LottoProvider selectedProvider;

	private Activity activity;
	private Ticket ticket;
	private PlayType playType;

	public BrileLiaPlayRenderer(Activity activity, Ticket ticket, PlayType playType) {
		super(activity);
		this.activity = activity;
		this.ticket = ticket;
		this.playType = playType;
	}

	/**
	 * Called by the editor before its costs are updated, so the dialog follows the provider
	 * chosen there. No play type depends on the start date.
	 */
	public static void render(LottoProvider provider, LocalDate startDate) {
		selectedProvider = provider;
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

		LottoProvider provider = selectedProvider != null ? selectedProvider
				: LottoProvider.createLottoProviderClassFromName(ticket.getProvider());
		final ListView listView = (ListView) findViewById(R.id.play_type_select_list);
		final ArrayAdapter<PlayType> adapter = new PlayTypeAdapter(activity,
				R.layout.play_type_row, playType, provider, ticket.getLottery());
		listView.setAdapter(adapter);

		int selectedIndex = -1;
		for (LottoVariant variant : LottoVariant.values()) {
			PlayType type = LottoPlayType.fromVariant(variant);
			if (playType != null && playType.equals(type)) {
				selectedIndex = adapter.getCount();
			}
			adapter.add(type);
		}
		adapter.notifyDataSetChanged();
		if (selectedIndex > -1) {
			listView.setSelection(selectedIndex);
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getListener() != null) {
			getListener().onDrawingChanged((PlayType) view.getTag());
		}
		dismiss();
	}
}
