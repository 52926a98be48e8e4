package de.callavan.lotto.gui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.lottery.filter.Lottery2;
import app.lottery.filter.PlayType;
import app.lottery.filter.Texts;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.IdRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import de.callavan.lotto.provider.LottoProvider;

/**
 * Lists a lottery's play types. Normal and system types get different name colours, and the
 * selected type gets a check icon.
 */
public class PlayTypeAdapter extends ArrayAdapter<PlayType> {

	private Activity activity;
	private PlayType selectedPlayType;
	private Lottery2 ticket;

	public PlayTypeAdapter(Activity activity, int textViewResourceId,
                           PlayType selectedPlayType, LottoProvider provider, Lottery2 tt) {
		super(activity, textViewResourceId);
		this.activity = activity;
		this.selectedPlayType = selectedPlayType;
		this.ticket = tt;
		// The select dialog adds every item and then calls notifyDataSetChanged once, so no single
		// add refreshes the list.
		setNotifyOnChange(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(LayoutRes.play_type_row, parent, false);
		}

		PlayType playType = getItem(position);
		// The tag carries the play type so that a click handler can read it straight from the row
		// view.
		row.setTag(playType);

		final TextView nameView = (TextView) row
				.findViewById(IdRes.play_type_row_name);

		nameView.setText(playType.getLabel());
		if (playType.isNormal())
			nameView.setTextColor(activity.getResources().getColor(
					ColorRes.play_type_row_normal_play));
		else
			nameView.setTextColor(activity.getResources().getColor(
                    ColorRes.play_type_row_system_play));

		final TextView detailsView = (TextView) row
				.findViewById(IdRes.play_type_row_details);

		// Fewer than 2 secondary numbers uses the single-secondary format.
		int format = playType.getSecCount() < 2 ? StringRes.play_type_list_details_single_sec : StringRes.play_type_list_details_multiple_secs;
        int combis = playType.getCombinationCount();
        // Only exactly one combination takes the singular word; 0 or 7 combinations take the
        // plural.
        int playsPlural = combis == 1 ? 0 : 1;

		detailsView.setText(Texts.formatText(format,
                playType.getPrimCount(),
                ticket.getMainNumberMax(),
                playType.getSecCount(),
                ticket.getSecondaryNumberMax(),
				combis,
                Texts.getText(playsPlural==0 ? StringRes.play_type_list_details_play : StringRes.play_type_list_details_plays)
        ));
        detailsView.setTextColor(activity.getResources().getColor(ColorRes.play_type_row_details));

		final ImageView selectionView = (ImageView) row
				.findViewById(IdRes.play_type_row_selection);

		// Recycled rows need the else branch to hide a check left over from another item.
		if (selectedPlayType != null && selectedPlayType.equals(playType)) {
			selectionView.setImageResource(DrawableRes.check);
			selectionView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space in the row.
			selectionView.setVisibility(View.INVISIBLE);
		}

		return row;
	}

}
