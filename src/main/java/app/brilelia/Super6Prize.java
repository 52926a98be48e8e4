/*
 * A fixed prize for one Super6 win class from 1 to 6 on a given ticket. The constructor rejects
 * other classes, getWinAmount maps the class to its amount, and getPrize scales that amount with
 * the ticket's applyJackpotRatio. The labels load once into static fields shared by all instances.
 */
package app.brilelia;

import de.callavan.lotto.R;

import app.lottery.filter.PlayResult;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;

@SuppressWarnings("JavaDoc")
public class Super6Prize extends PlayResult {
  private static String oneEnddigitLabel;
  private static String xEnddigitsLabel;

  private int winClass;
  private Ticket ticket;

  public Super6Prize(String currencyCode, int winClass, Ticket ticket) {
    super(null, currencyCode);
    this.ticket = ticket;
    if (winClass < 1 || winClass > 6) throw new IllegalArgumentException("Invalid Super6 winClass = " + winClass);
    this.winClass = winClass;
    if (oneEnddigitLabel == null) {
      oneEnddigitLabel = Texts.getText(R.string.brilelia_super6_one_enddigit);
    }
    if (xEnddigitsLabel == null) {
      xEnddigitsLabel = Texts.getText(R.string.brilelia_super6_x_enddigits);
    }
  }


  @Override public long getPrize() {
    return ticket.applyJackpotRatio(getWinAmount());
  }


  @Override public String getDescription() {
    if (winClass == 6) return oneEnddigitLabel;
    // Class 6 uses the one-digit label, and other classes fill in 7 - winClass; class 1, for
    // example, gives 6 end digits.
    return String.format(xEnddigitsLabel, 7 - winClass);
  }


  @Override public boolean isJackpot() {
    // Only classes 1 and 2 count as jackpot.
    return winClass < 3;
  }


  private long getWinAmount() {
    switch (winClass) {
      case 1:  return 10000000;
      case 2:  return   666600;
      case 3:  return    66600;
      case 4:  return     6600;
      case 5:  return      600;
      case 6:  return      250;
      default: throw new RuntimeException("Invalid Super6 winClass = " + winClass);
    }
  }
}
