/*
 * Keeps pending promo actions in the local database and turns the completed order behind one into
 * saved tickets. storePromoAction records an order under a generated uid; later
 * transferPromoTickets takes the order's tickets from an OrderInfoParser built with that uid,
 * saves the delivered ones through DrawDatabase and deletes the action. Each database method opens
 * its own DatabaseHelper, closes the database in finally and logs failures instead of throwing.
 * The shared instance also carries lastMessage for the caller to read after a transfer.
 */
package app.lottery.provider;

import de.callavan.lotto.R;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.lottery.filter.LotteryStore;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DatabaseHelper;
import app.db.tables.DrawDatabase;
import app.db.tables.PromoAction;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class PromoActionStore {

    private static final String TAG = AppUtils.getClassTag(DatabaseHelper.class);

    /**
     * Created by the first getInstance call and returned unchanged after that.
     */
    private static PromoActionStore instance;

    /**
     * Written only when an empty order is accepted or undelivered tickets are skipped, and never
     * reset here, so it may still hold a message from an earlier transfer.
     */
    public String lastMessage;

    public static PromoActionStore getInstance() {
        if (instance == null) {
            instance = new PromoActionStore();
        }
        return instance;
    }

    public PromoAction[] loadPromoActions(Context context, int typeOfPromoAction) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase db = sqh.getReadableDatabase();
        try {
            return sqh.findPromoActions(typeOfPromoAction, db);
        } catch (Exception e) {
            Log.e(TAG, "Reading promo actions from database failed.", e);
            // A read failure gives an empty array rather than null, so callers can iterate without
            // a check.
            return new PromoAction[0];
        } finally {
            try {
                // Close errors are swallowed so they cannot replace the method's result or an
                // earlier exception.
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                // ignore, we do our best
            }
        }
    }

    public void deletePromoAction(Context context, String actionUid) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase db = sqh.getWritableDatabase();
        try {
            sqh.deletePromoAction(actionUid, db);
        } catch (Exception e) {
            Log.e(TAG, "Deleting PromoAction from database failed. ActionUid = " + actionUid, e);
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                // ignore, we do our best
            }
        }
    }

    public PromoAction loadPromoAction(Context context, String actionUid) {
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase db = sqh.getReadableDatabase();
        try {
            return sqh.findPromoActionByUid(actionUid, db);
        } catch (Exception e) {
            Log.e(TAG, "Retrieving PromoAction from database failed. ActionUid = " + actionUid, e);
            // Failures surface as null, so callers must check for it.
            return null;
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                // ignore, we do our best
            }
        }
    }

    public Ticket[] transferPromoTickets(Context context, PromoAction promoAction, boolean ignoreEmptyTicketArray)
            throws OrderInfoParser.OrderException {
        try {
            return processOrderTickets(context, promoAction, ignoreEmptyTicketArray);
        } catch (OrderInfoParser.OrderException oe) {
            throw oe; // simply handover
        } catch (Exception e) {
            Log.e(TAG,
                    "Invalid order info received from LL. Promo action deleted from database. Deleted promo action: " + promoAction);
            deletePromoAction(context, promoAction.uid);
            return new Ticket[0];
        }
    }

    private Ticket[] processOrderTickets(Context context, PromoAction promoAction, boolean suppressError) throws Exception {
        OrderInfoParser orderParser = new OrderInfoParser(promoAction.uid);
        Ticket[] orderTickets = orderParser.getTickets();
        if (orderTickets.length == 0) {
            // With suppressError set, an empty order still deletes the action but returns quietly
            // with lastMessage filled in.
            if (suppressError) {
                deletePromoAction(context, promoAction.uid);
                lastMessage = "LL returned empty \"tickets\" array.";
                return new Ticket[0];
            } else {
                throw new Exception("orderInfo retrieved from LL contains no tickets");
            }
        }
        LotteryStore store = new DrawDatabase(context);
        List<Ticket> ticketList = new ArrayList<Ticket>();
        int notDeliveredTicketsCount = 0;
        // Undelivered tickets are neither saved nor returned; only their count reaches
        // lastMessage.
        for (Ticket orderTicket : orderTickets) {
            // state 2 = delivered
            if (orderTicket.getLlState() != 2) {
                Log.i(TAG, "LL Order contains a not delivered ticket. Not transferred to app. Ticket: " + orderTicket);
                notDeliveredTicketsCount++;
            } else {
                orderTicket.setLlCreatedExternally(true);
                orderTicket.setLlName(promoAction.name);
                orderTicket.setName(String.format(Texts.getText(R.string.quicktipp_tickets_resolver_ticket_name),
                        orderTicket.getLottery().getDescription()));
                // A save failure ends the loop and propagates to transferPromoTickets, which then
                // deletes the action and returns an empty array even if earlier tickets were
                // already saved.
                store.saveTicket(orderTicket);
                ticketList.add(orderTicket);
            }
        }
        // The action is deleted once the loop ends, whether or not some tickets were undelivered.
        deletePromoAction(context, promoAction.uid);
        if (notDeliveredTicketsCount > 0) {
            lastMessage = "LL returned " + notDeliveredTicketsCount + " not delivered ticket(s).";
        }
        return ticketList.toArray(new Ticket[ticketList.size()]);
    }

    /**
     * cartId goes into name and orderId into tickets; returns the new uid, or null when storing
     * fails.
     */
    public String storePromoAction(Context context, String orderId, String cartId, String cartUrl) {
        String actionUid = generateActionUid();
        PromoAction promoAction = new PromoAction();
        promoAction.uid = actionUid;
        promoAction.name = cartId;
        promoAction.tickets = orderId;
        promoAction.cartUrl = cartUrl;
        DatabaseHelper sqh = new DatabaseHelper(context);
        SQLiteDatabase db = sqh.getWritableDatabase();
        try {
            sqh.storePromoAction(promoAction, db);
        } catch (Exception e) {
            Log.e(TAG, "Storing PromoAction in database failed. " + promoAction, e);
            return null;
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                // ignore, we do our best
            }
        }
        return actionUid;
    }

    private String generateActionUid() {
        Prefs prefs = Prefs.getInstance();
        String installationId = prefs.getString("installationId", "");
        // Takes the last six characters of installationId, or nothing when it has six or fewer;
        // the suffix is the current millis from ZoneTimeUtil modulo 1,000,000 without padding, so
        // millis ending in 000042 give the suffix "42".
        String installId = installationId.length() > 6 ? installationId.substring(installationId.length() - 6) : "";
        return installId + (ZoneTimeUtil.getNowMillis() % 1000000L);
    }
}
