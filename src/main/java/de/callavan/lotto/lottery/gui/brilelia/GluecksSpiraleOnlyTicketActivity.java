/*
 * Edits a ticket that plays only Glücksspirale, reusing the shared TicketEditActivity form with
 * the play and weekday sections hidden. The selected provider decides whether the share radio
 * group (1, 2 or 5) is shown, both in onCreate and in onItemSelected. The chosen share reaches
 * cost updates through ticketCopy and reaches the ticket in submitTicket. Glücksspirale is forced
 * on, Spiel 77 and Super 6 come from two switches, and the 7-character number is typed into a text
 * field and checked only at submit.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.brilelia.LottoTicket;
import app.resources2.TicketDurationResources;

import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import org.threeten.bp.LocalDate;

/**
 * Activity to add and edit tickets for the "Glücksspirale" only.
 */
public class GluecksSpiraleOnlyTicketActivity extends TicketEditActivity implements View.OnClickListener {
  
  private static final String TAG = AppUtils.getClassTag(GluecksSpiraleOnlyTicketActivity.class);

  /**
   * The lottery ticket.
   */
  private LottoTicket ticket;

  /**
   * The radio-buttons for the share.
   */
  private RadioButton share1Button;
  private RadioButton share2Button;
  private RadioButton share5Button;

  private EditText ticketNoField;
  private LinearLayout shareLayout;
  private SwitchCompat spiel77Switch;
  private SwitchCompat super6Switch;

  /**
   * Returns the checked share while the share group is visible. A hidden group, or no checked
   * button, gives 1.
   */
  private int getSelectedShare() {
    if (shareLayout.getVisibility() == View.VISIBLE) {
      if (share1Button.isChecked()) return 1;
      if (share2Button.isChecked()) return 2;
      if (share5Button.isChecked()) return 5;
    }
    return 1;
  }

  @Override
  protected boolean hasPlays() {
    // Reports plays as present unconditionally; the add-play button is hidden in onCreate.
    return true;
  }


  @Override
  protected int getLayoutId() {
    return R.layout.brilelia_gluecksspirale_ticket_view;
  }

  @Override
  protected int getStandardDurationsArray() {
    return TicketDurationResources.gluecksspirale_ticket_durations;
  }

  @Override
  protected int[] getMinJackpots() {
    // Throws on every call, so nothing here may ask this activity for minimum jackpots.
    throw new RuntimeException("getMinimumJackpotArray() is not applicable for GluecksSpirale only.");
  }

  /**
   * Returns the German lotto lottery.
   * @return The German lotto lottery.
   */
  @Override
  protected Lottery2 getLottery() {
    return Lotteries.getInstance().getLotteryByInternalName("BrileLia");
  }

  private void checkShareRadio() {
    // Selects the radio that matches the ticket's stored divisor. Any value other than 1, 2 or 5
    // leaves the radios unchanged.
    int share = ticket.getGsShareDivisor();
    switch (share) {
      case 1: share1Button.setChecked(true);
              break;
      case 2: share2Button.setChecked(true);
              break;
      case 5: share5Button.setChecked(true);
              break;
    }
  }

  @Override
  protected boolean usesProviderSpinner() {
    return true;
  }

  @Override
  protected void updateTicketCosts() {
    LottoTicket my = (LottoTicket)ticketCopy;
    // The costs are always for a non-system ticket with the fifth draw on. A share divisor above 1 is
    // possible only when the selected provider supports Glücksspirale shares.
    my.setSystemTicket(false);
    my.setSpiel77(spiel77Switch.isChecked());
    my.setSuper6(super6Switch.isChecked());
    my.setGluecksSpirale(true);
    LottoProvider lottoProvider = getSelectedProviderClass();
    // A null provider is treated like a provider without share support.
    if (lottoProvider == null || lottoProvider.supportsGluecksSpiraleShares() == false) {
      my.setGsShareDivisor(1);
    } else {
      my.setGsShareDivisor(getSelectedShare());
    }
    super.updateTicketCosts();
  }

  @Override
  protected int defaultDurationIndex(int duration, boolean lottoland) {
    // Same scheme as the lotto durations, extended by 12, 26 and 52 at positions 7 to 9, with
    // duration 0 moved to the last position, 10. For example, 26 maps to position 8, and
    // standardDuration maps 8 back to 26.
    switch (duration) {
      case 0: return 10;
      case 1: return 0;
      case 2: return 1;
      case 3: return 2;
      case 4: return 3;
      case 5: return 4;
      case 8: return 5;
      case 10: return 6;
      case 12: return 7;
      case 26: return 8;
      case 52: return 9;
      default:
        Log.e(TAG, "Invalid \"duration\"  = " + duration + " in ticket " + super.ticket);
        return 0;
    }
  }

  @Override
  protected int standardDuration(int index) {
    // Inverse of defaultDurationIndex. Indexes outside 0..10 are logged and give 1.
    switch (index) {
      case 0: return 1;
      case 1: return 2;
      case 2: return 3;
      case 3: return 4;
      case 4: return 5;
      case 5: return 8;
      case 6: return 10;
      case 7: return 12;
      case 8: return 26;
      case 9: return 52;
      case 10: return 0;
      default:
        Log.e(TAG, "Invalid index = " + index
              + " of string-array \"gluecksspirale_ticket_durations\".");
        return 1;
    }
  }

  /**
   * Initializes the controls of the activity.
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated instance finishes instead of rebuilding the form.
    if (savedInstanceState != null) {
      super.finish();
      return;
    }

    ticket = (LottoTicket)super.ticket;
    ticketNoField = findViewById(R.id.gluecksspirale_ticket_view_ticketno);
    // -1 marks a ticket without a number, which leaves the field empty.
    if (ticket.getTicketNo() != -1) {
      ticketNoField.setText(ticket.formatTicketNo());
    }
    spiel77Switch = findViewById(R.id.brilelia_ticket_view_spiel77);
    spiel77Switch.setChecked(ticket.isSpiel77());
    super6Switch = findViewById(R.id.brilelia_ticket_view_super6);
    super6Switch.setChecked(ticket.isSuper6());

    // The share group below depends on providerSpinner, so this activity refuses to run without
    // it.
    if (usesProviderSpinner() == false) {
      throw new RuntimeException("displayProviderSelection() must return true");
    }
    // The provider is built from the spinner's current position, and the share group is shown only
    // if that provider supports shares.
    LottoProvider lp = LottoProvider.createLottoProviderClassFromName(providerList.getClassNameAt(providerSpinner.getSelectedItemPosition()));
    shareLayout = findViewById(R.id.gluecksspirale_ticket_view_share_layout);shareLayout.setVisibility(lp.supportsGluecksSpiraleShares() ? View.VISIBLE : View.GONE);
    share1Button = findViewById(R.id.gluecksspirale_ticket_view_share_1);
    share2Button = findViewById(R.id.gluecksspirale_ticket_view_share_2);
    share5Button = findViewById(R.id.gluecksspirale_ticket_view_share_5);
    // Runs after all three radio buttons are looked up, since it checks one of them.
    checkShareRadio();
    // Provider changes are routed to onItemSelected below.
    providerSpinner.setOnItemSelectedListener(this);
    if (newTicket) {
      titleBar.setTitle(Texts.getText(R.string.gluecksspirale_ticket_title_new_ticket));
      // A new ticket starts at the lottery's next drawing date.
      firstParticipation = super.ticket.getLottery().getUpcomingDrawingDate();
      // A Wednesday drawing date is not kept; it is replaced by plusDays(3L), the same adjustment
      // getDefaultName applies.
      if (DateUtil.isWednesday(firstParticipation)) {
        firstParticipation = firstParticipation.plusDays(3L);
      }
      firstParticipationText.setText(formatParticipation(firstParticipation));
    } else {
      titleBar.setTitle(Texts.getText(R.string.gluecksspirale_ticket_title_update_ticket));
    }
    // The play and weekday sections are hidden, and the first weekday is unchecked, because only
    // Glücksspirale is played.
    findViewById(R.id.ticket_view_add_play_button_layout).setVisibility(View.GONE);
    firstWeekdayCheck.setChecked(false);
    findViewById(R.id.ticket_view_weekdays_layout).setVisibility(View.GONE);
    
    // Listeners are attached last, so the setChecked calls above don't trigger them.
    share1Button.setOnCheckedChangeListener(this);
    share2Button.setOnCheckedChangeListener(this);
    share5Button.setOnCheckedChangeListener(this);
    spiel77Switch.setOnCheckedChangeListener(this);
    super6Switch.setOnCheckedChangeListener(this);
  }
  
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The base class runs first. Share visibility is then re-evaluated for the newly picked
    // provider, and the radios are reset to the ticket's stored divisor, which replaces an
    // unsubmitted choice of 1, 2 or 5.
    super.onItemSelected(parent, view, position, id);
    LottoProvider lp = LottoProvider.createLottoProviderClassFromName(providerList.getClassNameAt(position));
    shareLayout.setVisibility(lp.supportsGluecksSpiraleShares() ? View.VISIBLE : View.GONE);
    checkShareRadio();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void submitTicket() {
    // The share divisor is set before validation, so it changes even when the number is rejected.
    ticket.setGsShareDivisor(getSelectedShare());
    String ticketNoText = ticketNoField.getText().toString().trim();
    // The trimmed text must have exactly 7 characters. The parse below reads the untrimmed field
    // text, so surrounding spaces lead to the same toast.
    if (ticketNoText.length() != 7) {
      AppUtils.showToastResIcon(this, R.string.gluecksspirale_ticket_view_ticketno_invalid, android.widget.Toast.LENGTH_SHORT);
      ticketNoField.requestFocus();
      return;
    }
    try {
      int ticketNo = Integer.parseInt(ticketNoField.getText().toString());
      ticket.setTicketNo(ticketNo);
    } catch (NumberFormatException e) {
      AppUtils.showToastResIcon(this, R.string.gluecksspirale_ticket_view_ticketno_invalid, android.widget.Toast.LENGTH_SHORT);
      ticketNoField.requestFocus();
      return;
    }
    // The Glücksspirale flag and the two switches are written only after the number is accepted.
    ticket.setGluecksSpirale(true);
    ticket.setSpiel77(spiel77Switch.isChecked());
    ticket.setSuper6(super6Switch.isChecked());
    super.submitTicket();
  }

  @Override
  protected String getDefaultName() {
    // The name uses the short Glücksspirale name and the first participation date. A Wednesday
    // date is moved three days on to Saturday.
    LocalDate goodDate = firstParticipation;
    if (DateUtil.isWednesday(firstParticipation)) { 
      goodDate = firstParticipation.plusDays(3L);
    }
    return Texts.formatText(R.string.ticket_activity_ticket_default_name,
                          Texts.getText(R.string.gluecksspirale_ticket_lottery_short_name), 
                          AppUtils.formatLocalDate(goodDate));
  }

}
