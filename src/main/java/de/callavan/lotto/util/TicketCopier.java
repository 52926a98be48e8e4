package de.callavan.lotto.util;

import android.content.Context;

import app.db.tables.DrawDatabase;
import app.brilelia.LottoTicket;
import app.lottery.core.gcm.ServerMessenger;
import app.lottery.filter.LotteryStore;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Repairs Calvoro tickets whose child ticket id is used by more than
 * one ticket: every further ticket using an already used child id gets a
 * new child ticket, and the child tickets of the first users are updated
 * from their parents. The findings are reported to the server.
 */
public class TicketCopier {

	private static final String TAG = AppUtils.getClassTag(TicketCopier.class);

	/**
	 * Accumulates over every call on this instance and is never cleared, so the server report
	 * lists all parents touched so far.
	 */
	private List<Long> affectedParentIds = new ArrayList<Long>();
	private LotteryStore ticketStore;
	/**
	 * Starts at 0 and is shared by all copies made by this instance, so two new child tickets in
	 * one run never get the same uid.
	 */
	private long lastChildId;

	public TicketCopier(Context context){
		ticketStore = new DrawDatabase(context);
	}

	public void fixCopiedTickets(){
		Set<Long> usedChildIds = new HashSet<Long>();
		Set<Long> copiedChildIds = new HashSet<Long>();
		List<Ticket> firstUsedList = new ArrayList<Ticket>();

		Lottery2 ej = Lotteries.getInstance().getLotteryByInternalName("Calvoro");
		Ticket[] tickets = ej.getTicketTypes();
		int copiedCnt = 0;
		foreach: for( Ticket ticket : tickets ){
			long childUid = ticket.getChildUid();
			// -1 means the ticket has no child ticket.
			if( childUid == -1 )
				continue foreach;
			// Set.add returns false for a uid already seen. The first ticket in getTicketTypes()
			// order keeps the child, and every later one gets a copy.
			if( !usedChildIds.add(childUid) ){
				copiedCnt++;
				// The warning is logged only once per run, however many duplicates are found.
				if( copiedCnt == 1 ){
					Log.w(TAG, "*** \"Copy EJ ticket with add. lotteries\" issue detected! ***");
				}
				copyChildTicket(ticket);
				copiedChildIds.add(childUid);
			}else{
				firstUsedList.add(ticket);
			}
		}

		// With no duplicates nothing is stored and nothing is sent to the server.
		if( copiedCnt > 0 ){
			for( Ticket ticket : firstUsedList ){
				// Only first users of a uid that was duplicated are refreshed. Their existing
				// child object keeps its uid and is relinked and stored again.
				if( copiedChildIds.contains(ticket.getChildUid())){
					LottoTicket child = (LottoTicket) ticket.getChildTicket();
					child.setParentUid(ticket.getUid());
					applyTicketDetails(ticket, child);
					ticketStore.saveTicket(child);
					Log.i(TAG, "Child ticket updated from parent: " + child);
					affectedParentIds.add(ticket.getUid());
				}
			}
			ServerMessenger serverMsg = new ServerMessenger();
			serverMsg.sendLogMessage(
				"EjIssue",
				"Copy EJ ticket issue",
				true, null,
				new String[]{
					copiedCnt + " issue(s)",
					"Multiple used child ids: " + copiedChildIds.toString(),
					"Affected parents: " + affectedParentIds.toString()});
		}
	}

	private void copyChildTicket( Ticket parent ){
		// The shared child is only read here as the source of the copy. It is neither modified nor
		// stored.
		LottoTicket childTicket = (LottoTicket)parent.getChildTicket();
		Log.i( TAG, "Copying child ticket ... " + childTicket );

		//1. create new child ticket:
		LottoTicket newTicket = new LottoTicket();
		newTicket.setParentUid(parent.getUid());
		//avoid reusing the id of the previously created child ticket:
		if( newTicket.getUid() == lastChildId )
			newTicket.setUid(++lastChildId);
		else
			lastChildId = newTicket.getUid();

		//2. update parent:
		parent.setChildUid(newTicket.getUid());

		//3. update newTicket from old childTicket:
		newTicket.setSpiel77Wed(childTicket.isSpiel77Wed());
		newTicket.setSpiel77Sat(childTicket.isSpiel77Sat());
		newTicket.setSuper6Wed(childTicket.isSuper6Wed());
		newTicket.setSuper6Sat(childTicket.isSuper6Sat());
		newTicket.setGluecksSpirale(childTicket.isGluecksSpirale());
		newTicket.setTicketNo(childTicket.getTicketNo());
		// Must run after the draw flags above are set, because it derives weekdays and first
		// participation from them.
		applyTicketDetails(parent, newTicket);
		newTicket.setCost(childTicket.getCost());
		newTicket.setCharge(childTicket.getCharge());
		newTicket.setCostAndCharge(childTicket.getCostAndCharge());
		newTicket.setChargeInterval(childTicket.getChargeInterval());
		
		//4. store copied parent:
		ticketStore.saveTicket(parent);
		Log.i(TAG, "EJ ticket updated (new childId): " + parent);
		// The parent is stored before the new child it now points to.
		affectedParentIds.add(parent.getUid());

		//5. store newTicket:
		ticketStore.saveTicket(newTicket);
		Log.i(TAG, "New child ticket created: " + newTicket);
	}

	private void applyTicketDetails( Ticket parent, LottoTicket ticket ){
		//recover basic ticket attributes:
		ticket.setName(parent.getName());

		//participation weekdays and first participation derived from the selected draws:
		Set<DayOfWeek> weekdays = new HashSet<DayOfWeek>();
		LocalDate d = null;
		// Saturday wins: if any Saturday draw is set, plusDays(1L) gives the first participation and the
		// Wednesday plusDays(5L) is not used. With no draw set, the weekdays are empty and the first
		// participation is null.
		if( ticket.isSpiel77Sat() || ticket.isSuper6Sat() || ticket.isGluecksSpirale() ){
			weekdays.add(DayOfWeek.SATURDAY);
			d = parent.getFirstParticipation().plusDays(1L);
		}
		if( ticket.isSpiel77Wed() || ticket.isSuper6Wed() ){
			weekdays.add(DayOfWeek.WEDNESDAY);
			if( d == null ){
				d = parent.getFirstParticipation().plusDays(5L);
			}
		}
		ticket.setFirstParticipation(d);
		ticket.setWeekdays(weekdays);

		ticket.setDurationInWeeks(parent.getDurationInWeeks());
		if( parent.hasSubscriptionEndSet() ){
			// The end is computed from the child's own last participation for this parent, not
			// copied from the parent.
			ticket.setSubscriptionEnd(ticket.getChildLastParticipation(parent));
		}
		ticket.setSystemTicket(parent.isSystemTicket());
		ticket.setTicketIndex(parent.getTicketIndex());
		ticket.setOnlineTicket(parent.isOnlineTicket());
		ticket.setProvider(parent.getProvider());
		ticket.setJackpotRatio(parent.getJackpotRatio());
	}
	
}
