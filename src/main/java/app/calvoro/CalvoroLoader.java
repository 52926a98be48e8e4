/*
 * Reads Calvoro drawings either from underscore-separated text lines or from JSON fields that are
 * already split, making a CalvoroDrawing for each. parseLine skips lines whose update stamp is not
 * newer than the last known update. It records the first accepted line's stamp as lastUpdateTime.
 */
package app.calvoro;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class CalvoroLoader extends DrawingsDownloader {
	
	public CalvoroLoader(Lottery2 lottery) {
		super(lottery);
	}
	
	@Override
	protected String[] getUrls() {
		return buildUrls("https://www.lotto-data.example/lotto/euro_v2.txt", "https://www.lotto-mirror.example/lotto/euro_v2.txt", "https://www.lotto-data.example/lotto/euro_v2_test.txt");
	}

	/**
	 * Lombok's SneakyThrows lets the plain Exceptions below leave the method without a throws
	 * clause.
	 */
	@Override
	@SneakyThrows
	protected boolean parseLine(String line, long lastKnownUpdate, List<Drawing> drawings) {
		// Format's ordering is: lastUpdate_drawingDate_gewinnZahlen50_gewinnZahlen8_prizes_winners_nextJackpotInM_#
		String[] parts = line.split("_");
		// Eight parts are the seven fields plus the closing "#". Extra parts before it are
		// allowed, since only the first seven and the last are read.
		if (parts.length < 8) {
			throw new Exception("parseLine() failed. Expected 8 (or more) parts, received: " + parts.length);
		}
		if (!"#".equals(parts[parts.length - 1].trim())) {
			throw new Exception("parseLine() failed. Line doesn't end with delimiter part.");
		}
		long updateTime;
		try {
			updateTime = Long.parseLong(parts[PART_LAST_UPDATE]);
		}
		catch (NumberFormatException e) {
			throw new Exception("parseLine() failed. PART_LAST_UPDATE = \"" + parts[PART_LAST_UPDATE] + "\" is not numeric.");
		}

		// Equal stamps count as old: with lastKnownUpdate 120, a line stamped 120 returns false
		// and adds nothing.
		if (updateTime <= lastKnownUpdate) {
			return false;
		}

		// Only the first accepted line sets lastUpdateTime, while it is still 0; later lines leave
		// it unchanged.
		if (lastUpdateTime == 0) {
			lastUpdateTime = updateTime;
		}
		// Invalid field values make CalvoroDrawing throw IllegalArgumentException, which
		// passes out of this method.
		drawings.add(new CalvoroDrawing(parts[PART_DATE], parts[PART_GEWINN_ZAHLEN_50], parts[PART_GEWINN_ZAHLEN_8], parts[PART_PRIZES], parts[PART_WINNERS], parts[PART_NEXT_JACKPOT]));
		return true;
	}

	@Override
	public Drawing parseDrawing(JSONObject drawingObj, String dateStr, String primString, String secString, String prizeStr, String winnersStr, String nextJackpotStr) {
		return new CalvoroDrawing(dateStr, primString, secString, prizeStr, winnersStr, nextJackpotStr);
	}

	private final static int PART_LAST_UPDATE = 0;
	private final static int PART_DATE = 1;
	private final static int PART_GEWINN_ZAHLEN_50 = 2;
	private final static int PART_GEWINN_ZAHLEN_8 = 3;
	private final static int PART_PRIZES = 4;
	private final static int PART_WINNERS = 5;
	private final static int PART_NEXT_JACKPOT = 6;
}
