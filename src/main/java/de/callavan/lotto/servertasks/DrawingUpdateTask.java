/*
 * Handles a server push that carries one new drawing for a lottery. The drawing is parsed from the
 * task JSON and compared with the newest drawing in the database. The task then stores it, reads
 * the full server file to fill gaps, replaces the stored drawing on request, or only notifies.
 * When the database ends up holding the drawing, both the direct store path and
 * readServerFileAndUpdate broadcast the change and call notifyWin. notifyWin checks suppression,
 * the alarm setting and the last notified date before summarizing tickets and picking either the
 * base class's amount-based notification or a win-type notification.
 */
package de.callavan.lotto.servertasks;

import de.callavan.lotto.R;

import android.content.Context;

import app.lottery.filter.Texts;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.TicketResults;
import app.lottery.filter.Lotteries;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;

import de.callavan.lotto.gui.NotificationSoundsActivity;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NotificationHelper;
import de.callavan.lotto.util.Prefs;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingUpdateTask extends AbstractDrawingTask {


    private static final String TAG = AppUtils.getClassTag(DrawingUpdateTask.class);

    /**
     * @param taskJson JSON object configuring this task.
     * @param context  Context used by this task.
     */
    protected DrawingUpdateTask(JSONObject taskJson, Context context) {
        super(taskJson, context);
    }


    /**
     * Used when no prize amounts are known, so the win type alone picks the sound and channel, and
     * for big wins also the stored priority preference. The icon is coloured for every type except
     * NO_WIN.
     */
    private void sendWinTypeNotification(WinType winType, String notifText) throws JSONException {

        JSONObject notification = getTaskJson();
        notification.put("notificationText", notifText);
        notification.put("notificationColoredIcon", winType != WinType.NO_WIN);
        notification.put("notificationSelectedTab", "Gewinne");

        String nr = null;
        Prefs prefs = Prefs.getInstance();

        switch (winType) {
            case BIG_WIN:
                nr = NotificationSoundsActivity.getSoundUriOrDefault("soundBigWin");
                notification.put("notificationPriority", prefs.getBoolean("soundBigWinPriority", false));
                notification.put("notificationChannel", "2_lotto_big_win");
                break;
            case SMALL_WIN:
                nr = NotificationSoundsActivity.getSoundUriOrDefault("soundSmallWin");
                notification.put("notificationChannel", "1_lotto_small_win");
                break;
            case NO_WIN:
                nr = NotificationSoundsActivity.getSoundUriOrDefault("soundNoWin");
                notification.put("notificationChannel", "3_lotto_no_win");
                break;
            default:
                throw new RuntimeException("Unknown WinType = \"" + winType + "\" in sendNotification(),");
        }

        notification.put("notificationSoundNew", nr);

        new NotificationHelper().showNotification(notification, getContext());
    }

    /**
     * Delegates to storeDrawing; used only on the explicit replacement path.
     */
    private void saveDrawing(Drawing drawing, long lastUpdate) {
        storeDrawing(drawing, lastUpdate);
    }

    @Override
    public void execute() throws Exception {
        // Cancel execution conditions
        ensureTextResolver();
        Lottery2 lottery = findTaskLottery();
        if (lottery == null) {
            // Lottery not registered
            return;
        }
        String lottoID = lottery.getCode();
        DrawingsDownloader importer = lottery.getDrawingsLoader();

        // optLong returns 0 for a missing key, so an absent value fails the same lower-bound check
        // as a value that is too small.
        final long lastUpd = getTaskJson().optLong("updDrawingLastUpdate");
        if (lastUpd < 201400000000L) {
            throw new Exception("Invalid value \"" + lastUpd + "\" for JSON key \"updDrawingLastUpdate\".");
        }

        // Flag that drawings and wins have changed in the background
        Prefs prefs = Prefs.getInstance();
        // These flags are set before parsing, so they stay set even if parsing fails below.
        prefs.putBoolean("backgroundZiehChanged", true);
        prefs.putBoolean("backgroundGewinnChanged", true);

        Drawing drawing = null;
        try {
            drawing = importer.parseDrawing(getTaskJson(),
                    getTaskJson().getString("updDrawingDrawingDate"),
                    getTaskJson().getString("updDrawingPrimNumbers"),
                    getTaskJson().getString("updDrawingSecNumbers"),
                    getTaskJson().getString("updDrawingPrizes"),
                    getTaskJson().getString("updDrawingWinners"),
                    getTaskJson().getString("updDrawingNextJackpot"));
        } catch (Exception ex) {
            // The error is logged with the lottery code and rethrown, so the task fails instead of
            // going on without a drawing.
            Log.e(TAG, "Creating a " + lottoID + " drawing object from JSON values failed.", ex);
            throw ex;
        }

        // The comparison uses the date of the drawing that should precede the received one. When
        // that date equals the newest stored date, the received drawing is the next one expected.
        final LocalDate drawingDate = drawing.getPreviousDrawingDate();

        // Reloads drawings from the database so getFirstDrawing reflects the stored state; it
        // gives the newest drawing, or null when none is stored.
        Lotteries.getInstance().refreshDrawings(new DrawDatabase(getContext()));
        // If no drawings have been imported yet, any date is newer than this fallback date
        Drawing newestStored = lottery.getFirstDrawing();
        LocalDate newestDrawingDate = newestStored == null ?
                LocalDate.of(2000, 1, 1) : newestStored.getDate();

        // The push time is recorded per lottery code even when nothing gets stored afterwards.
        prefs.putLong("lastPushDrawing_" + lottoID, ZoneTimeUtil.getNowMillis());

        // Example: the newest stored drawing is from a Wednesday, and the received Saturday
        // drawing's previous date is that Wednesday. The dates match, so with Wednesday's prizes
        // stored the Saturday drawing is saved directly. If the previous date were a drawing after
        // that Wednesday, one drawing would be missing and the server file would be read instead.
        if (drawingDate.equals(newestDrawingDate)) {
            // Here the stored predecessor has no prizes, or nothing is stored and the previous
            // date equals the fallback. The server file is read so that complete drawings come in.
            if (newestStored == null || !newestStored.hasPrizes()) {
                Log.dm(TAG, "Retrieved " + lottoID + " drawing (" + drawing.getDate() +
                        ") is the expected \"next drawing\", but the newest stored drawing doesn't have prizes." +
                        " Read " + lottoID + " server file...");
                readServerFileAndUpdate(drawing);
            } else {
                // Retrieved drawing directly follows the newest drawing stored in DB
                Log.dm(TAG, "Retrieved " + lottoID + " drawing (" + drawing.getDate() +
                        ") is the expected \"next drawing\". Will be added to DB.");
                // The drawing is stored before the broadcast so receivers read the new data;
                // notification comes last.
                storeDrawing(drawing, lastUpd);
                broadcastDrawingsChanged();

                notifyWin(drawing);
            }
        } else if (drawingDate.isAfter(newestDrawingDate)) {
            // Drawings are missing locally, so the server file must be read
            Log.dm(TAG, "Retrieved " + lottoID + " drawing (" + drawing.getDate() +
                    ") is newer than the expected \"next drawing\". Read " + lottoID + " server file...");
            readServerFileAndUpdate(drawing);
        } else {
            // At this point the previous date lies before the newest stored date. Only a received
            // drawing whose own date equals the newest stored date is handled; any older drawing
            // is logged and dropped.
            if (!drawing.getDate().equals(newestDrawingDate)) {
                Log.e(TAG, "From server retrieved " + lottoID + " drawing (" + drawing.getDate() +
                        ") is older than newest stored drawing (" + newestDrawingDate +
                        "). We can't replace old drawings");
            } else {
                // "updDrawingDrawingDate" equals the date of the newest stored drawing in DB
                Log.dm(TAG, "Retrieved drawing equals newest stored drawing. Replacement requested?");
                if (getTaskJson().optBoolean("updDrawingReplaceDrawing", false)) {
                    saveDrawing(drawing, lastUpd);
                    broadcastDrawingsChanged();
                    Log.i(TAG, "Retrieved drawing equals current drawing in DB. Current drawing replaced.");
                } else {
                    // Only notify if the drawing took place recently
                    if (ChronoUnit.HOURS.between(drawing.getDateTime(),
                        ZoneTimeUtil.getNow()) < 5L) {
                        notifyWin(drawing);
                    }
                    Log.i(TAG, "Retrieved drawing equals newest stored drawing in DB. " +
                        "Newest stored drawing not replaced due to JSON value \"updDrawingReplaceDrawing\" is false or not set.");
                }
            }
        }
    }

    /**
     * The lottery's loader, tagged "GZ", fetches drawings into the database. A failed download is
     * logged and ends the method without notifying. Notification happens only when the newest
     * stored drawing afterwards has the received drawing's date.
     */
    private void readServerFileAndUpdate(Drawing drawing) throws JSONException {
        Lottery2 lottery = drawing.getLottery();

        DrawDatabase db = new DrawDatabase(getContext());
        try {
            DrawingsDownloader importer = lottery.getDrawingsLoader();
            importer.setTag("GZ");
            importer.loadDrawings(db, true,
                AppUtils.getVersionName(getContext()));
        } catch (Exception ex) {
            Log.d(TAG, "Reading " + lottery.getCode() + " server file failed. " +
                    AppUtils.describeThrowable(ex));
            return;
        }
        // Replaces the lottery's in-memory drawings with what the database now holds, so
        // getFirstDrawing below sees the download.
        lottery.setDrawings(db.getDrawings(lottery));

        Drawing newestStored = lottery.getFirstDrawing();
        if (newestStored != null && newestStored.getDate().equals(drawing.getDate())) {
            Log.dm(TAG, "Db is up-to-date now for " + lottery + ". Notify user, if appropriate.");
            lottery.setSpecialDeadlineDate(getTaskJson().optString("updDrawingNextDeadline", null));
            broadcastDrawingsChanged();
            notifyWin(drawing);
        } else {
            Log.w(TAG, "Db still isn't up-to-date for " + lottery + ". Don't notify user.");
        }
    }

    /**
     * Saves the drawing, then records the task's update stamp and next deadline on its lottery.
     * optString with a null default passes null when the deadline key is absent.
     */
    private void storeDrawing(Drawing drawing, long lastUpdate) {
        DrawDatabase db = new DrawDatabase(getContext());
        db.saveDrawing(drawing);

        drawing.getLottery().setLastDbUpdate(lastUpdate);
        String nextDeadline = getTaskJson().optString("updDrawingNextDeadline", null);
        drawing.getLottery().setSpecialDeadlineDate(nextDeadline);
    }

    /**
     * The checks run in this order: task suppression, the user's alarm preference, then the
     * per-lottery last notified date, and only then the ticket summary.
     */
    private void notifyWin(Drawing drawing) throws JSONException {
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
        LocalDate lastNotifDrawing = lottery.getLastNotifiedDrawing();
        // A recorded date equal to or after the drawing date means the drawing was already
        // handled. Only a strictly earlier date, or none at all, lets the check continue.
        if (lastNotifDrawing != null && !lastNotifDrawing.isBefore(drawing.getDate())) {
            Log.dm(TAG, lottery.getCode() + " drawing from " + drawing.getDate() +
                    " already notified.");
            return;
        }

        TicketResults.Summary summary = checkParticipation(drawing);
        // Without tickets for this drawing nothing is marked, so a later call checks again.
        if (!summary.hasTips) {
            return;
        }
        if (summary.hasWins) {
            String sTextWinNotif = Texts.formatText(R.string.notification_content_text_win, lottery.getDescription());
            // With prize amounts, the base class builds a notification that shows the amount.
            // Without them, only the jackpot flag decides between big and small.
            if (drawing.hasPrizes()) {
                sendWinNotification(drawing, summary.prizeTotal);
            } else {
                sendWinTypeNotification(summary.hasJackpot ? WinType.BIG_WIN : WinType.SMALL_WIN, sTextWinNotif);
            }
        } else {
            // A no-win notice is sent only if the user asked for one. The drawing is still marked
            // as notified afterwards either way.
            if (prefs.getBoolean("alarmNotifyNoGewinn", false)) {
                String sTextWinNotif = Texts.formatText(R.string.notification_content_text_nowin, lottery.getDescription());
                sendWinTypeNotification(WinType.NO_WIN, sTextWinNotif);
            }
        }
        // Mark notification as executed
        lottery.setLastNotifiedDrawing(drawing.getDate());
    }

    /**
     * Selects the sound and channel in sendWinTypeNotification.
     */
    private enum WinType {
        SMALL_WIN, BIG_WIN, NO_WIN
    }

}
