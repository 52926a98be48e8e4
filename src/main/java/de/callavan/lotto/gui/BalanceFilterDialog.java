/*
 * Lets the user choose the time period for the balance view and applies it to the hosting
 * BalanceFragment. onCreate builds the period spinner, preselects the host's current filter, and
 * loads the custom period dates and the remember flag from Prefs. The two date fields open date
 * pickers, and their listeners store each picked date at once through updateDates. The OK button
 * runs saveFilter, which maps the spinner position back to a BalanceFilter, hands it to the host,
 * clears the host's balances, starts a BalanceTask and closes the dialog. onCreate must run before
 * any click, because the click handlers read the views and dates it sets.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.lottery.filter.ZoneTimeUtil;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;
import org.threeten.bp.LocalDate;

public class BalanceFilterDialog extends WidthLimitedDialog implements View.OnClickListener {

    // The resulting tag is not used.
    static {
        AppUtils.getClassTag(WinningsFilterDialog.class);
    }

    /**
     * Supplies the activity for every widget and toast and the filter preselected in onCreate, and
     * receives the chosen filter in saveFilter.
     */
    private final BalanceFragment host;
    private Spinner periodSpinner;
    private EditText dateFromEdit;
    private EditText dateToEdit;
    /**
     * Bounds of the custom period. They are null until onCreate loads them and are replaced by the
     * pickers; the date-field clicks read them to seed the pickers.
     */
    private LocalDate dateFrom;
    private LocalDate dateTo;
    private Button cancelButton;
    private CheckBox rememberCheckBox;

    private final  DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months run 0 to 11 while LocalDate months run 1 to 12. Picking March
            // gives monthOfYear 2 and month 3 here; the picker setup in onClick subtracts 1 to go
            // the other way.
            dateFrom = LocalDate.of(year, monthOfYear + 1, dayOfMonth);
            updateDates();
        }
    };

    private final  DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateTo = LocalDate.of(year, monthOfYear + 1, dayOfMonth);
            updateDates();
        }
    };


    public BalanceFilterDialog( BalanceFragment host ) {
        super(host.getActivity(), 300, 330);
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok_button) {
            saveFilter();
            return;
        }
        // This button does not dismiss the dialog; it only shows an info toast. Its label is set
        // in onCreate.
        if (v.getId() == R.id.dialog_cancel_button) {
            AppUtils.showToastResIcon(host.getActivity(), R.string.balance_filter_dialog_info, Toast.LENGTH_SHORT);
            return;
        }

        if (v.getId() == R.id.balance_filter_date_from) {
            DatePickerDialog dpd = new DatePickerDialog(host.getActivity(), fromDateListener, dateFrom.getYear(), dateFrom.getMonthValue() -1, dateFrom.getDayOfMonth());
            dpd.setTitle(R.string.balance_filter_dialog_picker_from_title);
            dpd.show();
        }

        if (v.getId() == R.id.balance_filter_date_to) {
            DatePickerDialog dpd = new DatePickerDialog(host.getActivity(), toDateListener, dateTo.getYear(), dateTo.getMonthValue() -1, dateTo.getDayOfMonth());
            dpd.setTitle(R.string.balance_filter_dialog_picker_to_title);
            // The end picker offers no day before the current start date. saveFilter still rejects
            // an end before the start, because the start can be moved past an end that was picked
            // earlier.
            restrictMinDate(dpd);
            dpd.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.balance_filter_dialog);
        Prefs prefs = Prefs.getInstance();

        cancelButton = findViewById(R.id.dialog_cancel_button);
        cancelButton.setText(R.string.balance_filter_dialog_second_button);
        cancelButton.setOnClickListener(this);

        dateFromEdit = findViewById(R.id.balance_filter_date_from);
        dateToEdit = findViewById(R.id.balance_filter_date_to);
        periodSpinner = findViewById(R.id.balance_filter_time_period_spinner);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(host.getActivity(), R.array.balance_filter_time_periods, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only the last spinner entry shows the date fields; with the six entries mapped
                // below, that is position 5, OTHER_PERIOD. Position 0 hides the second button.
                if (position == adapter.getCount() -1) {
                    dateFromEdit.setVisibility(View.VISIBLE);
                    dateToEdit.setVisibility(View.VISIBLE);
                } else {
                    dateFromEdit.setVisibility(View.GONE);
                    dateToEdit.setVisibility(View.GONE);
                }
                cancelButton.setVisibility( position == 0 ? View.GONE : View.VISIBLE );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        periodSpinner.setAdapter(adapter);
        int i = 0;
        // These indices must follow the order of the balance_filter_time_periods array and match
        // the reverse mapping in saveFilter. For example, CURRENT_MONTH selects 2 here, and
        // position 2 maps back to CURRENT_MONTH.
        switch( host.getFilter() ) {
            case ALL_DATA: i=0; break;
            case CURRENT_YEAR: i=1; break;
            case CURRENT_MONTH: i=2; break;
            case LAST_YEAR: i=3; break;
            case LAST_MONTH: i=4; break;
            case OTHER_PERIOD: i=5; break;
        }
        periodSpinner.setSelection(i);

        // Without a stored start, the period begins on 1 January of the current year; without a
        // stored end, it ends today.
        dateFrom = prefs.getLocalDate("balancePeriodFrom", LocalDate.of(LocalDate.now().getYear(), 1, 1));
        dateFromEdit.setText( AppUtils.formatLocalDate(dateFrom) );
        dateFromEdit.setOnClickListener(this);

        dateTo = prefs.getLocalDate("balancePeriodTo", LocalDate.now());
        dateToEdit.setText(AppUtils.formatLocalDate(dateTo));
        dateToEdit.setOnClickListener(this);

        rememberCheckBox = findViewById(R.id.balance_filter_remember_check_box);
        Button okButton = findViewById(R.id.dialog_ok_button);
        boolean saveFilter = Prefs.getInstance().getBoolean("saveBalanceFilter", false);
        rememberCheckBox.setChecked(saveFilter);
        rememberCheckBox.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Writes both dates to Prefs on every pick, before OK is pressed, so a picked date stays
     * stored even if the period is never applied. It then refreshes both text fields.
     */
    private void updateDates() {
        Prefs prefs = Prefs.getInstance();
        prefs.putLocalDate("balancePeriodFrom", dateFrom);
        prefs.putLocalDate("balancePeriodTo", dateTo);

        dateFromEdit.setText(AppUtils.formatLocalDate(dateFrom));
        dateToEdit.setText(AppUtils.formatLocalDate(dateTo));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void restrictMinDate(DatePickerDialog dpd) {
        // When AppUtils.isAlwaysTrue() returns true, the picker's earliest selectable day becomes
        // dateFrom, converted by ZoneTimeUtil to the epoch milliseconds that DatePicker.setMinDate
        // takes.
        if (AppUtils.isAlwaysTrue()) {
            dpd.getDatePicker().setMinDate(ZoneTimeUtil.millisSinceEpoch(dateFrom));
        }
    }



    private void saveFilter() {
        Prefs prefs = Prefs.getInstance();
        // The remember flag is stored on every OK, while the chosen filter itself is stored only
        // when the flag is set.
        prefs.putBoolean("saveBalanceFilter", rememberCheckBox.isChecked());

        BalanceFragment.BalanceFilter filter;
        // Any position outside 0 to 5 falls back to ALL_DATA.
        switch ( periodSpinner.getSelectedItemPosition() ) {
            case 0: filter = BalanceFragment.BalanceFilter.ALL_DATA;   break;
            case 1: filter = BalanceFragment.BalanceFilter.CURRENT_YEAR; break;
            case 2: filter = BalanceFragment.BalanceFilter.CURRENT_MONTH; break;
            case 3: filter = BalanceFragment.BalanceFilter.LAST_YEAR;  break;
            case 4: filter = BalanceFragment.BalanceFilter.LAST_MONTH; break;
            case 5: filter = BalanceFragment.BalanceFilter.OTHER_PERIOD; break;
            default: filter = BalanceFragment.BalanceFilter.ALL_DATA;  break;
        }

        // The host's filter and the remembered enum are set before the period check below, so they
        // hold OTHER_PERIOD even when that check returns early.
        host.setFilter(filter);
        if (rememberCheckBox.isChecked()) {
            prefs.putString("balanceFilterEnum", filter.name());
        }
        // If dateTo.isBefore(dateFrom) holds, the invalid-period toast is shown and the dialog stays open
        // without starting BalanceTask.
        if (filter == BalanceFragment.BalanceFilter.OTHER_PERIOD ) {
            if (dateTo.isBefore(dateFrom)) {
                AppUtils.showToastResIcon(host.getActivity(), R.string.balance_filter_dialog_invalid_period, Toast.LENGTH_SHORT);
                return;
            }
            // Writes the validated dates to Prefs once more and refreshes the fields before the
            // balances are recomputed.
            updateDates();
        }
        // Clears the host's balances, starts a fresh BalanceTask for the host, and only then
        // closes the dialog.
        host.clearBalances();
        new BalanceTask(host).execute();
        dismiss();
    }
}
