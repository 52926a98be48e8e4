package app.lottery.filter;

import de.callavan.lotto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/**
 * Models a lottery ticket
 */
 public abstract class Ticket {

    /**
     * -1 until setDbId assigns a value.
     */
    protected int dbId = -1;

    protected String name;
    protected String description;
    protected String llName;
    protected int ticketIndex;
    /**
     * -1 means no ticket number; describe then leaves the ticketNo label out.
     */
    protected int ticketNo = -1;

    /**
     * Defaults to the creation time in milliseconds. equals and hashCode use only uid, so changing
     * it while the ticket is in a hash set or map breaks lookups.
     */
    protected long uid = ZoneTimeUtil.getNowMillis();
    /**
     * -1 means no link. hasParent and hasChild test against -1, and describe omits the label for
     * -1.
     */
    protected long parentUid = - 1;
    protected long childUid = -1;

    protected LocalDate firstParticipation;
    private LocalDate subscriptionEnd;
    private int chargeInterval;
    /**
     * 1 means no reduction. hasReducedJackpotRatio treats anything from 0.99999 upward as
     * unreduced.
     */
    private float jackpotRatio = 1;
    protected LocalDateTime llDate;
    protected LocalDateTime lastUpdate = ZoneTimeUtil.getNow();

    protected int durationInWeeks;

    /**
     * A set of {@link DayOfWeek}s for the participation of ticket
     */
    protected Set<DayOfWeek> weekdays = new HashSet<>();
    /**
     * The ticket's cost, returned by getCost. getWeekdayCount counts the weekdays set instead.
     */
    private int cost = -1;

    private int charge = -1;
    
    protected int llSubscriptionInterval;
    private int costAndCharge = -1;

    /**
     * setPlays, addPlay and removePlay refresh systemTicket. Changes made through the list
     * returned by getPlays do not.
     */
    protected List<Play> plays = new ArrayList<>();
    protected boolean systemTicket;

    protected String provider;
    /**
     * Codes 0 to 4 have labels in describe. Other values print without a label.
     */
    protected int llState = 0;

    protected boolean doubleJackpot;
    protected int minimumJackpot;
    protected boolean jackpotHunt;
    protected long syncTime = 0;

    protected boolean llCreatedExternally;
    protected boolean onlineTicket;

    /**
     * True as soon as any play has a system play type. It is recomputed in full after every change
     * to the play list.
     */
    private void updateSystemTicketFlag() {
    	systemTicket = false;
    	for(Play p : plays) {
    		if(p.getPlayType().isSystem()) {
    			systemTicket = true;
    			break;
    		}
    	}
    }
    
    /**
     * find the last drawing, counting only weekday drawings whose jackpot reaches the minimum
     * @return last drawing
     */
    private LocalDate findLastDrawingWithMinimumJackpot() {
    	// With no weekdays, hasWeekday never matches and nextWeek starts at 0. The open loop below
    	// would then never return.
    	if(getWeekdayCount()==0) {
    		return findLastDrawingOfDuration();
    	}

        // Number of qualifying drawings still to count. For example, 4 weeks with 2 weekdays gives
        // 8.
        int nextWeek = durationInWeeks*getWeekdayCount();

        // -1 when the first participation has no entry in the drawing history.
        int nextDrawingIndex = getLottery().findDrawingIndex(firstParticipation);
        if(nextDrawingIndex == -1) {
            return findLastDrawingOfDuration();
        }

        LocalDate found = null;

        Drawing[] drawings = getLottery().getDrawings();
        // The loop reads drawings[i+1], so the start index must be at most length-2.
        if(nextDrawingIndex>drawings.length-2) {
            // there are no jackpots yet
            return findLastDrawingOfDuration();
        }
        // Walks from the first participation's index down to 0. A drawing counts only if its
        // weekday matches and the next jackpot of the entry at i+1 reaches minimumJackpot.
        for(int i=nextDrawingIndex;i>=0;i--) {
            found = drawings[i].getDate();
            if(hasWeekday(found.getDayOfWeek())) {
            	// is jackpot big enough
            	Drawing followingDrawing = drawings[i+1];
            	if(minimumJackpot>followingDrawing.getNextJackpot()) {
            		continue;
            	}
                nextWeek--;
                if(nextWeek==0) {
                    return found;
                }
            }
        }
        // Once the history is used up, counting continues with getFollowingDrawing and no jackpot
        // check. found is never null here because the loop above runs at least once.
        for(;;) {
            LocalDate drawingDate = getLottery().getFollowingDrawing(found);
            if(hasWeekday(drawingDate.getDayOfWeek())) {
            	nextWeek--;
                if(nextWeek==0) {
                    return drawingDate;
                }
            }
            found = drawingDate;
        }  
    }
    
    /**
     * find the last drawing based on first participation date and duration
     * @return last drawing
     */
    private LocalDate findLastDrawingOfDuration() {
    	// For example, durationInWeeks 3 passes 14. The loop then keeps the largest offset from 1
    	// to 6 that hasWeekday accepts, and falls back to found when none does.
    	LocalDate found = this.firstParticipation.plusDays((durationInWeeks-1)*7);
    	LocalDate n = null;
    	for(int i=1;i<7;i++) {
    		LocalDate d = found.plusDays(i);
    		if(hasWeekday(d.getDayOfWeek())) {
    			n = d;
    		}
    	}
    	return n!=null ? n : found;
    }
    
    /**
     * Null when the history lacks the first participation, has no following entry, or holds no
     * qualifying drawing. Callers read null as an open jackpot hunt.
     */
    private LocalDate findJackpotHuntEnd() {
        int nextDrawingIndex = getLottery().findDrawingIndex(firstParticipation);
        if(nextDrawingIndex == -1) {
            return null;
        }

        Drawing[] drawings = getLottery().getDrawings();
        if(nextDrawingIndex>drawings.length-2) {
            // there are no jackpots yet
            return null;
        }
        
        for(int i=nextDrawingIndex;i>=0;i--) {
            Drawing drawing = drawings[i];
            LocalDate drawingDate = drawing.getDate();
            if(!hasWeekday(drawingDate.getDayOfWeek())) {
            	continue;
            }
            Drawing followingJackpot = drawings[i+1];
            // The drawing is skipped when a minimum is set and the next jackpot is below it.
            if(hasMinimumJackpot()) {
            	if(this.minimumJackpot>followingJackpot.getNextJackpot()) {
            		continue;
            	}
            }
            // Returns the first drawing, counting down from the start index, that isJackpotBelow
            // the following entry's next jackpot.
            if(drawing.isJackpotBelow(followingJackpot.getNextJackpot())) {
                return drawing.getDate();
            }
        }

        return null;
    }

    /**
     * Return the description for lottery, ticket name, uid, parentUid, childUid, firstParticipation,
     * subscriptionEnd, durationInWeeks, ticket number, weekdays, number of plays and state
     * @param name tickets name
     * @return a text describing the ticket
     */
    public String describe(String name) {
        // Fields at their default values (-1, false, 0) are left out of the text.
        String parentUidLabel = parentUid ==-1 ? "" : (", parentUid="+ parentUid);        
        String childUidLabel = childUid ==-1 ? "" : (", childUid="+ childUid);
        String ticketNoLabel = ticketNo ==-1 ? "" : (", ticketNo="+ ticketNo);
        String doubleJackpotLabel = doubleJackpot?", doubleJackpot=true":"";
        // Integer division drops the remainder: 2,500,000 shows as "2 Mio.".
        String minimumJackpotLabel = minimumJackpot ==0 ? "" : (", minimumJackpot="+minimumJackpot/1000000+" Mio."); 
        String jackpotHuntLabel = jackpotHunt ? ", jackpotHunt=true" : "";
        String llStateLabel = "";
        switch (llState) {
			case 0:
				llStateLabel = " (NOT_LL)";
				break;
			case 1:
				llStateLabel = " (DELIVERY_TRIED)";
				break;
			case 2:
				llStateLabel = " (SUCCESS)";
				break;
			case 3:
				llStateLabel = " (ERROR)";
				break;
			case 4:
				llStateLabel = " (NOT_DELIVERED)";
				break;
			default:
				break;
		}
              
        return getLottery().getDescription()+" ticket: name="+name+", dbId="+dbId+", uid="+uid+parentUidLabel+childUidLabel
                +", firstParticipation="+firstParticipation+", subscriptionEnd="+ subscriptionEnd+", durationInWeeks="+
                durationInWeeks+ticketNoLabel+", participationWeekdays="+weekdays+", noOfPlays="+plays.size()+", lastUpdate="+lastUpdate
                +", systemTicket="+ systemTicket+", provider="+provider+", llState="+llState+llStateLabel+doubleJackpotLabel+minimumJackpotLabel+jackpotHuntLabel;
    }

    public int getNoneCount() { return 0; }

    /**
     * Due only when the hour count taken between the participation range of the last drawing and
     * now is at least 2. No last drawing means not due.
     */
    public boolean isDueForPlay() {
        LocalDate lastDrawing = getLastDrawing();
        if(lastDrawing == null) { return false; }
        LocalDateTime participation = getParticipationRangeFor(lastDrawing);
        org.threeten.bp.temporal.ChronoUnit hours = org.threeten.bp.temporal.ChronoUnit.HOURS;
        long numberOfHours = hours.between(participation, ZoneTimeUtil.getNow());
        return numberOfHours >= 2;
    }

    /**
     * @return true if this ticket and, when present, its linked ticket are due for play.
     */
    public boolean isDueWithChild() {
        Ticket child = getChildTicket();
        if(child==null) {
            return isDueForPlay();
        }
        return isDueForPlay() && child.isDueForPlay();
    }

    /**
     * Identity is the uid alone. Other fields may differ.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        
        if(obj instanceof Ticket) {
            Ticket other = (Ticket)obj;
            return other.getUid() == getUid();
        }
                
        return false;
    }

    public List<Play> getPlays() {
        return plays;
    }

    
    /**
     * True as soon as a server ticket is unknown locally or its lastUpdate isAfter(...) the local one.
     * An empty serverTickets gives false.
     */
    public static boolean overlaps(Ticket[] myTickets, Ticket[] serverTickets) {
        Map<Long,Ticket>myTicketsMap = mapByUid(myTickets);
        for(Ticket ticket : serverTickets) {
            Ticket ticket2 = myTicketsMap.get(ticket.getUid());
            if(ticket2==null) {
                return true;
            }

            if(ticket.getLastUpdate().isAfter(ticket2.getLastUpdate())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A later ticket with the same uid replaces the earlier one.
     */
    public static Map<Long,Ticket> mapByUid(Ticket[] tickets) {
        Map<Long,Ticket>map = new HashMap<Long,Ticket>();
        for(Ticket ticket : tickets) {
            map.put(ticket.getUid(),ticket);
        }
        return map;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public float getJackpotRatio() {
        return jackpotRatio;
    }

    public int getCharge() {
        return charge;
    }

    public int getChargeInterval() {
        return chargeInterval;
    }

    public int getCost() {
        return cost;
    }

    public int getCostAndCharge() {
        return costAndCharge;
    }

    public LocalDate getSubscriptionEnd() {
        return subscriptionEnd;
    }

    /**
     * Sets the end of a subscription ticket
     * @param subscriptionEnd a drawing date of the lottery or null
     */
    public void setSubscriptionEnd(LocalDate subscriptionEnd) {
        // null is always accepted. A non-null end must be a drawing date and is allowed only while
        // durationInWeeks is 0 and jackpot hunt is off, so set those first.
        if(subscriptionEnd != null) {
            if(!getLottery().isDrawingDate(subscriptionEnd)) {
                throw new LotteryException("subscriptionEnd = "+subscriptionEnd+" is not a drawing date of lottery "+getLottery());
            }
            if(durationInWeeks != 0 || isJackpotHunt()) {
                throw new LotteryException("Set subscriptionEnd to non null value only for subscription tickets. Use setDurationInWeeks() otherwise.");
            }
        }
        this.subscriptionEnd = subscriptionEnd;
    }

    public String getDescription() {
        return description;
    }

    

    public LocalDate getEarliestFirstParticipation() {
        Ticket child = getChildTicket();
        if(child==null) {
            return getFirstParticipation();
        }

        // Takes the child's date when isBefore(...) holds against this ticket's date, otherwise this
        // ticket's own.
        LocalDate myEarliest = child.getFirstParticipation().isBefore(getFirstParticipation()) ? child.getFirstParticipation() : getFirstParticipation();
        return myEarliest;
    }

    public long getSyncTime() {
        return syncTime;
    }

    

    public int getTicketIndex() {
        return ticketIndex;
    }

    

    public int getTicketNo() {
        return ticketNo;
    }

    public long getUid() {
        return uid;
    }

    /**
     * @return true if the ticket has a child ticket.
     */
    public boolean hasChild() {
        return childUid != -1;
    }
    
    /**
     * @return true if the ticket has plays.
     */
    public boolean hasPlays() {
        return plays.size()>0;
    }

    public boolean hasMinimumJackpot() {
        return minimumJackpot>0;
    }

    public boolean hasParent() {
        return parentUid != -1;
    }

    /**
     * @return true when state is not delivery tried.
     */
    public boolean hasOtherLlState() {
        return getLlState()!=1;
    }

    /**
     * Only unlimited tickets report an end set, whatever the field holds.
     */
    public boolean hasSubscriptionEndSet() {
        return isUnlimited() && subscriptionEnd!=null;
    }

    public boolean isDoubleJackpot() {
        return doubleJackpot;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public void setChargeInterval(int chargeInterval) {
        this.chargeInterval = chargeInterval;
    }

    /**
     * Truncates uid to int. Equal uids give equal hashes, which keeps this consistent with equals.
     */
    public int hashCode() {
        return (int)uid;
    }

    /**
     *
     * @return Date of the ticket's last drawing, if the ticket is subscription ticket with end date set, this end
     * date is returned.
     */
    public LocalDate getLastDrawing() {
    	// Order matters. A jackpot hunt with duration 0 is not unlimited and reaches the hunt
    	// branch. Unlimited tickets return subscriptionEnd, which may be null.
    	if(isUnlimited()) {
        	return subscriptionEnd;
        }
    	if(isJackpotHunt()) {
    		return findJackpotHuntEnd();
    	}
    	
    	if(hasMinimumJackpot()) {
			return findLastDrawingWithMinimumJackpot();
		}
        
		return findLastDrawingOfDuration();
    }

    /**
     * @return the later last drawing of this ticket and its linked child ticket, or the last drawing
     * of this ticket when one of them is missing.
     */
    public LocalDate getLastDrawingWithChild() {
        Ticket child = getChildTicket();
        if(child==null) {
            return getLastDrawing();
        }

        // If either side has no next drawing, this ticket's own value is returned, which may
        // itself be null.
        if(getLastDrawing()==null || child.getLastDrawing()==null) {
        	return getLastDrawing();
        }
        LocalDate myNext = child.getLastDrawing().isAfter(getLastDrawing()) ? child.getLastDrawing() : getLastDrawing();
        return myNext;
    }
    
    public void setTicketIndex(int ticketIndex) {
        this.ticketIndex = ticketIndex;
    }
    
    public void setTicketNo(int ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getLlName() {
    	return this.llName;
    }

    public int getLlState() {
        return llState;
    }

    public int getLlSubscriptionInterval() {
        return llSubscriptionInterval;
    }

    public void setLlSubscriptionInterval(int llSubscriptionInterval) {
        this.llSubscriptionInterval = llSubscriptionInterval;
    }

    public abstract Lottery2 getLottery();

    public String getLotteryName() {
        return getLottery().getDescription();
    }

    public int getMinimumJackpot() {
        return minimumJackpot;
    }

    /**
     * Integer division: 2,500,000 gives 2.
     */
    public int getMinimumJackpotMio() {
        return minimumJackpot/1000000;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return describe(name);
    }

    /**
     *
     * @return totalPlays for all plays used for tickets.
     */
    public int getTotalPlayCount() {
        int totalPlayCount = 0;
        for(Play play : getPlays()) {
            totalPlayCount += play.getPlayType().getCombinationCount();
        }
        return totalPlayCount;
    }

    /**
     * Count participations up to now.
     * @return participation count
     */
    public int getParticipationCount() {
        return countParticipations(ZoneTimeUtil.getNow());
    }

    public long getParentUid() {
        return parentUid;
    }

    public List<LocalDate> getParticipationDates() {
        return getParticipationsInRange(ZoneTimeUtil.getNow());
    }

    public Set<DayOfWeek> getWeekdays() {
        return weekdays;
    }

    /**
     * @return number of participation weekdays
     */
    public int getWeekdayCount() {
        return weekdays.size();
    }

    public Set<DayOfWeek> getAllWeekdays() {
        Ticket child = getChildTicket();
        if(child==null) {
            return weekdays;
        }
        Set<DayOfWeek> allWeekdays = new HashSet<DayOfWeek>();
        allWeekdays.addAll(getWeekdays());
        allWeekdays.addAll(child.getWeekdays());
        return allWeekdays;
    }

    /**
     * @return true, when the duration is 0 and the ticket is not jackpot hunt.
     */
    public boolean isUnlimited() {
    	// A jackpot hunt is never unlimited, even with duration 0.
    	return durationInWeeks==0 && !isJackpotHunt();
    }
    
    /**
     * @return a ticket uid when it has a child ticket. Else -1 is returned.
     */
    public long getChildUid() {
        return childUid;
    }

    public void setParentUid(long parentUid) {
        this.parentUid = parentUid;
    }

    public String describeParticipation() {
        return describeRange(getFirstParticipation(), getLastDrawing());
    }
    
    /**
     * Describe first participation and last drawing taking into account the other play date,
     * when the ticket has a child.
     * @return first and last participation
     */
    public String describeParticipationWithChild() {
        Ticket child = getChildTicket();
        if(child==null) {
            return describeParticipation();
        }
        
        LocalDate myFirst = child.getFirstParticipation().isBefore(getFirstParticipation()) ? child.getFirstParticipation() : getFirstParticipation();
        // null when either ticket lacks a last drawing. getLastDrawingWithChild falls back to this
        // ticket's value instead.
        LocalDate myNext = getLastDrawing()!=null && child.getLastDrawing()!=null ? (child.getLastDrawing().isAfter(getLastDrawing()) ? child.getLastDrawing() : getLastDrawing()) : null;
        return describeRange(myFirst, myNext);
    }

    public LocalDateTime getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(LocalDateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public LocalDateTime getLlDate() {
        return llDate;
    }

    public void setLlDate(LocalDateTime llDate) {
        this.llDate = llDate;
    }

    public LocalDate findNextParticipation(LocalDate lastParticipation, boolean checkAllParicipations) {
    	// Both forward loops below end only on a matching weekday, so an empty set would never
    	// return.
    	if(getWeekdayCount()==0) {
    		throw new LotteryException("getNextParticipation() No participation weekdays defined.");
    	}
    	LocalDate currentDrawing;
    	// null starts at the lottery's upcoming drawing. Otherwise the search starts at the
    	// drawing after lastParticipation.
    	if(lastParticipation==null) {
    		currentDrawing = getLottery().getUpcomingDrawingDate();
    	}
    	else {
    		currentDrawing = getLottery().getFollowingDrawing(lastParticipation);
    	}

    	if(currentDrawing.isBefore(firstParticipation)) {
    		// still in the future
    		return firstParticipation;
        }

    	// Ignores the ticket's end and returns the first drawing on a participation weekday.
    	if(checkAllParicipations) {
    		// check all drawings staring with the current drawing
    		if(hasWeekday(currentDrawing.getDayOfWeek())) {
        		return currentDrawing;
        	}

    		// walk forward through all draws
    		for(;;) {
        		currentDrawing = getLottery().getFollowingDrawing(currentDrawing);
        		if(hasWeekday(currentDrawing.getDayOfWeek())) {
            		return currentDrawing;
        		}
        	}
    	}
    	else {
    		LocalDate nextFulfilledParticipation = getLastDrawing();
    		if(nextFulfilledParticipation != null) {
    			// Returns null once the current drawing isAfter(...) the date from getLastDrawing. A
    			// null date means no end applies.
    			if(currentDrawing.isAfter(nextFulfilledParticipation)) {
    				return null;
    			}
    		}
    		
	    	// check the current drawing
	    	if(hasWeekday(currentDrawing.getDayOfWeek())) {
	    		if(nextFulfilledParticipation==null) {
	    			return currentDrawing;
	    		}
	    		
	    		if(currentDrawing.isAfter(nextFulfilledParticipation)) {
	    			return null;
	    		}
    			return currentDrawing;
	    	}
	
	    	// walk forward to next
	    	for(;;) {
	    		currentDrawing = getLottery().getFollowingDrawing(currentDrawing);
	    		if(hasWeekday(currentDrawing.getDayOfWeek())) {
	    			break;
	    		}
	    	}
    		
			if(nextFulfilledParticipation==null) {
				return currentDrawing;
			}
			
    		if(currentDrawing.isAfter(nextFulfilledParticipation)) {
    			return null;
    		}
    		return currentDrawing;
    	}
    }

	public void setChildUid(long childUid) {
		this.childUid = childUid;
	}

    /**
     * Sets first participation date for ticket
     * @param firstParticipation
     */
	public void setFirstParticipation(LocalDate firstParticipation) {
        // Lotteries without drawing weekdays skip the drawing-date check.
        if(getLottery().getWeekdays().length>0 && !getLottery().isDrawingDate(firstParticipation)) {
            throw new LotteryException("firstParticipation = "+firstParticipation+" is not a drawing date of lottery "+getLottery());
        }
        this.firstParticipation = firstParticipation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocalDate findPreviousParticipation(LocalDate lastParticipation, boolean checkAllParicipations) {
    	return findPreviousParticipationWithFlag(lastParticipation, checkAllParicipations, false);
    }

	public void setMinimumJackpot(int minimumJackpot) {
		this.minimumJackpot = minimumJackpot;
	}
	
	public void setJackpotHunt(boolean jackpotHunt) {
		this.jackpotHunt = jackpotHunt;
	}
	
	/**
     * Return all participations from the first participation up to the end of the given range
     * @param participationRange
     * @return participations
     */
    public List<LocalDate> getParticipationsInRange(LocalDateTime participationRange) {
        List<LocalDate> participations = new ArrayList<LocalDate>();
        LocalDate participationRangeEnd;
        // Open-ended tickets take the end from the given range, moved back by minusDays(1) on a drawing date
        // depending on the drawing time. Other tickets end at getLastDrawing.
        if(isUnlimited() || isJackpotHunt()) {
        	LocalDate day = participationRange.toLocalDate();
        	if(getLottery().isDrawingDate(day)) {
        		if(participationRange.toLocalTime().isBefore(getLottery().getDrawingTime(day))) {
        			day = day.minusDays(1);
        		}
        	}
        	participationRangeEnd = day;
        }
        else {
            participationRangeEnd = getLastDrawing();
        }

        LocalDate current = getFirstParticipation();
        // Every drawing from the first participation onward is stepped through. Only dates that
        // isParticipationDue accepts are kept.
        while(!current.isAfter(participationRangeEnd)) {
        	if(isParticipationDue(current)) {
        		participations.add(current);
        	}
        	current = getLottery().getFollowingDrawing(current);
        }
        return participations;
    }

    public int getDurationInWeeks() {
        return durationInWeeks;
    }

    public void setCostAndCharge(int costAndCharge) {
        this.costAndCharge = costAndCharge;
    }

    private LocalDate filterParticipation(LocalDate drawingDate, boolean checkAllParicipations) {
        // Unless all participations are wanted, dates that isBefore(...) holds for against
        // firstParticipation become null.
        return checkAllParicipations ? drawingDate : (drawingDate.isBefore(firstParticipation) ? null : drawingDate);
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setCost(int cost) {
		this.cost = cost;
	}

    /**
     * Set duration in weeks
     * Note: for subscriptions {@link #getLastDrawing()} returns the value set by
     * {@link #setSubscriptionEnd(LocalDate)} instead
     * @param durationInWeeks number of weeks
     */
    public void setDurationInWeeks(int durationInWeeks) {
    	// Zero is accepted at any time. A non-zero duration needs setFirstParticipation to have
    	// been called.
    	if(durationInWeeks == 0) {
    		this.durationInWeeks = 0;
    	}
    	else {
    		this.durationInWeeks = durationInWeeks;
    		if(firstParticipation == null) {
    			throw new LotteryException("Set firstParticipation first.");
    		}
    	}
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnlineTicket(boolean onlineTicket) {
        this.onlineTicket = onlineTicket;
    }

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setLlState(int llState) {
		this.llState = llState;
	}

	public LocalDate getFirstParticipation() {
        return firstParticipation;
    }

    /**
     * @return true if the ticket is a jackpot hunt
     */
    public boolean isJackpotHunt() {
    	return jackpotHunt;
    }

    public boolean isLlCreatedExternally() {
    	return llCreatedExternally;
    }

    public void setLlCreatedExternally(boolean llCreatedExternally) {
        this.llCreatedExternally = llCreatedExternally;
    }

    public boolean hasLlState() {
    	return llState!=0;
    }

	public LocalDate getChildLastParticipation(Ticket childTicket) {
		// Throws for every lottery unless overridden.
		throw new RuntimeException("getChildTicketLastParticipationDate) not implemented for "+getLottery());
	}
    /**
     * Return play range for the given lottery draws.
     * @param participationDate
     * @return
     */
    public LocalDateTime getParticipationRangeFor(LocalDate participationDate) {
        // Lotteries without drawing weekdays accept any date here.
        if(getLottery().getWeekdays().length>0 && !getLottery().isDrawingDate(participationDate)) {
            throw new LotteryException("participationDate = "+participationDate+" is not a drawing date of lottery "+getLottery());
        }

        return LocalDateTime.of(participationDate, getLottery().getDrawingTime(participationDate));
    }

    public boolean isOnlineTicket() {
        return onlineTicket;
    }

    public boolean hasReducedJackpotRatio() {
        // Compared with a tolerance so that a float ratio meant as 1 still counts as unreduced.
        return jackpotRatio < 0.99999F;
    }

    /**
     * Count participation dates for a range.
     * @param currency end of the range
     * @return participation count
     */
    public int countParticipations(LocalDateTime currency) {
    	return getParticipationsInRange(currency).size();    
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    /**
     * Set weekdays and test if match to lotery drawing weekdays
     * @param weekdays
     */
    public void setWeekdays(Set<DayOfWeek> weekdays) {
        // Every weekday is checked before assignment, so a rejected set leaves the old one. The
        // given set is stored itself, so later changes to it affect the ticket. An empty set is
        // accepted.
        for(DayOfWeek weekday : weekdays) {
            if(!getLottery().drawsOn(weekday)) {
                throw new LotteryException(weekday+" is not a drawing weekday of lottery "+getLottery());
            }
        }
        this.weekdays = weekdays;
    }

    /**
     * Add weekday and test if match to lotery drawing weekdays
     * @param weekday
     */
    public boolean addWeekday(DayOfWeek weekday) {
        if(!getLottery().drawsOn(weekday)) {
            throw new LotteryException(weekday+" is not a drawing weekday of lottery "+getLottery());
        }
        // false when the weekday was already present.
        return weekdays.add(weekday);
    }

    private String describeRange(LocalDate from, LocalDate to) {
        StringBuilder describeRange = new StringBuilder();
        describeRange.append(Lottery2.getShortDayName(from.getDayOfWeek()));
        describeRange.append(' ');
        org.threeten.bp.format.DateTimeFormatter df = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(org.threeten.bp.format.FormatStyle.SHORT);
        describeRange.append(df.format(from));
        // A null end is handled only for unlimited and jackpot-hunt tickets.
        if(isUnlimited() && to==null) {
            return describeRange.append(" - ").append(Texts.getText(R.string.misc_duration_unlimited)).toString();
        }
        if(isJackpotHunt() && to==null) {
            return describeRange.append(" - ").append(Texts.getText(R.string.misc_duration_jackpot_hunt)).toString();
        }
        // Same start and end prints the start only.
        if(to.equals(from)) {
            return describeRange.toString();
        }

        // With a minimum jackpot, the amount text replaces the end date unless the end isBefore(...)
        // today.
        if(hasMinimumJackpot() && !to.isBefore(ZoneTimeUtil.getToday())) {
            return describeRange.append(Texts.formatText(R.string.misc_duration_minimum_jackpot, getMinimumJackpotMio(), getLottery().getCurrencySymbol())).toString();
        }
        
        describeRange.append(" - ");
        describeRange.append(Lottery2.getShortDayName(to.getDayOfWeek()));
        describeRange.append(' ');
        describeRange.append(df.format(to));
        return describeRange.toString();
    }

    

	/**
	 * Return the ticket whose uid is the child uid of the current ticket or
     * null when no such ticket exists.
	 * @return linked ticket
	 */
	public Ticket getChildTicket() {
    	// Matches on childUid. Each call scans all tickets, and the comparators reach this for
    	// every comparison.
    	if(hasChild()) {
            for(Ticket ticket : Lotteries.getInstance().getAllTickets()) {
            	if(ticket.getUid()==getChildUid()) {
            		return ticket;
            	}
            }
        }
        return null;
    }

	/**
	 * @return true when the ticket contains a system play
	 */
	public boolean isSystemTicket() {
		return systemTicket;
	}

	public void setSystemTicket(boolean systemTicket) {
		this.systemTicket = systemTicket;
	}

	/**
	 * @param lastParticipation a date after the participation to find
	 * @param checkAllParicipations true to also return participations that are before the first participation
	 * @param countNext true to skip the check against the next drawing
	 * @return the previous participation date.
	 */
	public LocalDate findPreviousParticipationWithFlag(LocalDate lastParticipation,
			boolean checkAllParicipations, boolean countNext) {
		if(getWeekdayCount()==0) {
    		throw new LotteryException("getPreviousParticipation() No participation weekdays defined.");
    	}
    	LocalDate currentDrawing;
    	if(lastParticipation==null) {
    		// null starts at the lottery's latest drawing date. Otherwise the search starts at the
    		// drawing before lastParticipation.
    		currentDrawing = getLottery().getLatestDrawingDate();
    	}
    	else {
    		currentDrawing = getLottery().getPrecedingDrawing(lastParticipation);
    	}

    	if(currentDrawing.isBefore(firstParticipation) && !checkAllParicipations) {
            // before the first participation
            return null;
        }

    	LocalDate nextFulfilledParticipation = getLastDrawing();
    	// Unless countNext is set, dates after the ticket's end are capped to the getLastDrawing
    	// date.
    	if(!countNext) {
	    	if(nextFulfilledParticipation != null) {
				if(currentDrawing.isAfter(nextFulfilledParticipation)) {
					return nextFulfilledParticipation;
				}
			}
    	}

    	if(hasWeekday(currentDrawing.getDayOfWeek())) {
    		return filterParticipation(currentDrawing, checkAllParicipations);
    	}

    	// walk backward to the previous matching drawing
    	for(;;) {
    		// Ends only on a matching weekday. The check at the start of the method guarantees one
    		// exists.
    		currentDrawing = getLottery().getPrecedingDrawing(currentDrawing);
    		if(hasWeekday(currentDrawing.getDayOfWeek())) {
    			break;
    		}
    	}

    	return filterParticipation(currentDrawing, checkAllParicipations);
	}

	public boolean hasWeekday(DayOfWeek weekday) {
		return weekdays.contains(weekday);
	}

	/**
	 * Return true when a participation at participationDate is due.
	 *
	 * @param participationDate
	 * @return true when a participation at participationDate is due.
	 */
	public boolean isParticipationDue(LocalDate participationDate) {
		// Dates before the first participation and after the getLastDrawing date are never due. An
		// empty weekday set accepts every drawing date.
		if(participationDate.isBefore(firstParticipation)) {
			return false;
		}

		LocalDate nextFulfilledParticipation = getLastDrawing();
		if(nextFulfilledParticipation != null) {
			if(participationDate.isAfter(nextFulfilledParticipation)) {
				return false;
			}
		}
		return getLottery().isDrawingDate(participationDate) && (getWeekdays().isEmpty() || hasWeekday(participationDate.getDayOfWeek()));
	}

	public void setDoubleJackpot(boolean doubleJackpot) {
		this.doubleJackpot = doubleJackpot;
	}
	public void setPlays(List<Play> plays) {
        this.plays = plays;
        updateSystemTicketFlag();
    }
    
    public void addPlay(Play play) {
        plays.add(play);
        updateSystemTicketFlag();
    }

    public void removePlay(int position) {
    	// Positions are 1-based. Out-of-range values are ignored.
    	if(position<1 || position>plays.size()) {
    		return;
    	}
    	plays.remove(position-1);
    	int i=0;
    	// Renumbers the remaining plays from 1. Removing position 2 of 3 leaves positions 1 and 2.
    	for(Play play : plays) {
    		play.setTicketPosition(++i);
    	}
    	updateSystemTicketFlag();
    }

	public void setLlName(String llName) {
		this.llName = llName;
	}

    public void setJackpotRatio(float jackpotRatio) {
        this.jackpotRatio = jackpotRatio;
    }

    public long applyJackpotRatio(long winnings) {
        if(!hasReducedJackpotRatio()) {
            return winnings;
        }

        // Zero and negative amounts stay unchanged. For example, 1,000,000 at ratio 0.5 becomes
        // 500,000.
        if(winnings>0) {
            winnings = Math.round((double) winnings*getJackpotRatio());
        }

        return winnings;
    }

	public boolean isJackpotHuntEnded() {
		// Ended once a last drawing exists. Without one the hunt is still running or not
		// yet started.
		return isJackpotHunt() && getLastDrawing() != null;
	}
}
