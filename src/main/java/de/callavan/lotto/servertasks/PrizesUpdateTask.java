/*
 * Handles a server push that carries prize amounts, winner counts and the next jackpot for a
 * drawing that has already taken place. When the pushed date matches the newest stored drawing,
 * execute writes the values onto that drawing and saves it. Otherwise it reloads all drawings from
 * the lottery's server file and goes on only if that brings in the pushed date. Both paths end in
 * notifyPrizes, which keeps its own last-notified date apart from drawing notifications and
 * reports wins only.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.TicketResults;
import app.lottery.filter.Lotteries;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizesUpdateTask extends AbstractDrawingTask {

    private static final String TAG = AppUtils.getClassTag(PrizesUpdateTask.class);

    /**
     * @param taskJson JSON object configuring this task.
     * @param context  Context used by this task.
     */
    protected PrizesUpdateTask(JSONObject taskJson, Context context) {
        super(taskJson, context);
    }

    /**
     * The loader tag here is "GQ". A failed download is logged and returns without notifying.
     * After the lottery's drawings are reloaded from the database, the newest stored drawing
     * itself is passed to notifyPrizes, and only when its date equals the pushed prize date.
     */
    private void loadServerFileDrawings(Lottery2 lottery, LocalDate dateOfPrizes) throws JSONException {
        DrawDatabase db = new DrawDatabase(getContext());
        try {
            DrawingsDownloader importer = lottery.getDrawingsLoader();
            importer.setTag("GQ");
            importer.loadDrawings(db, true,
                AppUtils.getVersionName(getContext()));
        } catch (Exception ex) {
            Log.d(TAG, "Reading " + lottery.getCode() + " server file failed. " +
                    AppUtils.describeThrowable(ex));
            return;
        }
        lottery.setDrawings(db.getDrawings(lottery));

        Drawing newestStored = lottery.getFirstDrawing();
        if (newestStored != null && newestStored.getDate().equals(dateOfPrizes)) {
            Log.dm(TAG, "Db is up-to-date now for " + lottery + ". Notify user, if appropriate.");
            lottery.setSpecialDeadlineDate(getTaskJson().optString("updDrawingNextDeadline", null));
            broadcastDrawingsChanged();
            notifyPrizes(newestStored);
        } else {
            Log.w(TAG, "Db still isn't up-to-date for " + lottery + ". Don't notify user.");
        }
    }

    @Override
    public void execute() throws Exception {
        // Cancel conditions
        ensureTextResolver();
        Lottery2 lottery = findTaskLottery();
        if (lottery == null) {
            // Lottery not registered
            return;
        }
        String lottoID = lottery.getCode();

        // A missing key reads as 0 and fails the same lower-bound check as a value that is too
        // small.
        final long lastUpd = getTaskJson().optLong("updDrawingLastUpdate");
        if (lastUpd < 201400000000L) {
            throw new Exception("Invalid value \"" + lastUpd + "\" for JSON key \"updDrawingLastUpdate\".");
        }

        Prefs prefs = Prefs.getInstance();
        // Flag that drawings and wins have changed in the background
        prefs.putBoolean("backgroundZiehChanged", true);
        prefs.putBoolean("backgroundGewinnChanged", true);

        // The date must be in yyyyMMdd form; a missing key or any other format throws and aborts
        // the task.
        final LocalDate dateOfPrizes = LocalDate.parse(getTaskJson().getString("updDrawingDrawingDate"),
            DateTimeFormatter.ofPattern("yyyyMMdd"));

        Lotteries.getInstance().refreshDrawings(new DrawDatabase(getContext()));
        Drawing newestStored = lottery.getFirstDrawing();
        LocalDate newestDrawingDate = newestStored == null ?
                LocalDate.of(2000, 1, 1) : newestStored.getDate();

        // The push time is recorded per lottery before the dates are compared.
        prefs.putLong("lastPushPrizes_" + lottoID, ZoneTimeUtil.getNowMillis());

        // Prizes are only applied to the newest stored drawing. A push for an older or newer date
        // goes through the server file instead.
        if (dateOfPrizes.equals(newestDrawingDate)) {
            // Existing prizes are overwritten by the pushed values, not kept.
            if (newestStored.hasPrizes()) {
                Log.dm(TAG, lottoID + " drawing (" + newestDrawingDate + ") has already prizes. Will be overridden by received values.");
            }

            String prizes = getTaskJson().getString("updDrawingPrizes");
            String winners = getTaskJson().getString("updDrawingWinners");
            String nextJackpot = getTaskJson().getString("updDrawingNextJackpot");
            // The strings are parsed into arrays by FormatUtils. The jackpot is a whole number
            // scaled by 1_000_000 in int arithmetic, so "12" becomes 12,000,000.
            newestStored.setPrizes(FormatUtils.parseLongs(prizes));
            newestStored.setWinnerCounts(FormatUtils.parseInts(winners));
            newestStored.setNextJackpot(Integer.parseInt(nextJackpot) * 1_000_000);

            DrawDatabase db = new DrawDatabase(getContext());
            // The drawing is saved before the lottery's update stamp and deadline change and
            // before the broadcast, so listeners read the new prizes.
            db.saveDrawing(newestStored);

            lottery.setLastDbUpdate(lastUpd);
            lottery.setSpecialDeadlineDate(getTaskJson().optString("updDrawingNextDeadline", null));

            broadcastDrawingsChanged();
            notifyPrizes(newestStored);
        } else {
            Log.e(TAG, "From server retrieved " + lottoID + " date of prizes (" + dateOfPrizes +
                    ") doesn't match the newest stored drawing (" + newestDrawingDate +
                    "). Update drawings from server file...");
            loadServerFileDrawings(lottery, dateOfPrizes);
        }
    }

    private void notifyPrizes(Drawing drawing) throws JSONException {
        // The task itself may suppress notifications
        if (getTaskJson().optBoolean("updDrawingNoNotification", false)) {
            return;
        }

        Prefs prefs = Prefs.getInstance();
        if (!prefs.getBoolean("gewinnAlarmActivated", false)) {
            Log.dm(TAG, "Winning alarm not activated, therefore no notification!");
            return;
        }
        // Avoid multiple notifications for the same drawing
        Lottery2 lottery = drawing.getLottery();
        // This uses the prizes-specific date, so an earlier drawing notification for the same date
        // does not block this one.
        LocalDate lastNotifDrawing = lottery.getLastNotifiedPrizes();
        if (lastNotifDrawing != null && !lastNotifDrawing.isBefore(drawing.getDate())) {
            Log.dm(TAG, lottery.getCode() + " prizes of drawing from " + drawing.getDate() +
                " already notified.");
            return;
        }

        TicketResults.Summary summary = checkParticipation(drawing);
        if (!summary.hasTips) {
            return;
        }
        // Unlike drawing notifications, there is no no-win notice here. The date is marked only
        // after a win notification is sent, so a result with no tickets or no win stays unmarked.
        if (!summary.hasWins) {
            Log.dm(TAG, "No wins for drawing " + drawing.getDate() +
                    ". Therefore no notification!");
            return;
        }

        // This is always the amount-based notification; big or small is decided inside it from the
        // prize total.
        sendWinNotification(drawing, summary.prizeTotal);

        // Mark notification as executed
        lottery.setLastNotifiedPrizes(drawing.getDate());
    }

}
