/*
 * A lotto play tied to a LottoTicket and a LottoPlayType, holding share and Superzahl values. The
 * constructor and setPlayType reject other ticket or play types, which lets getVariant cast
 * safely. expandPlays splits a system play into single plays: VEW plays use the LottoMatrix column
 * pattern, and all other plays use PrizeOdds combinations. Each single play keeps this ticket and
 * ticket position.
 */
package app.brilelia;

import app.lottery.filter.LotteryException;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.PrizeOdds;
import app.lottery.filter.Ticket;

@SuppressWarnings("JavaDoc")
public class LottoPlay extends Play {

  private int selectedShares;
  /**
   * Starts at -1 until setSuperzahl is called; the setter does no range check.
   */
  private int superzahl = -1;
  private int totalShares;


  /** Erzeugt einen neuen Tipp, initialisiert mit den Eigenschaften des übergebenen <code>Tickets</code>. */
  public LottoPlay(Ticket ticket) {
    super(ticket);
    // The check runs only after super(ticket), because the superclass constructor must come first.
    if (!(ticket instanceof LottoTicket)) {
      throw new LotteryException("Invalid ticket type = " + ticket.getClass().getSimpleName() + " for play " + LottoPlay.class.getSimpleName());
    }
  }

  @Override public void setPlayType(PlayType playType) {
    if (!(playType instanceof LottoPlayType)) {
      throw new LotteryException("Invalid Play type = " + playType.getClass().getSimpleName() + " for play " + LottoPlay.class.getSimpleName());
    }
    super.setPlayType(playType);
  }

  public void setSelectedShares(int selectedShares) {
    this.selectedShares = selectedShares;
  }

  public void setSuperzahl(int superzahl) {
    this.superzahl = superzahl;
  }

  public void setTotalShares(int totalShares) {
    this.totalShares = totalShares;
  }

  public LottoVariant getVariant() {
    LottoVariant variant = ((LottoPlayType)playType).parsePrimAndSecNumbers();
    return variant;
  }

  public int getSelectedShares() {
    return selectedShares;
  }

  public int getSuperzahl() {
    return superzahl;
  }

  public int getTotalShares() {
    return totalShares;
  }

  /** True if only a share of the play is held: totalShares is the total number of shares. */
  public boolean isShare() {
    return totalShares > 0;
  }

  @Override public Play[] expandPlays() {
    if (this.getVariant().isVew()) {
      return expandVewPlays();
    }

    // One single play per NumberSet returned for the pool of 6 and all chosen numbers; VOLL8
    // should give its 28 plays.
    PrizeOdds.NumberSet[] numberSets = PrizeOdds.combinations(getPlayType().getPrimPool(), getPrimNumbers());

    Play[] plays = new Play[numberSets.length];
    for (int i = 0; i < numberSets.length; i++) {
      plays[i] = new LottoPlay(ticket);
      plays[i].setPlayType(new LottoPlayType(null));
      plays[i].setPrimNumbers(numberSets[i].numbers);
      plays[i].setTicketPosition(ticketPosition);
    }

    return plays;
  }

  // Splits a VEW system play into single plays; each matrix column marks the numbers of one play.
  private Play[] expandVewPlays() {
    LottoVariant lottoVariant = this.getVariant();

    // Row i stands for the i-th chosen number and column j for the j-th single play; a 1 puts that
    // number into that play.
    byte matrix[][] = LottoMatrix.buildMatrix(lottoVariant);

    // One single play per variant combination, for example 12 plays from the 9 numbers of VEW12.
    int numOfCombis = lottoVariant.getCombinations();
    Play result[] = new Play[numOfCombis];

    for (int j = 0; j < numOfCombis; j++) {
      int[] playNumbers = new int[getPlayType().getPrimPool()];

      int currentNumber = 0;
      // Numbers are taken in primNumbers order, so each single play keeps that order.
      for (int i = 0; i < primNumbers.length; i++) {
        if (matrix[i][j] == 1) {
          playNumbers[currentNumber++] = primNumbers[i];
        }
      }

      LottoPlay play = new LottoPlay(ticket);
      play.setPlayType(new LottoPlayType(null));
      play.setPrimNumbers(playNumbers);
      play.setTicketPosition(ticketPosition);
      result[j] = play;
    }

    return result;
  }
}
