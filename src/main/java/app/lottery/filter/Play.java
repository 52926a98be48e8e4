/*
 * Holds one play on a ticket: primary numbers, optional secondary numbers, a PlayType, its slot on
 * the ticket and a note. Subclasses supply expandPlays. The protected apply helpers fill a batch
 * of fresh plays from PrizeOdds combinations and copy this play's ticketPosition into each, so
 * every expanded play keeps its original slot.
 */
package app.lottery.filter;

import java.util.Arrays;

public abstract class Play {
    
    protected int ticketPosition;
    protected PlayType playType;
    /**
     * Stored by reference, since the setters and apply helpers never copy, so plays filled from
     * one crossCombinations result can share one array object.
     */
    protected int[] primNumbers;
    protected int[] secNumbers;
    protected boolean fullJackpotAssurance;
    protected String note;

    protected Ticket ticket;
    
    public Play(Ticket ticket) {
        this.ticket = ticket;
    }

    public void setTicketPosition(int ticketPosition) {
        this.ticketPosition = ticketPosition;
    }

    public PlayType getPlayType() {
        return playType;
    }

    public int[] getPrimNumbers() {
        return primNumbers;
    }

    public int[] getSecNumbers() {
        return secNumbers;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public int getTicketPosition() {
        return ticketPosition;
    }

    public boolean isFullJackpotAssurance() {
        return fullJackpotAssurance;
    }
    
    /**
     * Needs playType set first; while it is null, both type checks throw NullPointerException.
     */
    public boolean isNormalPlayType() {
        return playType.isNormal();
    }
    
    public boolean isSystemPlayType() {
        return playType.isSystem();
    }
    
    public abstract Play[] expandPlays();
    
    @Override
    public String toString() {
        String secList = (secNumbers == null) ? "null" : Arrays.toString(secNumbers); 
        // Requires a ticket whose getLottery() is non-null, because its description starts the
        // text.
        return ticket.getLottery().getDescription() + " play: ticketPosition=" + ticketPosition + ", playType="
                + playType + ", primNumbers=" +  Arrays.toString(primNumbers) + ", secNumbers="
                + secList + ", fullJackpotAssurance=" + fullJackpotAssurance + ", note=" + note;
    }

    public void setPlayType(PlayType playType) {
        this.playType = playType;
    }

    public void setSecNumbers(int[] secNumbers) {
        this.secNumbers = secNumbers;
    }

    public void setPrimNumbers(int[] primNumbers) {
        this.primNumbers = primNumbers;
    }

    public void setFullJackpotAssurance(boolean fullJackpotAssurance) {
        this.fullJackpotAssurance = fullJackpotAssurance;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
    
    /**
     * Pairs plays[i] with numbersList[i], so numbersList needs at least plays.length entries or
     * ArrayIndexOutOfBoundsException is thrown. Returns the same array it was given, now filled.
     */
    protected Play[] applyPrimNumbers(Play[] plays, PrizeOdds.NumberSet[] numbersList) {
        for (int i = 0; i < plays.length; i++) {
            PrizeOdds.NumberSet numbers = numbersList[i];
            plays[i].setPrimNumbers(numbers.numbers);
            plays[i].setTicketPosition(ticketPosition);
        }
        return plays;
    }
    
    /**
     * Same pairing as applyPrimNumbers but sets both arrays from each NumberPair, such as the
     * output of PrizeOdds.getNumberPairs for this play.
     */
    protected Play[] applyPrimAndSecNumbers(Play[] plays, PrizeOdds.NumberPair[] numberPairs) {
        for (int i = 0; i < plays.length; i++) {
            PrizeOdds.NumberPair numberPair = numberPairs[i];
            plays[i].setPrimNumbers(numberPair.primary);
            plays[i].setSecNumbers(numberPair.secondary);
            plays[i].setTicketPosition(ticketPosition);
        }
        return plays;
    }

}
