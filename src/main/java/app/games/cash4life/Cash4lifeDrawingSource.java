/*
 * Downloads Cash4life result lines and turns each one into a Cash4lifeDrawing. parseLine splits a
 * line on "_" into an update stamp, six drawing fields, an optional deadline and a closing "#". It
 * returns false as soon as a line is no newer than the stored update, so the caller can stop. Only
 * the first accepted line sets lastUpdateTime and the lottery's deadline.
 */
package app.games.cash4life;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class Cash4lifeDrawingSource extends DrawingsDownloader {

	public Cash4lifeDrawingSource(Lottery2 aLottery) {
		super(aLottery);
	}

	@Override
	protected String[] getUrls() {
		return buildUrls(
				"http://www.lotto-data.example/lotto/cash4life_v2.txt",
				"http://www.lotto-mirror.example/lotto/cash4life_v2.txt",
				"http://www.lotto-data.example/lotto/cash4life_v2_test.txt");
	}
	
	@Override
	@SneakyThrows
	protected boolean parseLine(String line, long oldLastUpdate, List<Drawing> aDrawings) {
		// Layout: [0] stamp, [1] date, [2] main numbers, [3] cash ball, [4] prizes, [5] winners,
		// [6] jackpot; with nine or more parts, [7] is the deadline.
		String[] part = line.split("_");
		if (part.length < 8) {
			throw new Exception("parseLine() failed. Expected 8 (or more) parts, received: "+part.length);
		}
		if (!"#".equals(part[part.length-1].trim())) {
			throw new Exception("parseLine() failed. Line doesn't end with delimiter part.");
		}
		long lastUpdate;
		try {
			lastUpdate = Long.parseLong(part[0]);
		} catch (NumberFormatException e) {
			throw new Exception("parseLine() failed. PART_LAST_UPDATE = \""+part[0]+"\" is not numeric.");
		}
		if (lastUpdate <= oldLastUpdate) {
			return false; // abort, we've met with old news
		}
		if (lastUpdateTime == 0) {
			lastUpdateTime = lastUpdate; // aus aktueller News diesen Update-Zeitpunkt gewinnen
			// noch müssen wir hier Deadline-Datum holen
			if (part.length>8) { 
				lottery.setSpecialDeadlineDate(part[7]);
			}
		}
		Drawing drawing = new Cash4lifeDrawing(part[1], part[2], part[3], part[4], part[5], part[6]);
		aDrawings.add(drawing);
		return true;
	}

	@Override
	public Drawing parseDrawing(JSONObject json, String date, String primNumbers, String secNumbers, String prizes, String winners, String nextJackpot) {
		return new Cash4lifeDrawing(date, primNumbers, secNumbers, prizes, winners, nextJackpot);
	}

}
