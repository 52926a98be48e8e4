/*
 * Lets the user enter, for each play of the current ticket, a total share count, a selected share
 * count and a Superzahl, and then saves or clears them. addShareRows builds one row per play and a
 * ShareLine that copies the play's stored values. ShareTextWatcher writes each edit back into that
 * ShareLine as the user types, so the plays stay untouched until Save. The Save menu item (id 0)
 * either resets every play when all fields are empty, or validates the ShareLines and copies them
 * into the plays by index. Only after that does saveShareSystem stamp and store the ticket.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.settings.AppSettings;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import app.brilelia.LottoPlay;

import de.callavan.lotto.gui.ErrorDialog;
import de.callavan.lotto.gui.HelpViewActivity;
import de.callavan.lotto.gui.TicketHolder;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that allows to edit the Superzahl, the share system and to delete the share system.
 *
 */
public class BrileLiaShareSystemActivity extends TicketHolder {
	
	/**
	 * Identifies which ShareLine field a ShareTextWatcher writes to.
	 */
	enum ShareField {
		TOTAL_SHARES,
		SELECTED_SHARES,
		SUPERZAHL
	}
	
    /**
     * Editable copy of one play's share values; shareLines holds one per play in play order, so
     * index i here pairs with play i when validating and saving.
     */
    public class ShareLine {
		public LottoPlay play;
		/**
		 * Total count of shares.
		 */
		public int totalShares;
		/**
		 * Number of shares selected.
		 */
		public int selectedShares;
		
		/**
		 * Superzahl entered for the play; -1 means none, which leaves the field empty when the row
		 * is built.
		 */
		public int superzahl;
		
		@Override
		public String toString() {
			return "Play " + play.getTicketPosition() + ", totalShares = " + totalShares + ", selectedShares = " + selectedShares
					+ ", superZahl = " + superzahl; 
		}
	}
	
	private static final String TAG = AppUtils.getClassTag(BrileLiaShareSystemActivity.class);

	/**
	 * One ShareLine per play, index-aligned with getTicket().getPlays().
	 */
	private List<ShareLine> shareLines;
	/**
	 * Every share EditText, three per play in the order total, selected, Superzahl; used to detect
	 * an all-empty form and to clear all fields at once.
	 */
	private List<EditText> shareEditTexts;
	/**
	 * True when at least one play already had positive total and selected shares when the screen
	 * opened; decides whether the delete row is shown and whether saving an empty form deletes.
	 */
	private boolean hasShareSystem;

	/**
	 * Pushes each text change of one EditText into one field of its ShareLine.
	 */
	private class ShareTextWatcher implements TextWatcher {

		private EditText editText;
		private ShareField field;
		private ShareLine shareLine;

		private ShareTextWatcher(EditText editText, ShareField field, ShareLine shareLine) {
			this.field = field;
			this.editText = editText;
			this.shareLine = shareLine;
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// -1 stands for empty or unparsable input. The share counts clamp it and any
			// non-positive number to 0, while the Superzahl keeps it: "abc" gives totalShares 0
			// but superzahl -1, which validateShares later rejects.
			int value = -1;
			if (!s.toString().trim().isEmpty()) {
				try {
					value = Integer.parseInt(s.toString().trim());
				} catch (NumberFormatException e) {
					editText.setError(Texts.getText(R.string.german_lotto_share_system_no_number));
				}
			}
			
			switch (field) {
			case SELECTED_SHARES:
				shareLine.selectedShares = value <= 0? 0 : value;
				break;
			case TOTAL_SHARES:
				shareLine.totalShares = value <= 0? 0 : value;
				break;
			case SUPERZAHL:
				shareLine.superzahl = value;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds one inflated row per play, numbered from 1, fills its fields from the play and then
	 * registers the watchers, so the initial setText calls don't pass through them.
	 */
	private void addShareRows(LinearLayout linearLayout) {
		final List<Play> plays = getTicket().getPlays();
		
		ShareLine shareLine = null;
		View shareRow = null;
		int i = 1;
		
		shareLines = new ArrayList<ShareLine>();
		
		for (Play play : plays) {
			LottoPlay lottoPlay = (LottoPlay)play;
			
			shareLine = new ShareLine();
			shareLine.play = lottoPlay;
			shareLine.totalShares = lottoPlay.getTotalShares();
			shareLine.selectedShares = lottoPlay.getSelectedShares();
			shareLine.superzahl = lottoPlay.getSuperzahl();
			shareLines.add(shareLine);
			
			shareRow = getLayoutInflater().inflate(R.layout.brilelia_share_system_row, null);
			linearLayout.addView(shareRow);
			
			((TextView)shareRow.findViewById(R.id.brilelia_share_system_row_play_no)).setText(Texts.formatText(
					R.string.german_lotto_share_system_play_no, i));
			((TextView)shareRow.findViewById(R.id.brilelia_share_system_row_play_type))
					.setText(lottoPlay.getPlayType().getLabel());
			
			EditText totalSharesEdit = shareRow.findViewById(R.id.brilelia_share_system_row_total_shares);
			EditText selectedSharesEdit = shareRow.findViewById(R.id.brilelia_share_system_row_selected_shares);
					
			EditText superzahlEdit = shareRow.findViewById(R.id.brilelia_share_system_row_superzahl);
			
			shareEditTexts.add(totalSharesEdit);
			shareEditTexts.add(selectedSharesEdit);
			shareEditTexts.add(superzahlEdit);
			
			// Zero counts and a Superzahl of -1 are left as empty fields, so an unused play
			// appears blank rather than as 0 or -1.
			final int totalShares = shareLine.totalShares;
			if (totalShares > 0) {
				totalSharesEdit.setText(String.format("%d", totalShares));
			}
			final int selectShares = shareLine.selectedShares;
			if (selectShares > 0) {
				selectedSharesEdit.setText(String.format("%d", selectShares));
			}
			
			final int superzahl = shareLine.superzahl;
			if (superzahl > -1) {
				superzahlEdit.setText(String.format("%d", superzahl));
			}
			
			totalSharesEdit.addTextChangedListener(new ShareTextWatcher(totalSharesEdit, ShareField.TOTAL_SHARES, shareLine));
			selectedSharesEdit.addTextChangedListener(new ShareTextWatcher(selectedSharesEdit, ShareField.SELECTED_SHARES, shareLine));
			superzahlEdit.addTextChangedListener(new ShareTextWatcher(superzahlEdit, ShareField.SUPERZAHL, shareLine));
			
			i++;
		}
	}

	/**
	 * Stamps the ticket with the current time and saves it. On any exception it logs, shows an
	 * error dialog and returns false, so callers only toast and close on success.
	 */
	private boolean saveShareSystem() {
		try {
			ticket.setLastUpdate(ZoneTimeUtil.getNow());
			new DrawDatabase(this).saveTicket(ticket);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "addOrUpdateTicketInDb() failed.", e);
			ErrorDialog errorDialog = new ErrorDialog(this, false, "Update of Lotto ShareSystem data in plays failed. "
					+ AppUtils.describeThrowable(e), R.string.german_lotto_share_system_update_failed);
			errorDialog.show();
			return false;
		}
	}


	/**
	 * Up navigation and back both close without saving; edits live only in the ShareLines until
	 * Save.
	 */
	@Override
	public boolean onSupportNavigateUp() {
    	finish();
    	return true;
	}
	
	@Override
	public void onBackPressed() {
    	finish();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// The activity was recreated from a saved state, so close it.
			super.finish();
			return;
		}

		setContentView(R.layout.brilelia_share_system_view);

		this.setTitle(R.string.german_lotto_share_system_title);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			Log.e(TAG, "getSupportActionBar() returned null.");
			return;
		}
		
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_close_icon);

		TextView shareSystemExplanationTv = findViewById(R.id.brilelia_share_system_explanations);
		shareSystemExplanationTv.setText(AppUtils.trimTrailingNewlines(Html.fromHtml(Texts
				.getText(R.string.german_lotto_share_system_header_explanations))));
		
		// Opens the help view with the URL from settings and a title from the strings; a failure
		// to start it is only logged.
		findViewById(R.id.brilelia_share_system_more_explanations).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(BrileLiaShareSystemActivity.this, HelpViewActivity.class);
					intent.putExtra("htmlInternetUrl", AppSettings.getShareSystemMoreHelpUrl());
					intent.putExtra("title", Texts
							.getText(R.string.german_lotto_share_system_more_help_title));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "Displaying share system more help failed.", e);
				}
			}
		});

		// Must exist before addShareRows, which appends to it.
		shareEditTexts = new ArrayList<EditText>();

		final LinearLayout linearLayout = findViewById(R.id.brilelia_share_system_lines_root);
		addShareRows(linearLayout);
		
		// A play counts as having a share system only if both its total and selected shares are
		// positive; one such play is enough.
		hasShareSystem = false;
		List<Play> plays = getTicket().getPlays();
		for (Play play : plays) {
			LottoPlay lottoPlay = (LottoPlay)play;
			if (lottoPlay.getTotalShares() <= 0 || lottoPlay.getSelectedShares() <= 0) {
				continue;
			}
			hasShareSystem = true;
			break;
		}
		if (hasShareSystem) {
			addDeleteRow(linearLayout);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId(); 
        switch (itemId)
        {
        // Item 0 is the Save item added in onPrepareOptionsMenu.
        case 0:
        	{
        		List<Play> plays = getTicket().getPlays();
        		boolean wasAllEmpty = true;
        		
        		for (EditText editText : shareEditTexts) {
					if  (!editText.getText().toString().isEmpty()) {
						wasAllEmpty = false;
						break;
					}
				}
        		
        		// With nothing entered: if no play had shares before, there is nothing to delete,
        		// so just close; otherwise reset every play to 0 shares and Superzahl -1 and save.
        		if (wasAllEmpty) {
        			if (!hasShareSystem) {
        				finish();
        				return true;
        			}
        			
            		// delete
            		
            		int i = 0;
            		LottoPlay lottoPlay = null;
            		for (Play play : plays) {
            			lottoPlay = (LottoPlay)plays.get(i);
            			lottoPlay.setTotalShares(0);
            			lottoPlay.setSelectedShares(0);
            			lottoPlay.setSuperzahl(-1);
            			i++;
					}
            		
            		if (saveShareSystem()) {
            			AppUtils.showToastResIcon(this, R.string.german_lotto_share_system_deleted, android.widget.Toast.LENGTH_LONG);
        				finish();
            		}
        		} else {
        			// update

        			if (!validateShares(plays)) {
        				return true;
        			}
        			
        			// Copies ShareLine i into play i; the plays change only after validation has
        			// passed.
        			for (int i = 0; i < plays.size(); i++) {
            			LottoPlay lottoPlay = (LottoPlay)plays.get(i);
            			ShareLine shareLine = shareLines.get(i);
            			lottoPlay.setTotalShares(shareLine.totalShares);
            			lottoPlay.setSelectedShares(shareLine.selectedShares);
            			lottoPlay.setSuperzahl(shareLine.superzahl);
					}
        			
            		if (saveShareSystem()) {
            			AppUtils.showToastResIcon(this, R.string.german_lotto_share_system_updated, android.widget.Toast.LENGTH_LONG);
            			finish();
            		}
        		}

        		return true;
            }
        }
        return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
        // Adds the Save action with id 0, the id that onOptionsItemSelected handles.
        MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, R.string.misc_save);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
    }


    /**
     * Adds a delete button that only blanks every share field; the deletion itself happens when
     * the user then taps Save and the all-empty branch runs.
     */
    private void addDeleteRow(LinearLayout linearLayout) {
		View deleteRow = getLayoutInflater().inflate(R.layout.brilelia_share_system_delete_row, null);
		linearLayout.addView(deleteRow);
		View deleteButton = deleteRow.findViewById(R.id.german_lotto_share_system_delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				for (EditText editText : shareEditTexts) {
					editText.setText("");
				}
			}
		});
		
	}


	/**
	 * Checks each play in order: total and selected shares at least 1, selected not above total,
	 * and a Superzahl from 0 to 9. The first failure shows an alert naming the play by its 1-based
	 * number and returns false. For example, total 4 and selected 5 on the second play reports
	 * play 2 with total 4.
	 */
	private boolean validateShares(List<Play> plays) {
		for (int i = 0; i < plays.size(); i++) {
			ShareLine shareLine = shareLines.get(i);
			if (shareLine.totalShares < 1) {
				AppUtils.showAlert(this, Texts.formatText(R.string.german_lotto_share_system_inv_total_shares, (i + 1)));
				return false;
			}
			if (shareLine.selectedShares < 1) {
				AppUtils.showAlert(this, Texts.formatText(R.string.german_lotto_share_system_inv_selected_shares, (i + 1)));
				return false;
			}
			if (shareLine.totalShares > 0 && shareLine.selectedShares > 0 && shareLine.selectedShares > shareLine.totalShares) {
				AppUtils.showAlert(this, Texts.formatText(R.string.german_lotto_share_system_selected_shares_too_big,
						(i + 1), shareLine.totalShares));
				return false;
			}
			if (shareLine.superzahl < 0 || shareLine.superzahl > 9) {
				AppUtils.showAlert(this, Texts.formatText(R.string.german_lotto_share_system_inv_superzahl, (i + 1)));
				return false;
			}
		}
		return true;
	}

}
