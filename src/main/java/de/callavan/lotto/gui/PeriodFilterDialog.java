/*
 * Dialog with six radio buttons, one per Period, opened from DrawingsFragment's menu. onCreate
 * checks the button for the fragment's current filter, and onCheckedChanged unchecks the other
 * five so they act as one group. OK stores the choice on the fragment and in the
 * drawingsFilterEnum preference. Entering or leaving WITH_ARCHIVE relative to the period at
 * construction starts an archive read or delete task; any other change applies the filter and
 * closes at once.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import de.callavan.lotto.gui.DrawingsFragment.Period;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;


public class PeriodFilterDialog extends WidthLimitedDialog implements OnClickListener, OnCheckedChangeListener {

	private static final String TAG = AppUtils.getClassTag(PeriodFilterDialog.class);

	private DrawingsFragment fragment;

	public DrawingsFragment getFragment() {
		return fragment;
	}

	/**
	 * Period at construction, compared on OK to decide whether archive data must be read, removed,
	 * or left alone.
	 */
	private Period initialFilter;
	
	private RadioButton oneMonth, threeMonths, sixMonths, oneYear, all, archive;

	public PeriodFilterDialog(DrawingsFragment fragment) {
		super(fragment.getActivity(), 260, 300);
		this.fragment = fragment;
		initialFilter = fragment.getFilter();
	}

	/**
	 * periodStart must be recomputed before refilterDrawings filters with it, and the menu is refreshed
	 * last.
	 */
	void applyFilter() {
		fragment.updatePeriodStart();
		fragment.refilterDrawings();
		fragment.refreshOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		// Back closes without storing or applying anything.
		dismiss();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Unchecking events return here, so the setChecked(false) calls below end without further
		// work. For example, checking sixMonths unchecks the other five, and each of those
		// callbacks stops at this line.
		if(!checked) return;
		if(button==oneMonth) {
			threeMonths.setChecked(false);
			sixMonths.setChecked(false);
			oneYear.setChecked(false);
			all.setChecked(false);
			archive.setChecked(false);
		} 
		if(button==threeMonths) {
			oneMonth.setChecked(false);
			sixMonths.setChecked(false);
			oneYear.setChecked(false);
			all.setChecked(false);
			archive.setChecked(false);
		}
		if(button==sixMonths){
			oneMonth.setChecked(false);
			threeMonths.setChecked(false);
			oneYear.setChecked(false);
			all.setChecked(false);
			archive.setChecked(false);
		}
		if(button==oneYear) {
			oneMonth.setChecked(false);
			threeMonths.setChecked(false);
			sixMonths.setChecked(false);
			all.setChecked(false);
			archive.setChecked(false);
		}
		if(button==all) {
			oneMonth.setChecked(false);
			threeMonths.setChecked(false);
			sixMonths.setChecked(false);
			oneYear.setChecked(false);
			archive.setChecked(false);
		}
		if(button==archive) {
			oneMonth.setChecked(false);
			threeMonths.setChecked(false);
			sixMonths.setChecked(false);
			oneYear.setChecked(false);
			all.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		// If no button is checked, setFilter is skipped and the previous filter is stored again.
		if(v.getId() == R.id.dialog_ok_button) {
			if(oneMonth.isChecked()) {
				fragment.setFilter(Period.ONE_MONTH);
			}
			else if(threeMonths.isChecked()) {
				fragment.setFilter(Period.THREE_MONTHS);
			}
			else if(sixMonths.isChecked()) {
				fragment.setFilter(Period.SIX_MONTHS);
			}
			else if(oneYear.isChecked()) {
				fragment.setFilter(Period.ONE_YEAR);
			}
			else if(all.isChecked()) {
				fragment.setFilter(Period.ALL_DRAWINGS);
			}
			else if(archive.isChecked()) {
				fragment.setFilter(Period.WITH_ARCHIVE);
			}
			Prefs.getInstance().putString("drawingsFilterEnum", fragment.getFilter().name());
			// Switching from ONE_YEAR to archive starts ArchiveReadTask, and from archive to
			// ONE_MONTH starts ArchiveDeleteTask. In both cases the task receives this dialog, and
			// this method neither applies the filter nor dismisses.
			if(archive.isChecked() && initialFilter!=Period.WITH_ARCHIVE) {
				ArchiveReadTask task = new ArchiveReadTask(fragment.getActivity(), this);
				task.execute();
			} else if(!archive.isChecked() && initialFilter==Period.WITH_ARCHIVE) {
				ArchiveDeleteTask task = new ArchiveDeleteTask(fragment.getActivity(), this);
				task.execute();
			} else {
				applyFilter();
				dismiss();
			}
		}
		else if(v.getId() == R.id.dialog_cancel_button) {
			// Cancel leaves the fragment's filter and the stored preference unchanged.
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drawings_period_filter_dialog);
		oneMonth = findViewById(R.id.drawings_period_filter_dialog_radio_1month);
		threeMonths = findViewById(R.id.drawings_period_filter_dialog_radio_3month);
		sixMonths = findViewById(R.id.drawings_period_filter_dialog_radio_6month);
		oneYear = findViewById(R.id.drawings_period_filter_dialog_radio_1year);
		all = findViewById(R.id.drawings_period_filter_dialog_radio_all);
		archive = findViewById(R.id.drawings_period_filter_dialog_radio_archive);
		// Listeners are attached before the initial check below, so that check also runs
		// onCheckedChanged and unchecks the other buttons.
		oneMonth.setOnCheckedChangeListener(this);
		threeMonths.setOnCheckedChangeListener(this);
		sixMonths.setOnCheckedChangeListener(this);
		oneYear.setOnCheckedChangeListener(this);
		all.setOnCheckedChangeListener(this);
		archive.setOnCheckedChangeListener(this);
		// A null filter on the fragment would make this switch throw.
		switch(fragment.getFilter()) {
		case ONE_MONTH: oneMonth.setChecked(true); break;
		case THREE_MONTHS: threeMonths.setChecked(true); break;
		case SIX_MONTHS: sixMonths.setChecked(true); break;
		case ONE_YEAR: oneYear.setChecked(true); break; 
		case ALL_DRAWINGS: all.setChecked(true); break; 
		case WITH_ARCHIVE: archive.setChecked(true); break; 
		}
		findViewById(R.id.dialog_ok_button).setOnClickListener(this);
		findViewById(R.id.dialog_cancel_button).setOnClickListener(this);
	}
}
