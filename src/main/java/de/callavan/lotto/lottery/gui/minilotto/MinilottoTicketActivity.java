/*
 * Edits a Minilotto ticket, letting the user choose one weekday or every day through eight radio
 * buttons. selectedDay records the checked button, and getSelectedWeekdays turns it into the
 * weekday set stored on the ticket and used for costs. Picking a day moves the first participation
 * to the next matching date from today. Changing the date elsewhere checks the button for that
 * date's weekday. suppressListener and skipDrawingUpdate stop these two paths from triggering each
 * other: each is set just before the call that would cause the echo, and is cleared by the first
 * callback that sees it.
 */
package de.callavan.lotto.lottery.gui.minilotto;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.LotterySettings;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.util.AppUtils;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.HashSet;
import java.util.Set;

public class MinilottoTicketActivity extends TicketEditActivity {

    /**
     * Indices 0 to 6 hold Monday to Sunday, and index 7 is the every-day button.
     */
    private RadioButton[] dayButtons;
    /**
     * Button index from 0 to 7 of the checked day; it stays 0 (Monday) until a check callback
     * runs.
     */
    private int selectedDay;
    /**
     * When true, the next checked callback only records selectedDay and does not move the first
     * participation date.
     */
    private boolean suppressListener;
    /**
     * Set by onCheckedChanged just before it calls setFirstParticipation, so the override does not
     * check a day button again for the date that was just chosen.
     */
    private boolean skipDrawingUpdate;

    public MinilottoTicketActivity() {
        // Set in the constructor, so it already holds when the base onCreate runs.
        weekdaysLocked = true;
    }

    /**
     * Button index 7 means every day. Any other index maps to weekday value index + 1, e.g.
     * selectedDay 2 gives DayOfWeek.of(3).
     */
    private Set<DayOfWeek> getSelectedWeekdays() {
        Set<DayOfWeek> ret = new HashSet<DayOfWeek>();
        if (selectedDay == 7) {
            ret.add(DayOfWeek.SUNDAY);
            ret.add(DayOfWeek.MONDAY);
            ret.add(DayOfWeek.TUESDAY);
            ret.add(DayOfWeek.WEDNESDAY);
            ret.add(DayOfWeek.THURSDAY);
            ret.add(DayOfWeek.FRIDAY);
            ret.add(DayOfWeek.SATURDAY);
        } else {
            // DayOfWeek.of accepts only 1 to 7, so selectedDay must be 0 to 6 here.
            ret.add(DayOfWeek.of(selectedDay + 1));
        }
        return ret;
    }

    /**
     * Formats a value with grouping separators.
     *
     * @param value the value to be formatted.
     * @return the formatted value as string, including a trailing blank for layout.
     */
    private String formatCount(final int value) {
        // The grouping separator follows the default locale; in English 1000000 gives "1,000,000
        // ".
        return String.format("%,d ", value);
    }

    /**
     * Monday comes first, so an index is the DayOfWeek value minus one; dayResIdToIndex is the
     * inverse.
     */
    private int dayIndexToResId(final int index) {
        switch (index) {
            case 0:
                return R.id.minilotto_ticket_monday;
            case 1:
                return R.id.minilotto_ticket_tuesday;
            case 2:
                return R.id.minilotto_ticket_wednesday;
            case 3:
                return R.id.minilotto_ticket_thursday;
            case 4:
                return R.id.minilotto_ticket_friday;
            case 5:
                return R.id.minilotto_ticket_saturday;
            case 6:
                return R.id.minilotto_ticket_sunday;
            case 7:
                return R.id.minilotto_ticket_all_days;
            default:
                throw new RuntimeException("Invalid index = " + index + " in indexToResId.");
        }
    }

    private int dayResIdToIndex(final int resId) {
        if (resId == R.id.minilotto_ticket_monday)
            return 0;
        else if (resId == R.id.minilotto_ticket_tuesday)
            return 1;
        else if (resId == R.id.minilotto_ticket_wednesday)
            return 2;
        else if (resId == R.id.minilotto_ticket_thursday)
            return 3;
        else if (resId == R.id.minilotto_ticket_friday)
            return 4;
        else if (resId == R.id.minilotto_ticket_saturday)
            return 5;
        else if (resId == R.id.minilotto_ticket_sunday)
            return 6;
        else if (resId == R.id.minilotto_ticket_all_days)
            return 7;
        else {
            throw new RuntimeException("Invalid resId = " + resId + " in resIdToIndex.");
        }
    }

    @Override
    protected void onTicketPrepared(final Ticket ticket) {
        // The ticket takes its weekdays from the current button choice each time it is prepared.
        ticket.setWeekdays(getSelectedWeekdays());
    }

    @Override
    protected Lottery2 getLottery() {
        return Lotteries.getInstance().getLotteryByInternalName("Minilotto");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.minilotto_ticket_view;
    }

    @Override
    protected int getLottolandDurationsArray() {
        return R.array.minilotto_ticket_durations;
    }

    @Override
    protected int[] getMinJackpots() {
        // Any call throws. The minimum jackpot layout is hidden in onCreate.
        throw new RuntimeException("getMinimumJackpotArray(): There is no minimum Jackpot in Minilotto.");
    }

    @Override
    protected boolean usesProviderSpinner() {
        return false;
    }

    @Override
    protected String getDefaultName() {
        return Texts.getText(R.string.minilotto_ticket_view_title_ticket_default_name) + ' ' + AppUtils.formatLocalDate(firstParticipation);
    }

    @Override
    protected void updateTicketCosts() {
        // ticketCopy must carry the current weekday choice before the base computes costs, or the
        // price would use the old days.
        ticketCopy.setWeekdays(getSelectedWeekdays());
        super.updateTicketCosts();
    }

    @Override
    protected void updateJackpotText(final boolean doubleJackpot) {
        // When double jackpot is not allowed, the text is left unchanged.
        if (!doubleJackpotAllowed)
            return;
        StringBuilder sb = new StringBuilder();
        final int usJackpot = LotterySettings.getMinilottoJackpot();
        // For a jackpot of 1000, the double case gives "2,000 " and the currency symbol follows.
        sb.append(doubleJackpot ? formatCount(usJackpot * 2) : formatCount(usJackpot));
        sb.append(getLottery().getCurrencySymbol());
        resultingJackpotText.setText(sb.toString());
    }

    @Override
    protected void setFirstParticipation(final LocalDate _firstParticipation) {
        super.setFirstParticipation(_firstParticipation);
        // The flag is used once: it is reset here and the button sync is skipped.
        if (skipDrawingUpdate) {
            skipDrawingUpdate = false;
            return;
        }
        // With every day selected, the day buttons stay as they are whatever the new date is.
        if (!dayButtons[7].isChecked()) {
            // The programmatic check below fires onCheckedChanged unless the button is already
            // checked. This flag makes that callback only record the day and not move the date again.
            // Weekday value minus one gives the button index.
            final RadioButton dayButton = dayButtons[firstParticipation.getDayOfWeek().getValue() - 1];
            suppressListener = !dayButton.isChecked();
            dayButton.setChecked(true);
        }
    }

    @Override
    protected void shiftFirstParticipation(final boolean forward) {
        super.shiftFirstParticipation(forward);
        // After the base moves the date, the matching day button follows, unless every day is
        // selected.
        if (!dayButtons[7].isChecked()) {
            final RadioButton dayButton = dayButtons[firstParticipation.getDayOfWeek().getValue() - 1];
            suppressListener = !dayButton.isChecked();
            dayButton.setChecked(true);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored instance is closed instead of being rebuilt.
            finish();
            return;
        }

        // The additional chances header and delimiter are shown only for Lottoland tickets.
        if (!lottolandTicket) {
            findViewById(R.id.minilotto_ticket_additional_chances_delimiter).setVisibility(View.GONE);
            findViewById(R.id.minilotto_ticket_additional_chances_header).setVisibility(View.GONE);
        }

        findViewById(R.id.ticket_view_duration_info).setVisibility(View.GONE);

        // Hide the container containing the minimum jackpot text views.
        findViewById(R.id.ticket_view_min_jackpot_layout).setVisibility(View.GONE);

        dayButtons = new RadioButton[8];
        for (int i = 0; i < 8; ++i) {
            dayButtons[i] = findViewById(dayIndexToResId(i));
        }
        for (int i = 0; i < 8; ++i) {
            // All eight buttons report to onCheckedChanged, which unchecks the others by hand.
            dayButtons[i].setOnCheckedChangeListener(this);
        }
        // Set before the initial check, so restoring the ticket's day only sets selectedDay and
        // does not move the date.
        suppressListener = true;
        Set<DayOfWeek> weekdays = ticket.getWeekdays();
        // Seven weekdays means every day; a single weekday maps to its own button.
        if (weekdays.size() == 7) {
            dayButtons[7].setChecked(true);
        } else if (weekdays.size() == 1) {
            DayOfWeek day = weekdays.toArray(new DayOfWeek[1])[0];
            // Button indices start at zero, weekday values at one.
            dayButtons[day.getValue() - 1].setChecked(true);
        } else {
            // Any weekday count other than 1 or 7 falls back to the button for LocalDate.now().
            dayButtons[LocalDate.now().getDayOfWeek().getValue() - 1].setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The double jackpot switch shares this listener and goes to the base handling.
        if (buttonView == doubleJackpotSwitch) {
            super.onCheckedChanged(buttonView, isChecked);
            return;
        }
        // The setChecked(false) calls below fire this listener again; they end here because
        // isChecked is false.
        if (!isChecked)
            return;
        for (int i = 0; i < 8; ++i) {
            if (dayResIdToIndex(buttonView.getId()) != i) {
                dayButtons[i].setChecked(false);
            }
        }
        selectedDay = dayResIdToIndex(buttonView.getId());
        // The flag is cleared only after selectedDay is updated, so a suppressed check still
        // records the choice.
        if (suppressListener) {
            suppressListener = false;
            return;
        }
        // Looks for the first date from today, up to six days ahead, whose weekday matches. For
        // example, if today is Wednesday and selectedDay is 4 (Friday, value 5), Wednesday and
        // Thursday fail, and Friday two days ahead is used.
        LocalDate nextDate = LocalDate.now();
        if (selectedDay != 7) {
            for (int i = 0; i < 7; ++i) {
                if (nextDate.getDayOfWeek().getValue() == selectedDay + 1) {
                    skipDrawingUpdate = true;
                    setFirstParticipation(nextDate);
                    return;
                }
                nextDate = nextDate.plusDays(1);
            }
        } else {
            // For every day, the first participation is today.
            skipDrawingUpdate = true;
            setFirstParticipation(nextDate);
            return;
        }
    }
}
