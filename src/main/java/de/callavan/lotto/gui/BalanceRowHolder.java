/*
 * Caches lookups of the child views in one balance list row. Each getter searches the row view
 * given to the constructor by id on its first call and keeps the result in a field, so later calls
 * skip the tree search. Callers fill or read the returned views; the holder itself sets no
 * content.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;


public class BalanceRowHolder {
  /**
   * Root view of the row. Every lookup searches only beneath it, so it must be the inflated row
   * layout that contains the balance_row ids.
   */
  protected View itemView;

  public BalanceRowHolder(View itemView) {
    super();
    this.itemView = itemView;
  }
  
  private TextView balanceLabelView;

  public TextView getBalanceLabel() {
    // Null doubles as "not looked up yet", here and in every getter below. If the id is missing
    // from the layout, findViewById returns null and the search repeats on each call.
    if (balanceLabelView == null) {
      balanceLabelView = (TextView) itemView.findViewById(R.id.balance_row_balance_label);      
    }
    return balanceLabelView;
  }
  
  private TextView balanceValueView;

  public TextView getBalanceValue() {
    if (balanceValueView == null) {
      balanceValueView = (TextView) itemView.findViewById(R.id.balance_row_balance_value);      
    }
    return balanceValueView;
  }
  
  private TextView costsLabelView;

  public TextView getCostsLabel() {
    if (costsLabelView == null) {
      costsLabelView = (TextView) itemView.findViewById(R.id.balance_row_costs_label);      
    }
    return costsLabelView;
  }

  private TextView costsValueView;

  public TextView getCostsValue() {
    if (costsValueView == null) {
      costsValueView = (TextView) itemView.findViewById(R.id.balance_row_costs_value);      
    }
    return costsValueView;
  }
  
  private TextView durationView;

  /**
   * This returns the view with id balance_row_duration; the view with id
   * balance_row_validity_period is reached through getValidityPeriod2.
   */
  public TextView getValidityPeriod() {
    if (durationView == null) {
      durationView =(TextView)itemView.findViewById(R.id.balance_row_duration);      
    }
    return durationView;
  }

  private TextView llIdentifierView;

  public TextView getLlIdentifier() {
    if (llIdentifierView == null) {
      llIdentifierView = (TextView) itemView.findViewById(R.id.balance_row_ll_identifier);      
    }
    return llIdentifierView;
  }
  private LinearLayout lotteryBar;

  public LinearLayout getLotteryBar() {
    if (lotteryBar == null) {
      // Cast to LinearLayout, not TextView: the layout must declare this id as a LinearLayout, or
      // the cast throws ClassCastException.
      lotteryBar = (LinearLayout) itemView.findViewById(R.id.balance_row_lottery_bar);      
    }
    return lotteryBar;
  }

  private TextView nameView;
  
  public TextView getName() {
    if (nameView == null) {
      nameView = (TextView)itemView.findViewById(R.id.balance_row_name);
    }
    return nameView;
  }
  
  private TextView weekdaysView;
  
  public TextView getWeekdays() {
    if (weekdaysView == null) {
      weekdaysView = (TextView)itemView.findViewById(R.id.balance_row_weekdays);
    }
    return weekdaysView;
  }

  private CheckBox ticketSelectedBox;

  public CheckBox getTicketSelected() {
    if (ticketSelectedBox == null) {
      // Cast to CheckBox, so the same rule applies to the layout element with this id.
      ticketSelectedBox = (CheckBox)itemView.findViewById(R.id.balance_row_ticket_selected);
    }
    return ticketSelectedBox;
  }

  private TextView validityPeriodView;
  
  public TextView getValidityPeriod2() {
    if (validityPeriodView == null) {
      validityPeriodView = (TextView)itemView.findViewById(R.id.balance_row_validity_period);
    }
    return validityPeriodView;
  }

  private TextView winningsLabelView;

  public TextView getWinningsLabel() {
    if (winningsLabelView == null) {
      winningsLabelView = (TextView) itemView.findViewById(R.id.balance_row_winnings_label);      
    }
    return winningsLabelView;
  }
  
  private TextView winningsValueView;

  public TextView getWinningsValue() {
    if (winningsValueView == null) {
      winningsValueView = (TextView) itemView.findViewById(R.id.balance_row_winnings_value);      
    }
    return winningsValueView;
  }

}
