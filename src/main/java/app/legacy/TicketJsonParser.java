/*
 * Turns a versioned JSON export into converted Ticket objects. parseTickets checks
 * scheine_version, and parseAllTickets reads up to three optional ticket arrays (Lotto, CalvoRo,
 * Euromillions), handing each element to the matching ticket parser. Each ticket parser fills its
 * entity through setters, then parses each nested play with that ticket passed as owner. Every
 * resulting ScheinBase is then passed to LegacyTicketConverter. Required keys are read with get
 * methods, so a missing or mistyped one throws JSONException, while optional keys fall back to
 * defaults.
 */
package app.legacy;

import app.lottery.filter.Ticket;
import app.brilelia.LottoVariant;
import de.callavan.lotto.provider.LottoProvider;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses lottery tickets from JSON data.
 * 
 */
public class TicketJsonParser {

	public static CalvoRoTicket parseCalvoRoTicket(JSONObject schein) throws JSONException {
		CalvoRoTicket eSchein = new CalvoRoTicket();
		eSchein.setTicketId(schein.getInt("id"));
		eSchein.setName(schein.getString("scheinName"));
		// firstZiehung is set before lastZiehung and may throw IllegalArgumentException from the
		// ticket's weekday check. That exception is not a JSONException and propagates unchanged.
		eSchein.setFirstZiehungMillis(schein.getLong("firstZiehung"));
		// optLong yields 0 for an absent key, so a value of 0 or below leaves lastZiehung unset
		// instead of triggering the weekday check.
		long lastZiehung = schein.optLong("lastZiehung");
		if (lastZiehung > 0)
			eSchein.setLastZiehungMillis(lastZiehung);
		eSchein.setLosNummer(schein.getInt("losNummer"));
		eSchein.setLaufzeit(schein.getInt("laufzeit"));
		eSchein.setColorId(schein.getInt("scheinNameColor"));
		eSchein.setUid(schein.getLong("uid"));
		eSchein.setLastUpdate(schein.getLong("lastUpdate"));
		eSchein.setSyncTime(schein.getLong("syncTime"));
		eSchein.setNote(schein.optString("syncAccount", null));
		eSchein.setFlagged(schein.optBoolean("onlineSchein", false));
		// Without providerClassName the current provider's class name is used, so the result
		// depends on global provider state at parse time.
		eSchein.setProvider(LottoProvider.createLottoProviderClassFromName(schein.optString("providerClassName",
				LottoProvider.getCurrentLottoProvider().getClassName())));
		eSchein.setLlState(schein.optInt("llState", 0));
		eSchein.setLlDate(schein.optLong("llDate", 0));
		// -1 marks a missing cost, charge or costAndCharge value.
		eSchein.setCost(schein.optInt("cost", -1));
		eSchein.setCharge(schein.optInt("charge", -1));
		eSchein.setCostAndCharge(schein.optInt("costAndCharge", -1));
		// CalvoRo plays are read from json_euro_spiele. Each play receives this ticket, so its
		// constructor's type check passes.
		JSONArray eSpiele = schein.getJSONArray("json_euro_spiele");
		for (int j = 0; j < eSpiele.length(); j++) {
			JSONObject spiel = eSpiele.getJSONObject(j);
			eSchein.addSpiel(parseCalvoRoPlay(eSchein, spiel));
		}
		return eSchein;
	}

	public static EuromillionsTicket parseEuromillionsTicket(JSONObject jSchein) throws JSONException {
		EuromillionsTicket mSchein = new EuromillionsTicket();
		mSchein.setTicketId(jSchein.getInt("id"));
		mSchein.setName(jSchein.getString("scheinName"));
		mSchein.setFirstZiehungMillis(jSchein.getLong("firstZiehung"));
		long lastZiehung = jSchein.optLong("lastZiehung");
		if (lastZiehung > 0)			
			mSchein.setLastZiehungMillis(lastZiehung);
		mSchein.setLosNummer(jSchein.getInt("losNummer"));
		// The Friday flag is read from the key saturdayZiehung and the Tuesday flag from
		// wednesdayZiehung.
		mSchein.setFridayDrawing(jSchein.getBoolean("saturdayZiehung"));
		mSchein.setTuesdayDrawing(jSchein.getBoolean("wednesdayZiehung"));
		mSchein.setLaufzeit(jSchein.getInt("laufzeit"));
		mSchein.setColorId(jSchein.getInt("scheinNameColor"));
		mSchein.setUid(jSchein.getLong("uid"));
		mSchein.setLastUpdate(jSchein.getLong("lastUpdate"));
		mSchein.setSyncTime(jSchein.getLong("syncTime"));
		mSchein.setNote(jSchein.optString("syncAccount", null));
		mSchein.setFlagged(jSchein.optBoolean("onlineSchein", false));
		mSchein.setProvider(LottoProvider.createLottoProviderClassFromName(jSchein.optString("providerClassName",
				LottoProvider.getCurrentLottoProvider().getClassName())));
		mSchein.setLlState(jSchein.optInt("llState", 0));
		mSchein.setLlDate(jSchein.optLong("llDate", 0));
		mSchein.setCost(jSchein.optInt("cost", -1));
		mSchein.setCharge(jSchein.optInt("charge", -1));
		mSchein.setCostAndCharge(jSchein.optInt("costAndCharge", -1));
		JSONArray mSpiele = jSchein.getJSONArray("json_euromillions_plays");
		for (int j = 0; j < mSpiele.length(); j++) {
			JSONObject spiel = mSpiele.getJSONObject(j);
			mSchein.addSpiel(parseEuromillionsPlay(mSchein, spiel));
		}
		return mSchein;

	}

	public static LottoSchein parseLottoTicket(JSONObject jSchein) throws JSONException {
		LottoSchein schein = new LottoSchein();
		schein.setTicketId(jSchein.getInt("id"));
		schein.setName(jSchein.getString("scheinName"));
		schein.setFirstZiehungMillis(jSchein.getLong("firstZiehung"));
		long lastZiehung = jSchein.optLong("lastZiehung");
		if (lastZiehung > 0)			
			schein.setLastZiehungMillis(lastZiehung);
		schein.setLosNummer(jSchein.getInt("losNummer"));
		schein.setSaturdayZiehung(jSchein.getBoolean("saturdayZiehung"));
		schein.setWednesdayZiehung(jSchein.getBoolean("wednesdayZiehung"));
		schein.setLaufzeit(jSchein.getInt("laufzeit"));
		schein.setSpiel77(jSchein.getBoolean("spiel77"));
		schein.setSuper6(jSchein.getBoolean("super6"));
		schein.setGluecksSpirale(jSchein.getBoolean("gluecksSpirale"));
		schein.setColorId(jSchein.getInt("scheinNameColor"));
		schein.setSystemSchein(jSchein.getBoolean("systemSchein"));
		schein.setUid(jSchein.getLong("uid"));
		schein.setLastUpdate(jSchein.getLong("lastUpdate"));
		schein.setSyncTime(jSchein.getLong("syncTime"));
		schein.setNote(jSchein.optString("syncAccount", null));
		schein.setFlagged(jSchein.optBoolean("onlineSchein", false));
		schein.setProvider(LottoProvider.createLottoProviderClassFromName(jSchein.optString("providerClassName",
				LottoProvider.getCurrentLottoProvider().getClassName())));
		schein.setLlState(jSchein.optInt("llState", 0));
		schein.setLlDate(jSchein.optLong("llDate", 0));
		schein.setCost(jSchein.optInt("cost", -1));
		schein.setCharge(jSchein.optInt("charge", -1));
		schein.setCostAndCharge(jSchein.optInt("costAndCharge", -1));
		JSONArray spiele = jSchein.getJSONArray("json_spiele");
		for (int j = 0; j < spiele.length(); j++) {
			JSONObject spiel = spiele.getJSONObject(j);
			schein.addSpiel(parseLottoPlay(schein, spiel));
		}
		return schein;
	}

	private static ScheinBase[] parseVersionedTickets(JSONObject json) throws JSONException {
		// Only version 1 is known; any other value, for example 2, throws JSONException.
		int version = json.getInt("scheine_version");
		if (version == 1) {
			return parseAllTickets(json);
		} else
			throw new JSONException("Unknown value \"" + version + "\" found for JSON name scheine_version");
	}

	/**
	 * Lombok's SneakyThrows lets exceptions from the calls below propagate without a throws clause
	 * on this method.
	 */
	@SneakyThrows
	private static ScheinBase[] parseAllTickets(JSONObject json) {
		// A missing array counts as zero tickets. Each of the three counts is limited to 1000, so
		// a file with 1001 Lotto tickets is rejected before any parsing.
		JSONArray lschein = json.optJSONArray("json_scheine");
		int lCnt = 0;
		if (lschein != null)
			lCnt = lschein.length();
		if (lCnt < 0 || lCnt > 1000)
			throw new JSONException("Invalid number of Lotto-Scheine = " + lCnt);

		JSONArray eschein = json.optJSONArray("json_euro_scheine");
		int eCnt = 0;
		if (eschein != null)
			eCnt = eschein.length();
		if (eCnt < 0 || eCnt > 1000)
			throw new JSONException("Invalid number of Euro-Scheine = " + eCnt);

		JSONArray mschein = json.optJSONArray("json_euromillions_tickets");
		int mCnt = 0;
		if (mschein != null)
			mCnt = mschein.length();
		if (mCnt < 0 || mCnt > 1000)
			throw new JSONException("Invalid number of Euromillions tickets = " + mCnt);

		// The result order is fixed: all Lotto tickets, then CalvoRo, then Euromillions, each
		// in array order.
		ScheinBase[] allTickets = new ScheinBase[lCnt + eCnt + mCnt];
		int cnt = 0;
		// cnt advances through one shared array. For example, 2 Lotto, 1 CalvoRo and 3
		// Euromillions tickets fill slots 0-1, 2 and 3-5.
		for (int i = 0; i < lCnt; i++) {
			allTickets[cnt++] = parseLottoTicket(lschein.getJSONObject(i));
		}
		for (int i = 0; i < eCnt; i++) {
			allTickets[cnt++] = parseCalvoRoTicket(eschein.getJSONObject(i));
		}
		for (int i = 0; i < mCnt; i++) {
			allTickets[cnt++] = parseEuromillionsTicket(mschein.getJSONObject(i));
		}
		return allTickets;
	}

	public static Ticket[] parseTickets(JSONObject jsonSchein) throws JSONException {
		ScheinBase[] scheins = parseVersionedTickets(jsonSchein);
		Ticket[] tickets = new Ticket[scheins.length];
		for (int c = 0; c < scheins.length; c++) {
			ScheinBase schein = scheins[c];
			// Output keeps the index order of the parsed array, so tickets[c] corresponds to
			// scheins[c].
			tickets[c] = LegacyTicketConverter.convertTicket(schein);
		}
		return tickets;
	}

	public static CalvoRoPlay parseCalvoRoPlay(ScheinBase schein, JSONObject spiel) throws JSONException {
		// The constructor throws IllegalArgumentException unless schein is a CalvoRoTicket.
		CalvoRoPlay eSpiel = new CalvoRoPlay(schein);
		eSpiel.setScheinPosition(spiel.getInt("sP"));
		// gZ must hold seven comma-separated integers, five in 1..50 and two in 1..8, for example
		// "3,14,22,41,50,2,8".
		eSpiel.parseWinningNumbers(spiel.getString("gZ"));
		return eSpiel;
	}

	public static EuromillionsPlay parseEuromillionsPlay(ScheinBase schein, JSONObject spiel) throws JSONException {
		EuromillionsPlay mSpiel = new EuromillionsPlay(schein);
		mSpiel.setScheinPosition(spiel.getInt("sP"));
		// Same format as CalvoRo, except the last two values may range from 1 to 11.
		mSpiel.parseNumbersAndStars(spiel.getString("gZ"));
		return mSpiel;
	}

	public static LegacyLottoTicket parseLottoPlay(ScheinBase schein, JSONObject spiel) throws JSONException {
		LegacyLottoTicket lSpiel = new LegacyLottoTicket(schein);
		lSpiel.setScheinPosition(spiel.getInt("sP"));
		// sT must exactly match a LottoVariant constant name; otherwise valueOf throws
		// IllegalArgumentException.
		lSpiel.setSpielType(LottoVariant.valueOf(spiel.getString("sT")));
		lSpiel.setGewinnZahlen(spiel.getString("gZ"));
		return lSpiel;
	}
}
