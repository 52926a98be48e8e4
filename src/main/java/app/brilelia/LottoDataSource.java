/*
 * Parses lottery drawing data for the download base class. getUrls hands over the source
 * addresses, and parseLine turns one underscore-separated line into a BrileLiaDrawing.
 * parseDrawing builds the same type from JSON values. parseLine keeps only lines whose leading
 * numeric stamp is newer than the caller's lastUpdate, and any failure inside it is rethrown
 * unchanged through sneakyThrow.
 */
package app.brilelia;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;

@SuppressWarnings("JavaDoc")
public class LottoDataSource extends DrawingsDownloader {

  public LottoDataSource(Lottery2 lotto) {
    super(lotto);
  }


  @Override protected String[] getUrls() {
    return buildUrls("http://www.primary-host.example/lotto/lotto_v2.txt", "http://www.mirror-host.example/lotto/lotto_v2.txt",
                     "http://www.primary-host.example/lotto/lotto_v2_test.txt");
  }


  private static final int
    PART_LAST_UPDATE        = 0;

  @Override protected boolean parseLine(String line, long lastUpdate, List<Drawing> drawings) {
    try {
      // Vorabchecks
      final String p[] = line.split("_");

      // A line needs at least the stamp, the eight fields p[1] to p[8] and a final delimiter part;
      // an 11-part line has its "#" at p[10].
      if (p.length < 11) throw new Exception("parseLine() failed. Expected 11 (or more) parts, received: " + p.length);

      final String delim = p[p.length - 1].trim();
      if (!"#".equals(delim)) throw new Exception("parseLine() failed. Line doesn't end with delimiter part.");

      long lastUpdateParsed;
      try {
        lastUpdateParsed = Long.parseLong(p[PART_LAST_UPDATE]);
      } catch (NumberFormatException e) {
        throw new Exception("parseLine() failed. PART_LAST_UPDATE = \"" + p[PART_LAST_UPDATE] + "\" is not numeric.");
      }

      // Lines that are not newer than the caller's stamp are reported with false rather than
      // treated as an error.
      if (lastUpdateParsed <= lastUpdate) {
        return false;
      }

      // Only the first accepted line sets the inherited lastUpdateTime; later lines leave it
      // unchanged.
      if (lastUpdateTime == 0) lastUpdateTime = lastUpdateParsed;

      // Lines with 13 parts carry two additional values
      String winningNumbers = null;
      String prizes;
      // Only lines with exactly 13 parts read p[10] and p[11]; lines with 11, 12 or 14 or more
      // parts get a null winningNumbers and prizes "0".
      if (p.length == 13) {
        winningNumbers = p[10];
        prizes = p[11];
      } else {
        prizes = "0";
      }

      drawings.add(
          new BrileLiaDrawing(p[1], p[2], p[3], p[4], p[5],
                                 p[6], p[7], p[8], winningNumbers, prizes));
      return true;

    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }


  /**
   * Passes "0" as the third value; getString throws JSONException when a key is absent.
   */
  @Override public Drawing parseDrawing(JSONObject json, String date, String primNumbers, String secNumbers, String prizes, String winners, String nextJackpot) throws org.json.JSONException {
    return new BrileLiaDrawing(date, primNumbers, "0", secNumbers,
        json.getString("updLottoSpiel77"), json.getString("updLottoSuper_6"), json.getString("updLottoGluecksSpirale"),
        prizes, winners, nextJackpot);
  }


  // Rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
