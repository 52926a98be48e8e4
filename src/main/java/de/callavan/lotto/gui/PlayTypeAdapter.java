/*
 * Renders each PlayType in the selection list as a row with a colored name, a details line built
 * from the type's counts and the lottery's number ranges, and a check mark on the preselected
 * type. The caller adds the items. Automatic change notification is off, so the caller must call
 * notifyDataSetChanged after adding.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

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
import de.callavan.lotto.provider.LottoProvider;

public class PlayTypeAdapter extends ArrayAdapter<PlayType> {

	private Activity activity;
	private PlayType selectedPlayType;
	private Lottery2 lottery;

	/**
	 * The provider argument is not stored. tt supplies the main and secondary number maxima used
	 * in the details text.
	 */
	public PlayTypeAdapter(Activity activity, int textViewResourceId,
                           PlayType selectedPlayType, LottoProvider provider, Lottery2 tt) {
		super(activity, textViewResourceId);
		this.activity = activity;
		this.selectedPlayType = selectedPlayType;
		this.lottery = tt;
		setNotifyOnChange(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Recycled rows are reused as they are. Every widget below is reset on each call, so
		// nothing carries over from the item the row showed before.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.play_type_row, parent, false);
		}

		PlayType playType = getItem(position);
		// The tag carries the PlayType, so a click handler can read the item straight from the row
		// view.
		row.setTag(playType);

		final TextView nameView = (TextView) row
				.findViewById(R.id.play_type_row_name);

		nameView.setText(playType.getLabel());
		if (playType.isNormal())
			nameView.setTextColor(activity.getResources().getColor(
					R.color.play_type_row_normal_play));
		else
			nameView.setTextColor(activity.getResources().getColor(
                    R.color.play_type_row_system_play));

		final TextView detailsView = (TextView) row
				.findViewById(R.id.play_type_row_details);

		// Fewer than 2 secondary numbers select the single-secondary format. A combination count
		// of exactly 1 picks the singular play word; for example, 1 gives the play text and 6
		// gives the plays text.
		int format = playType.getSecCount() < 2 ? R.string.play_type_list_details_single_sec : R.string.play_type_list_details_multiple_secs;
        int combis = playType.getCombinationCount();
        int playsPlural = combis == 1 ? 0 : 1;

		detailsView.setText(Texts.formatText(format,
                playType.getPrimCount(),
                lottery.getMainNumberMax(),
                playType.getSecCount(),
                lottery.getSecondaryNumberMax(),
				combis,
                Texts.getText(playsPlural==0 ? R.string.play_type_list_details_play : R.string.play_type_list_details_plays)
        ));
        detailsView.setTextColor(activity.getResources().getColor(R.color.play_type_row_details));

		final ImageView selectionView = (ImageView) row
				.findViewById(R.id.play_type_row_selection);

		if (selectedPlayType != null && selectedPlayType.equals(playType)) {
			selectionView.setImageResource(R.drawable.check);
			selectionView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the check mark's space reserved in unselected rows.
			selectionView.setVisibility(View.INVISIBLE);
		}

		return row;
	}

}
