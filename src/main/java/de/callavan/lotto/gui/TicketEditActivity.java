/*
 * Edits one lottery ticket, whether new, existing or copied, in an Android screen and saves it to
 * DrawDatabase. onCreate reads the static pendingTicket and the intent extras, fills the form, and
 * attaches listeners only after the initial values are loaded. Each later user edit runs
 * onTicketChanged, which marks the form changed, refreshes the buttons and recomputes costs on the
 * scratch ticketCopy. submitTicket validates the form, and saveTicket copies the widget values
 * into ticket and writes it; when lottolandTicket is set, the saved ticket goes to
 * LottolandActivity through a static field. Subclasses supply the lottery, the layout, the
 * minimum-jackpot list and whether a provider spinner is used.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import app.lottery.provider.DoubleJackpotFetcher;
import app.lottery.provider.LotteryAdapterFactory;
import app.lottery.provider.LottolandHelper;

import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.provider.ProviderInfo;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NameUtils;
import de.callavan.lotto.util.NetworkTime;
import de.callavan.lotto.util.Prefs;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base screen for one lottery type. It is its own listener for clicks, checkbox and switch
 * changes, play edits, color selection and the provider spinner, and it tells the sources apart by
 * comparing the source view with its fields.
 */
public abstract class TicketEditActivity extends BaseActivity
implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PlayListener, ColorSelectorGroup.SelectionListener,
    AdapterView.OnItemSelectedListener {

  /**
   * ScrollRunnable also uses this as its log tag.
   */
  static final String TAG = AppUtils.getClassTag(TicketEditActivity.class);

  /**
   * Separates typing from name updates made by code: code that sets the name sets ignoreNameChange
   * first, so the next afterTextChanged only clears the flag. Any other edit sets userEditedName,
   * and from then on date changes no longer replace the name with getDefaultName.
   */
  private class NameChangeWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(final Editable arg0) {
      if (ignoreNameChange) {
        ignoreNameChange = false;
      } else {
        userEditedName = true;
        onTicketChanged();
      }
    }

    @Override
    public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
      // nothing to do
    }

    @Override
    public void onTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
      // nothing to do
    }

  }

  /**
   * Asks DoubleJackpotFetcher on a background thread whether double jackpot may be offered for the
   * lottery passed to execute. It can only reveal the double-jackpot layout that
   * setupDoubleJackpot hid; it never hides it.
   */
  @SuppressLint("StaticFieldLeak")
  private class DoubleJackpotCheckTask extends AsyncTask<Lottery2, Void, Boolean> {

    @Override
    protected Boolean doInBackground(final Lottery2... lotteries) {
      try {
        final DoubleJackpotFetcher fetcher = new DoubleJackpotFetcher();
        // Only the first lottery argument is read; setupDoubleJackpot passes exactly one.
        final DoubleJackpotFetcher.DrawingInfo info = fetcher.fetchDoubleJackpotInfo(lotteries[0]);
        if (!info.doubleJackpotAllowed) {
          Log.i(TAG, "Double Jackpot currently not allowed for " + lottery.getDescription());
        }
        return info.doubleJackpotAllowed;
      } catch (final Exception e) {
        // Any failure counts as not allowed, so the layout stays hidden.
        Log.e(TAG, "downloadLotteryInfo() failed", e);
        return false;
      }
    }

    @Override
    protected void onPostExecute(Boolean allowed) {
      // In developer mode, a stored preference flips the answer before it is used.
      if (AppUtils.isDeveloperMode()) {
        final Prefs prefs = Prefs.getInstance();
        final boolean hack = prefs.getBoolean("lottolandInvertDoubleJackpotAllowed", false);
        if (hack) {
          allowed = !allowed;
          Log.w(TAG, "Develop option \"Invert Double Jackpot response value\" activated!");
        }
      }
      if (allowed) {
        Log.d(TAG, "Double Jackpot enabled for " + lottery.getDescription() + " after verifying at Lottoland.");
        findViewById(R.id.ticket_view_double_jackpot_layout).setVisibility(View.VISIBLE);
      }
    }

  }

  /**
   * Set through setPendingTicket before the activity starts. A non-null value makes onCreate edit
   * or copy that ticket instead of creating one. The field is static, so whichever editor instance
   * is created next reads it.
   */
  protected static Ticket pendingTicket;

  protected TicketActionBar titleBar;

  protected LinearLayout playsLayout;

  protected FloatingActionButton addPlayButton;
  protected FloatingActionButton readTicketButton;

  protected ImageButton previousParticipationButton;
  protected ImageButton nextParticipationButton;
  protected ImageButton editParticipationButton;
  protected TextView firstParticipationText;

  protected LinearLayout lastParticipationLayout;
  protected TextView lastParticipationText;
  protected ImageButton lastParticipationInfoButton;

  protected Spinner durationSpinner;
  protected ImageButton durationInfoButton;

  protected SwitchCompat doubleJackpotSwitch;
  protected BlinkingTextView resultingJackpotText;

  protected SwitchCompat minJackpotSwitch;
  protected Spinner minJackpotSpinner;
  protected ImageButton minJackpotInfoButton;

  protected EditText ticketNameEdit;
  protected CheckBox firstWeekdayCheck;
  protected CheckBox secondWeekdayCheck;
  protected ColorSelectorGroup colorSelectorGroup;
  protected RadioButton deliveryOfflineButton;
  protected RadioButton deliveryOnlineButton;

  protected Spinner providerSpinner;
  protected TextView lottolandProviderText;

  protected Button saveButton;
  protected Button cancelButton;

  protected boolean newTicket;
  protected boolean copyFlag;
  /**
   * The ticket that saveTicket writes. For an existing ticket this is the pendingTicket object
   * itself, so the setters change that object in place.
   */
  protected Ticket ticket;
  /**
   * Scratch ticket from lottery.createTicket. updateTicketCosts refills it to price the current
   * form, and ReadTicketDialog receives it; saveTicket does not touch it.
   */
  protected Ticket ticketCopy;

  /**
   * Date of the first drawing the ticket joins. It is changed by the arrow buttons, by
   * setFirstParticipation, and by the reset for a lottolandTicket copy.
   */
  protected LocalDate firstParticipation;

  private boolean ignoreNameChange;
  private boolean userEditedName;
  /**
   * Starts true in onCreate and is cleared by onTicketChanged. onBackPressed also clears it when
   * the duration or name differs from the start values, because duration picks never call
   * onTicketChanged.
   */
  private boolean unchanged;

  /**
   * Duration and name as shown at the end of onCreate; onBackPressed compares against them.
   */
  private int initialDuration;
  private String initialName;

  /**
   * Highlight color for the first-participation text. highlightRunnable restores the read-only
   * color after a delay.
   */
  private int focusedColor;

  private Handler highlightHandler;

  protected LottoProvider.ProviderDropDownList providerList;

  /**
   * Child index in playsLayout of the last PlayRow, or -1 when there is none. PlayRows sit at
   * positions 0 to lastViewIndex in play order, and onPlayChanged relies on that.
   */
  protected int lastViewIndex;

  protected LottoLand lottolandProvider;
  /**
   * Set from the "lottolandSchein" extra. For an existing ticket with llState 1 or 4, onCreate
   * forces it true. It selects the duration mapping, the provider, the date checks and the route
   * taken after saving.
   */
  protected boolean lottolandTicket;

  private Runnable highlightRunnable = new Runnable() {
    @Override
    public void run() {
      firstParticipationText.setTextColor(getResources().getColor(R.color.ticket_readonly));
    }
  };
  /**
   * Number of drawing weekdays of the lottery. onCreate accepts only 0, 1, 2 or 7, and only the
   * count 2 lets the user choose days.
   */
  private int drawingWeekdayCount;
  private Lottery2 lottery;
  /**
   * True exactly when lottolandTicket was set at the time setupDoubleJackpot ran. It gates
   * restoring, showing and saving the jackpot options.
   */
  protected boolean doubleJackpotAllowed;
  /**
   * Only read in this class. When true, updateTicketCosts and saveTicket leave the weekday sets of
   * ticketCopy and ticket unchanged.
   */
  protected boolean weekdaysLocked;

  /**
   * Lotteries with 0, 1 or 7 drawing days need no choice. On a two-day lottery at least one box
   * must be ticked; otherwise an alert names the lottery and the form scrolls to the boxes.
   */
  private boolean checkWeekdaysSelected() {
    if (drawingWeekdayCount <= 1 || drawingWeekdayCount == 7) {
      return true;
    }
    if (firstWeekdayCheck.isChecked() || secondWeekdayCheck.isChecked()) {
      return true;
    }
    final String message = lottolandTicket
        ? Texts.formatText(R.string.ticket_activity_not_weekdays_lottoland, lottery.getDescription())
        : Texts.formatText(R.string.ticket_activity_not_weekdays, lottery.getDescription());
    AppUtils.showAlert(this, message);
    scrollToView(firstWeekdayCheck);
    return false;
  }

  protected String formatParticipation(final LocalDate when) {
    return Drawing.formatDate(ticket.getParticipationRangeFor(when), true, true, false);
  }

  /**
   * Unlike updateTicketCosts, a two-day lottery with no box ticked yields both days, so the date
   * dialog and date stepping still have days to work with. With 0 drawing days the set is empty.
   */
  private Set<DayOfWeek> getSelectedWeekdays() {
    final Set<DayOfWeek> weekdays = new HashSet<>();
    if (drawingWeekdayCount == 7) {
      weekdays.add(DayOfWeek.SUNDAY);
      weekdays.add(DayOfWeek.MONDAY);
      weekdays.add(DayOfWeek.TUESDAY);
      weekdays.add(DayOfWeek.WEDNESDAY);
      weekdays.add(DayOfWeek.THURSDAY);
      weekdays.add(DayOfWeek.FRIDAY);
      weekdays.add(DayOfWeek.SATURDAY);
    } else if (drawingWeekdayCount == 1) {
      weekdays.add(lottery.getWeekdays()[0]);
    } else {
      if (drawingWeekdayCount > 0) {
        if (firstWeekdayCheck.isChecked()) {
          weekdays.add(lottery.getWeekdays()[0]);
        }
        if (secondWeekdayCheck.isChecked()) {
          weekdays.add(lottery.getWeekdays()[1]);
        }
        if (weekdays.isEmpty()) {
          weekdays.add(lottery.getWeekdays()[0]);
          weekdays.add(lottery.getWeekdays()[1]);
        }
      }
    }
    return weekdays;
  }

  public static void setPendingTicket(final Ticket ticket) {
    pendingTicket = ticket;
  }

  public Ticket getTicket() {
    return ticket;
  }

  protected boolean hasPlays() {
    if (ticket.hasPlays()) {
      return true;
    }
    final String message = lottolandTicket
        ? Texts.formatText(R.string.ticket_activity_no_plays_lottoland, lottery.getDescription())
        : Texts.formatText(R.string.ticket_activity_no_plays, lottery.getDescription());
    AppUtils.showAlert(this, message);
    scrollToView(addPlayButton);
    return false;
  }

  /**
   * Reads a comma-separated list of whole millions from the preference keyed by the lottery code,
   * falling back to defaultValue. One bad entry discards the whole list. Example: "5,10,20" gives
   * {5, 10, 20}, while "5,x" logs and gives an empty array.
   */
  protected int[] loadMinJackpots(final String defaultValue) {
    final Prefs prefs = Prefs.getInstance();
    final String prefKey = "minimumJackpotList_" + getLottery().getCode();
    final String list = prefs.getString(prefKey, defaultValue);
    final String[] sJackpots = list.split(",");
    final int[] minJackpots = new int[sJackpots.length];
    for (int i = 0; i < sJackpots.length; ++i) {
      try {
        minJackpots[i] = Integer.parseInt(sJackpots[i]);
      } catch (final NumberFormatException nfe) {
        Log.e(TAG, "Invalid minimumJackpotList for " + getLottery() + ": " + list);
        return new int[0];
      }
    }
    return minJackpots;
  }

  /**
   * Labels each getMinJackpots value, in millions, with the currency suffix, so 10 becomes "10"
   * plus the formatted suffix. The array order is kept, so spinner position i maps back to
   * minJackpots[i] in saveTicket.
   */
  private void fillMinJackpotSpinner() {
    final int[] minJackpots = getMinJackpots();
    final int suffixResId = R.string.ticket_activity_jackpot_mio_currency;
    final String currencySuffix = " " + Texts.formatText(suffixResId, getLottery().getCurrencySymbol());
    final List<String> parts = new ArrayList<>();
    for (final int j : minJackpots) {
      final int numberPart = j;
      parts.add(Integer.toString(numberPart) + currencySuffix);
    }
    final ArrayAdapter<String> minJackpotAdapter =
        new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, parts);
    minJackpotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    minJackpotSpinner.setAdapter(minJackpotAdapter);
  }

  /**
   * Hook that saveTicket calls after all fields are set and just before the database write; it
   * does nothing here.
   */
  protected void onTicketPrepared(final Ticket ticket) { }

  /**
   * Posts the scroll instead of running it, so it happens after the current callback returns, for
   * example after onCreate has built the layout.
   */
  private void scrollToY(final int y) {
    final Handler handler = new Handler();
    final ScrollRunnable runnable = new ScrollRunnable(this);
    runnable.setTargetY(y);
    handler.post(runnable);
  }

  protected void scrollToTop() {
    scrollToY(0);
  }

  /**
   * Finds the spinner position of a stored minimum given in millions. A value missing from the
   * list logs and selects position 0; for example, a stored 15 with the list {5, 10, 20} selects
   * 5.
   */
  private void selectMinJackpot(final int minimum) {
    final int[] minJackpots = getMinJackpots();
    int selection = -1;
    for (int i = 0; i < minJackpots.length; ++i) {
      if (minJackpots[i] == minimum) {
        selection = i;
        break;
      }
    }
    if (selection == -1) {
      Log.e(TAG, "minimumJackpot = " + minimum + " doesn't match any Spinner value.");
      selection = 0;
    }
    minJackpotSpinner.setSelection(selection);
  }

  /**
   * The switch state and the spinner visibility change together. Turning the switch on rebuilds
   * the spinner list from getMinJackpots.
   */
  private void setMinJackpotEnabled(final boolean checked) {
    if (checked) {
      minJackpotSwitch.setChecked(true);
      minJackpotSpinner.setVisibility(View.VISIBLE);
      fillMinJackpotSpinner();
    } else {
      minJackpotSwitch.setChecked(false);
      minJackpotSpinner.setVisibility(View.GONE);
    }
  }

  /**
   * Passes the ticket, a 1-based index one past the last play, and this activity as PlayListener
   * to EditPlayActivity through static fields, then starts it.
   */
  private void openEditPlay() {
    EditPlayActivity.playContext = ticket;
    EditPlayActivity.playIndex = ticket.getPlays().size() + 1;
    EditPlayActivity.playEditCallback = this;
    final Intent intent = new Intent(this, EditPlayActivity.class);
    startActivity(intent);
  }

  /**
   * Standard durations reuse the same array and mapping here. These methods are protected, so a
   * subclass may replace them.
   */
  protected int getLottolandDurationsArray() {
    return R.array.ticket_activity_lottoland_durations;
  }

  protected int getStandardDurationsArray() {
    return getLottolandDurationsArray();
  }

  protected int standardDuration(final int selectedItemPosition) {
    return lottolandDuration(selectedItemPosition);
  }

  /**
   * Maps a spinner position to weeks: 0→1, 1→2, 2→4, 3→8, 4→0 and 5→-1, where -1 marks a jackpot
   * hunt that saveTicket stores as duration 0 with the hunt flag. An unknown position logs and
   * falls back to 1 week. lottolandDurationIndex is the inverse.
   */
  protected int lottolandDuration(final int selectedItemPosition) {
    switch (selectedItemPosition) {
      case 0:
        return 1;
      case 1:
        return 2;
      case 2:
        return 4;
      case 3:
        return 8;
      case 4:
        return 0;
      case 5:
        return -1;
      default:
        Log.e(TAG,
            "Invalid index = " + selectedItemPosition + " of  string-array \"ticket_activity_lottoland_durations\".");
        return 1;
    }
  }

  /**
   * Every duration read from the spinner goes through here, so it uses the same mapping as the
   * array chosen in onCreate.
   */
  protected int durationFromIndex(final int selectedItemPosition) {
    if (lottolandTicket) {
      return lottolandDuration(selectedItemPosition);
    }
    return standardDuration(selectedItemPosition);
  }

  protected void showAddPlayHint() {
    final AnimatedViewHelper viewHelper = new AnimatedViewHelper();
    viewHelper.showView(addPlayButton);
  }

  /**
   * For lottolandTicket, the add button hides once the play count reaches
   * lottery.getPicksPerTip(), for example at 6 plays with a limit of 6. The read button shows only
   * when the ticket has plays.
   */
  protected void updateButtons() {
    if (lottolandTicket) {
      if (ticket.getPlays().size() >= lottery.getPicksPerTip()) {
        addPlayButton.hide();
      } else {
        addPlayButton.show();
      }
    }
    if (ticket.hasPlays()) {
      readTicketButton.show();
    } else {
      readTicketButton.hide();
    }
  }

  /**
   * Applies the weekday, date and provider rules of saveTicket to ticketCopy, so the title bar
   * shows what the current form would cost without touching ticket. The duration on ticketCopy is
   * kept up to date by the duration spinner listener.
   */
  protected void updateTicketCosts() {
    ticketCopy.setPlays(ticket.getPlays());
    if (!weekdaysLocked) {
      final Set<DayOfWeek> weekdays = new HashSet<>();
      if (drawingWeekdayCount == 7) {
        weekdays.add(DayOfWeek.SUNDAY);
        weekdays.add(DayOfWeek.MONDAY);
        weekdays.add(DayOfWeek.TUESDAY);
        weekdays.add(DayOfWeek.WEDNESDAY);
        weekdays.add(DayOfWeek.THURSDAY);
        weekdays.add(DayOfWeek.FRIDAY);
        weekdays.add(DayOfWeek.SATURDAY);
      } else if (drawingWeekdayCount == 1) {
        weekdays.add(lottery.getWeekdays()[0]);
      } else {
        // Unlike getSelectedWeekdays, no ticked box leaves the set empty, and the zero-cost branch
        // below handles that case.
        if (drawingWeekdayCount > 0) {
          if (firstWeekdayCheck.isChecked()) {
            weekdays.add(lottery.getWeekdays()[0]);
          }
          if (secondWeekdayCheck.isChecked()) {
            weekdays.add(lottery.getWeekdays()[1]);
          }
        }
      }
      ticketCopy.setWeekdays(weekdays);
    }
    // An empty ProviderInfo with costs 0 is passed on, so the title bar shows no costs for a
    // ticket without drawing days.
    if (ticketCopy.getWeekdays().isEmpty()) {
      final ProviderInfo costs = new ProviderInfo();
      costs.costs = 0;
      titleBar.updateCosts(costs);
      return;
    }
    ticketCopy.setFirstParticipation(firstParticipation);
    ticketCopy.setOnlineTicket(false);
    ticketCopy.setLastUpdate(ZoneTimeUtil.getNow());
    // Costs come from a provider instance: lottolandProvider, unless the form shows a provider
    // spinner for a ticket without lottolandTicket.
    LottoProvider provider = lottolandProvider;
    if (!lottolandTicket && usesProviderSpinner()) {
      provider = getSelectedProviderClass();
    }
    ticketCopy.setProvider(provider.getClassName());
    ticketCopy.setDoubleJackpot(doubleJackpotSwitch.isChecked());
    final ProviderInfo costs = provider.computeTicketCosts(ticketCopy);
    // A null result leaves the costs already shown in the title bar.
    if (costs != null) {
      titleBar.updateCosts(costs);
    }
  }

  /**
   * Back only leaves the screen when nothing changed. Duration and name differences are checked
   * here, and any exception counts as a change. Otherwise a toast appears and the form scrolls to
   * the save button, so leaving with changes needs save or cancel.
   */
  @Override
  public void onBackPressed() {
    try {
      final int duartion = durationFromIndex(durationSpinner.getSelectedItemPosition());
      if (duartion != initialDuration) {
        unchanged = false;
      }
      if (!initialName.equals(ticketNameEdit.getText().toString())) {
        unchanged = false;
      }
    } catch (final Exception e) {
      Log.e(TAG, "Exception in onBackPressed()", e);
      unchanged = false;
    }
    if (unchanged) {
      try {
        // As the cancel button does, re-reads tickets from the database and refreshes the visible
        // list, if one exists, before leaving.
        Lotteries.getInstance().refreshTickets(new DrawDatabase(this));
        if (TicketsFragment.current != null) {
          TicketsFragment.current.reloadTicketsFromDb();
        }
      } catch (final Exception e) {
        Log.e(TAG, "Reading tickets from Db failed.", e);
      }
      super.onBackPressed();
    } else {
      if (lottolandTicket) {
        AppUtils.showToastResIcon(this, R.string.ticket_activity_back_used_lottoland_toast, Toast.LENGTH_SHORT);
      } else {
        AppUtils.showToastResIcon(this, R.string.ticket_activity_back_used_toast, Toast.LENGTH_SHORT);
      }
      scrollToView(saveButton);
    }
  }

  /**
   * The minimum-jackpot switch only shows or hides its spinner and does not call onTicketChanged.
   * The double-jackpot switch and the weekday boxes count as ticket changes.
   */
  @Override
  public void onCheckedChanged(final CompoundButton checkbox, final boolean isChecked) {
    if (checkbox == doubleJackpotSwitch) {
      resultingJackpotText.startScaleAnimation();
      updateJackpotText(isChecked);
      onTicketChanged();
    } else if (checkbox == minJackpotSwitch) {
      setMinJackpotEnabled(isChecked);
    } else {
      onTicketChanged();
    }
  }

  @Override
  public void onClick(final View view) {
    if (view == addPlayButton) {
      openEditPlay();
      // Runs right after EditPlayActivity starts, before any play is added, so opening the editor
      // already marks the form changed.
      onTicketChanged();
    } else if (view == readTicketButton) {
      showOptionsDialog();
    } else if (view == previousParticipationButton) {
      shiftFirstParticipation(false);
      onTicketChanged();
    } else if (view == nextParticipationButton) {
      shiftFirstParticipation(true);
      onTicketChanged();
    } else if (view == editParticipationButton) {
      // The dialog gets the same weekday set used for stepping, including the both-days fallback
      // when no box is ticked.
      final Set<DayOfWeek> selectedWeekdays = getSelectedWeekdays();
      final FirstParticipationDialog dialog = new FirstParticipationDialog(this, selectedWeekdays, lottery);
      dialog.show();
    } else if (view == saveButton) {
      submitTicket();
    } else if (view == cancelButton) {
      // Discards edits by re-reading tickets from the database and refreshing the list, then
      // closes without saving.
      try {
        Lotteries.getInstance().refreshTickets(new DrawDatabase(this));
        if (TicketsFragment.current != null) {
          TicketsFragment.current.reloadTicketsFromDb();
        }
      } catch (final Exception e) {
        Log.e(TAG, "Reading tickets from Db failed.", e);
      }
      finish();
    } else if (view == durationInfoButton) {
      AppUtils.showToastResIcon(this, R.string.ticket_activity_duration_info, Toast.LENGTH_SHORT);
    } else if (view == lastParticipationInfoButton) {
      AppUtils.showToastResIcon(this, R.string.ticket_activity_last_drawing_date_info, Toast.LENGTH_SHORT);
    } else if (view == minJackpotInfoButton) {
      AppUtils.showToastResIcon(this, R.string.ticket_activity_min_jackpot_info, Toast.LENGTH_SHORT);
    }

  }

  /**
   * Builds the form in a fixed order: ticket source and flags, then views, then values, then
   * listeners. Because listeners come last, the setChecked, setSelection and setText calls that
   * load values do not count as user changes.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated instance closes at once instead of rebuilding its state.
    if (savedInstanceState != null) {
      super.finish();
      return;
    }
    setContentView(getLayoutId());
    titleBar = new TicketActionBar();
    // getLottery() is called here, before the lottery field is assigned on the next line.
    titleBar.attach(this, getLottery());
    lottery = getLottery();
    ticketCopy = lottery.createTicket();
    drawingWeekdayCount = lottery.getWeekdays().length;
    lottolandProvider = new LottoLand();
    newTicket = true;
    copyFlag = false;
    unchanged = true;
    // An existing ticket also seeds PlayEditor.drawDate with its first participation;
    // onTicketChanged keeps that value current afterwards.
    if (pendingTicket != null) {
      ticket = pendingTicket;
      newTicket = false;
      titleBar.setTitle(Texts.formatText(R.string.ticket_activity_title_update_ticket, lottery.getDescription()));
      PlayEditor.drawDate = ticket.getFirstParticipation();
    } else {
      titleBar.setTitle(Texts.formatText(R.string.ticket_activity_title_new_ticket, lottery.getDescription()));
    }
    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Both flags default to false when absent. The extras themselves are required, and their
      // absence throws below.
      lottolandTicket = extras.getBoolean("lottolandSchein", false);
      copyFlag = extras.getBoolean("copyFlag", false);
      if (copyFlag) {
        titleBar.setTitle(Texts.formatText(R.string.ticket_activity_title_new_ticket, lottery.getDescription()));
        // A copy drops schedule settings tied to the source ticket: the weekday count, costAndCharge
        // and the subscription end. Non-Lottoland copies also lose the jackpot options, and a
        // jackpot hunt falls back to a 1-week duration.
        ticket.setCost(-1);
        ticket.setCostAndCharge(-1);
        if (ticket.hasSubscriptionEndSet()) {
          ticket.setSubscriptionEnd(null);
        }
        if (!lottolandTicket) {
          ticket.setDoubleJackpot(false);
          ticket.setMinimumJackpot(0);
          if (ticket.isJackpotHunt()) {
            ticket.setJackpotHunt(false);
            ticket.setDurationInWeeks(1);
          }
        }
      }
      // An existing, non-copied ticket with llState 1 or 4 is handled as lottolandTicket whatever
      // the extra says, and its subscription end is cleared. State 1 also shows an alert with the
      // provider name and site.
      if (!newTicket && !copyFlag && (ticket.getLlState() == 1 || ticket.getLlState() == 4)) {
        lottolandTicket = true;
        if (ticket.hasSubscriptionEndSet()) {
          ticket.setSubscriptionEnd(null);
        }
        if (ticket.getLlState() == 1) {
          final String providerName = "Lottoland.com";
          final String providerURL = "www.lottoland.com";
          AppUtils.showAlert(this, Texts.formatText(R.string.ticket_activity_explain_unclear_ll_state, providerName, providerURL));
        }
      }
    } else {
      throw new RuntimeException("Activity must have extras");
    }
    {
      final Resources resources = getResources();
      final int colorId = R.color.default_focused_color;
      focusedColor = resources.getColor(colorId);
    }
    playsLayout = findViewById(R.id.ticket_view_main_layout);

    final LinearLayout weekdaysLayout = findViewById(R.id.ticket_view_weekdays_layout);
    firstWeekdayCheck = findViewById(R.id.ticket_view_weekday1);
    secondWeekdayCheck = findViewById(R.id.ticket_view_weekday2);
    // Only 0, 1, 2 and 7 drawing days are supported. With 0, 1 or 7 there is nothing to choose and
    // the boxes are hidden; with 2 they get the short day names; any other count throws.
    switch (drawingWeekdayCount) {
    case 0:
    case 1:
    case 7: {
      weekdaysLayout.setVisibility(View.GONE);
      break;
    }
    case 2: {
      firstWeekdayCheck.setText(lottery.getShortDayNames()[0]);
      secondWeekdayCheck.setText(lottery.getShortDayNames()[1]);
    }
    break;
    default: {
      throw new RuntimeException("Lotteries with more than 2 drawing weekdays are currently not supported.");
    }
    }

    addPlayButton = findViewById(R.id.ticket_view_add_play_button);
    readTicketButton = findViewById(R.id.ticket_view_read_button);

    previousParticipationButton = findViewById(R.id.ticket_view_first_participation_previous);
    nextParticipationButton = findViewById(R.id.ticket_view_first_participation_next);
    editParticipationButton = findViewById(R.id.ticket_view_first_participation_pencil);
    // For lottolandTicket the pencil button is removed, so the date can only change through the
    // arrows, which shiftFirstParticipation limits to accepted draw dates.
    if (lottolandTicket) {
      editParticipationButton.setVisibility(View.GONE);
      final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previousParticipationButton.getLayoutParams();
      params.setMargins(params.leftMargin, params.topMargin, AppUtils.dpToPx(this, -5), params.bottomMargin);
      final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) nextParticipationButton.getLayoutParams();
      params2.setMargins(params2.leftMargin, params2.topMargin, AppUtils.dpToPx(this, -5), params2.bottomMargin);
    } else {
      editParticipationButton.setVisibility(View.VISIBLE);
    }
    firstParticipationText = findViewById(R.id.ticket_view_first_participation);

    lastParticipationLayout = findViewById(R.id.ticket_view_last_participation_layout);
    lastParticipationText = findViewById(R.id.ticket_view_last_participation);
    lastParticipationInfoButton = findViewById(R.id.ticket_view_last_participation_info);
    lastParticipationInfoButton.setOnClickListener(this);

    durationSpinner = findViewById(R.id.ticket_view_duration);
    // The array chosen here must match durationFromIndex and durationIndex, which pick the same
    // mapping by lottolandTicket.
    final ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(this,
        lottolandTicket ? getLottolandDurationsArray() : getStandardDurationsArray(), android.R.layout.simple_spinner_item);
    durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    durationSpinner.setAdapter(durationAdapter);
    durationInfoButton = findViewById(R.id.ticket_view_duration_info);
    if (lottolandTicket) {
      durationInfoButton.setOnClickListener(this);
    } else {
      durationInfoButton.setVisibility(View.GONE);
    }

    ticketNameEdit = findViewById(R.id.ticket_view_ticket_name);
    colorSelectorGroup = new ColorSelectorGroup();
    final ColorSelector colorSelector0 = findViewById(R.id.ticket_view_display_color0);
    colorSelector0.setColor(AppUtils.getTicketNameColor(0));
    colorSelectorGroup.addSelector(colorSelector0);
    final ColorSelector colorSelector1 = findViewById(R.id.ticket_view_display_color1);
    colorSelector1.setColor(AppUtils.getTicketNameColor(1));
    colorSelectorGroup.addSelector(colorSelector1);
    final ColorSelector colorSelector2 = findViewById(R.id.ticket_view_display_color2);
    colorSelector2.setColor(AppUtils.getTicketNameColor(2));
    colorSelectorGroup.addSelector(colorSelector2);
    final ColorSelector colorSelector3 = findViewById(R.id.ticket_view_display_color3);
    colorSelector3.setColor(AppUtils.getTicketNameColor(3));
    colorSelectorGroup.addSelector(colorSelector3);
    deliveryOfflineButton = findViewById(R.id.ticket_view_delivery_offline);
    deliveryOnlineButton = findViewById(R.id.ticket_view_delivery_online);
    // The delivery choice is always hidden, and saveTicket and updateTicketCosts always set
    // onlineTicket to false.
    findViewById(R.id.ticket_view_delivery_layout).setVisibility(View.GONE);
    deliveryOfflineButton.setVisibility(View.GONE);
    deliveryOnlineButton.setVisibility(View.GONE);

    providerSpinner = findViewById(R.id.ticket_view_provider);
    providerList = LottoProvider.getDropDownList();
    final ArrayAdapter<String> providerAdapter =
        new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, providerList.shortNames);
    providerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    providerSpinner.setAdapter(providerAdapter);

    lottolandProviderText = findViewById(R.id.ticket_view_provider_lottoland);
    if (lottolandTicket) {
      providerSpinner.setVisibility(View.GONE);
      lottolandProviderText.setVisibility(View.VISIBLE);
    } else {
      lottolandProviderText.setVisibility(View.GONE);
    }
    // Without a provider spinner, the whole provider row is hidden and saveTicket stores
    // lottolandProvider.
    if (!usesProviderSpinner()) {
      findViewById(R.id.ticket_view_provider_layout).setVisibility(View.GONE);
    }

    saveButton = findViewById(R.id.ticket_view_save_button);
    cancelButton = findViewById(R.id.ticket_view_cancel_button);

    if (lottolandTicket) {
      saveButton.setText(R.string.ticket_save_button_deliver);
    } else {
      saveButton.setText(R.string.ticket_save_button_save);
    }

    addPlayButton.setOnClickListener(this);
    readTicketButton.setOnClickListener(this);
    // A new ticket has no plays, so the read button starts hidden and the add button gets its hint
    // animation.
    if (newTicket) {
      showAddPlayHint();
      readTicketButton.hide();
    } else {
      updateButtons();
    }

    previousParticipationButton.setOnClickListener(this);
    nextParticipationButton.setOnClickListener(this);
    editParticipationButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    setupDoubleJackpot();

    // A new ticket defaults to lottolandProvider. On a screen with a provider spinner and without
    // lottolandTicket, it takes the current provider instead.
    if (newTicket) {
      ticket = lottery.createTicket();
      ticket.setProvider(lottolandProvider.getClassName()); // default setting
      if (usesProviderSpinner() && !lottolandTicket) {
        ticket.setProvider(LottoProvider.getCurrentLottoProvider().getClassName());
      }
      userEditedName = false;
      lastViewIndex = -1;
      // Both boxes start ticked and the first participation is the next drawing. The default name
      // is set with ignoreNameChange, so it is not treated as user input.
      firstWeekdayCheck.setChecked(true);
      secondWeekdayCheck.setChecked(true);
      firstParticipation = ticket.getLottery().getUpcomingDrawingDate();
      firstParticipationText.setText(formatParticipation(firstParticipation));
      ignoreNameChange = true;
      ticketNameEdit.setText(getDefaultName());
      colorSelectorGroup.selectIndex(0);
      ticketNameEdit.setTextColor(AppUtils.getTicketNameColor(0));
    } else {
      // Rebuilds one PlayRow per play at child positions 0 to n-1, leaving lastViewIndex at n-1.
      // An existing ticket keeps its name, so userEditedName is true and date changes no longer
      // rewrite it.
      lastViewIndex = -1;
      for (final Play play : ticket.getPlays()) {
        final PlayRow playRow = new PlayRow(this, play);
        playsLayout.addView(playRow, ++lastViewIndex);
      }
      userEditedName = true;
      final DayOfWeek[] weekdays = lottery.getWeekdays();
      // Weekday boxes are only loaded for lotteries with more than one drawing day.
      if (weekdays.length > 1) {
        firstWeekdayCheck.setChecked(ticket.hasWeekday(weekdays[0]));
        secondWeekdayCheck.setChecked(ticket.hasWeekday(weekdays[1]));
      }
      firstParticipation = ticket.getFirstParticipation();
      firstParticipationText.setText(formatParticipation(firstParticipation));
      durationSpinner.setSelection(durationIndex(ticket.getDurationInWeeks(), ticket.isJackpotHunt()));
      ignoreNameChange = true;
      // A copy gets a name that NameUtils.toCopyName derives from the source name.
      ticketNameEdit.setText(copyFlag ? NameUtils.toCopyName(ticket.getName()) : ticket.getName());
      userEditedName = true;
      // Four color selectors are added above, so a stored index of 4 or more is reset to 0 before
      // selecting.
      if (ticket.getTicketIndex() >= colorSelectorGroup.getSelectorCount()) {
        Log.e(TAG, "TicketNameColorIndex too large. Ticket: " + ticket);
        ticket.setTicketIndex(0);
      }
      colorSelectorGroup.selectIndex(ticket.getTicketIndex());
      ticketNameEdit.setTextColor(AppUtils.getTicketNameColor(ticket.getTicketIndex()));
    }
    // Runs after ticket is set, because it reads the ticket's jackpot settings.
    restoreJackpotState();
    // A lottolandTicket copy starts from the next drawing with lottolandProvider. A duration
    // without a spinner entry, such as 3 weeks, becomes 1 week.
    if (copyFlag && lottolandTicket) {
      if (!hasStandardDuration(ticket)) {
        ticket.setDurationInWeeks(1);
        durationSpinner.setSelection(durationIndex(ticket.getDurationInWeeks(), ticket.isJackpotHunt()));
      }
      firstParticipation = lottery.getUpcomingDrawingDate();
      ticket.setFirstParticipation(firstParticipation);
      firstParticipationText.setText(formatParticipation(firstParticipation));
      ticket.setProvider(lottolandProvider.getClassName());
      providerSpinner.setSelection(providerList.getIndex(lottolandProvider));
    }
    // The last-participation row is shown for a ticket with a subscription end or a finished
    // jackpot hunt, with its date from getLastDrawingWithChild. For a jackpot hunt the info button
    // is hidden.
    if (ticket.hasSubscriptionEndSet() || ticket.isJackpotHuntEnded()) {
      lastParticipationLayout.setVisibility(View.VISIBLE);
      lastParticipationText.setText(AppUtils.formatLocalDate(ticket.getLastDrawingWithChild()));
      if (pendingTicket.isJackpotHunt()) {
        lastParticipationInfoButton.setVisibility(View.GONE);
      }
    } else {
      lastParticipationLayout.setVisibility(View.GONE);
    }

    firstWeekdayCheck.setOnCheckedChangeListener(this);
    secondWeekdayCheck.setOnCheckedChangeListener(this);

    ticketNameEdit.addTextChangedListener(new NameChangeWatcher());
    // The setText calls above ran before the watcher was attached and consumed no callback.
    ignoreNameChange = false;

    // The provider spinner shows the stored provider class name, even for lottolandTicket, where
    // the spinner itself is hidden.
    final LottoProvider provider = LottoProvider.createLottoProviderClassFromName(ticket.getProvider());
    providerSpinner.setSelection(providerList.getIndex(provider));
    colorSelectorGroup.setListener(this);

    // Captured after all values are loaded, so onBackPressed compares against what the form showed
    // at the start.
    initialDuration = durationFromIndex(durationSpinner.getSelectedItemPosition());
    initialName = ticketNameEdit.getText().toString();

    // Each duration pick updates ticketCopy and the costs but not unchanged; onBackPressed catches
    // the change by comparing with initialDuration.
    durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (firstParticipation != null) {
          ticketCopy.setFirstParticipation(firstParticipation);
          final int duration = durationFromIndex(position);
          ticketCopy.setJackpotHunt(duration == -1);
          // A jackpot hunt needs both drawing days, so on a two-day lottery picking it ticks both
          // boxes, which fires onCheckedChanged and so onTicketChanged. It is stored as duration 0
          // with the hunt flag, matching saveTicket.
          if (duration == -1) {
            if (drawingWeekdayCount > 1 && drawingWeekdayCount != 7) {
              firstWeekdayCheck.setChecked(true);
              secondWeekdayCheck.setChecked(true);
            }
            ticketCopy.setDurationInWeeks(0);
          } else {
            ticketCopy.setDurationInWeeks(duration);
          }
          updateTicketCosts();
        }
        // The last-participation row stays visible only for duration 0 on a ticket with a
        // subscription end; every other duration hides it.
        if (durationFromIndex(position) == 0) {
          if (ticket.hasSubscriptionEndSet()) {
            lastParticipationLayout.setVisibility(View.VISIBLE);
          } else {
            lastParticipationLayout.setVisibility(View.GONE);
          }
        } else {
          lastParticipationLayout.setVisibility(View.GONE);
        }
        onDurationChanged(position);
      }

      @Override
      public void onNothingSelected(final AdapterView<?> parent) {
        // nothing to do

      }

    });
    titleBar.setBold(lottolandTicket);

    providerSpinner.setOnItemSelectedListener(this);

    scrollToTop();
  }

  /**
   * Only the provider spinner uses this listener; a new provider means new costs.
   */
  @Override
  public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
    updateTicketCosts();
  }

  /** Called when the user picks another duration; subclasses may react to it. */
  protected void onDurationChanged(final int position) {
  }

  @Override
  public void onNothingSelected(final AdapterView<?> parent) {
    // nothing to do

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Sets a given date without the weekday or deadline checks of shiftFirstParticipation. It
   * flashes the date in focusedColor for 800 ms, refreshes an unedited default name and marks the
   * ticket changed.
   */
  protected void setFirstParticipation(final LocalDate firstParticipation) {
    firstParticipationText.setTextColor(focusedColor);
    highlightHandler = new Handler();
    highlightHandler.postDelayed(highlightRunnable, 800L);
    this.firstParticipation = firstParticipation;
    firstParticipationText.setText(formatParticipation(firstParticipation));
    if (!userEditedName) {
      ignoreNameChange = true;
      ticketNameEdit.setText(getDefaultName());
    }
    onTicketChanged();
  }

  /**
   * Moves one drawing forward or back, and one more if that lands on an unticked weekday. Example
   * with draws on Wednesday and Saturday and only Saturday ticked: forward from a Saturday first
   * reaches Wednesday, which is skipped, giving the next Saturday. The caller runs
   * onTicketChanged, and the 200 ms highlight starts even when the move is refused.
   */
  protected void shiftFirstParticipation(final boolean forward) {
    final Set<DayOfWeek> selectedWeekdays = getSelectedWeekdays();
    firstParticipationText.setTextColor(focusedColor);
    highlightHandler = new Handler();
    highlightHandler.postDelayed(highlightRunnable, 200L);
    LocalDate newFirstParticipation;
    if (forward) {
      newFirstParticipation = lottery.getFollowingDrawing(firstParticipation);
      if (!selectedWeekdays.contains(newFirstParticipation.getDayOfWeek())) {
        newFirstParticipation = lottery.getFollowingDrawing(newFirstParticipation);
      }
      // Forward moves stop at the subscription's last drawing.
      if (ticket.hasSubscriptionEndSet() && newFirstParticipation.isAfter(ticket.getLastDrawing())) {
        return;
      }
    } else {
      newFirstParticipation = lottery.getPrecedingDrawing(firstParticipation);
      if (!selectedWeekdays.contains(newFirstParticipation.getDayOfWeek())) {
        newFirstParticipation = lottery.getPrecedingDrawing(newFirstParticipation);
      }
    }
    // For lottolandTicket, a date too far ahead is refused. A past date is refused only when
    // moving back, so a past start can still be stepped forward.
    if (lottolandTicket) {
      final LottolandHelper.DrawDateValidity dateValidity = LottolandHelper.validateDrawDate(newFirstParticipation);
      if (dateValidity == LottolandHelper.DrawDateValidity.TOO_FAR_IN_THE_FUTURE) {
        return;
      }
      if (dateValidity == LottolandHelper.DrawDateValidity.IN_THE_PAST && !forward) {
        return;
      }
    }
    firstParticipation = newFirstParticipation;
    firstParticipationText.setText(formatParticipation(firstParticipation));
    if (!userEditedName) {
      ignoreNameChange = true;
      ticketNameEdit.setText(getDefaultName());
    }
  }

  /**
   * Checks, in order: plays, weekday choice, both days for a jackpot hunt, first participation on
   * a ticked day, a non-blank name and the play limit. The first failure shows its message and
   * stops. Otherwise saveTicket writes the ticket; on success the screen finishes or, for
   * lottolandTicket, hands over to LottolandActivity.
   */
  protected void submitTicket() {
    if (!hasPlays()) {
      return;
    }
    if (!checkWeekdaysSelected()) {
      return;
    }
    final DayOfWeek[] weekdays = lottery.getWeekdays();
    if (drawingWeekdayCount > 1 && drawingWeekdayCount != 7) {
      final int duration = durationFromIndex(durationSpinner.getSelectedItemPosition());
      if (duration == -1 && (!firstWeekdayCheck.isChecked() || !secondWeekdayCheck.isChecked())) {
        AppUtils.showAlert(this, Texts.formatText(R.string.ticket_activity_not_all_weekdays, lottery.getDescription()));
        scrollToView(firstWeekdayCheck);
        return;
      }
      // The first participation must fall on a ticked day, and the alert names the other, ticked
      // day. Example: with draws on Wednesday and Saturday, Wednesday unticked and a start on
      // Wednesday, the alert names Saturday.
      if (!firstWeekdayCheck.isChecked() && firstParticipation.getDayOfWeek() == weekdays[0]) {
        showInvalidParticipation(Lottery2.getDayName(weekdays[1]));
        return;
      }
      if (!secondWeekdayCheck.isChecked() && firstParticipation.getDayOfWeek() == weekdays[1]) {
        showInvalidParticipation(Lottery2.getDayName(weekdays[0]));
        return;
      }
    }
    if (ticketNameEdit.getText().toString().trim().length() == 0) {
      AppUtils.showToastResIcon(this, R.string.ticket_activity_ticket_name_empty, Toast.LENGTH_SHORT);
      ticketNameEdit.requestFocus();
      return;
    }
    // A lottolandTicket may hold at most lottery.getPicksPerTip() plays, the same limit at which
    // updateButtons hides the add button.
    if (lottolandTicket && ticket.getPlays().size() > lottery.getPicksPerTip()) {
      AppUtils.showAlert(this,
          Texts.formatText(R.string.ticket_activity_to_many_plays, lottery.getPicksPerTip()));
      return;
    }
    final boolean stored = saveTicket();
    if (stored && lottolandTicket) {
      // The saved ticket reaches LottolandActivity through a static field, which is set before
      // either route starts that activity.
      LottolandActivity.ticket = ticket;
      final Prefs prefs = Prefs.getInstance();
      // With the "lottolandShowEncodedTicket" preference set, the encoded ticket is shown first.
      // Continue opens LottolandActivity and finishes; Back only closes the dialog and stays on
      // the form.
      if (prefs.getBoolean("lottolandShowEncodedTicket", false)) {
        final String description = LotteryAdapterFactory.forLottery(ticket.getLottery()).getTicketEncoder()
            .encodeTicket(ticket, false, false, false);
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Encoded Ticket");
        alert.setMessage(description);
        final DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            final Intent intent = new Intent(TicketEditActivity.this, LottolandActivity.class);
            TicketEditActivity.this.startActivity(intent);
            TicketEditActivity.this.finish();
          }
        };
        alert.setButton(AlertDialog.BUTTON_POSITIVE, Texts.getText(R.string.misc_continue), OkClick);
        final DialogInterface.OnClickListener BackClick = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            // nothing to do

          }
        };
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, Texts.getText(R.string.misc_back), BackClick);
        alert.show();
        AppUtils.setAlertTextSize(alert);
      } else {
        final Intent intent = new Intent(this, LottolandActivity.class);
        startActivity(intent);
        finish();
      }
    } else if (stored) {
      finish();
    }
  }

  /**
   * Copies every form value into ticket, checks the start date for lottolandTicket, sets the ll
   * fields and jackpot options, then writes the ticket. Returns true when the write succeeded,
   * even if the list refresh afterwards failed, in which case an error dialog still appears. A
   * failed write shows the dialog and returns false.
   */
  private boolean saveTicket() {
    if (!weekdaysLocked) {
      final DayOfWeek[] weekdays = lottery.getWeekdays();
      final Set<DayOfWeek> selectedWeekdays = new HashSet<>();
      if (drawingWeekdayCount == 7) {
        selectedWeekdays.add(DayOfWeek.SUNDAY);
        selectedWeekdays.add(DayOfWeek.MONDAY);
        selectedWeekdays.add(DayOfWeek.TUESDAY);
        selectedWeekdays.add(DayOfWeek.WEDNESDAY);
        selectedWeekdays.add(DayOfWeek.THURSDAY);
        selectedWeekdays.add(DayOfWeek.FRIDAY);
        selectedWeekdays.add(DayOfWeek.SATURDAY);
      } else if (drawingWeekdayCount > 1) {
        // Here no ticked box on a two-day lottery gives an empty set. submitTicket, the only
        // caller, has already rejected that case through checkWeekdaysSelected.
        if (firstWeekdayCheck.isChecked()) {
          selectedWeekdays.add(weekdays[0]);
        }
        if (secondWeekdayCheck.isChecked()) {
          selectedWeekdays.add(weekdays[1]);
        }
      } else if (drawingWeekdayCount > 0) {
        selectedWeekdays.add(weekdays[0]);
      }
      ticket.setWeekdays(selectedWeekdays);
    }
    ticket.setFirstParticipation(firstParticipation);
    // Duration -1 is stored as 0 weeks plus the jackpot-hunt flag; spinner position 5 gives -1.
    final int duration = durationFromIndex(durationSpinner.getSelectedItemPosition());
    ticket.setJackpotHunt(duration == -1);
    if (duration == -1) {
      ticket.setDurationInWeeks(0);
    } else {
      ticket.setDurationInWeeks(duration);
    }
    // A fixed duration of 1 to 8 weeks resets the charge interval. Duration 0 and jackpot hunt keep
    // it.
    if (duration > 0) {
      ticket.setChargeInterval(0);
    }
    // The name is trimmed, matching the blank check in submitTicket.
    ticket.setName(ticketNameEdit.getText().toString().trim());
    ticket.setTicketIndex(colorSelectorGroup.getSelectedIndex());
    ticket.setOnlineTicket(false);
    ticket.setLastUpdate(ZoneTimeUtil.getNow());
    if (lottolandTicket) {
      ticket.setProvider(lottolandProvider.getClassName());
    } else {
      if (usesProviderSpinner()) {
        final String className = providerList.getClassNameAt(providerSpinner.getSelectedItemPosition());
        ticket.setProvider(className);
      } else {
        ticket.setProvider(lottolandProvider.getClassName());
      }
    }
    // Runs after the fields are set, because it reads ticket.getFirstParticipation(). A failure
    // returns before the llState, jackpot and database changes.
    if (lottolandTicket && !checkFirstParticipation(ticket)) {
      return false;
    }
    // Lottoland tickets get llState 1 and an llDate of now. Unlimited ones also
    // get subscription interval 4. All other tickets get llState 0 and no llDate.
    if (lottolandTicket) {
      ticket.setLlState(1);
      ticket.setLlDate(ZoneTimeUtil.getNow());
      if (ticket.isUnlimited()) {
        ticket.setLlSubscriptionInterval(4);
      }
    } else {
      ticket.setLlState(0);
      ticket.setLlDate(null);
    }
    // Jackpot options are only written when doubleJackpotAllowed. Otherwise the ticket keeps its
    // own values, which onCreate already cleared for copies without lottolandTicket.
    if (doubleJackpotAllowed) {
      ticket.setDoubleJackpot(doubleJackpotSwitch.isChecked());
      if (minJackpotSwitch.isChecked()) {
        final int selected = minJackpotSpinner.getSelectedItemPosition();
        if (selected == Spinner.INVALID_POSITION) {
          Log.e(TAG, "minimumJackpotSpinner.getSelectedItemPosition() returned INVALID_POSITION");
        }
        final int[] minJackpots = getMinJackpots();
        // The spinner shows millions, so position 1 of {5, 10, 20} stores 10 * 1000000 = 10000000.
        // A position past the end of the list logs and keeps the old minimum.
        if (selected < minJackpots.length) {
          ticket.setMinimumJackpot(minJackpots[selected] * 1000000);
        } else {
          Log.e(TAG,
              "minimumJackpotSpinner.getSelectedItemPosition() returned invalid position = " + selected);
        }
      } else {
        ticket.setMinimumJackpot(0);
      }
    }
    // stored stays true when only the list refresh fails, so the ticket counts as saved although
    // the error dialog appears.
    boolean stored = true;
    Exception failure;
    try {
      // A copy gets db id -1 and a new uid, so db.saveTicket stores it as a separate record and
      // leaves the source ticket unchanged.
      if (copyFlag) {
        ticket.setDbId(-1);
        ticket.setUid(System.currentTimeMillis());
      }
      onTicketPrepared(ticket);
      final DrawDatabase db = new DrawDatabase(getApplication());
      db.saveTicket(ticket);
      Log.i(TAG, "Ticket created/updated: " + ticket);
      try {
        if (TicketsFragment.current != null) {
          TicketsFragment.current.reloadTicketsFromDb();
        }
        return true;
      } catch (final Exception e) {
        // the ticket is stored, only refreshing the ticket list failed
        failure = e;
      }
    } catch (final Exception e) {
      failure = e;
      stored = false;
    }
    final Activity activity = this;
    final String message = AppUtils.describeThrowable(failure);
    new ErrorDialog(activity, false, message, R.string.ticket_activity_save_ticket_failed).show();
    return stored;
  }

  /**
   * Inverse of durationFromIndex, choosing the mapping by lottolandTicket.
   */
  protected int durationIndex(final int duration, final boolean jackpotHunt) {
    return lottolandTicket ? lottolandDurationIndex(duration, jackpotHunt) : defaultDurationIndex(duration, jackpotHunt);
  }

  protected int defaultDurationIndex(final int duration, final boolean jackpotHunt) {
    return lottolandDurationIndex(duration, jackpotHunt);
  }

  /**
   * Maps stored weeks to spinner positions: 1→0, 2→1, 4→2, 8→3, and 0→4, or 0→5 when jackpotHunt
   * is set. Other values, such as 3, log and select position 0 (1 week).
   */
  protected int lottolandDurationIndex(final int duration, final boolean jackpotHunt) {
    switch (duration) {
      case 0:
        return jackpotHunt ? 5 : 4;
      case 1:
        return 0;
      case 2:
        return 1;
      case 4:
        return 2;
      case 8:
        return 3;
      default:
        Log.e(TAG, "Invalid \"duration\"  = " + duration + " in ticket " + ticket);
        return 0;
    }
  }

  /**
   * Takes the current time from NetworkTime. A start before today fails, a later day passes, and
   * today passes only up to the lottery's deadline for today. With an 18:00 deadline, 18:01 fails
   * with an alert naming 18:00, while exactly 18:00 still passes because isAfter is strict.
   */
  private boolean checkFirstParticipation(final Ticket ticket) {
    final LocalDateTime now = NetworkTime.getInstance().getNow();
    final LocalDate today = LocalDate.from(now);
    if (ticket.getFirstParticipation().isBefore(today)) {
      AppUtils.showToastResIcon(this, R.string.ticket_activity_first_participation_in_the_past, Toast.LENGTH_SHORT);
      scrollToView(firstParticipationText);
      return false;
    }
    if (ticket.getFirstParticipation().isAfter(today)) {
      return true;
    }
    final Lottery2 lottery2 = ticket.getLottery();
    final LocalTime deadline = lottery2.getDeadlineInfo(today);
    final LocalTime currentTime = LocalTime.from(now);
    if (currentTime.isAfter(deadline)) {
      AppUtils.showAlert(this,
          Texts.formatText(R.string.ticket_activity_after_ll_deadline, deadline.getHour(), deadline.getMinute()));
      scrollToView(firstParticipationText);
      return false;
    }
    return true;
  }

  /**
   * Built from the lottery display name and the first participation date. Date changes replace it
   * until the user edits the name.
   */
  protected String getDefaultName() {
    return Texts.formatText(R.string.ticket_activity_ticket_default_name, lottery.getDisplayName(),
        AppUtils.formatLocalDate(firstParticipation));
  }

  /**
   * Central reaction to user edits: marks the form changed, refreshes button visibility and costs,
   * and publishes the current first participation to PlayEditor.drawDate.
   */
  public void onTicketChanged() {
    unchanged = false;
    updateButtons();
    updateTicketCosts();
    PlayEditor.drawDate = firstParticipation;
  }

  /**
   * The dialog receives ticketCopy, which holds the plays and settings as of the last cost update.
   */
  protected void showOptionsDialog() {
    final ReadTicketDialog dialog =
        new ReadTicketDialog(this, ticketCopy);
    dialog.show();
  }

  /**
   * Removes PlayRow children from the top of playsLayout up to the first other view, deletes the
   * play from ticket, then rebuilds all rows from index 0, so row positions match the remaining
   * plays.
   */
  @Override
  public void onPlayDeleted(final int index) {
    while (true) {
      final View playRow = playsLayout.getChildAt(0);
      if (playRow == null || !(playRow instanceof PlayRow)) {
        break;
      }
      playsLayout.removeView(playRow);
    }
    ticket.removePlay(index);
    lastViewIndex = -1;
    for (final Play play : ticket.getPlays()) {
      final PlayRow playRow = new PlayRow(this, play);
      playsLayout.addView(playRow, ++lastViewIndex);
    }
    onTicketChanged();
  }

  @Override
  public void onPlayChanged(final Play play, final boolean addNew) {
    if (addNew) {
      ticket.addPlay(play);
      final PlayRow playRow = new PlayRow(this, play);
      playsLayout.addView(playRow, ++lastViewIndex);
    } else {
      // getTicketPosition() is 1-based, like the playIndex set in openEditPlay, so position 3
      // updates list element 2 and the PlayRow at child 2.
      final int playIndex = play.getTicketPosition() - 1;
      ticket.getPlays().set(playIndex, play);
      final PlayRow playRow = (PlayRow) playsLayout.getChildAt(playIndex);
      playRow.setSelectedNumbers(play);
      playRow.setPlayNote(play);
    }
    onTicketChanged();
  }

  @Override
  public void onSelectionChanged(final ColorSelectorGroup colorSelectorGroup) {
    ticketNameEdit.setTextColor(AppUtils.getTicketNameColor(colorSelectorGroup.getSelectedIndex()));
    onTicketChanged();
  }

  /**
   * The caller passes the name of the other drawing day, the one that stays ticked.
   */
  private void showInvalidParticipation(final String precedenceWeekdayName) {
    AppUtils.showAlert(this,
        Texts.formatText(R.string.ticket_activity_invalid_first_participation, precedenceWeekdayName));
    scrollToView(firstWeekdayCheck);
  }

  /**
   * True for the week counts that have a duration spinner entry: 0, 1, 2, 4 and 8.
   */
  protected boolean hasStandardDuration(final Ticket ticket) {
    if (ticket.getDurationInWeeks() == 0 || ticket.getDurationInWeeks() == 1 || ticket.getDurationInWeeks() == 2
        || ticket.getDurationInWeeks() == 4 || ticket.getDurationInWeeks() == 8) {
      return true;
    }
    return false;
  }

  /**
   * Shows the next jackpot in millions, doubled when the switch is on, so 30 becomes 60 plus the
   * currency suffix. Nothing changes when jackpots are not allowed or the lottery reports 0.
   */
  @SuppressLint("SetTextI18n")
  protected void updateJackpotText(final boolean doubleJackpot) {
    if (!doubleJackpotAllowed) {
      return;
    }
    final int firstDrawingMio = getLottery().getCurrentNextJackpotMillions();
    if (firstDrawingMio == 0) {
      return;
    }
    final int resultingJackpot = doubleJackpot ? 2 * firstDrawingMio : firstDrawingMio;
    final int suffixResId = R.string.ticket_activity_jackpot_mio_currency;
    final String currencySuffix = " " + Texts.formatText(suffixResId, getLottery().getCurrencySymbol());
    resultingJackpotText.setText(Integer.toString(resultingJackpot) + currencySuffix);
  }

  /**
   * Lets other code set the flag that the next onBackPressed checks.
   */
  public void setUnchanged(final boolean unchanged) {
    this.unchanged = unchanged;
  }

  /**
   * Scrolls so the view sits 10 dp below the top edge, clamped at 0; an offset of 240 px with 10
   * dp = 30 px scrolls to 210. A view outside any ScrollView gives -1 and causes no scroll.
   */
  protected void scrollToView(final View view) {
    final int viewTop = computeScrollOffset(view);
    if (viewTop > -1) {
      int scrollY = viewTop - AppUtils.dpToPx(this, 10);
      if (scrollY < 0) {
        scrollY = 0;
      }
      scrollToY(scrollY);
    }
  }

  /**
   * Adds getTop() of the view and of each ancestor up to, but not including, the ScrollView's
   * direct child, giving the offset inside the scrolled content. Example: a box at top 40 in a row
   * at top 200 of that child gives 240.
   */
  private int computeScrollOffset(View view) {
    ViewParent parent = view.getParent();
    int scrollY = 0;
    while (parent != null && parent instanceof View) {
      if (parent instanceof ScrollView) {
        return scrollY;
      }
      scrollY += view.getTop();
      view = (View) parent;
      parent = parent.getParent();
    }
    return -1;
  }

  /**
   * Creates the provider whose class name sits at the spinner's current position.
   */
  protected LottoProvider getSelectedProviderClass() {
    final int item = providerSpinner.getSelectedItemPosition();
    return LottoProvider.createLottoProviderClassFromName(providerList.getClassNameAt(item));
  }

  /**
   * Decides whether the provider row is shown and whether a ticket without lottolandTicket takes
   * its provider from the spinner.
   */
  protected abstract boolean usesProviderSpinner();

  /**
   * The layout must contain every view id looked up in onCreate and setupDoubleJackpot, since the
   * results are used without null checks.
   */
  protected abstract int getLayoutId();

  /**
   * Called several times, including before the lottery field is assigned in onCreate.
   */
  protected abstract Lottery2 getLottery();

  /**
   * Values in whole millions; their order defines the minimum-jackpot spinner positions.
   * loadMinJackpots offers a list backed by preferences.
   */
  protected abstract int[] getMinJackpots();

  /**
   * Loads the ticket's jackpot settings into the switches before their listeners are attached, so
   * the restore does not count as a change. The stored minimum is matched in millions against the
   * spinner list.
   */
  private void restoreJackpotState() {
    if (!doubleJackpotAllowed) {
      return;
    }
    if (ticket == null) {
      minJackpotSwitch.setChecked(false);
      minJackpotSpinner.setVisibility(View.GONE);
      return;
    }
    doubleJackpotSwitch.setChecked(ticket.isDoubleJackpot());
    updateJackpotText(doubleJackpotSwitch.isChecked());

    if (ticket.hasMinimumJackpot()) {
      minJackpotSwitch.setChecked(true);
      minJackpotSpinner.setVisibility(View.VISIBLE);
      fillMinJackpotSpinner();
      selectMinJackpot(ticket.getMinimumJackpotMio());
    } else {
      minJackpotSwitch.setChecked(false);
      minJackpotSpinner.setVisibility(View.GONE);
    }

    doubleJackpotSwitch.setOnCheckedChangeListener(this);
    minJackpotSwitch.setOnCheckedChangeListener(this);
  }

  /**
   * Runs before the ticket is loaded. For lottolandTicket, doubleJackpotAllowed becomes true, and
   * if the lottery's adapter asks for verification, the double-jackpot layout stays hidden until
   * DoubleJackpotCheckTask confirms it. Other tickets hide both jackpot layouts.
   */
  private void setupDoubleJackpot() {
    doubleJackpotSwitch = findViewById(R.id.ticket_view_double_jackpot);
    minJackpotSwitch = findViewById(R.id.ticket_view_min_jackpot_checkbox);
    minJackpotSpinner = findViewById(R.id.ticket_view_min_jackpot_spinner);
    resultingJackpotText = findViewById(R.id.ticket_view_double_jackpot_resulting_jackpot);
    minJackpotInfoButton = findViewById(R.id.ticket_view_min_jackpot_info);
    final LinearLayout doubleJackpotLayout = findViewById(R.id.ticket_view_double_jackpot_layout);

    if (lottolandTicket) {

      if (LotteryAdapterFactory.forLottery(lottery).verifyDoubleJackpotAllowed()) {
        doubleJackpotLayout.setVisibility(View.GONE);
        new DoubleJackpotCheckTask().execute(lottery);
      }
      doubleJackpotAllowed = true;
      minJackpotInfoButton.setOnClickListener(this);
    } else {
      doubleJackpotLayout.setVisibility(View.GONE);
      findViewById(R.id.ticket_view_min_jackpot_layout).setVisibility(View.GONE);
      doubleJackpotAllowed = false;
    }
  }

}
