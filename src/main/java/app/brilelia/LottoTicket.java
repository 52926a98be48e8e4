/*
 * A ticket for the BrileLia lottery that records the Spiel77 and Super6 flags for Wed and Sat, a
 * GluecksSpirale flag and a GluecksSpirale share divisor. The lottery is looked up by its internal
 * name on every call. A ticket with no plays reports the GluecksSpirale name and never has another
 * state. The combined setters set both weekday flags, and the combined getters are true if either
 * flag is set. getChildLastParticipation shifts a child's last drawing by an offset chosen from
 * the gap in first participations and from this ticket's flags.
 */
package app.brilelia;

import de.callavan.lotto.R;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

@SuppressWarnings({"ConstantConditions", "unused"})
public class LottoTicket extends Ticket {

  private boolean
    spiel77Wed,
    spiel77Sat,
    super6Wed,
    super6Sat,
    gluecksSpirale;
  // Defaults to 1; setGsShareDivisor accepts any value, 0 included.
  private int gsShareDivisor = 1;

  @Override public Lottery2 getLottery() {
    return Lotteries.getInstance().getLotteryByInternalName("BrileLia");
  }

  @Override public boolean hasOtherLlState() {
    // With no plays, the ticket answers false whatever the superclass would say.
    if (!hasPlays()) {
      return false;
    }
    return super.hasOtherLlState();
  }

  @Override public String getLotteryName() {
    if (!hasPlays()) return Texts.getText(R.string.brilelia_name_gluecksspirale);
    return getLottery().getDescription();
  }

  /** Ticket number as seven digits with leading zeros. */
  public String formatTicketNo() {
    return String.format("%07d", getTicketNo());
  }

  /** Last digit of the ticket number. */
  public int getSuperzahl() {
    return getTicketNo() % 10;
  }

  public boolean isSpiel77Wed() {
    return spiel77Wed;
  }

  public void setSpiel77Wed(boolean spiel77Wed) {
    this.spiel77Wed = spiel77Wed;
  }

  public boolean isSpiel77Sat() {
    return spiel77Sat;
  }

  public void setSpiel77Sat(boolean spiel77Sat) {
    this.spiel77Sat = spiel77Sat;
  }

  public boolean isSpiel77() {
    return spiel77Wed || spiel77Sat;
  }

  public void setSpiel77(boolean spiel77) {
    this.spiel77Wed = spiel77;
    this.spiel77Sat = spiel77;
  }

  public boolean isSuper6Wed() {
    return super6Wed;
  }

  public void setSuper6Wed(boolean super6Wed) {
    this.super6Wed = super6Wed;
  }

  public boolean isSuper6Sat() {
    return super6Sat;
  }

  public void setSuper6Sat(boolean super6Sat) {
    this.super6Sat = super6Sat;
  }

  public boolean isSuper6() {
    return super6Wed || super6Sat;
  }

  public void setSuper6(boolean super6) {
    this.super6Wed = super6;
    this.super6Sat = super6;
  }

  public boolean isGluecksSpirale() {
    return gluecksSpirale;
  }

  public void setGluecksSpirale(boolean gluecksSpirale) {
    this.gluecksSpirale = gluecksSpirale;
  }

  @Override public int getNoneCount() {
    return 7;
  }

  public int getGsShareDivisor() {
    return this.gsShareDivisor;
  }

  @Override public LocalDate getChildLastParticipation(Ticket childTicket) {
    // Only tickets that have a parent may call this; a child with no last drawing yields null.
    if (!hasParent()) throw new RuntimeException("getChildTicketLastParticipationDate() only callable for child tickets! Ticket: " + this.toString());
    if (childTicket.getLastDrawing() == null) return null;

    // The day offset between the first participations and the draws this ticket takes part in give the shift of the child's next drawing
    long firstParticipationDays = ChronoUnit.DAYS.between(childTicket.getFirstParticipation(), this.getFirstParticipation());
    long dayDifference;
    // Only gaps of -6, -2, 1 and 5 days are handled, and any other gap, 0 included, throws. For
    // example, a gap of 1 with a Wed flag set shifts the child's last drawing by 5 days, and by 1
    // day otherwise.
    switch ((int)firstParticipationDays) {
      case -6: dayDifference = this.isSpiel77Wed() || this.isSuper6Wed() ? -2 : -6; break;
      case -2: dayDifference = this.isSpiel77Sat() || this.isSuper6Sat() || this.isGluecksSpirale() ? 1 : -2; break;
      case  1: dayDifference = this.isSpiel77Wed() || this.isSuper6Wed() ? 5 : 1; break;
      case  5: dayDifference = 5; break;
      default: throw new RuntimeException("Invalid firstParticipationDays = " + firstParticipationDays);
    }

    // The shift can be negative and move the date back, for example -6 for a gap of -6 with no Wed
    // flag set.
    return childTicket.getLastDrawing().plusDays(dayDifference);
  }

  public void setGsShareDivisor(int gsShareDivisor) {
    this.gsShareDivisor = gsShareDivisor;
  }



}
