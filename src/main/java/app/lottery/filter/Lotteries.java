package app.lottery.filter;

import app.games.cash4life.Cash4lifeGame;
import app.beltemex.Beltemex;
import app.calvoro.CalvoroGame;
import lottery.euromillions.EuromillionsGame;
import app.keno.KenoGame;
import app.brilelia.BrileLia;
import lottery.megamillions.MegaMillionsLottery;
import lottery.minilotto.MinilottoGame;
import lottery.powerball.PowerballGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registry of all lotteries, reached through the single shared instance.
 */
public class Lotteries {

    private List<Lottery2> lotteries = new ArrayList<>();
    private Lottery2[] lotteryArray;

    /**
     * The holder class is initialized on the first getInstance() call, and the JVM creates the
     * instance exactly once, even across threads.
     */
    private static class InstanceHolder {
        static public final Lotteries instance = new Lotteries();
    }

    public static final Lotteries getInstance() {
        return InstanceHolder.instance;
    }

    private synchronized void initLotteries() {
        System.out.println("**** Lotteries.initLotteries() called ***");

        // This guard stops the built-in lotteries from being added a second time.
        if (lotteries.size() > 0)
            return;

        addLottery(new BrileLia());
        addLottery(new KenoGame());
        addLottery(new CalvoroGame());
        addLottery(new EuromillionsGame());
        addLottery(new MegaMillionsLottery());
        addLottery(new PowerballGame());
        addLottery(new MinilottoGame());
        addLottery(new Cash4lifeGame());
        addLottery(new Beltemex());
    }


    public synchronized void addLottery(Lottery2 lot) {
        lotteries.add(lot);
        // The array is rebuilt on every add, so it always matches the list. getLotteries() hands
        // out this internal array itself, so callers must not modify it.
        lotteryArray = new Lottery2[lotteries.size()];
        for (int i = 0; i < lotteries.size(); i++) {
            lotteryArray[i] = lotteries.get(i);
        }
    }

    /**
     * Returns the lottery instance having the given name (see getName())
     *
     * @param name - Name of a lottery to look for.
     * @return Lottery instance
     */
    public synchronized Lottery2 getLotteryById(String name) {

        // Initialize on demand
        if (lotteries.size() == 0)
            initLotteries();

        for (Lottery2 lot : lotteries) {
            if (lot.getName().equals(name))
                return lot;
        }
        // No match throws instead of returning null.
        throw new LotteryException("Lottery with id = \"" + name + "\" not registered in class " + Lotteries.class.getSimpleName());
    }

    public Set<String> getCurrencyCodes() {
        Set<String> currencyCodes = new HashSet<>();

        Lottery2[] lots = getLotteries();
        for (Lottery2 lot: lots) {
            currencyCodes.add(lot.getCurrencyCode());
        }

        return currencyCodes;
    }

    /**
     * Returns all registered lotteries.
     *
     * @return Reference to internal array containing registered Lottery2 objects.
     */
    public synchronized Lottery2[] getLotteries() {

        // Initialize on demand
        if (lotteries.size() == 0)
            initLotteries();

        return lotteryArray;
    }


    /**
     * Tests whether there is at least one Ticket instance stored
     *
     * @return true, if there is at least one Ticket, false otherwise.
     */
    public boolean hasTickets() {
        try {
            return getTickets(null, false).length > 0;
        } catch (Exception e) {
            throw new LotteryException("Unexpected Exception in hasTickets()", e);
        }
    }


    public synchronized void refreshTickets(LotteryStore store) {
        // Initialize on demand
        if (lotteries.size() == 0)
            initLotteries();

        // Each lottery's ticket types are replaced with the store's tickets for that lottery.
        for (Lottery2 lot : lotteries) {
            Ticket[] tcoll = store.getTickets(lot);
            lot.setTicketTypes(tcoll);
        }
    }


    public synchronized Lottery2 getLotteryByInternalName(String internalName) {

        // Initialize on demand
        if (lotteries.size() == 0)
            initLotteries();

        // Look for primary lottery code
        for (Lottery2 lot : lotteries) {
            // Primary codes of all lotteries are checked before any alternate code, so a primary
            // code wins over another lottery's matching alternate.
            if (lot.getCode().equals(internalName))
                return lot;
        }

        // Now look for alternate lottery code
        for (Lottery2 lot : lotteries) {
            // The alternate code is optional.
            if (lot.getAlternateCode() == null)
                continue;

            if (lot.getAlternateCode().equals(internalName))
                return lot;
        }


        throw new LotteryException("Lottery with internalName = \"" + internalName + "\" not registered in class " + Lotteries.class.getSimpleName());
    }


    /**
     * @return All Ticket instances of all registered Lottery2 instances.
     */
    public Ticket[] getAllTickets() {
        // Unlike getTickets(), this does not initialize on demand. It throws if no lottery is
        // registered yet.
        if (lotteries.size() == 0)
            throw new LotteryException("No lotteries registered in getAllTickets()");

        // Any failure, checked or not, is wrapped in a LotteryException.
        try {
            return getTickets(null, false);
        } catch (Exception e) {
            throw new LotteryException("getAllTickets() failed.", e);
        }
    }


    public Ticket[] getTickets(LotteryStore store, boolean forceRefreshFromDb) {

        // A refresh can only read from a store.
        if (store == null && forceRefreshFromDb)
            throw new LotteryException("Invalid argument combination: dbAdapter = null, forceRefreshFromDb = true");

        // Initialize on demand
        if (lotteries.size() == 0) {
            // On the first call, a given store is always queried. Without a store, the result is
            // whatever the lotteries already hold.
            initLotteries();
            // Lotteries were just initialized, so query
            // the store (if available)
            if (store != null)
                forceRefreshFromDb = true;
        }

        if (forceRefreshFromDb) {
            refreshTickets(store);
        }

        List<Ticket> tickets = new ArrayList<>();
        // This reads through the shared instance rather than this object.
        Lottery2[] lots = Lotteries.getInstance().getLotteries();
        for (Lottery2 lot : lots) {
            Collections.addAll(tickets, lot.getTicketTypes());
        }
        return tickets.toArray(new Ticket[0]);
    }


    /**
     * @return All Drawing instances of all registered Lottery2 instances.
     */
    public Drawing[] getAllDrawings() {
        // This throws, rather than initializing, when no lottery is registered yet.
        if (lotteries.size() == 0)
            throw new LotteryException("No lotteries registered in getAllDrawings()");

        try {
            return getDrawings(null, false);
        } catch (Exception e) {
            throw new LotteryException("getAllDrawings() failed.", e);
        }
    }


    public synchronized void refreshDrawings(LotteryStore store) {
        // Initialize on demand
        if (lotteries.size() == 0)
            initLotteries();

        for (Lottery2 lot : lotteries) {
            Drawing[] drw = store.getDrawings(lot);
            lot.setDrawings(drw);
        }
    }


    public Drawing[] getDrawings(LotteryStore store, boolean forceRefreshFromDb) {

        if (store == null && forceRefreshFromDb)
            throw new LotteryException("Invalid argument combination: dbAdapter = null, forceRefreshFromDb = true");

        // Initialize on demand
        if (lotteries.size() == 0) {
            // On the first call, a given store is always queried for drawings.
            initLotteries();
            // Lotteries were just initialized, so query
            // the store (if available)
            if (store != null)
                forceRefreshFromDb = true;
        }

        if (forceRefreshFromDb) {
            refreshDrawings(store);
        }

        List<Drawing> drawings = new ArrayList<>();
        Lottery2[] lots = Lotteries.getInstance().getLotteries();
        for (Lottery2 lot : lots) {
            Collections.addAll(drawings, lot.getDrawings());
        }
        return drawings.toArray(new Drawing[0]);
    }


    public Ticket getTicketById(long ticketId, LotteryStore store) {
        Lotteries lotteries = Lotteries.getInstance();
        Ticket[] tickets = lotteries.getTickets(store, false);
        for (Ticket tck : tickets) {
            if (tck.getUid() == ticketId) {
                return tck;
            }
        }
        // Returns null when no ticket has this id.
        return null;
    }


    public int countExpiredTickets(LotteryStore store) {
        Lotteries lotteries = Lotteries.getInstance();
        Ticket[] tickets = lotteries.getTickets(store, false);

        int count = 0;
        for (Ticket ticket : tickets) {
            // Child tickets are skipped, so only top-level tickets that report isDueWithChild()
            // are counted.
            if (ticket.hasParent())
                continue;

            if (ticket.isDueWithChild())
                ++count;
        }
        return count;
    }
}
