/*
 * A dialog that lets the user choose between all participations and only winnings for the
 * WinningsFragment. Each radio click updates filterOn, keeps the two radios opposite, and writes
 * the value to the gewinneFilterOn preference at once. OK also stores the remember choice, applies
 * the filter to the fragment and starts a new ComputeWinningsTask. Cancel writes back the value
 * the dialog opened with.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

public class WinningsFilterDialog extends Dialog implements View.OnClickListener {

    private WinningsFragment fragment;
    private boolean filterOn;
    /**
     * Value at construction, written back to the preference on Cancel.
     */
    private boolean savedFilterOn;
    private RadioButton allParticipationsRadio;
    private RadioButton onlyWinningsRadio;
    private CheckBox rememberCheckBox;

    static {
        AppUtils.getClassTag(WinningsFilterDialog.class);
    }

    public WinningsFilterDialog(WinningsFragment fragment, boolean filterOn) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.filterOn = filterOn;
        this.savedFilterOn = filterOn;
    }

    @Override
    public void onClick(View v) {
        final Prefs preferences = Prefs.getInstance();
        // The dialog is dismissed before prepareRecompute and the task. The task shows its wait
        // dialog unless fragment.hasResults() is true when the task is built, and it calls
        // showResults when done.
        if (v.getId() == R.id.dialog_ok_button) {
            preferences.putBoolean("saveGewinneFilter", rememberCheckBox.isChecked());
            fragment.setFilterOn(filterOn);
            preferences.putBoolean("gewinneFilterOn", filterOn);

            dismiss();
            fragment.prepareRecompute();

            (new ComputeWinningsTask(fragment)).execute();
            return;
        } else if (v.getId() == R.id.dialog_cancel_button) {
            preferences.putBoolean("gewinneFilterOn", savedFilterOn);
            dismiss();
            return;
        }
        // Clicks on the remember checkbox also reach this point. Neither id matches, so filterOn
        // is unchanged but still written to the preference again.
        if (v.getId() == R.id.winnings_filter_all_participations_radio_button) {
            filterOn = ! allParticipationsRadio.isChecked();
        }
        if (v.getId() == R.id.winnings_filter_only_winnings_radio_button) {
            filterOn = onlyWinningsRadio.isChecked();
        }
        // Both radios are set from filterOn, so exactly one of them is checked.
        allParticipationsRadio.setChecked(!filterOn);
        onlyWinningsRadio.setChecked(filterOn);

        preferences.putBoolean("gewinneFilterOn", filterOn);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.winnings_filter_dialog);

        allParticipationsRadio = findViewById(R.id.winnings_filter_all_participations_radio_button);
        onlyWinningsRadio = findViewById(R.id.winnings_filter_only_winnings_radio_button);
        rememberCheckBox = findViewById(R.id.winnings_filter_remember_check_box);


		allParticipationsRadio.setChecked(!filterOn);
		onlyWinningsRadio.setChecked(filterOn);
		
		// The remember box defaults to unchecked when the preference was never stored.
		rememberCheckBox.setChecked(Prefs.getInstance().getBoolean(
				"saveGewinneFilter", false));

        allParticipationsRadio.setOnClickListener(this);
        onlyWinningsRadio.setOnClickListener(this);
        rememberCheckBox.setOnClickListener(this);

		findViewById(R.id.dialog_ok_button).setOnClickListener(this);
		findViewById(R.id.dialog_cancel_button).setOnClickListener(this);
	}
}
