/*
 * Turns lines of a downloaded text feed into EuromillionsDrawing objects. parseLine splits a line
 * on underscores and requires a trailing "#" part. It adds a drawing only when the line's leading
 * timestamp is newer than lastUpdate. The lastUpdateTime field of this object is set from the
 * first newer line and is then left alone. parseDrawing builds the same drawing type from fields
 * that were already split.
 */
package lottery.euromillions;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class EuromillionsDrawLoader extends DrawingsDownloader {

		public EuromillionsDrawLoader(final Lottery2 lottery) {
			super(lottery);
		}
	
		@Override
		protected String[] getUrls() {
			// buildUrls receives three feed addresses; this class only supplies them and does not
			// choose between them.
			return buildUrls(
					"https://www.lotteryfeed.example/lotto/euromillions_v2.txt",
					"https://www.lotterymirror.example/lotto/euromillions_v2.txt",
					"https://www.lotteryfeed.example/lotto/euromillions_v2_test.txt");					
		}
		
		@Override
		@SneakyThrows
		protected boolean parseLine(final String line, final long lastUpdate, final List<Drawing> drawings) {
			// A valid line looks like time_date_prim_sec_prizes_winners_jackpot_#. With more than
			// eight parts, the parts between jackpot and the final # are ignored.
			String[] parts = line.split("_");
			if (parts.length < 8) {
				throw(new Exception("parseLine() failed. Expected 8 (or more) parts, received: " + parts.length));
			}
			final String PART_LAST_UPDATE = parts[parts.length - 1];
			if (!"#".equals(PART_LAST_UPDATE.trim())) {
				throw(new Exception("parseLine() failed. Line doesn't end with delimiter part."));
			}
			final String PART_TIME = parts[0], PART_DATE = parts[1], PART_PRIM_NUMBERS = parts[2], PART_SEC_NUMBERS = parts[3], PART_PRIZES = parts[4],
						 PART_WINNERS = parts[5], PART_JACKPOT = parts[6];
			final long lastUpdateTime;
			try {
				lastUpdateTime = Long.parseLong(PART_TIME);
			} catch (NumberFormatException e) {
				throw(new Exception("parseLine() failed. PART_LAST_UPDATE = \"" + PART_TIME + "\" is not numeric."));
			}
			// Returning false tells the caller the line was already processed. lastUpdateTime is
			// written only while it is still 0, so it keeps the timestamp of the first new line
			// read.
			if (lastUpdateTime > lastUpdate) {
				// new line
				if (this.lastUpdateTime == 0) {
					this.lastUpdateTime = lastUpdateTime;
				}
				drawings.add(new EuromillionsDrawing(PART_DATE, PART_PRIM_NUMBERS, PART_SEC_NUMBERS, PART_PRIZES, PART_WINNERS, PART_JACKPOT));
				return true;
			} else {
				// line already processed
				return false;
			}
		}
		

		/**
		 * jsonDrawing is ignored; the drawing is built from the string fields alone.
		 */
		@Override
		public Drawing parseDrawing(final JSONObject jsonDrawing, final String PART_DATE, final String PART_PRIM_NUMBERS, final String PART_SEC_NUMBERS, final String PART_PRIZES, final String PART_WINNERS, final String PART_JACKPOT) {
			return new EuromillionsDrawing(PART_DATE, PART_PRIM_NUMBERS, PART_SEC_NUMBERS, PART_PRIZES, PART_WINNERS, PART_JACKPOT);
		}
		
}
