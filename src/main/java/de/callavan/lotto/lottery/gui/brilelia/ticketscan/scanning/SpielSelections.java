/*
 * Tracks, for each spiel on the ticket, the user's manual crosses and exclusions and the numbers
 * accepted for it. Spiele are numbered from 1 and stored at array index spielNo-1. The array
 * length comes from the current LottoProvider at construction. addCross and exclude each remove
 * the field from the other set, so through them a field is never both crossed and excluded.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning;

import de.callavan.lotto.provider.LottoProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SpielSelections {
    private SpielState[] states;

    public SpielSelections() {
        this.states = new SpielState[LottoProvider.getCurrentLottoProvider().getNormalSpielePerSchein()];
        for ( int i = 0; i < states.length; i++ )
            states[i] = new SpielState();
    }

    public void saveAccepted(int spielNo, SortedSet<Integer> zahlen) {
        // Only this method checks the range; the others index the array directly and throw for a
        // bad spielNo.
        if ( spielNo < 1 || spielNo > states.length )
            throw new IllegalArgumentException("Invalid spielNo = "+spielNo+" in saveAcceptedSpiel().");
        states[spielNo-1].accepted = true;
        // The set is stored as given, not copied.
        states[spielNo-1].numbers = zahlen;
    }

    public Set<Integer> getCrossed(int spielNo) {
        // Returns the live set, so changes by the caller alter this state.
        return states[spielNo-1].crossed;
    }

    /**
     * One row per accepted spiel in spiel order, with numbers in the iteration order of the stored
     * sorted set.
     */
    public int[][] getAcceptedNumbers() {
        int[][] spiele = new int[countAccepted()][];
        int spielCounter = 0;
        for ( SpielState state: states) {
            if (state.accepted) {
                spiele[spielCounter] = new int[state.numbers.size()];
                int zahlenCounter = 0;
                for (Integer zahl : state.numbers) {
                    spiele[spielCounter][zahlenCounter] = zahl.intValue();
                    zahlenCounter++;
                }
                spielCounter++;
            }
        }
        return spiele;
    }

    public boolean addCross(int spielNo, int feldNo) {

        // At six crosses further adds are refused, even for a field that is already crossed.
        if (states[spielNo - 1].crossed.size() == 6) return false;

        states[spielNo-1].crossed.add(feldNo);
        states[spielNo-1].excluded.remove(feldNo);

        return true;
    }

    public boolean isExcluded(int spielNo, int feldNo) {
         return states[spielNo-1].excluded.contains(feldNo);
    }

    public int countAcceptedSpiele() {
        int count = 0;
        for (SpielState state : states)
            if (state.accepted)
                count++;
        return count;
    }

    public int countAccepted() {
        int count = 0;
        for ( SpielState state: states)
            if ( state.accepted )
                count++;
        return count;
    }

    public boolean isCrossed(int i, int zahl) {
        return states[i-1].crossed.contains(zahl);
    }

    public Set<Integer> getExcluded(int spielNo) {
        return states[spielNo-1].excluded;
    }

    public void reset(int spielNo) {
        // Replaces the whole state, clearing acceptance, numbers, crosses and exclusions.
        states[spielNo-1] = new SpielState();
    }

    public void exclude(int spielNo, int zahl) {
        states[spielNo-1].excluded.add(zahl);
        states[spielNo-1].crossed.remove(zahl);
    }


    private static class SpielState {
        boolean accepted;
        SortedSet<Integer> numbers;
        Set<Integer> crossed;
        Set<Integer> excluded;

        SpielState() {
            accepted = false;
            numbers = new TreeSet<Integer>();
            crossed = new HashSet<Integer>();
            excluded = new HashSet<Integer>();
        }
    }
}
