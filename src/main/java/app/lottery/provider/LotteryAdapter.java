/*
 * Base type for per-lottery providers that parse tickets from JSON, name their lottery and table,
 * and supply an encoder and a price calculator. Subclasses share the lottery given at construction
 * and a helper that checks parsed numbers against the play type. Two per-lottery switches are read
 * from Prefs using keys built from the lottery code.
 */
package app.lottery.provider;

import de.callavan.lotto.util.Prefs;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import org.json.JSONObject;

public abstract class LotteryAdapter {

  /**
   * Lottery this adapter serves; its code forms the preference keys below.
   */
  protected Lottery2 lottery;

  LotteryAdapter(Lottery2 lottery) {
    this.lottery = lottery;
  }

  public abstract Ticket parseTicket(JSONObject response) throws Exception;

  public abstract String getLotteryName();

  public abstract String getTableName();

  public abstract TicketEncoder getTicketEncoder();

  public abstract PriceCalculator createPriceCalculator(JSONObject playJson);


  // --- utils
  // Reads the primary and, if requested, the secondary numbers of a play and checks their counts.
  protected void parsePredictions(Play add, JSONObject playJson, boolean expectSuperZahl) throws Exception {
    // The expected counts come from the play type: if it needs 6 primary numbers and the JSON
    // yields 5, an exception naming both counts and the play JSON is thrown.
    add.setPrimNumbers(OrderInfoParser.getNumbers(playJson, true));
    if (add.getPrimNumbers().length != add.getPlayType().getPrimCount()) {
      throw new Exception("Invalid number of primary predictions = " + add.getPrimNumbers().length + ". Expected: " + add.getPlayType().getPrimCount() + ". playJson = " + playJson);
    }
    // Without expectSuperZahl the secondary numbers are neither read nor checked, so the play
    // keeps whatever it already had.
    if (expectSuperZahl) {
      add.setSecNumbers(OrderInfoParser.getNumbers(playJson, false));
      if (add.getSecNumbers().length != add.getPlayType().getSecCount()) {
        throw new Exception("Invalid number of secondary predictions = " + add.getSecNumbers().length + ". Expected: " + add.getPlayType().getSecCount() + ". playJson = " + playJson);
      }
    }
  }

  public boolean supportsOnlineDelivery() {
    // For example, a code "Keno" reads "supportsOnlineDelivery_Keno", and the result is true while
    // that key is unset.
    return Prefs.getInstance().getBoolean("supportsOnlineDelivery_" + lottery.getCode(), true);
  }


  public boolean verifyDoubleJackpotAllowed() {
    // Unlike online delivery, this switch defaults to false when its key is unset.
    return Prefs.getInstance().getBoolean("verifyDoubleJackpotAllowed_" + lottery.getCode(), false);
  }

}
