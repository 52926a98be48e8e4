/*
 * Edits one play of a ticket, or creates a new one, and reports the result back to the caller. The
 * caller passes the ticket, a 1-based play index and a listener through the static fields before
 * starting the activity. An index past the ticket's play count means a new play. A PlayEditor from
 * LotteryGuiFactory builds the number input. Save combines its numbers with the chosen play type
 * and note and hands the play to onPlayChanged. Delete asks for confirmation and reports through
 * onPlayDeleted, and the play-type dialog calls back onPlayTypeChanged.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.List;

import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class EditPlayActivity extends BaseActivity implements View.OnClickListener, DrawingListener {
	private static final String TAG = AppUtils.getClassTag(EditPlayActivity.class);
	/**
	 * These three static fields are the input from the caller. onCreate reads playContext and
	 * playIndex straight away, so they must be set before the activity starts.
	 */
	public static PlayListener playEditCallback;
	public static Ticket playContext;
	public static int playIndex;
	/**
	 * Null means no note. setNote turns blank input into null.
	 */
	protected String note;
	/**
	 * Stays null while a new play is being edited. Save then creates it, and the delete button is
	 * hidden.
	 */
	protected Play play;
	protected PlayType playType;
	protected PlayEditor playController;
	private ImageButton deleteButton;
	private Button randomButton;
	private Button playTypeButton;
	private Button saveButton;

	private void updatePlayTypeButton() {
		if (playType.isNormal()) {
			playTypeButton.setText(R.string.edit_play_playtype_normal);
		} else {
			// Any type other than normal shows its own label in upper case.
			playTypeButton.setText(playType.getLabel().toUpperCase());
		}
	}

	@Override
	public void onPlayTypeChanged(PlayType newPlayType) {
		playType = newPlayType;
		updatePlayTypeButton();
		playController.setPlayType(newPlayType);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	protected void confirmDelete() {
		// The message states the 1-based index. The extra text is added only when later plays
		// exist. Example: with 5 plays, index 2 adds it and index 5 does not.
		String confirmText = String.format(getString(R.string.edit_play_confirm_text), playIndex);
		if (playIndex < playContext.getPlays().size()) {
			confirmText += getString(R.string.edit_play_confirm_text_displace);
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setMessage(confirmText);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.edit_play_confirm_delete_button), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion is reported through onPlayDeleted with the 1-based index. Without a
				// callback, only the toast and the close happen.
				if (playEditCallback != null) {
					playEditCallback.onPlayDeleted(playIndex);
				}
				AppUtils.showToast(EditPlayActivity.this, Texts.formatText(R.string.edit_play_confirm_deleted_msg, playIndex), Toast.LENGTH_LONG);

				EditPlayActivity.this.finish();
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.edit_play_confirm_not_delete_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}

	@Override
	public void onClick(View view) {
		// Without a callback, save does nothing and the screen stays open. A new play is created
		// from the lottery only at this point and placed at playIndex. The create flag tells the
		// listener whether it was added or changed.
		if (view == saveButton) {
			if (playEditCallback != null) {
				boolean create = false;
				if (play == null) {
					create = true;
					play = playContext.getLottery().createTip(playContext);
					play.setTicketPosition(playIndex);
				}
				play.setPlayType(playType);
				play.setNote(note);
				// The editor's numbers are applied last, after the type and note, just before the
				// play is handed to the listener.
				playController.applyNumbersToPlay(play);
				playEditCallback.onPlayChanged(play, create);
				this.finish();
			}
		} else if (view == deleteButton) {
			confirmDelete();
		} else if (view == randomButton) {
			playController.quickPick();
		} else if (view == playTypeButton) {
			ListenerDialog dialog = LotteryGuiFactory.createAdapter(playContext.getLottery()).getGameFactory()
					.newTicketView(EditPlayActivity.this, playContext, playType);
			dialog.setListener(this);
			dialog.show();
		} else if (view instanceof ImageView) {
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance closes at once, because its state depends on the static fields
		// rather than the saved bundle.
		if (savedInstanceState != null) {
			super.finish();
			return;
		}

		setContentView(R.layout.edit_play_view);

		// Example: with 3 plays, index 3 loads plays.get(2), while index 4 leaves play null and
		// takes a fresh play type from createPickRules(null).
		if (playIndex <= playContext.getPlays().size()) {
			final List<Play> plays = playContext.getPlays();
			play = plays.get(playIndex - 1);
			playType = play.getPlayType();
		} else {
			playType = playContext.getLottery().createPickRules(null);
		}

		final ActionBar actionBar = getSupportActionBar();
		// Without an action bar, onCreate stops here and no buttons or editor are set up.
		if (actionBar == null) {
			Log.e(TAG, "getSupportActionBar() returned null.");
			return;
		}
		// The mask clears home, title and custom display, then turns on only the custom view. Home
		// and title are switched back on further down with the close icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE);

		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) {
			Log.e(TAG, "onCreate(): inflater = null");
			return;
		}

		@SuppressLint("InflateParams")
		final View view = inflater.inflate(R.layout.edit_play_actionbar, null);
		final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(view, layout);

		final TextView playNameLabel = view.findViewById(R.id.edit_play_actionbar_play_name);
		playNameLabel.setText(Texts.formatText(R.string.edit_play_play_name, playIndex));

		saveButton = findViewById(R.id.edit_play_view_save_button);
		saveButton.setOnClickListener(this);

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_close_icon);

		deleteButton = findViewById(R.id.edit_play_view_delete_button);
		randomButton = findViewById(R.id.edit_play_view_random_button);
		// The play-type button is part of the custom action bar, so it is looked up on that view.
		playTypeButton = view.findViewById(R.id.edit_play_actionbar_play_type);

		deleteButton.setOnClickListener(this);
		randomButton.setOnClickListener(this);
		playTypeButton.setOnClickListener(this);

		if (play != null) {
			note = play.getNote();
		}

		findViewById(R.id.edit_play_view_note_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PlayNoteDialog(EditPlayActivity.this, note).show();
			}
		});

		// Deleting only makes sense for an existing play.
		deleteButton.setVisibility(play == null ? View.GONE : View.VISIBLE);

		updatePlayTypeButton();

		final View actionbarview = findViewById(R.id.action_bar);
		// Registering this listener on the action bar's ImageView children makes the close icon
		// finish the activity through onClick.
		if (actionbarview != null && actionbarview instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup) actionbarview;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				final View view1 = viewGroup.getChildAt(i);
				if (view1 instanceof ImageView)
					view1.setOnClickListener(this);
			}

		}

		final LinearLayout layout2 = findViewById(R.id.edit_play_content_layout);
		// The editor is built last, because it takes the save and play-type buttons, which are
		// already found by then.
		playController = LotteryGuiFactory.createAdapter(playContext.getLottery()).getGameFactory()
				.createActionHandler(this, playContext, playIndex, layout2, saveButton, playTypeButton);
		playController.build();
	}
	/**
	 * Blank text, such as "  ", clears the note. Any other text is kept untrimmed, so " abc " is
	 * stored as is.
	 */
	void setNote(String s){
		note = s.trim().isEmpty() ? null: s;
	}
}
