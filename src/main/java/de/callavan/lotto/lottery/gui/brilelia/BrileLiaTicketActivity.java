/*
 * Edits a lotto ticket's number, weekday draws, duration and three add-on switches, on top of the
 * shared TicketEditActivity form. The camera button goes through startTicketScan, which stores the
 * form in the static savedState and opens the scan screen. When this activity is later started
 * with the "fromScan" extra, onCreate restores that snapshot. It then turns each accepted number
 * row from SpielScanActivity into a play and adds a row for it. The switches go into ticketCopy
 * when costs are recomputed and into the ticket in onTicketPrepared, and the camera buttons are
 * shown or hidden again after each duration or play change.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.brilelia.LottoPlay;
import app.brilelia.LottoPlayType;
import app.brilelia.LottoTicket;
import app.brilelia.LottoVariant;
import app.resources2.TicketDurationResources;

import de.callavan.lotto.gui.PlayRow;
import de.callavan.lotto.gui.PreferencesActivity;
import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.CameraHelper;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.ScheinScanActivity;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.SpielScanActivity;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ScannedSchein;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.Random;

/**
 * The activity to add and edit tickets.
 */
public class BrileLiaTicketActivity extends TicketEditActivity implements View.OnClickListener {
  
  /**
   * Snapshot of the form, filled by saveFormState before a scan screen starts and read
   * back once by restoreFormState. It is static so it outlives this activity instance while the
   * scan activities run.
   */
  private static SavedState savedState;
  /**
   * Fields mirror the form controls one to one. ticketNo keeps the displayed text rather than a
   * parsed number, so restoreFormState can pass it straight to showTicketNo.
   */
  private class SavedState {
    String ticketNo;
    boolean secondWeekdayChecked;
    boolean firstWeekdayChecked;
    LocalDate date;
    /**
     * Holds the duration value from durationFromIndex, not the spinner position;
     * restoreFormState converts it back with durationIndex.
     */
    int duration;
    boolean spiel77;
    boolean super6;
    boolean gluecksspirale;
    String ticketName;
    int colorIndex;
  }

  private static final String TAG = AppUtils.getClassTag(BrileLiaTicketActivity.class);

  /**
   * The text-view with the ticket number.
   */
  private TextView ticketNoView;

  /**
   * Set just before the preferences screen is started from the Lottoland dialog in
   * startTicketScan. onResume then clears it and finishes this activity once the user comes back.
   */
  private boolean finishOnResume;

  /**
   * Read from the "fromScan" extra in onCreate. When true, a new ticket takes its plays from the
   * scan result and gets the saved form back.
   */
  private boolean openedFromScan;
  /**
   * Decided once in onCreate: false for Lottoland tickets, for tickets that are isDueWithChild, or
   * when no camera is found. While false, the camera buttons are never shown again.
   */
  private boolean cameraAvailable;

  private FloatingActionButton cameraButton;
  private Button cameraTestButton;
  private LinearLayout superzahlLayout;
  private SwitchCompat spiel77Switch;
  private SwitchCompat super6Switch;
  private SwitchCompat gluecksspiraleSwitch;

  /**
   * Same object as super.ticket, cast once in onCreate; cost updates work on ticketCopy instead.
   */
  private LottoTicket ticket;
  
  @Override
  protected String getDefaultName() {
    // The result is the localized default label, a space, and the formatted first participation
    // date.
    return Texts.getText(R.string.brilelia_ticket_view_title_ticket_default_name) + ' '
           + AppUtils.formatLocalDate(firstParticipation);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.brilelia_ticket_view;
  }


  @Override
  protected int getStandardDurationsArray() {
    return TicketDurationResources.brilelia_ticket_durations;
  }

  /**
   * Returns the German lotto lottery.
   * @return The German lotto lottery.
   */
  @Override
  protected Lottery2 getLottery() {
    return Lotteries.getInstance().getLotteryByInternalName("BrileLia");
  }

  @Override
  protected boolean usesProviderSpinner() {
    return true;
  }

  @Override
  protected void updateTicketCosts() {
    // Costs are computed on ticketCopy, so the three add-on switches are copied there before the
    // base class recalculates.
    LottoTicket my = (LottoTicket)ticketCopy;
    my.setSpiel77(spiel77Switch.isChecked());
    my.setSuper6(super6Switch.isChecked());
    my.setGluecksSpirale(gluecksspiraleSwitch.isChecked());
    BrileLiaPlayRenderer.render(getSelectedProviderClass(), firstParticipation);
    super.updateTicketCosts();
  }

  @Override
  public void onDurationChanged(int position) {
    // After the base class handles the new duration, the camera buttons are hidden if the ticket
    // is now isDueWithChild and shown otherwise. Nothing changes when no camera was found in
    // onCreate.
    super.onDurationChanged(position);
    if (cameraAvailable) {
      if (super.ticket.isDueWithChild()) {
        cameraButton.hide();
        setCameraTestButtonVisibility(View.GONE);
      } else {
        cameraButton.show();
        setCameraTestButtonVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected int defaultDurationIndex(int duration, boolean lottoland) {
    // Maps a duration to its position in brilelia_ticket_durations and is the inverse of
    // standardDuration, e.g. 8 -> 5 -> 8. Duration 0 is the last position, 7. Both switches must
    // change together with the string-array. Unknown durations are logged and fall back to
    // position 0.
    switch (duration) {
      case 0: return 7;
      case 1: return 0;
      case 2: return 1;
      case 3: return 2;
      case 4: return 3;
      case 5: return 4;
      case 8: return 5;
      case 10: return 6;
      default:
        Log.e(TAG, "Invalid \"duration\"  = " + duration + " in ticket " + ticket);
        return 0;
    }
  }

  @Override
  protected int standardDuration(int index) {
    // Inverse of defaultDurationIndex: position 7 gives duration 0, and position 5 gives 8. An
    // index outside 0..7 is logged and returns 1, the duration at position 0.
    switch (index) {
      case 0: return 1;
      case 1: return 2;
      case 2: return 3;
      case 3: return 4;
      case 4: return 5;
      case 5: return 8;
      case 6: return 10;
      case 7: return 0;
      default:
        Log.e(TAG, "Invalid index = " + index
              + " of string-array \"brilelia_ticket_durations\".");
        return 1;
    }
  }

  @Override
  protected int[] getMinJackpots() {
    return loadMinJackpots("1,2,3,4,5,8,10,12,15");
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Glücksspirale can only be chosen while the second weekday box is checked. Unchecking the box
    // clears and disables the switch; checking it only re-enables the switch without turning it
    // on. The base handler runs afterwards and so sees the switch already changed.
    if (buttonView == secondWeekdayCheck) {
      if (isChecked) {
        gluecksspiraleSwitch.setEnabled(true);
      } else {
        gluecksspiraleSwitch.setChecked(false);
        gluecksspiraleSwitch.setEnabled(false);
      }
    }
    super.onCheckedChanged(buttonView, isChecked);
  }

  /**
   * Click-listener for the ticket number, the camera button and the camera test button.
   *
   * @param v The clicked component.
   */
  @Override
  public void onClick(View v) {
    // Runs on every click, including clicks that are passed on to the base class.
    BrileLiaPlayRenderer.render(getSelectedProviderClass(), firstParticipation);
    if (v == ticketNoView) {
      // The selected provider is written to the ticket before the dialog opens. The dialog gets
      // the current number text, whether the ticket is new or a copy, the Lottoland flag and the
      // provider.
      ticket.setProvider(getSelectedProviderClass().getClassName());
      Dialog dialog = new TicketNoEditDialog(this, ticketNoView.getText().toString(), newTicket || copyFlag,
                                              lottolandTicket, getSelectedProviderClass());
      dialog.show();
    } else if (v == cameraButton) {
      // startTicketScan decides whether a scan may start and, if it may, starts it.
      startTicketScan();
      // Runs whether or not a scan was started.
      onTicketChanged();
    } else if (v == cameraTestButton) {
      // Developer test path: the form is stored first, and SpielScanActivity opens directly only
      // if a stored ScannedSchein could be restored; otherwise nothing opens.
      saveFormState();
      if (ScannedSchein.restoreFromPrefs()) {
        Intent scanIntent = new Intent(this, SpielScanActivity.class);
        startActivity(scanIntent);
      }
    } else {
      super.onClick(v);
    }
  }

  /**
   * Adds a play row for each play of the ticket.
   */
  private void addPlayRows() {
    // Rows are inserted at positions 0, 1, 2, … in play order, ahead of any views already in
    // playsLayout. lastViewIndex ends at the last row's index, or -1 when the ticket has no plays.
    lastViewIndex = -1;
    int index = 0;
    for (Play play : ticket.getPlays()) {
      PlayRow row = new PlayRow(this, play);
      lastViewIndex = index;
      playsLayout.addView(row, index);
      index++;
    }
  }

  private int createRandomTicketNo() {
    // Seeded from the clock. nextInt(9999999) yields 0 to 9999998, and 0 becomes 1, so the number
    // always lies between 1 and 9999998.
    Random random = new Random(System.currentTimeMillis());
    int ticketNo = random.nextInt(9999999);
    if (ticketNo == 0) ticketNo = 1;
    return ticketNo;
  }
  
  @Override
  protected void onTicketPrepared(Ticket ticket2) {
    // Copies the shown number and the three add-on switches into the ticket. parseInt throws on
    // text that is not an integer, so the view must hold a number when this runs.
    ticket.setTicketNo(Integer.parseInt(ticketNoView.getText().toString().trim()));
    ticket.setSpiel77(spiel77Switch.isChecked());
    ticket.setSuper6(super6Switch.isChecked());
    ticket.setGluecksSpirale(gluecksspiraleSwitch.isChecked());
  }


  /**
   * Initializes the controls of the activity.
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An instance recreated from saved state is finished rather than rebuilt, so the form is only
    // ever set up from the intent.
    if (savedInstanceState != null) {
      super.finish();
      return;
    }

    Bundle extras = getIntent().getExtras();
    if(extras != null) {
      openedFromScan = extras.getBoolean("fromScan", false);
    }
    ticket = (LottoTicket)super.ticket;

    ticketNoView = findViewById(R.id.brilelia_ticket_view_ticketno);
    ticketNoView.setOnClickListener(this);
    superzahlLayout = findViewById(R.id.brilelia_ticket_superzahl_layout);
    // Stays hidden until showTicketNo receives a 7-character number.
    superzahlLayout.setVisibility(View.GONE);

    spiel77Switch = findViewById(R.id.brilelia_ticket_view_spiel77);
    spiel77Switch.setChecked(ticket.isSpiel77());

    super6Switch = findViewById(R.id.brilelia_ticket_view_super6);
    super6Switch.setChecked(ticket.isSuper6());

    gluecksspiraleSwitch = findViewById(R.id.brilelia_ticket_view_gluecksspirale);
    gluecksspiraleSwitch.setChecked(ticket.isGluecksSpirale());

    cameraButton = findViewById(R.id.brilelia_ticket_view_camera_button);
    cameraButton.setOnClickListener(this);
    // The camera is offered only for non-Lottoland tickets that are not isDueWithChild and only
    // when some camera facing is available.
    if (lottolandTicket || super.ticket.isDueWithChild() || CameraHelper.getAvailableCamera(this) == CameraHelper.CameraFacing.NONE) {
      cameraButton.hide();
      cameraAvailable = false;
    } else {
      cameraButton.show();
      cameraAvailable = true;
    }
    cameraTestButton = findViewById(R.id.brilelia_ticket_view_camera_test_button);

    // The argument is a View visibility constant; see setCameraTestButtonVisibility for when it is actually applied.
    setCameraTestButtonVisibility(View.VISIBLE);

    // A new Lottoland ticket gets a random number at once, shown through showTicketNo.
    if (newTicket) {
      if (lottolandTicket) {
        int ticketNo = createRandomTicketNo();
        ticket.setTicketNo(ticketNo);
        String participation = ticket.formatTicketNo();
        showTicketNo(participation);
      }
      // After a scan, the snapshot is restored first. Each accepted number row then becomes a
      // NORMAL play at ticket positions 1, 2, 3, …, and each play is folded into the hash.
      if (openedFromScan) {
        restoreFormState();
        long hash = 0;
        int[][] scannedPlays = SpielScanActivity.getSelections().getAcceptedNumbers();
        int ticketPosition = 1;
        for (int[] numbers : scannedPlays) {
          LottoPlay play = new LottoPlay(super.ticket);
          play.setTicketPosition(ticketPosition);
          play.setPrimNumbers(numbers);
          play.setPlayType(new LottoPlayType(LottoVariant.NORMAL.name()));
          ticket.addPlay(play);
          hash = updateHash(play, hash);
          ticketPosition++;
        }
        addPlayRows();
        onTicketChanged();

        if (AppUtils.isDeveloperMode()) {
          // show the hash code of the filled in plays
          AppUtils.showAlert(this, "Hash = " + String.format("%,d", hash));
        } else if (ticket.getPlays().size() > 3) {
          AppUtils.showToastResIcon(this, R.string.brilelia_ticket_view_scroll_hint, Toast.LENGTH_LONG);
        }
      }
    } else {
      // -1 marks a ticket without a number; in that case the number field stays empty.
      if (ticket.getTicketNo() != -1) {
        String participation = ticket.formatTicketNo();
        showTicketNo(participation);
      }
      // Same rule as onCheckedChanged, checked here against Saturday: without that weekday,
      // Glücksspirale is cleared and disabled.
      if (ticket.hasWeekday(DayOfWeek.SATURDAY)) {
        gluecksspiraleSwitch.setChecked(ticket.isGluecksSpirale());
        gluecksspiraleSwitch.setEnabled(true);
      } else {
        gluecksspiraleSwitch.setChecked(false);
        gluecksspiraleSwitch.setEnabled(false);
      }
    }
    // Listeners are attached last, so the setChecked calls above don't reach onCheckedChanged.
    spiel77Switch.setOnCheckedChangeListener(this);
    super6Switch.setOnCheckedChangeListener(this);
    gluecksspiraleSwitch.setOnCheckedChangeListener(this);
  }

  /**
   * The test button can be visible only when a camera was found and developer mode is on;
   * otherwise it is forced to GONE whatever is passed. Its click listener is set only in the
   * visible branch.
   */
  private void setCameraTestButtonVisibility(int visibility) {
    if (cameraAvailable && AppUtils.isDeveloperMode()) {
      cameraTestButton.setVisibility(visibility);
      cameraTestButton.setOnClickListener(this);
    } else {
      cameraTestButton.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is cleared before finish so the activity finishes only once.
    if (finishOnResume) {
      finishOnResume = false;
      finish();
    }
  }

  void showTicketNo(String ticketNo) {
    // For a 7-character number, the last character (span 6 to 7) is colored and the superzahl
    // layout is shown; for example, in "1234567" the "7" is colored. Any other length hides the
    // layout.
    ticketNoView.setText(ticketNo, TextView.BufferType.SPANNABLE);
    if (ticketNo.length() == 7) {
      int color = getResources().getColor(R.color.brilelia_ticket_ticket_no_superzahl);
      Spannable superzahl = (Spannable) ticketNoView.getText();
      superzahl.setSpan(new ForegroundColorSpan(color), 6, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      superzahlLayout.setVisibility(View.VISIBLE);
    } else {
      superzahlLayout.setVisibility(View.GONE);
    }
  }

  private void saveFormState() {
    // Overwrites any earlier snapshot. The first participation is kept as the same LocalDate
    // reference, and the duration is read through durationFromIndex.
    savedState = new SavedState();
    savedState.ticketNo = ticketNoView.getText().toString();
    savedState.secondWeekdayChecked = secondWeekdayCheck.isChecked();
    savedState.firstWeekdayChecked = firstWeekdayCheck.isChecked();
    savedState.date = firstParticipation;
    savedState.duration = durationFromIndex(durationSpinner.getSelectedItemPosition());
    savedState.spiel77 = spiel77Switch.isChecked();
    savedState.super6 = super6Switch.isChecked();
    savedState.gluecksspirale = gluecksspiraleSwitch.isChecked();
    savedState.ticketName = ticketNameEdit.getText().toString();
    savedState.colorIndex = colorSelectorGroup.getSelectedIndex();
  }

  private void restoreFormState() {
    // Does nothing when no snapshot exists. Clearing savedState at the end means each snapshot is
    // applied once.
    if (savedState == null) return;
    showTicketNo(savedState.ticketNo);
    secondWeekdayCheck.setChecked(savedState.secondWeekdayChecked);
    firstWeekdayCheck.setChecked(savedState.firstWeekdayChecked);
    // firstParticipation is assigned directly, so its text view has to be updated here by hand.
    firstParticipation = savedState.date;
    firstParticipationText.setText(formatParticipation(firstParticipation));
    // Converts the stored duration value back to a spinner position, passing false as the
    // lottoland flag.
    durationSpinner.setSelection(durationIndex(savedState.duration, false));
    spiel77Switch.setChecked(savedState.spiel77);
    super6Switch.setChecked(savedState.super6);
    gluecksspiraleSwitch.setChecked(savedState.gluecksspirale);
    ticketNameEdit.setText(savedState.ticketName);
    colorSelectorGroup.selectIndex(savedState.colorIndex);
    ticketNameEdit.setTextColor(AppUtils.getTicketNameColor(savedState.colorIndex));

    savedState = null;
  }

  private void startTicketScan() {
    // Scanning needs API level GINGERBREAD_MR1 or later; older systems only get an alert that
    // names their release.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
      AppUtils.showAlert(this, Texts.formatText(R.string.brilelia_ticket_view_camera_android_to_old, Build.VERSION.RELEASE));
    } else {
      // Checks the current provider from LottoProvider, not the one selected in the spinner.
      LottoProvider lottoProvider = LottoProvider.getCurrentLottoProvider();
      if (lottoProvider instanceof LottoLand) {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.brilelia_ticket_view_no_lottoland_scan)
            .setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  // nothing to do
              }
            })
            .setNeutralButton(R.string.brilelia_ticket_view_to_preferences_button, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                try {
                  // The flag is set before the start, so this activity finishes when it next
                  // resumes. A failed start is only logged, and the flag stays set.
                  finishOnResume = true;
                  startActivity(new Intent(BrileLiaTicketActivity.this, PreferencesActivity.class));
                } catch (Exception e) {
                  Log.e(TAG, "Starting PreferencesActivity failed.", e);
                }
              }
            })
            .create();
        dialog.show();
        // Text size is adjusted after show.
        AppUtils.setAlertTextSize(dialog);
      } else if (lottoProvider.supportsNormalScheinScan() == false) {
        AppUtils.showAlert(this, Texts.formatText(R.string.brilelia_ticket_view_no_scan_for_provider, lottoProvider.getProviderName()));
      } else {
        AppUtils.showToastResIcon(this, R.string.brilelia_ticket_view_camera_activating, Toast.LENGTH_SHORT);
        // The form is saved before the scan screen starts, so restoreFormState can refill it
        // when this activity is opened with "fromScan".
        saveFormState();
        Intent scanIntent = new Intent(this, ScheinScanActivity.class);
        startActivity(scanIntent);
      }
    }
  }

  @Override
  protected void submitTicket() {
    // The trimmed number must have exactly getNoneCount() characters and parse as an int.
    // Otherwise a toast is shown, the form scrolls to the number and nothing is submitted.
    String ticketNoText = ticketNoView.getText().toString().trim();
    if (ticketNoText.length() != ticket.getNoneCount()) {
      AppUtils.showToastResIcon(this, R.string.brilelia_ticket_view_ticketno_invalid, android.widget.Toast.LENGTH_SHORT);
      scrollToView(ticketNoView);
      return;
    }
    try {
      Integer.parseInt(ticketNoText);
    } catch (NumberFormatException e) {
      AppUtils.showToastResIcon(this, R.string.brilelia_ticket_view_ticketno_invalid, android.widget.Toast.LENGTH_SHORT);
      scrollToView(ticketNoView);
      return;
    }
    // For Lottoland tickets, Glücksspirale is refused when the selected duration value is 0 or -1,
    // and the form scrolls to the duration spinner.
    if (lottolandTicket) {
      if (gluecksspiraleSwitch.isChecked() && (durationFromIndex(durationSpinner.getSelectedItemPosition()) == 0 || durationFromIndex(durationSpinner.getSelectedItemPosition()) == -1)) {
        AppUtils.showAlert(this, Texts.getText(R.string.brilelia_ticket_view_gs_only_participations));
        scrollToView(durationSpinner);
        return;
      }
    }
    super.submitTicket();
  }

  /**
   * Adds up the numbers with weights 1, 2, 3, … and appends the sum by multiplying the hash by 10.
   * For example, 1,2,3,4,5,6 gives 1+4+9+16+25+36 = 91, so a hash of 0 becomes 91; the next play
   * then adds its sum to 910.
   */
  private long updateHash(Play play, long hash) {
    int sum = 0;
    int multiplicator = 1;
    for (int primNumber : play.getPrimNumbers()) {
      sum += multiplicator * primNumber;
      multiplicator += 1;
    }
    hash = hash * 10L +  sum;
    return hash;
  }

  @Override
  public void onPlayChanged(Play play, boolean replacePlay) {
    // Same camera button update as onDurationChanged, run after the base class applies the play
    // change.
    super.onPlayChanged(play, replacePlay);

    if (cameraAvailable) {
      if (super.ticket.isDueWithChild()) {
        cameraButton.hide();
        setCameraTestButtonVisibility(View.GONE);
      } else {
        cameraButton.show();
        setCameraTestButtonVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected void showOptionsDialog() {
    // Before the base dialog opens, the shown number is copied into ticketCopy if it has the
    // expected length and parses. Any exception is swallowed, and the copy keeps its previous
    // number.
    String ticketNoText = ticketNoView.getText().toString().trim();
    if (ticketNoText.length() == ticketCopy.getNoneCount()) {
      try {
        int ticketNo = Integer.parseInt(ticketNoText);
        ticketCopy.setTicketNo(ticketNo);
      } catch (Exception e) {
      }
    }
    super.showOptionsDialog();
  }

}
