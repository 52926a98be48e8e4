/*
 * Retrieves one order from the order server and converts each of its tickets into an app Ticket.
 * The constructor downloads and parses the whole order at once. findAdapter picks a LotteryAdapter
 * per ticket by its lottery name, and that adapter's parseTicket calls back into the static
 * helpers here to read the common JSON fields. getTickets then returns the result.
 */
package app.lottery.provider;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileDownloader;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an order from Lottoland and turns its tickets into the app's tickets.
 *
 * The order is a JSON object with an array "tickets". Each ticket holds "lottery" (the
 * LotteryAdapter's lottery name), "state" (2 = delivered, 4 = not delivered), "date" (order time,
 * yyyyMMddHHmmss), "cost" (cent), "firstDraw" (yyyyMMdd), "weeks" (0 = subscription),
 * "jackpotHunt", "minJackpot" (millions), "doubleJackpot", "drawingType" and "lines". Each line
 * holds "type", "numbers" and "additionalNumbers", plus the lottery's own keys.
 */
public class OrderInfoParser {
    private static final String logTag = AppUtils.getClassTag(OrderInfoParser.class);

    /** Thrown when the order can't be retrieved from Lottoland (yet). */
    public static class OrderException extends Exception {
        public OrderException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Set once by the constructor, in the order of the "tickets" array; getTickets returns this
     * array itself.
     */
    private Ticket[] tickets;

    /**
     * Downloads the order of the given uid (ticket uid or promo action uid) and parses its
     * tickets. A failed download throws OrderException, a malformed order any other exception.
     */
    public OrderInfoParser(String uid) throws Exception {
        FileDownloader downloader = new FileDownloader(uid, null);
        // The pref lottolandOrderInfoUrl, when set, replaces the built-in order endpoint.
        downloader.setServerUrl(Prefs.getInstance().getString("lottolandOrderInfoUrl",
                "https://www.lottoland.com/api/client/v1/orders"));
        downloader.addHeader("Authorization", LottolandHelper.getAuthorizationHeader());
        if (!downloader.downloadWithRetries()) {
            // Wraps the downloader's last exception, so a failed retrieval can be told apart from
            // a malformed order.
            throw new OrderException("Retrieving order info for uid " + uid + " failed.", downloader.getLastException());
        }
        Log.dm(logTag, "Order info for uid " + uid + ": " + downloader.getContent());

        // A missing "tickets" key or invalid JSON throws JSONException here.
        JSONArray jTickets = new JSONObject(downloader.getContent()).getJSONArray("tickets");
        tickets = new Ticket[jTickets.length()];
        for (int i = 0; i < jTickets.length(); i++) {
            JSONObject jTicket = jTickets.getJSONObject(i);
            // Each ticket goes to the adapter of its own lottery, so one order may mix lotteries.
            // A single unknown lottery makes the whole constructor throw.
            tickets[i] = findAdapter(jTicket.getString("lottery")).parseTicket(jTicket);
        }
    }

    public Ticket[] getTickets() {
        return tickets;
    }

    private static LotteryAdapter findAdapter(String lotteryName) throws Exception {
        // Creates an adapter for each configured lottery and returns the first whose name matches
        // ignoring case, e.g. "GERMANKENO" matches "germanKeno".
        for (Lottery2 lottery : Lotteries.getInstance().getLotteries()) {
            LotteryAdapter adapter = LotteryAdapterFactory.forLottery(lottery);
            if (adapter.getLotteryName().equalsIgnoreCase(lotteryName)) {
                return adapter;
            }
        }
        throw new Exception("Unknown lottery \"" + lotteryName + "\" in order info.");
    }

    /** Sets the order fields every lottery's ticket has. */
    public static void fillTicket(Ticket ticket, JSONObject jTicket) throws JSONException {
        ticket.setProvider(LottoLand.class.getSimpleName());
        // "state" and "firstDraw" are required and throw JSONException when missing; the other
        // keys fall back to defaults.
        ticket.setLlState(jTicket.getInt("state"));
        if (jTicket.has("date")) {
            ticket.setLlDate(DateUtil.parseDateTime(jTicket.getString("date")));
        }
        // A missing cost is passed on as -1.
        ticket.setCostAndCharge(jTicket.optInt("cost", -1));
        ticket.setFirstParticipation(DateUtil.parseDate(jTicket.getString("firstDraw")));
        // A missing "weeks" defaults to 0, the order format's value for a subscription.
        ticket.setDurationInWeeks(jTicket.optInt("weeks", 0));
        ticket.setJackpotHunt(jTicket.optBoolean("jackpotHunt", false));
        // "minJackpot" arrives in millions, so 10 becomes 10,000,000.
        ticket.setMinimumJackpot(jTicket.optInt("minJackpot", 0) * 1000000);
        ticket.setDoubleJackpot(jTicket.optBoolean("doubleJackpot", false));
    }

    /** Returns the drawing days code, e.g. "SA", "MISA", "TUFR" or "ALLDAYS". */
    public static String getDrawingType(JSONObject jTicket) throws JSONException {
        return jTicket.getString("drawingType");
    }

    public static JSONArray getLines(JSONObject jTicket) throws JSONException {
        return jTicket.getJSONArray("lines");
    }

    /** Returns the Lottoland play type of a line, e.g. "NORMAL_006" or "VOLL_007_02". */
    public static String getTicketType(JSONObject jLine) throws JSONException {
        return jLine.getString("type");
    }

    /**
     * Converts a Lottoland play type into a PlayType name: "NORMAL..." gives "NORMAL", and
     * "<kind>_<primary>[_<secondary>]" gives "VOLL<primary>_<secondary>", e.g. "VOLL_007_02"
     * gives "VOLL7_2" and "VOLL_008" gives "VOLL8_0".
     */
    public static String convertPlayType(String llPlayType) {
        // Compared in upper case, so "normal_006" also gives "NORMAL".
        if (llPlayType.toUpperCase().startsWith("NORMAL")) {
            return "NORMAL";
        }
        String[] parts = llPlayType.split("_");
        // parseInt drops the leading zeros of the padded counts, and the kind in parts[0] is not
        // used. A type without an underscore throws ArrayIndexOutOfBoundsException; a non-numeric
        // count throws NumberFormatException.
        int primCount = Integer.parseInt(parts[1]);
        int secCount = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        return "VOLL" + primCount + "_" + secCount;
    }

    /** Returns the primary ("numbers") or secondary ("additionalNumbers") numbers of a line. */
    public static int[] getNumbers(JSONObject jLine, boolean primary) throws JSONException {
        // A missing key or a non-integer entry throws JSONException.
        JSONArray jNumbers = jLine.getJSONArray(primary ? "numbers" : "additionalNumbers");
        int[] numbers = new int[jNumbers.length()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = jNumbers.getInt(i);
        }
        return numbers;
    }
}
