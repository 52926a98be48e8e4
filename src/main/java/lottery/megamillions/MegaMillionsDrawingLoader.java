/*
 * Turns downloaded text lines and JSON records into MegaMillionsDrawing objects for the
 * DrawingsDownloader base. A text line is split on underscores into a last-update stamp, seven
 * drawing fields, an optional deadline and a closing "#" part. Lines whose stamp is not newer than
 * lastUpdate are skipped by returning false. The first accepted line also records lastUpdateTime
 * and, when present, the special deadline. Malformed lines and invalid drawing fields end in
 * exceptions.
 */
package lottery.megamillions;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;

import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONException;
import org.json.JSONObject;

public class MegaMillionsDrawingLoader extends DrawingsDownloader
{

    public MegaMillionsDrawingLoader(Lottery2 lottery)
    {
        super(lottery);
    }

    @Override
    @SneakyThrows
    protected boolean parseLine(String line, long lastUpdate, List<Drawing> list)
    {
        String[] parts = line.split("_");
        // Nine parts are the minimum: the stamp, seven drawing fields and the "#" part. With
        // exactly nine parts, parts[8] is the "#" itself.
        if (parts.length < 9)
        {
            throw new Exception("parseLine() failed. Expected 9 (or more) parts, received: " + parts.length);
        }
        if (!"#".equals((parts[parts.length - 1]).trim()))
        {
            throw new Exception("parseLine() failed. Line doesn't end with delimiter part.");
        }

        long lu;
        try
        {
            lu = Long.parseLong(parts[0]);
        }
        catch (NumberFormatException ne)
        {
            throw new Exception("parseLine() failed. PART_LAST_UPDATE = \"" + parts[0] + "\" is not numeric.");
        }

        // An equal stamp counts as already loaded.
        if (lu <= lastUpdate)
        {
            return false;
        }
        else
        {
            // While lastUpdateTime is still 0, the line being handled is the first newer one, so
            // its stamp and deadline are recorded once.
            if (lastUpdateTime == 0)
            {
                lastUpdateTime = lu;

                // Only when there are ten or more parts is parts[8] a deadline value rather than
                // the closing "#".
                if (parts.length > 9)
                {
                    lottery.setSpecialDeadlineDate(parts[8]);
                }
            }

            // Uses the String-jackpot constructor, so a blank jackpot part becomes 0 instead of
            // failing.
            list.add(new MegaMillionsDrawing(parts[1], parts[2],
                                             parts[3], parts[4], parts[5],
                                             parts[6], parts[7]));
            return true;
        }
    }

    @Override
    public Drawing parseDrawing(JSONObject json, String date, String primaryNumbersStr, String secondaryNumbersStr, String prizesStr, String winnersStr,
                                String nextJackpot) throws JSONException
    {
        // The megaplier is not among the shared parameters, so it is read from this JSON key.
        // getString throws JSONException when the key is missing.
        return new MegaMillionsDrawing(date, primaryNumbersStr, secondaryNumbersStr, json.getString("updMegamillionsMegaplier"), prizesStr, winnersStr,
                                             nextJackpot);
    }

    @Override
    protected String[] getUrls()
    {
        return buildUrls("http://www.lotto-data.example/lotto/megamillions_v2.txt", "http://www.lotto-mirror.example/lotto/megamillions_v2.txt", "http://www.lotto-data.example/lotto/megamillions_v2_test.txt");
    }
}
