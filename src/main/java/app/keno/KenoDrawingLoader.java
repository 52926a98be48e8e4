/*
 * Downloads Keno drawings for a lottery and turns each text line or JSON record into a
 * KenoDrawing. Text lines are underscore-separated: a sequence number, date, main numbers, Plus 5
 * number, prizes, winner counts, jackpot, a deadline date, and a closing "#" part. Only lines
 * newer than the last update are added. The first such line also sets the loader's update marker
 * and the lottery's special deadline.
 */
package app.keno;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class KenoDrawingLoader extends DrawingsDownloader
{
	public KenoDrawingLoader(Lottery2 _lottery)
	{
		super(_lottery);
	}

	@Override
	protected String[] getUrls()
	{
		String[] urls = { "http://www.drawings-source.example/lotto/keno_v1.txt",
				"http://www.drawings-mirror.example/lotto/keno_v1.txt",
				"http://www.drawings-source.example/lotto/keno_v1_test.txt" };
		// The three addresses are handed to the inherited buildUrls, which decides how they are
		// used.
		return buildUrls(urls[0], urls[1], urls[2]);
	}

	@Override
	@SneakyThrows
	protected boolean parseLine(String line, long lastUpdate, List<Drawing> drawings)
	{
		// Example: a line with 9 parts, indexed 0 to 8, has the "#" marker at index 8. Fewer parts
		// or a different last part throws.
		String[] parts = line.split("_");
		if (parts.length < 9)
			throw new Exception("parseLine() failed. Expected 9 (or more) parts, received: " + parts.length);
		if (!"#".equals(parts[parts.length - 1].trim()))
			throw new Exception("parseLine() failed. Line doesn't end with delimiter part.");

		long sequence;
		try
		{
			sequence = Long.parseLong(parts[0]);
		}
		catch (NumberFormatException e)
		{
			throw new Exception("parseLine() failed. PART_LAST_UPDATE = \"" + parts[0] +
					"\" is not numeric.");
		}
		// Returning false marks a line that is already known. For example, sequence 100 with
		// lastUpdate 100 is skipped and adds nothing.
		if (sequence <= lastUpdate)
			return false;

		// Only the first new line processed sets lastUpdateTime and the deadline, so the order of
		// lines from the source decides which sequence is stored.
		if (lastUpdateTime == 0)
		{
			lastUpdateTime = sequence;
			if (parts.length > 8)
				lottery.setSpecialDeadlineDate(parts[7]);
		}

		drawings.add(new KenoDrawing(parts[1], parts[2],
				parts[3], parts[4], parts[5],
				parts[6]));
		return true;
	}

	@Override
	public Drawing parseDrawing(JSONObject drawingObject, String date, String numbers,
								String secNumbers, String prizes, String winners, String jackpot) throws JSONException
	{
		// The JSON form carries the Plus 5 number under its own key. The secNumbers argument is
		// not used here.
		String updKenoPlus5 = drawingObject.getString("updKenoPlus5");
		return new KenoDrawing(date, numbers, updKenoPlus5, prizes, winners, jackpot);
	}
}
