/*
 * Extends the primary play editor with one secondary number, chosen from a spinner that lists 1 to
 * secondaryMax. build adds the spinner after the inherited layout and preselects the play's first
 * secondary number. applyNumbersToPlay writes the selection back into the play, and quickPick
 * picks a random number; both do this before delegating to the superclass. numberSpinner is
 * assigned only in build, so the other two methods rely on build having run.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class SinglePlayNumbersEditor extends PrimaryPlayEditor
{
	private static final String logTag = AppUtils.getClassTag(SinglePlayNumbersEditor.class);

	private Spinner numberSpinner;

	private int predictionPromptResId;

	public SinglePlayNumbersEditor(Activity activity, Ticket ticket, int playNo, LinearLayout rootLayout, int columns, int predictionPromptResId, Button okButton)
	{
		super(activity, ticket, playNo, rootLayout, columns, okButton, true);

		this.predictionPromptResId = predictionPromptResId;
	}

	@Override
	protected void applyNumbersToPlay(Play play)
	{
		if (play == null)
		{
			Log.e(logTag, "play = null in updateWinningNumbersInPlay().");

			return;
		}

		// The spinner position is zero-based, so position 0 stores 1 and position 4 stores 5.
		play.setSecNumbers(new int[] { numberSpinner.getSelectedItemPosition() + 1 });

		super.applyNumbersToPlay(play);
	}

	@Override
	protected void quickPick()
	{
		// nextInt(secondaryMax) returns 0 to secondaryMax-1, so ra ranges from 1 to secondaryMax.
		// For example, with secondaryMax 10 a draw of 6 gives ra 7, which selects index 6.
		int ra = new Random(System.currentTimeMillis()).nextInt(secondaryMax) + 1;

		numberSpinner.setSelection(ra - 1);

		super.quickPick();
	}

	@Override
	public void build()
	{
		super.build();

		LayoutInflater li = (LayoutInflater) activity.getLayoutInflater();

		LinearLayout zusatzzahlLayout = (LinearLayout) li.inflate(R.layout.select_play_numbers_sec_spinner, null);

		// Appended after every child that super.build() already placed in the layout.
		layout.addView(zusatzzahlLayout, layout.getChildCount());

		TextView vorhersagePrompt = (TextView) layout.findViewById(R.id.edit_play_numbers_sec_prediction_prompt);

		vorhersagePrompt.setText(predictionPromptResId);

		List<String> list = new ArrayList<String>();

		for (int i = 1; i <= secondaryMax; i++)
		{
			list.add(Integer.toString(i));
		}

		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);

		dataAdapter.setDropDownViewResource(R.layout.edit_play_spinner_dropdown_item_view);

		numberSpinner = (Spinner) layout.findViewById(R.id.edit_play_numbers_single_sec_spinner);

		numberSpinner.setAdapter(dataAdapter);

		if (play != null)
		{
			// A stored value larger than the list length is not applied, so the spinner keeps its
			// first entry. For example, with 10 entries a stored 12 leaves "1" selected.
			if (play.getSecNumbers()[0] <= dataAdapter.getCount())
			{
				numberSpinner.setSelection(play.getSecNumbers()[0] - 1);
			}
		}
	}
}
