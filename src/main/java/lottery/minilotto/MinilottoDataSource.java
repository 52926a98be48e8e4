/*
 * Downloads and parses drawing records for the 42-number game. parseLine turns one
 * underscore-separated line into a MinilottoDrawing and skips the line when its update stamp is
 * not newer than the given version. The first accepted stamp is stored in lastUpdateTime, and that
 * line may also pass a deadline string to the lottery. Any parse failure, checked or not, is
 * rethrown unchanged through sneakyThrow. parseDrawing builds the same drawing type from fields
 * that have already been split from JSON.
 */
package lottery.minilotto;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;

import java.util.List;

import org.json.JSONObject;

public class MinilottoDataSource extends DrawingsDownloader {

    public MinilottoDataSource(Lottery2 lottery) {

        super(lottery);
    }

    @Override
    protected String[] getUrls() {

        // Three source addresses, handed to buildUrls in this order.
        return buildUrls("http://www.numbers-host.example/lotto/minilotto_v1.txt",
                    "http://www.mirror-host.example/lotto/minilotto_v1.txt",
                    "http://www.numbers-host.example/lotto/minilotto_v1_test.txt");
    }

    @Override
    protected boolean parseLine(String drawingLine, long updateVersion, List<Drawing> drawings) {

        /*
        Line parts (separated by "_"):

                0      last update              long
                1      draw date
                2      numbers                  10,11,24,34,35
                3      prizes                   xx,xx,xx
                4      winners                  x,x,x
                5      next jackpot             M
                6      special deadline date    (optional)
                last   delimiter                #
        */

        try {

            String lineParts[] = drawingLine.split("_");
            // Seven is the minimum: six data parts plus the trailing "#" part.
            if (lineParts.length < 7) {

                throw new Exception("parseLine() failed. Expected 7 (or more) parts, received: " + lineParts.length);
            }

            String delimiterPart = lineParts[lineParts.length - 1].trim();
            if (!"#".equals(delimiterPart)) {

                throw new Exception("parseLine() failed. Line doesn't end with delimiter part.");
            }

            long lastUpdate = -1;
            try {

                lastUpdate = Long.parseLong(lineParts[0]);
            }
            catch (NumberFormatException ex) {

                throw new Exception("parseLine() failed. PART_LAST_UPDATE = \"" + lineParts[0] + "\" is not numeric.");
            }

            // New record not found in file?
            if (lastUpdate <= updateVersion) {

                // Returning false without adding a drawing reports that this line is not newer
                // than updateVersion; an equal stamp also counts as old.
                return false;
            }

            // While lastUpdateTime is still 0, the first line that passes the version check sets
            // it, so later lines of the same download do not overwrite it.
            if (lastUpdateTime == 0) {

                // The first entry (latest update) sets the update time
                // and passes the special deadline date to the lottery.

                lastUpdateTime = lastUpdate;

                // With exactly 7 parts, part 6 is the "#" delimiter, so part 6 holds a deadline
                // only when there are 8 or more parts; e.g. "u_d_n_p_w_j_#" sets none, while
                // "u_d_n_p_w_j_s_#" passes "s".
                if (lineParts.length > 7) {


                    lottery.setSpecialDeadlineDate(lineParts[6]);
                }
            }

            // Parts 1 to 5 go to the String constructor, which checks the jackpot part but does
            // not keep it; any extra parts before the delimiter are ignored.
            drawings.add(new MinilottoDrawing(  lineParts[1],
                                                lineParts[2],
                                                lineParts[3],
                                                lineParts[4],
                                                lineParts[5]));

            return true;
        }

        catch (Throwable ex) {

            // The checked Exceptions thrown above, and the IllegalArgumentException from
            // MinilottoDrawing, leave unwrapped even though parseLine declares none.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public Drawing parseDrawing(JSONObject jObject, String drawDate, String primary, String secondary,
                                    String classPrizes, String classWinners, String jackpot) {

        // jObject and secondary are not used, because this game has no secondary numbers.
        return new MinilottoDrawing(drawDate, primary, classPrizes, classWinners, jackpot);
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

        // The cast to the type parameter is unchecked, so no throws clause is needed at the call
        // site. The method never returns; its RuntimeException return type only lets callers write
        // "throw sneakyThrow(ex)".
        throw (T) thrown;
    }
}
