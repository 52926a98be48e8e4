/*
 * Downloader that turns underscore-separated text lines, or JSON records, into PowerballDrawing
 * objects for its Lottery2.
 */
package lottery.powerball;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerballSource extends DrawingsDownloader {

	public PowerballSource(final Lottery2 lottery) {
		super(lottery);
	}

	@Override
	protected String[] getUrls() {
		return buildUrls(
				"http://www.drawings-primary.example/lotto/powerball_v3.txt",
				"http://www.drawings-mirror.example/lotto/powerball_v3.txt",
				"http://www.drawings-primary.example/lotto/powerball_v3_test.txt");
	}

	@Override
	@SneakyThrows
	protected boolean parseLine(String line, long lastUpdate, List<Drawing> newDrawings) {
		final String[] parts = line.split("_");
		if (parts.length < 9) {
			throw new Exception("parseLine() failed. Expected 9 (or more) parts, received: "
					+ parts.length);
		}

		if (!"#".equals(parts[parts.length - 1].trim())) {
			throw new Exception("parseLine() failed. Line doesn't end with delimiter part.");
		}

		long partUpdated;
		try {
			partUpdated = Long.parseLong(parts[0]);
		} catch (NumberFormatException e) {
			throw new Exception("parseLine() failed. PART_LAST_UPDATE = \""
					+ parts[0] + "\" is not numeric.");
		}

		if (partUpdated <= lastUpdate) {
			return false;
		}

		// While lastUpdateTime is still 0, the first accepted line sets it. Only with ten or more
		// parts is parts[8] read as the special deadline, because with exactly nine parts that
		// slot holds the "#".
		if (lastUpdateTime == 0) {
			lastUpdateTime = partUpdated;
			// The first accepted line also carries the lottery's special deadline.
			if (parts.length > 9) {
				lottery.setSpecialDeadlineDate(parts[8]);
			}
		}

		newDrawings.add(new PowerballDrawing(parts[1],
				parts[2], parts[3], parts[4], parts[5], parts[6],
				parts[7]));

		return true;
	}

	@Override
	public Drawing parseDrawing(JSONObject json, String date, String primNumbers, String secNumbers,
			String prizes, String winners, String nextJackpot) throws JSONException {
	    return new PowerballDrawing(date, primNumbers, secNumbers,
	    		json.getString("updPowerballPowerplay"), prizes, winners, nextJackpot);
	}

}
