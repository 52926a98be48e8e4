/*
 * Dialog that lets the user set or clear a ticket's charge or discount and, for unlimited tickets,
 * choose whether it applies in total or per number of weeks. onCreate binds the views, registers
 * this class as listener, then presets the radios and fields from the ticket. The preset
 * setChecked calls already run onCheckedChanged, which keeps the label and weeks field in step. OK
 * calls save, which validates the input, writes the ticket through DrawDatabase and asks the
 * owning TicketsFragment to reload.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.db.tables.DrawDatabase;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

/**
 * Edits a ticket's charge or discount. charge holds cents, positive for a charge and negative
 * for a discount, with -1 meaning none. chargeInterval holds the week count for per-weeks
 * subscription charges, with 0 meaning total.
 */
public class ChargeDialog extends WidthLimitedDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {

  private static final String TAG = AppUtils.getClassTag(ChargeDialog.class);
  
  private TicketsFragment owner;
  private Ticket ticket;
  
  private Button okButton;
  private Button cancelButton;
  private Button helpButton;
  private RadioButton chargeRadio;
  private RadioButton discountRadio;
  private EditText valueField;
  private TextView valueLabel;
  private RadioButton totalRadio;
  private RadioButton perWeeksRadio;
  private EditText weeksField;
  
  public ChargeDialog(TicketsFragment owner, Ticket ticket) {
    super(owner.getActivity(), 320, 360);
    this.owner = owner;
    this.ticket = ticket;
  }
  
  /**
   * Returns true when the dialog may close, and false when input was rejected and a message shown.
   * An empty value field clears the charge to -1 with interval 0, skipping the database write if
   * the ticket already had none.
   */
  private boolean save() {
    final String valueText = valueField.getText().toString();
    if (valueField == null || valueField.length() == 0) {
      if (ticket.getCharge() == -1) {
        return true;
      }
      ticket.setCharge(-1);
      ticket.setChargeInterval(0);
      try {
        new DrawDatabase(getContext()).saveTicket(ticket);
      } catch (Exception ex) {
        Log.en(TAG, "Updating charge in ticket failed.", ex);
      }
      return true;
    }
    // Integer.MIN_VALUE marks a parse failure. The message names the field by its current label,
    // charge or discount.
    int val = AppUtils.parseCurrencyCents(valueText);
    if (val == Integer.MIN_VALUE) {
      final String msg = Texts.formatText(R.string.misc_invalid_decimnal_value, valueLabel.getText());
      AppUtils.showAlert(owner.getActivity(), msg);
      return false;
    }
    // The radio supplies the sign: a parsed 1250 with discount checked is stored as -1250.
    ticket.setCharge(chargeRadio.isChecked() ? val : -val);
    // Weeks are read only for unlimited tickets with per weeks chosen. Blank text gets one
    // message, while text that fails to parse or is below 1, such as 0, gets another. Every other
    // case stores interval 0, meaning total.
    if (ticket.isUnlimited() && perWeeksRadio.isChecked()) {
      String weeksText = weeksField.getText().toString();
      if (weeksText.trim().length() == 0) {
        AppUtils.showToastResIcon(owner.getActivity(), R.string.charge_no_weeks, Toast.LENGTH_SHORT);
        return false;
      }
      int weeks;
      try {
        weeks = Integer.parseInt(weeksText);
        if (weeks < 1) {
          throw new Exception();
        }
      } catch (Exception ex) {
        AppUtils.showToastResIcon(owner.getActivity(), R.string.charge_invalid_weeks, Toast.LENGTH_SHORT);
        return false;
      }
      ticket.setChargeInterval(weeks);
    } else {
      ticket.setChargeInterval(0);
    }
    // A failed database write is only logged; the dialog still reports success and the list is
    // reloaded.
    try {
      new DrawDatabase(getContext()).saveTicket(ticket);
    } catch (Exception ex) {
      Log.en(TAG, "Updating charge in ticket failed.", ex);
    }
    owner.reloadTicketsFromDb();
    return true;
  }
  
  /**
   * Runs for all four radios. The label follows the charge/discount choice, and the weeks field is
   * enabled only for per weeks. Total and per weeks are unchecked against each other here by hand.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (chargeRadio.isChecked()) {
      valueLabel.setText(R.string.charge_label_charge);
    }
    if (discountRadio.isChecked()) {
      valueLabel.setText(R.string.charge_label_discount);
    }
    weeksField.setEnabled(perWeeksRadio.isChecked());

    if (buttonView == perWeeksRadio && isChecked) {
      totalRadio.setChecked(false);
    }
    if (buttonView == totalRadio && isChecked) {
      perWeeksRadio.setChecked(false);
    }
  }
  
  @Override
  public void onClick(View view) {
    if (view == cancelButton) {
      dismiss();
    } else {
      if (view == helpButton) {
        int resId = ticket.isUnlimited() ? R.string.charge_help_subscription : R.string.charge_help_not_subscription;
        AppUtils.showToastResIcon(owner.getActivity(), resId, Toast.LENGTH_SHORT);
      } else {
        if (view == okButton) {
          if (save()) {
            dismiss();
          }
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.charge_dialog);

    chargeRadio = findViewById(R.id.charge_charge);
    discountRadio = findViewById(R.id.charge_discount);
    valueLabel = findViewById(R.id.charge_value_label);
    valueField = findViewById(R.id.charge_value);
    TextView currencyField = findViewById(R.id.charge_value_currency);
    LinearLayout totalOrPerWeeksGroup = findViewById(R.id.charge_total_or_per_weeks_group);
    totalRadio = findViewById(R.id.charge_total);
    perWeeksRadio = findViewById(R.id.charge_per_weeks);
    weeksField = findViewById(R.id.charge_weeks);
    okButton = findViewById(R.id.dialog_ok_button);
    helpButton = findViewById(R.id.charge_help_button);
    cancelButton = findViewById(R.id.dialog_cancel_button);
    
    // Listeners are attached before the presets below, so the setChecked calls there already
    // update the label and the weeks field.
    chargeRadio.setOnCheckedChangeListener(this);
    discountRadio.setOnCheckedChangeListener(this);
    totalRadio.setOnCheckedChangeListener(this);
    perWeeksRadio.setOnCheckedChangeListener(this);
    okButton.setOnClickListener(this);
    helpButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    
    okButton.setText(R.string.misc_save);
    currencyField.setText(AppUtils.getPriceCurrencyCode(ticket));
    
    //--------------------------- preset values from ticket: ------
    // set charge/discount and value:
    if (ticket.getCharge() != -1) {
      int value;
      if (ticket.getCharge() < 0) {
        value = -ticket.getCharge();
        discountRadio.setChecked(true);
      } else {
        value = ticket.getCharge();
        chargeRadio.setChecked(true);
      }
      // Shows cents with two decimals: a stored -1250 becomes 12.50, with the sign moved to the
      // discount radio. String.format uses the default locale, so the separator may be a comma.
      valueField.setText(String.format("%.2f", value / 100f));
    } else { // no charge/discount
      // Without a stored charge, tickets with an Ll state start on discount and all others on
      // charge.
      if (ticket.hasLlState()) {
        discountRadio.setChecked(true);
      } else {
        chargeRadio.setChecked(true);
      }
    }
    // total or per-weeks charge (subscriptions only):
    if (ticket.isUnlimited()) {
      totalOrPerWeeksGroup.setVisibility(View.VISIBLE);
      if (ticket.getChargeInterval() > 0) { // per weeks
        perWeeksRadio.setChecked(true);
        weeksField.setText(Integer.toString(ticket.getChargeInterval()));
      } else {
        totalRadio.setChecked(true);
        weeksField.setEnabled(false);
      }
    } else { // no subscription: invisible
      totalOrPerWeeksGroup.setVisibility(View.GONE);
    }
  }
  
}
