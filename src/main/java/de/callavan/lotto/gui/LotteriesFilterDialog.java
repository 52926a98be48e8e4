/*
 * Shows one checkbox per lottery, or one per drawing day for lotteries that do not allow a
 * deadline override, and saves the choices to Prefs. onCreate builds the lines and fills
 * lotteryKeys so that the checkbox with view id i belongs to key i. When OK is pressed,
 * saveSelections relies on that pairing, and then the optional Updatable listener is told to
 * update. Cancel and Back close the dialog without saving.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.filter.DisplayFilter;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import de.callavan.lotto.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class LotteriesFilterDialog extends WidthLimitedDialog implements View.OnClickListener {

    private Activity activity;
    private Updatable listener;
    /**
     * Preference key for each checkbox, indexed by the checkbox's view id and filled in onCreate.
     */
    private List<String> lotteryKeys;

    public LotteriesFilterDialog(Activity activity) {
        super(activity, 350, 400);
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    private void addLotteryLine( LinearLayout layout, String description, int number, boolean checked ) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup ll = (ViewGroup) inflater.inflate(R.layout.lotteries_filter_lottery_line, null);
        ((TextView)ll.findViewById(R.id.drawings_lotteries_filter_lottery_line_label)) .setText( description );
        CheckBox checkBox = ll.findViewById(R.id.drawings_lotteries_filter_lottery_line_checkbox);
        // The line's index becomes the checkbox's view id, which saveSelections uses to find it
        // again with findViewById(i).
        checkBox.setId(number);
        checkBox.setChecked(checked);
        checkBox.setOnClickListener(this);
        // Each line is inserted at the top. Because onCreate walks lotteries and days from last to
        // first, the list ends up in forward order: for lotteries A then B, B is added first and A
        // is placed above it.
        layout.addView( ll, 0 );
    }

    private void saveSelections() {
        Prefs prefs = Prefs.getInstance();

        for( int i = 0; i < lotteryKeys.size(); ++i ) {
            // Works only after onCreate, since the ids 0 to size - 1 exist only once the lines are
            // built.
            CheckBox checkBox = findViewById(i);
            boolean checked = checkBox.isChecked();
            String key  = lotteryKeys.get(i);
            prefs.putBoolean( key, checked );
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok_button) {
            saveSelections();
            if (listener != null)
                listener.onUpdate();
            dismiss();
        } else if (v.getId() == R.id.dialog_cancel_button) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lotteries_filter_dialog);
        LinearLayout layout = this.findViewById(R.id.lotteries_filter_dialog_main_layout);
        Button okButton = this.findViewById(R.id.dialog_ok_button);
        Button cancelButton = this.findViewById(R.id.dialog_cancel_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Prefs prefs = Prefs.getInstance();
        Lottery2[] lotteries = Lotteries.getInstance().getLotteries();
        int n = 0;
        lotteryKeys = new ArrayList<String>();
        for( int i = lotteries.length-1; i>=0; --i) {
            Lottery2 lottery = lotteries[i];
            // Such a lottery gets a single line whose key has no weekday. Every other lottery gets
            // one line and key per drawing day, with getWeekdays()[j] paired to
            // getDayPhrases()[j].
            if (lottery.allowsDeadlineOverride()) {
                String lotteryKey = DisplayFilter.preferenceKey(lottery, null);
                // With no stored value, the line starts checked.
                boolean checked = prefs.getBoolean(lotteryKey, true);
                addLotteryLine(layout, lottery.getDescription(), n, checked);
                lotteryKeys.add(lotteryKey);
                ++n;
            } else {
                String[] dayNames = lottery.getDayPhrases();
                for (int j = dayNames.length - 1; j >= 0; --j) {
                    String lotteryName = lottery.getDescription();
                    // The day phrase is appended only when there are several days, so a lottery
                    // drawn on one day shows its plain description.
                    if ( dayNames.length > 1 ) {
                         lotteryName += " " + dayNames[j];
                    }
                    String lotteryKey = DisplayFilter.preferenceKey(lottery, lottery.getWeekdays()[j]);
                    boolean checked = prefs.getBoolean(lotteryKey, true);
                    addLotteryLine(layout, lotteryName, n, checked);
                    lotteryKeys.add(lotteryKey);
                    ++n;
                }
            }
        }
    }

    public void setListener(Updatable listener) {
        this.listener = listener;
    }
}
