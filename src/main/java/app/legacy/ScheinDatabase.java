/*
 * Migrates the app's legacy SQLite storage. upgradeScheme adds the columns and tables that an
 * older schema version lacks, and migrateScheine turns each row of the old schein and spiel tables
 * into a ticket of the current model. In migrateScheine, loadScheine first reads one joined cursor
 * into LottoSchein, CalvoRoTicket or legacy EuromillionsTicket objects. createResultFor then picks
 * the matching new ticket class, and copyBaseFields copies the shared fields, using shiftDate to
 * move dates onto drawing days. A type-specific copy method adds weekdays and plays before the
 * ticket is stored. At the end the lotteries reload their tickets so they see the migrated ones.
 */
package app.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calvoro.CalvoroGame;
import app.calvoro.CalvoroPlay;
import app.calvoro.CalvoroPlayType;
import app.calvoro.CalvoroTicket;
import lottery.euromillions.EuromillionsBetType;
import lottery.euromillions.EuromillionsGame;
import lottery.euromillions.EuromillionsPlay;
import lottery.euromillions.EuromillionsTicket;
import app.brilelia.BrileLia;
import app.brilelia.LottoPlay;
import app.brilelia.LottoPlayType;
import app.brilelia.LottoTicket;
import app.brilelia.LottoVariant;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Ticket;
import app.db.tables.DatabaseHelper;

import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Database scheme and access.
 */
public class ScheinDatabase {

	private static final String LOG_TAG = AppUtils.getClassTag(ScheinDatabase.class);

	/**
	 * The steps run one after another for an older version, so a version 1 database passes through
	 * all ten blocks in order, while a version 9 database gets only the two ziehung columns. The
	 * first three steps test exact versions and the later ones use a less-than test, which gives
	 * the same result for versions 1 to 3. loadScheine reads schein columns by index, so the
	 * column order these ALTER statements produce matters.
	 */
	public static void upgradeScheme(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			db.execSQL("ALTER TABLE schein ADD COLUMN scheinNameColor INTEGER DEFAULT 0");
			Log.i(LOG_TAG, "Database updated from version 1 to version 2.");
		}
		if (oldVersion == 1 || oldVersion == 2) {
			db.execSQL("ALTER TABLE schein ADD COLUMN systemSchein INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE spiel ADD COLUMN spielType TEXT DEFAULT 'NORMAL'");
			Log.i(LOG_TAG, "Database updated from version 2 to version 3.");
		}
		if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
			Log.d(LOG_TAG,"Updating database scheme to version 4 (adding \"schein\" table fields uid, lastUpdate, syncTime, syncAccount");
			db.execSQL("ALTER TABLE schein ADD COLUMN uid LONG DEFAULT 0");
			db.execSQL("ALTER TABLE schein ADD COLUMN lastUpdate LONG DEFAULT 0");
			db.execSQL("ALTER TABLE schein ADD COLUMN syncTime LONG DEFAULT 0");
			db.execSQL("ALTER TABLE schein ADD COLUMN syncAccount TEXT");
			Log.i(LOG_TAG, "Database updated from version 3 to version 4.");
		}
		if (oldVersion < 5) {
			Log.d(LOG_TAG,"Updating database scheme to version 5 (adding table \"euroZiehung\" table.");
			db.execSQL("CREATE TABLE euroZiehung (" +
						"ziehungDate TEXT PRIMARY KEY, " +
						"gewinnZahlen50 TEXT NOT NULL, " +
						"gewinnZahlen8 TEXT NOT NULL, " +
						"gewinnquoten TEXT, " +
						" winnersPerClass TEXT, " +
						" jackpotInM INTEGER " +
						" );");
			Log.i(LOG_TAG, "Database updated from version 4 to version 5.");
		}
		if (oldVersion < 6) {
			Log.d(LOG_TAG,"Updating database scheme to version 6 (adding \"schein\" table fields: onlineSchein, providerClassName)");
			db.execSQL("ALTER TABLE schein ADD COLUMN onlineSchein INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE schein ADD COLUMN providerClassName TEXT");
			// Existing Scheine get the current provider
			try {
				// Rows that exist when the column appears get the class name of the provider that
				// is current at upgrade time. If the lookup or the update fails, the error is
				// logged and the upgrade goes on with the column left empty; setProviderClassName
				// later keeps the current provider for such a null name.
				db.execSQL("UPDATE schein SET providerClassName = '" + LottoProvider.getCurrentLottoProvider().getClassName() + "'");
			} catch (Exception e) {
				Log.e(LOG_TAG, "Updating new column providerClassName failed.", e);
			}
			Log.i(LOG_TAG, "Database updated from version 5 to version 6.");
		}
		if (oldVersion < 7) {
			Log.d(LOG_TAG,"Updating database scheme to version 7 (adding \"schein\" table fields: llState, llDate, cost, charge, costAndCharge)");
			db.execSQL("ALTER TABLE schein ADD COLUMN llState INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE schein ADD COLUMN llDate LONG DEFAULT 0");
			db.execSQL("ALTER TABLE schein ADD COLUMN cost INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE schein ADD COLUMN charge INTEGER DEFAULT -1");
			db.execSQL("ALTER TABLE schein ADD COLUMN costAndCharge INTEGER DEFAULT -1");
			Log.i(LOG_TAG, "Database updated from version 6 to version 7.");
		}
		if (oldVersion < 8) {
			Log.d(LOG_TAG,"Updating database scheme to version 8 (adding \"schein\" table field \"differentLastZiehung\")");
			// The default is 0, so rows from before version 8 count as having no different last
			// Ziehung, and loadScheine ignores their lastZiehung value.
			db.execSQL("ALTER TABLE schein ADD COLUMN differentLastZiehung INTEGER DEFAULT 0");

			Log.i(LOG_TAG, "Database updated from version 7 to version 8.");
		}
		if (oldVersion < 9) {
			Log.d(LOG_TAG,"Updating database scheme to version 9 (adding table euromillionsDrawing).");
			db.execSQL("CREATE TABLE euromillionsDrawing (" +
						"ziehungDate TEXT PRIMARY KEY, " +
						"numbers TEXT NOT NULL, " +
						"stars TEXT NOT NULL, " +
						"gewinnquoten TEXT, " +
						" winnersPerClass TEXT, " +
						" jackpotInM INTEGER " +
						" );");
			Log.i(LOG_TAG, "Database updated from version 8 to version 9.");
		}
		if (oldVersion < 10) {
			Log.d(LOG_TAG,"Updating database scheme to version 10 (adding \"ziehung\" table fields: winnersPerClass, jackpotInM)");
			db.execSQL("ALTER TABLE ziehung ADD COLUMN winnersPerClass TEXT");
			db.execSQL("ALTER TABLE ziehung ADD COLUMN jackpotInM INTEGER NOT NULL DEFAULT 0");
			Log.i(LOG_TAG, "Database updated from version 9 to version 10.");
		}
	}
	
	
   
    /**
     * Copies the Scheine of the "schein" and "spiel" tables into tickets.
     * 
     * @param deleteExistingTickets Set to true to delete any existing ticket records.
     * @param dropScheineSpieleTables Set to true to delete "schein" and "spiel" tables after migration.
     */
    public void migrateScheine(DatabaseHelper dbHelper, SQLiteDatabase db, Context context, 
    							boolean deleteExistingTickets, boolean dropScheineSpieleTables) throws Exception {
    
    	// Delete old tickets in database
    	if (deleteExistingTickets) {
    		// Tickets are loaded per lottery, so deletion goes lottery by lottery. With this flag
    		// set, the migrated tickets replace the existing ones rather than being added to them.
    		Lottery2[] lotteries = Lotteries.getInstance().getLotteries();
        	for (Lottery2 lottery : lotteries) {
        		Ticket [] tickets = dbHelper.loadTickets(db, lottery);
        		for (Ticket ticket : tickets) {
        			dbHelper.deleteTicket(db, ticket);
        		}
        	}
    	}
		
		// All Scheine are read before any ticket is stored. Each Schein becomes one ticket: the
		// base fields go first, then the branch for the Schein's class adds weekdays and plays. An
		// exception from any step propagates out of migrateScheine.
		ScheinBase[] scheine = loadScheine(db);
		for (ScheinBase schein : scheine) {
			Ticket ticket = createResultFor(schein);
			copyBaseFields(schein, ticket);
			if (schein instanceof LottoSchein) {
				copyLottoFields((LottoSchein)schein, ticket);
			} else if (schein instanceof CalvoRoTicket) {
				copyCalvoroFields((CalvoRoTicket)schein, ticket);
			}  else if (schein instanceof app.legacy.EuromillionsTicket) {
				copyEuromillionsFields((app.legacy.EuromillionsTicket)schein, ticket);
			}
			dbHelper.storeTicket(db, ticket);
		}
		
		// Drop old tables
		if (dropScheineSpieleTables) {
			// These tables are reached only after every ticket was stored, so an exception earlier
			// in the migration leaves them in place.
			db.execSQL("DROP TABLE schein");
			db.execSQL("DROP TABLE spiel");
		}
		
		// Reloading gives each lottery the tickets just stored, together with any older tickets
		// kept when deleteExistingTickets is false.
		Lottery2[] lotteries = Lotteries.getInstance().getLotteries();
    	for (Lottery2 lottery : lotteries) {
    		Ticket [] tickets = dbHelper.loadTickets(db, lottery);
    		lottery.setTicketTypes(tickets);
    	}
	}
    
    /**
     * The ticket class depends only on the Schein class; the legacy EuromillionsTicket maps to the
     * new class of the same simple name. Any other subclass throws, which aborts the whole
     * migration.
     */
    private Ticket createResultFor(ScheinBase schein) throws Exception {
    	Ticket ticket = null;
    	if (schein instanceof LottoSchein) {
    		ticket = new LottoTicket();
    	} else if (schein instanceof CalvoRoTicket) {
    		ticket = new CalvoroTicket();
    	} else if (schein instanceof app.legacy.EuromillionsTicket) {
    		ticket = new EuromillionsTicket();
    	} else {
    		throw new Exception("Unknown ScheinBase subclass " + schein.getClass().getName());
    	}
    	return ticket;
    }
    
    private void copyBaseFields (ScheinBase source, Ticket target) {
    	target.setName(source.getName());
    	// Both dates go through shiftDate, so a first or last Ziehung stored one day off a drawing
    	// day lands on a drawing day of the target's lottery. Only a last Ziehung that was
    	// explicitly set becomes a subscription end.
    	target.setFirstParticipation(shiftDate(DateUtil.toDate(source.getFirstZiehung()), target));
    	if (source.getLastZiehung() != null) {
    		target.setSubscriptionEnd(shiftDate(DateUtil.toDate(source.getLastZiehung()), target));
    	}
    	target.setDurationInWeeks(source.getLaufzeit());
    	target.setTicketIndex(source.getColorId());
    	target.setUid(source.getUid());
    	target.setLastUpdate(DateUtil.toDateTime(source.getLastUpdate()));
    	// The migrated ticket starts as never synced and with no description; the legacy note is
    	// not carried over.
    	target.setSyncTime(0L);
    	target.setDescription(null);
    	target.setOnlineTicket(source.isFlagged());
    	target.setProvider(source.getProvider().getClassName());
    	// The Schein's cost goes into the ticket's llState and its llState into the ticket's cost.
    	// This pairs with loadScheine, which reads column 19 into cost and column 21 into llState.
    	target.setLlState(source.getCost());
    	// 0 ms is the default of both the constructor and the version 7 column, so it marks an
    	// unset llDate and leaves the target's llDate empty.
    	if (source.getLlDate().getTimeInMillis() != 0) {
    		target.setLlDate(DateUtil.toDateTime(source.getLlDate()));
    	} 
    	target.setCost(source.getLlState());
    	target.setCharge(source.getCharge());
    	target.setCostAndCharge(source.getCostAndCharge());
    	
    	// The interval is set only on unlimited tickets that carry an llState.
    	if (target.isUnlimited() && target.hasLlState()) {
    		target.setLlSubscriptionInterval(4);
    	}
    }
    
    // Moves a date lying one day beside a drawing day of the ticket's lottery onto that drawing day
    private LocalDate shiftDate(LocalDate date, Ticket target) {
    	// For BrileLia, Friday and Sunday become Saturday, and Tuesday and Thursday become
    	// Wednesday. For Calvoro, Thursday and Saturday become Friday. For Euromillions, Monday
    	// and Wednesday become Tuesday, and Thursday and Saturday become Friday. For example, a
    	// Euromillions date on a Wednesday moves back one day to Tuesday. Any other day, and any
    	// date for another lottery, passes through unchanged.
    	Lottery2 lottery = target.getLottery();
    	if (lottery instanceof BrileLia) {
    		if (DateUtil.isFriday(date)) {
    			date = date.plusDays(1L);
    		} else if (DateUtil.isSunday(date)) {
    			date = date.minusDays(1L);
    		} else if (DateUtil.isTuesday(date)) {
    			date = date.plusDays(1L);
    		} else if (DateUtil.isThursday(date)) {
    			date = date.minusDays(1L);
    		}
    	} else if (lottery instanceof CalvoroGame) {
    		if (DateUtil.isThursday(date)) {
    			date = date.plusDays(1L);
    		} else if (DateUtil.isSaturday(date)) {
    			date = date.minusDays(1L);
    		}
    	} else if (lottery instanceof EuromillionsGame) {
    		if (DateUtil.isMonday(date)) {
    			date = date.plusDays(1L);
    		} else if (DateUtil.isWednesday(date)) {
    			date = date.minusDays(1L);
    		} else if (DateUtil.isThursday(date)) {
    			date = date.plusDays(1L);
    		} else if (DateUtil.isSaturday(date)) {
    			date = date.minusDays(1L);
    		}
    	}
    	return date;
    }
    
    private void copyLottoFields (LottoSchein source, Ticket ticket) {
    	LottoTicket target = (LottoTicket)ticket;
    	target.setTicketNo(source.getLosNummer());
    	// Each set flag adds one drawing weekday. A Schein with both flags plays Wednesday and
    	// Saturday, and one with neither gets no weekday here.
    	if (source.isWednesdayZiehung()) {
    		target.addWeekday(DayOfWeek.WEDNESDAY);
    	}
    	if (source.isSaturdayZiehung()) {
        	target.addWeekday(DayOfWeek.SATURDAY);
    	}
    	target.setSystemTicket(source.isSystemSchein());
    	target.setTicketNo(source.getLosNummer());
    	target.setSpiel77(source.isSpiel77());
    	target.setSuper6(source.isSuper6());
    	target.setGluecksSpirale(source.isGluecksSpirale());
        // The cast relies on loadScheine giving a LottoSchein only LegacyLottoTicket Spiele. The
        // Spiel type is carried over by its enum name, so each LottoVariant constant needs a
        // LottoPlayType of the same name. Jackpot assurance is switched off for every migrated
        // play.
        for (LegacyTicket legacyTicket : source.getSpiele()) {
            LegacyLottoTicket legacyPlay = (LegacyLottoTicket)legacyTicket;
            LottoPlay play = new LottoPlay(target);
            play.setTicketPosition(legacyPlay.getScheinPosition());
            play.setPrimNumbers(legacyPlay.getGewinnZahlen());
            play.setPlayType(new LottoPlayType(legacyPlay.getSpielType().name()));
            play.setFullJackpotAssurance(false);
            target.addPlay(play);
        }
    }
    
    private void copyCalvoroFields (CalvoRoTicket source, Ticket ticket) {
    	// loadScheine reads no weekday flags for Calvoro Scheine, so the Friday drawing is
    	// always added.
    	ticket.addWeekday(DayOfWeek.FRIDAY);
        // In each play the numbers50 values become the primary numbers and the stars8 values the
        // secondary numbers, and the play keeps the Spiel's ticket position.
        for (LegacyTicket legacyTicket : source.getSpiele()) {
            CalvoRoPlay legacyPlay = (CalvoRoPlay)legacyTicket;
            CalvoroPlay play = new CalvoroPlay(ticket);
            play.setTicketPosition(legacyPlay.getScheinPosition());
            play.setPrimNumbers(legacyPlay.getNumbers50());
            play.setSecNumbers(legacyPlay.getStars8());
            play.setPlayType(new CalvoroPlayType());
            play.setFullJackpotAssurance(false);
            ticket.addPlay(play);
        }
    }
    
    private void copyEuromillionsFields (app.legacy.EuromillionsTicket source, Ticket ticket) {
    	// loadScheine fills these flags from columns 5 and 6, the same columns that hold the
    	// Saturday and Wednesday flags for Lotto Scheine.
    	if (source.getTuesdayDrawing()) {
    		ticket.addWeekday(DayOfWeek.TUESDAY);
    	}
    	if (source.getFridayDrawing()) {
    		ticket.addWeekday(DayOfWeek.FRIDAY);
    	}
        // Numbers become the primary numbers and stars the secondary ones, and each play gets a
        // new EuromillionsBetType.
        for (LegacyTicket legacyTicket : source.getSpiele()) {
            app.legacy.EuromillionsPlay legacyPlay = (app.legacy.EuromillionsPlay)legacyTicket;
            EuromillionsPlay play = new EuromillionsPlay (ticket);
            play.setTicketPosition(legacyPlay.getScheinPosition());
            play.setPrimNumbers(legacyPlay.getNumbers());
            play.setSecNumbers(legacyPlay.getStars());
            play.setPlayType(new EuromillionsBetType());
            play.setFullJackpotAssurance(false);
            ticket.addPlay(play);
        }
    }

   
	private ScheinBase[] loadScheine(SQLiteDatabase db) {
		List<ScheinBase> result = new ArrayList<ScheinBase>();
		try {
			// The left outer join gives one row per Spiel, or a single row with null spiel columns
			// for a Schein without Spiele. lastZiehung and firstZiehung are the same on every row
			// of one Schein, and A.id breaks ties, so a Schein's rows arrive together. The rowId
			// change test below relies on this, and the returned array keeps the same order.
			Cursor c = db.rawQuery("SELECT A.*, B.* FROM schein A LEFT OUTER JOIN spiel B ON A.id = B.scheinId ORDER BY A.lastZiehung DESC, A.firstZiehung DESC, A.id, B.scheinPosition", null);
			ScheinBase current = null;
			// A new Schein entity is read from the joined cursor when the scheinId changed in the current row.
			int scheinId = -1;
			// This is the base offset of the spiel columns. It is set to 24 on the first row of
			// each Schein before any spiel column is read, so a Lotto Spiel's position, numbers
			// and type are read at 26, 27 and 28.
			int scheinStartCol = 0;
			while (c.moveToNext()) {
				int rowId = c.getInt(0);
				if (rowId != scheinId) {
					// Column 12 doubles as a type marker. 2 reads an Calvoro Schein and 3 a
					// Euromillions one. Any other value reads a Lotto Schein, where 1 marks a
					// system Schein.
					if (c.getInt(12) == 2) {
						CalvoRoTicket newSchein = new CalvoRoTicket();
						current = newSchein;
						current.setTicketId(rowId);
						current.setName(c.getString(1));
						((CalvoRoTicket)current).setFirstZiehungMillis(c.getLong(2));
						// The value is held until laufzeit is set, because setLastZiehungMillis
						// throws an IllegalArgumentException unless laufzeit is 0. If the flag is
						// set on a Schein with a non-zero laufzeit, that exception ends the whole
						// read.
						long lastZiehungMillis = c.getLong(3);
						current.setLosNummer(c.getInt(4));
						current.setLaufzeit(c.getInt(7));
						current.setColorId(c.getInt(11));
						current.setUid(c.getLong(13));	// added in version 4
						current.setLastUpdate(c.getLong(14));	// added in version 4
						current.setSyncTime(c.getLong(15));	// added in version 4
						current.setNote(c.getString(16));	// added in version 4
						current.setFlagged(c.getInt(17) == 1);	// added in version 6
						current.setProviderClassName(c.getString(18));	// added in version 6
						current.setCost(c.getInt(19)); // added in version 7
						current.setLlDate(c.getLong(20)); // added in version 7
						current.setLlState(c.getInt(21)); // added in version 7
						current.setCharge(c.getInt(22)); // added in version 7
						current.setCostAndCharge(c.getInt(23)); // added in version 7
						// The stored lastZiehung is applied only for rows marked with 1 in column
						// 24. With the version 8 default of 0 it is ignored.
						boolean differentLastZiehung = c.getInt(24) == 1; // added in version 8
						if (differentLastZiehung) {
							((CalvoRoTicket)current).setLastZiehungMillis(lastZiehungMillis);
						}
					} else if (c.getInt(12) == 3) {
						app.legacy.EuromillionsTicket newSchein = new app.legacy.EuromillionsTicket();
						ScheinBase newS = newSchein;
						newS.setTicketId(rowId);
						newS.setName(c.getString(1));
						((app.legacy.EuromillionsTicket)newS).setFirstZiehungMillis(c.getLong(2));
						// As in the Calvoro branch, this value is applied only at the end of the
						// branch, once laufzeit is known.
						long lastZiehungMillis = c.getLong(3);
						newS.setLosNummer(c.getInt(4));
						((app.legacy.EuromillionsTicket)newS).setFridayDrawing(c.getInt(5) == 1);
						((app.legacy.EuromillionsTicket)newS).setTuesdayDrawing(c.getInt(6) == 1);
						newS.setLaufzeit(c.getInt(7));
						newS.setColorId(c.getInt(11));
						newS.setUid(c.getLong(13));	// added in version 4
						newS.setLastUpdate(c.getLong(14));	// added in version 4
						newS.setSyncTime(c.getLong(15));	// added in version 4
						newS.setNote(c.getString(16));	// added in version 4
						newS.setFlagged(c.getInt(17) == 1);	// added in version 6
						newS.setProviderClassName(c.getString(18));	// added in version 6
						newS.setCost(c.getInt(19)); // added in version 7
						newS.setLlDate(c.getLong(20)); // added in version 7
						newS.setLlState(c.getInt(21)); // added in version 7
						newS.setCharge(c.getInt(22)); // added in version 7
						newS.setCostAndCharge(c.getInt(23)); // added in version 7
						boolean differentLastZiehung = c.getInt(24) == 1; // added in version 8
						if (differentLastZiehung) {
							((app.legacy.EuromillionsTicket)newS).setLastZiehungMillis(lastZiehungMillis);
						}
						current = newS;
					} else {
						LottoSchein newSchein = new LottoSchein();
						current = newSchein;
						current.setTicketId(rowId);
						current.setName(c.getString(1));
						// For a LottoSchein, this override also moves a Friday or Tuesday date one
						// day forward to the drawing day.
						current.setFirstZiehungMillis(c.getLong(2));
						long lastZiehungMillis = c.getLong(3);
						current.setLosNummer(c.getInt(4));
						((LottoSchein)current).setSaturdayZiehung(c.getInt(5) == 1);
						((LottoSchein)current).setWednesdayZiehung(c.getInt(6) == 1);
						current.setLaufzeit(c.getInt(7));
						((LottoSchein)current).setSpiel77(c.getInt(8) == 1);
						((LottoSchein)current).setSuper6(c.getInt(9) == 1);
						((LottoSchein)current).setGluecksSpirale(c.getInt(10) == 1);
						current.setColorId(c.getInt(11));
						((LottoSchein)current).setSystemSchein(c.getInt(12) == 1);	// added in version 3
						current.setUid(c.getLong(13));	// added in version 4
						current.setLastUpdate(c.getLong(14));	// added in version 4
						current.setSyncTime(c.getLong(15));	// added in version 4
						current.setNote(c.getString(16));	// added in version 4
						current.setFlagged(c.getInt(17) == 1);	// added in version 6
						current.setProviderClassName(c.getString(18));	// added in version 6
						current.setCost(c.getInt(19)); // added in version 7
						current.setLlDate(c.getLong(20)); // added in version 7
						current.setLlState(c.getInt(21)); // added in version 7
						current.setCharge(c.getInt(22)); // added in version 7
						current.setCostAndCharge(c.getInt(23)); // added in version 7
						// A marked last Ziehung goes through LottoSchein's override, which
						// likewise moves a Friday or Tuesday date to the following day.
						boolean differentLastZiehung = c.getInt(24) == 1; // added in version 8
						if (differentLastZiehung) {
							((LottoSchein)current).setLastZiehungMillis(lastZiehungMillis);
						}
					}
					result.add(current);
					// Remembering the id makes later rows of the same Schein skip construction and
					// only add their Spiel.
					scheinId = rowId;
					scheinStartCol = 24;
				}
				if (current instanceof LottoSchein) {
					// A null position means the join found no Spiel for this Schein. Such a Schein
					// has only this one row, so each of these else branches runs at most once for
					// it.
					if (!c.isNull(scheinStartCol + 2)) {
						LegacyLottoTicket spiel = new LegacyLottoTicket((LottoSchein)current);
						spiel.setScheinPosition(c.getInt(scheinStartCol + 2));
						// valueOf throws for a type name that is not a LottoVariant constant, and
						// the catch below logs and rethrows that exception. Rows that got the
						// column in the version 3 upgrade default to 'NORMAL'.
						spiel.setSpielType(LottoVariant.valueOf(c.getString(scheinStartCol + 4)));
						spiel.setGewinnZahlen(c.getString(scheinStartCol + 3));
						((LottoSchein)current).addSpiel(spiel);
					} else if (((LottoSchein) current).isSystemSchein()){
						// A system Schein without Spiele is turned into a normal Schein.
						Log.e(LOG_TAG, "Retrieved SystemSchein without Spiele from db.");
						((LottoSchein)current).setSystemSchein(false);
					} 
				} else if (current instanceof CalvoRoTicket) {
					if (!c.isNull(scheinStartCol + 2)) {
						CalvoRoPlay spiel = new CalvoRoPlay((CalvoRoTicket)current);
						spiel.setScheinPosition(c.getInt(scheinStartCol + 2));
						spiel.parseWinningNumbers(c.getString(scheinStartCol + 3));
						((CalvoRoTicket)current).addSpiel(spiel);
					} else {
						// A Calvoro or Euromillions Schein without Spiele is only logged and kept.
						// A Lotto system Schein without Spiele, by contrast, also loses its system
						// flag.
						Log.e(LOG_TAG, "Retrieved Calvoro Schein without Spiele from db.");
					}
				} else if (current instanceof app.legacy.EuromillionsTicket) {
					if (!c.isNull(scheinStartCol + 2)) {
						app.legacy.EuromillionsPlay spiel = new app.legacy.EuromillionsPlay((app.legacy.EuromillionsTicket)current);
						spiel.setScheinPosition(c.getInt(scheinStartCol + 2));
						spiel.parseNumbersAndStars(c.getString(scheinStartCol + 3));
						((app.legacy.EuromillionsTicket)current).addSpiel(spiel);
					} else {
						Log.e(LOG_TAG, "Retrieved EuroMillions ticket without plays from db.");
					}
				}
			}
			c.close();
		} catch (Exception e) {
			// Any failure, such as a rejected lastZiehung or an unknown Spiel type, is logged and
			// rethrown. Since this runs before anything is stored, migrateScheine then stores no
			// ticket.
			Log.e(LOG_TAG, "Reading from db tables schein, spiel failed.", e);
			throw e;
		}
		
		// Scheine come back in query order, latest lastZiehung first.
		return result.toArray(new ScheinBase[result.size()]);
	}
}
