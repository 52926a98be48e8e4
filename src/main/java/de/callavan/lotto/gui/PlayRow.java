/*
 * A list row view for one play on a ticket. It inflates play_row and shows the play's position
 * number, its numbers drawn by BallRow, an optional play-type description and an optional note. A
 * click on the row, only when it is hosted by a TicketEditActivity, hands the ticket, the position
 * and the activity to EditPlayActivity through that class's static fields and starts it.
 * setSelectedNumbers and setPlayNote refresh the row after the play changes.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;

public class PlayRow extends LinearLayout implements View.OnClickListener {

	protected TicketEditActivity activity;
	private FlowLayout numbersLayout;
	protected TextView playNoView;

    private static final String TAG = AppUtils.getClassTag(PlayRow.class);

	@SuppressLint("SetTextI18n")
    public PlayRow(BaseActivity activity, Play play) {
        super(activity);

        // Any other BaseActivity leaves activity null, which makes onClick return at once.
        if (activity instanceof TicketEditActivity) this.activity = (TicketEditActivity) activity;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor stops here, leaving playNoView and numbersLayout
        // null and setting no click listener.
        if (inflater == null) {
            Log.e(TAG, "PlayRow constructor: inflater = null");
            return;
        }

        inflater.inflate(R.layout.play_row, this);
        this.playNoView = findViewById(R.id.play_row_play_no);
        this.numbersLayout = findViewById(R.id.play_row_flow_layout);

		new BallRow(getContext(), this.numbersLayout, play.getPrimNumbers(),
                play.getSecNumbers(), null);
        setOnClickListener(this);

		// onClick parses this text back into the play index, so it must stay a bare integer;
		// surrounding spaces are trimmed there.
		this.playNoView.setText(Integer.toString(play.getTicketPosition()));

        setPlayTypeDescription(play);
        setPlayNote(play);
    }

    private void setPlayTypeDescription(Play play) {
        final TextView descriptionView = findViewById(R.id.play_row_play_type_desc);
        if (play.isNormalPlayType())
            descriptionView.setVisibility(View.GONE);
        else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(Texts.formatText(R.string.play_row_play_type_desc,
                    play.getPlayType().getLabel(), play.getPlayType().getCombinationCount()));
        }
    }

    public void setPlayNote(Play play) {
        final TextView noteView = findViewById(R.id.play_row_play_note);
        if (play.getNote() != null) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(Texts.formatText(R.string.play_row_play_note, play.getNote()));
        }
        else {
            noteView.setVisibility(View.GONE);
        }
    }

    @Override
	public void onClick(View v) {
        if (activity == null) return;

		EditPlayActivity.playContext = activity.getTicket();
		// The static fields are set before startActivity so that EditPlayActivity can read them
		// when it starts. The index comes from the displayed text; for example, "3" gives 3.
		EditPlayActivity.playIndex = Integer.parseInt(playNoView.getText()
				.toString().trim());
		EditPlayActivity.playEditCallback = activity;
		Intent intent = new Intent(activity, EditPlayActivity.class);
		activity.startActivity(intent);

	}

	public void setSelectedNumbers(Play play) {
		// The layout is emptied before a new BallRow is built over it. The note is not refreshed
		// here; setPlayNote does that separately.
		this.numbersLayout.removeAllViews();
		new BallRow(getContext(), this.numbersLayout, play.getPrimNumbers(),
				play.getSecNumbers(), null);

        setPlayTypeDescription(play);
    }

}
