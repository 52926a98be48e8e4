/*
 * A fixed prize for one Spiel77 win class from 1 to 7 on a given ticket. The constructor rejects
 * other classes, getWinAmount maps the class to its amount, and getPrize passes that amount
 * through the ticket's applyJackpotRatio. The labels load into static fields on the first
 * construction and are shared by all instances.
 */
package app.brilelia;

import de.callavan.lotto.R;

import app.lottery.filter.PlayResult;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;

@SuppressWarnings("JavaDoc")
public class Spiel77Prize extends PlayResult {
  private static String oneEnddigitLabel;
  private static String xEnddigitsLabel;

  private int winClass;
  private Ticket ticket;

  public Spiel77Prize(String currencyCode, int winClass, Ticket ticket) {
    super(null, currencyCode);
    this.ticket = ticket;
    if (winClass < 1 || winClass > 7) throw new IllegalArgumentException("Invalid Spiel77 winClass = " + winClass);
    this.winClass = winClass;
    if (oneEnddigitLabel == null) {
      oneEnddigitLabel = Texts.getText(R.string.brilelia_spiel77_one_enddigit);
    }
    if (xEnddigitsLabel == null) {
      xEnddigitsLabel = Texts.getText(R.string.brilelia_spiel77_x_enddigits);
    }
  }


  @Override public long getPrize() {
    return ticket.applyJackpotRatio(getWinAmount());
  }


  @Override public String getDescription() {
    // Class 7 uses the one-digit label, and other classes fill in 8 - winClass; class 2, for
    // example, gives 6 end digits.
    if (winClass == 7) return oneEnddigitLabel;
    return String.format(xEnddigitsLabel, 8 - winClass);
  }


  @Override public boolean isJackpot() {
    return winClass < 4;
  }


  @Override public boolean isPending() {
    // Only class 1 is pending, while classes 1 to 3 count as jackpot.
    return winClass == 1;
  }


  private long getWinAmount() {
    switch (winClass) {
      case 1:  return 17777700;
      case 2:  return  7777700;
      case 3:  return   777700;
      case 4:  return    77700;
      case 5:  return     7700;
      case 6:  return     1700;
      case 7:  return      500;
      default: throw new RuntimeException("Invalid Spiel77 winClass = " + winClass);
    }
  }
}
