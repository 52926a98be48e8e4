/*
 * Base class for the regional lottery providers: it registers, selects and caches the active
 * provider, turns the four corners a user marks on a photographed ticket into one rectangle per
 * game, and computes ticket costs from historical prices. The active provider is one subclass,
 * found by simple class name through reflection, cached in a static field and persisted in
 * preferences. Geometry has a required order: setNormalSpielfelderAreaAddFrameMargins or
 * setNetNormalSpielfelderArea must run first, because the width arrays and step fields they fill
 * are read by getDefaultNormalSpielArea and getSpielfeldXPos. Cost methods dispatch on the
 * concrete ticket type and take per-date play prices from HistoricalPrices.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

import app.games.cash4life.Cash4lifeTicket;
import app.calvoro.CalvoroTicket;
import lottery.euromillions.EuromillionsTicket;
import app.brilelia.LottoPlay;
import app.brilelia.LottoTicket;
import app.brilelia.LottoVariant;
import app.keno.KenoTicket;
import lottery.minilotto.MinilottoTicket;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import app.lottery.provider.LottolandPriceDownloader;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalDate;

import de.callavan.lotto.lottery.historicalprices.HistoricalPrices;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DelayedCall;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class LottoProvider {
	private static final String logTag = AppUtils.getClassTag(LottoProvider.class);

	/**
	 * Parallel arrays for a provider picker: index i of shortNames and classNames describe the
	 * same entry, as built by getDropDownList.
	 */
	public static class ProviderDropDownList {
		public String[] shortNames;
		public String[] classNames;

		/**
		 * Finds the provider's entry by a linear match on its organization short name. If nothing
		 * matches, it logs an error and returns 0, so the first entry is selected rather than
		 * failing.
		 */
		public int getIndex(LottoProvider provider) {
			for (int i = 0; i < shortNames.length; i++) {
				if (provider.getProviderOrganizationShortName().equals(shortNames[i])) {
					return i;
				}
			}
			Log.e(logTag, "ProviderOrganizationShortName \""
					+ provider.getProviderOrganizationShortName()
					+ "\" not found in array listNames in ProviderDropDownList.getIndex()");
			return 0;
		}

		public String getClassNameAt(int i) {
			return classNames[i];
		}
	}

	/**
	 * Returns the cached provider when one exists. Otherwise it rebuilds the provider from the
	 * class name stored under "currentLottoProvider" and caches it. With no stored name it throws,
	 * so setCurrentLottoProvider must have run at some point before.
	 */
	public static LottoProvider getCurrentLottoProvider() {
		if (currentProvider != null) {
			return currentProvider;
		}

		String currentClassName = Prefs.getInstance().getString("currentLottoProvider", null);
		if (currentClassName == null) {
			Log.e(logTag, "No currentLottoProvider defined.");
			throw new RuntimeException("No currentLottoProvider defined.");
		}
		currentProvider = createLottoProviderClassFromName(currentClassName);
		return currentProvider;
	}

	/**
	 * Clears both the stored name and the cache. Until setCurrentLottoProvider is called again,
	 * getCurrentLottoProvider throws.
	 */
	public static void clearCurrentLottoProvider() {
		Prefs.getInstance().putString("currentLottoProvider", null);
		currentProvider = null;
	}

	/**
	 * The instance is created before the preference is written. An unknown class name therefore
	 * throws before anything is saved, and the previously stored name stays in place.
	 */
	public static LottoProvider setCurrentLottoProvider(String className) {
		currentProvider = createLottoProviderClassFromName(className);
		Prefs.getInstance().putString("currentLottoProvider", className);
		return currentProvider;
	}

	/**
	 * Only the simple name is passed in, and the package prefix is added here, so the names in
	 * providerClassNames and those returned by getClassName can be used directly. Any reflection
	 * failure is logged and rethrown as a RuntimeException carrying only the message.
	 */
	public static LottoProvider createLottoProviderClassFromName(String className) {
		try {
			return (LottoProvider) Class.forName("de.callavan.lotto.provider." + className)
					.newInstance();
		} catch (Exception e) {
			String message = "Instantiation of class \"" + className + "\" failed.";
			Log.e(logTag, message, e);
			throw new RuntimeException(message);
		}
	}

	/**
	 * Walks providerClassNames in declaration order and silently skips classes that fail to
	 * instantiate. When several classes share an organization short name, only the first is kept.
	 * For example, if two classes report the same short name, the later one never appears and the
	 * earlier class name represents both.
	 */
	public static ProviderDropDownList getDropDownList() {
		ArrayList<String> shortNames = new ArrayList<>();
		ArrayList<String> classNames = new ArrayList<>();
		for (String className : providerClassNames) {
			LottoProvider provider;
			try {
				provider = createLottoProviderClassFromName(className);
			} catch (Exception e) {
				continue;
			}
			String shortName = provider.getProviderOrganizationShortName();
			// each provider organization is listed only once
			boolean found = false;
			for (String name : shortNames) {
				if (name.equals(shortName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				shortNames.add(shortName);
				classNames.add(provider.getClassName());
			}
		}
		ProviderDropDownList dropDownList = new ProviderDropDownList();
		dropDownList.shortNames = shortNames.toArray(new String[shortNames.size()]);
		dropDownList.classNames = classNames.toArray(new String[classNames.size()]);
		return dropDownList;
	}

	/**
	 * Games per row in the default two-row layout; subclasses override this to change the layout.
	 */
	public int getNormalHorizSpieleCount() {
		return 6;
	}

	public boolean isSpielCountHorizontal() {
		return false;
	}

	/**
	 * Two rows of getNormalHorizSpieleCount games each, so the default gives 2 * 6 = 12 games per
	 * ticket.
	 */
	public int getNormalSpielePerSchein() {
		return 2 * getNormalHorizSpieleCount();
	}

	/**
	 * Layout values derived in setNetNormalSpielfelderArea from the marked corners: per-column
	 * game widths for each row, the half height of the left edge, the per-column growth of row
	 * height, the per-column vertical drift of each row, and the top-left offset of the bottom
	 * row. They stay null or zero until that method runs.
	 */
	private float[] topSpielWidths;
	private float[] bottomSpielWidths;
	private float spielfeldTopHeight;
	private float spielfeldRowGap;
	private float spielfeldStepY;
	private float bottomSpielfeldStepY;
	private float bottomRowOffsetY;
	private float bottomRowOffsetX;

	public abstract int getProviderId();

	public abstract boolean isMemberOfLottoBlock();

	public abstract String getProviderName();

	public abstract String getProviderOrganizationShortName();

	public abstract float[] getNormalSpielMetrics();

	public abstract int[] getNormalScheinLaufzeiten();

	public abstract float getSpielfelderAspectRatio();

	/**
	 * Accepts a measured ratio strictly within ±10% of the provider's expected ratio. For an
	 * expected value of 1.5 the open interval is 1.35 to 1.65, so exactly 1.35 is rejected.
	 */
	public boolean isSpielfelderAspectRatioValid(float takenAspectRatio) {
		float valid = getSpielfelderAspectRatio();
		float maxDeviation = 0.1f * valid;
		float min = valid - maxDeviation;
		float max = valid + maxDeviation;
		return takenAspectRatio > min && takenAspectRatio < max;
	}

	/**
	 * Simple class names resolved in this package by createLottoProviderClassFromName. Their order
	 * sets the picker order, and it decides which class represents an organization when short
	 * names repeat.
	 */
	public static final String[] providerClassNames = {
			"BadenWuerttemberg", "Bayern", "Berlin", "Brandenburg", "Bremen", "Hamburg", "Hessen",
			"MecklenburgVorpommern", "Niedersachsen", "NordrheinWestfalen", "RheinlandPfalz",
			"Saarland", "Sachsen", "SachsenAnhalt", "SchleswigHolstein", "Thueringen",
			"RheinlandPfalz12", "BadenWuerttemberg14", "LottoLand", };

	/**
	 * Does nothing when the provider has no normal ticket scan or names no sample image. A file
	 * that is missing, or shorter than 10000 bytes, is treated as absent and handed to a
	 * DelayedCall. Any exception is logged and swallowed, so a failed check never stops the
	 * caller.
	 */
	private void downloadMarkSampleImageFiles() {
		if (!supportsNormalScheinScan()) {
			return;
		}
		try {
			String markSampleImageFileName = getNormalMarkSampleImageFileName();
			if (markSampleImageFileName == null) {
				return;
			}
			File f = new File(AppStorage.getDataDir(), markSampleImageFileName);
			if (!f.exists() || f.length() < 10000) {
				Log.i(logTag, "File \"" + markSampleImageFileName
						+ "\" not found on SD card or too small. Starting download...");
				DelayedCall delayedCall = new DelayedCall(markSampleImageFileName,
						markSampleImageFileName);
				delayedCall.setArguments("http://downloads.example/lotto_app_files/");
				delayedCall.start();
			}
		} catch (Exception e) {
			Log.e(logTag, "Downloading files for LottoProvider \"" + getProviderName()
					+ "\" failed.", e);
		}
	}

	/**
	 * Runs three independent tasks: the sample image check, a price update on a new background
	 * thread, and creating a .nomedia marker in the data directory. The try around the thread only
	 * catches failures to start it; exceptions thrown inside run() are not caught here.
	 */
	public void checkBackgroundTasks() {
		Log.d(logTag, "checkBackgroundTasks() entered.");
		downloadMarkSampleImageFiles();

		// Start download of the Lottoland price lists in the background
		try {
			new Thread() {
				@Override
				public void run() {
					new LottolandPriceDownloader().updatePrices();
				}
			}.start();
		} catch (Exception e) {
			Log.e(logTag,
					"LottolandPricelistsDownloader().checkAndDownloadPricelists() failed.", e);
		}

		// Android's media scanner skips directories that contain a .nomedia file. The file is
		// written only when it is missing, and holds a single space.
		File nomediaFile = new File(AppStorage.getDataDir(), ".nomedia");
		if (!nomediaFile.exists()) {
			FileWriter fw = null;
			try {
				// create the file
				fw = new FileWriter(nomediaFile);
				// write one character: space
				fw.write(' ');
				Log.i(logTag, ".nomedia file created in data directory.");
			} catch (Exception ex) {
				Log.e(logTag, "Creating .nomedia file failed.", ex);
			} finally {
				// Close errors are ignored, because the outcome of the write has already been
				// logged.
				try {
					if (fw != null) {
						fw.close();
					}
				} catch (Exception ex2) {
				}
			}
		}
	}

	public abstract String getNormalMarkHelpText();

	public abstract String getNormalMarkSampleImageFileName();

	public abstract String[] getNormalScheinMarkHelpTexts();

	public abstract String[] getNormalScheinMarkHintTexts();

	protected String getDefaultNormalMarkHelpText() {
		return "Nach dem Schließen dieses Hinweises sehen Sie Ihren fotografierten Lottoschein mit einem eingeblendeten <u>Markierungszeiger</u>.<br><br>"
				+ "Markieren sie bitte mit der Spitze dieses Zeigers die linke obere Ecke des Spielfelder-Bereichs und drücken Sie dann den Button <u>Markieren</u>.<br>"
				+ "Verfahren Sie mit den anderen drei Ecken des Spielfelder-Bereichs in gleicher Weise. Markieren Sie bitte die Ecken genau so, wie hier dargestellt.";
	}

	/**
	 * The four texts follow the corner order top-left, top-right, bottom-right, bottom-left. That
	 * is the index order 0 to 3 that setNetNormalSpielfelderArea expects in the marked points.
	 */
	public String[] getDefaultNormalScheinMarkHelpTextsForTicketsWithoutNumbersWithFrame() {
		String[] texts = {
				"Bitte markieren Sie die obere linke Ecke des roten Spielfelder-Rahmens.",
				"Bitte markieren Sie die obere rechte Ecke des roten Spielfelder-Rahmens.",
				"Bitte markieren Sie die untere rechte Ecke des roten Spielfelder-Rahmens.",
				"Bitte markieren Sie die untere linke Ecke des roten Spielfelder-Rahmens.", };
		return texts;
	}

	public String[] getDefaultNormalScheinMarkHelpTextsForTicketsWithoutNumbersWithoutFrame() {
		String[] texts = {
				"Bitte markieren Sie die obere linke Ecke des 1. oberen Spielfeldes (Feld 1).",
				"Bitte markieren Sie die obere rechte Ecke des letzten oberen Spielfeldes (Feld 7).",
				"Bitte markieren Sie die die untere rechte Ecke des letzten unteren Spielfeldes (Feld 49).",
				"Bitte markieren Sie die untere linke Ecke des 1. unteren Spielfeldes (Feld 43).", };
		return texts;
	}

	/**
	 * In the alternating layout odd games are on the top row, so the top-right game is the
	 * second-to-last one and the bottom-right game is the last. With 12 games per ticket the texts
	 * name games 1, 11, 12 and 2.
	 */
	public String[] getDefaultNormalScheinMarkHelpTextsForTicketsWithNumbers() {
		String[] texts = {
				"Bitte markieren Sie die obere linke Ecke von Spielfeld 1 (rote Rahmenlinie).",
				"Bitte markieren Sie die obere rechte Ecke von Spielfeld "
						+ (getNormalSpielePerSchein() - 1) + " (rote Rahmenlinie).",
				"Bitte markieren Sie die untere rechte Ecke von Spielfeld "
						+ getNormalSpielePerSchein() + " (rote Rahmenlinie).",
				"Bitte markieren Sie die untere linke Ecke von Spielfeld 2 (rote Rahmenlinie)." };
		return texts;
	}

	/**
	 * The hint numbers follow getNormalHorizSpieleCount, so with the default of 6 the right-hand
	 * corners refer to the 6th game in each row.
	 */
	public String[] getDefaultNormalScheinMarkHintTextsForTicketsWithoutNumbers() {
		String[] texts = {
				"1. Obere linke Ecke des 1. Spiels (oben) markieren, dann Markieren drücken.",
				"2. Obere rechte Ecke des " + getNormalHorizSpieleCount() + ". Spiels (oben) markieren, dann Markieren drücken.",
				"3. Untere rechte Ecke des " + getNormalHorizSpieleCount() + ". Spiels (unten) markieren, dann Markieren drücken.",
				"4. Untere linke Ecke des 1. Spiels (unten) markieren, dann Markieren drücken."};
		return texts;
	}

	public String[] getDefaultNormalScheinMarkHintTextsForTicketsWithNumbers() {
		String[] texts = {
				"1. Obere linke Ecke von Spiel 1 markieren, dann Markieren drücken.",
				"2. Obere rechte Ecke von Spiel " + (getNormalSpielePerSchein() - 1) + " markieren, dann Markieren drücken.",
				"3. Untere rechte Ecke von Spiel " + getNormalSpielePerSchein() + " markieren, dann Markieren drücken.",
				"4. Untere linke Ecke von Spiel 2 markieren, dann Markieren drücken." };
		return texts;
	}

	public abstract boolean supportsNormalScheinScan();

	public boolean supportsCalvoRoAdditionalLotteries() {
		return true;
	}

	public boolean supportsGluecksSpiraleShares() {
		return false;
	}

	public abstract String getNormalSpielNoName(int spielIndex);

	/**
	 * For the alternating layout, odd indices are the top row and even indices the bottom row, and
	 * both map to column (spielIndex - 1) / 2 + 1. Index 3 gives 2 / 2 + 1 = 2, "2. Spiel (oben)";
	 * index 4 gives 3 / 2 + 1 = 2, "2. Spiel (unten)".
	 */
	protected String getDefaultSpielNoNameForTicketsWithoutNumbers(int spielIndex) {
		if (spielIndex % 2 == 1) {
			// odd
			return (spielIndex - 1) / 2 + 1 + ". Spiel " + " (oben)";
		}
		else {
			// even
			return (spielIndex - 1) / 2 + 1 + ". Spiel " + " (unten)";
		}
	}

	protected String getDefaultSpielNoNameForTicketsWithNumbers(int spielIndex) {
		return "Spiel " + spielIndex;
	}

	public abstract PointF[] getNormalSpielArea(int spielIndex);

	/**
	 * Reference to the last corner array passed to setNetNormalSpielfelderArea (0 top-left, 1
	 * top-right, 2 bottom-right, 3 bottom-left); every game rectangle is offset from its corner 0.
	 */
	private PointF[] netSpielfelderArea;

	/**
	 * Splits the marked quadrilateral into two rows of columns whose height grows linearly from
	 * the left edge to the right edge. Example corners (0,0), (600,0), (600,330), (0,300):
	 * topWidth 600, bottomWidth (600 + 600) / 2 = 600, height0 300, height1 330, aspectdelta 30,
	 * avgHeight 315. That gives spielfeldTopHeight 150, spielfeldRowGap 30 / 2 / 6 = 2.5,
	 * spielfeldStepY 0, and bottomSpielfeldStepY (165 - 150) / 6 = 2.5.
	 */
	protected void setNetNormalSpielfelderArea(PointF[] netSpielfelderArea) {
		this.netSpielfelderArea = netSpielfelderArea;
		float topWidth = netSpielfelderArea[1].x - netSpielfelderArea[0].x;
		// The bottom row width is the average of the bottom edge and the top edge, not the bottom
		// edge alone.
		float bottomWidth = ((netSpielfelderArea[2].x - netSpielfelderArea[3].x) + topWidth) / 2.0f;
		float height0 = (netSpielfelderArea[3].y - netSpielfelderArea[0].y);
		float height1 = (netSpielfelderArea[2].y - netSpielfelderArea[1].y);
		float aspectdelta = height1 - height0;
		float avgHeight = (height0 + height1) / 2.0f;

		// Relative height change across the whole area; computeSpieleWidth uses it to widen the
		// columns toward the taller side.
		float heightChangePerSpalte = aspectdelta / avgHeight;

		computeSpieleWidth(topWidth, bottomWidth, heightChangePerSpalte);
		spielfeldTopHeight = height0 / 2.0f;
		spielfeldRowGap = aspectdelta / 2.0f / getNormalHorizSpieleCount();
		bottomRowOffsetY = spielfeldTopHeight;
		// The bottom row starts half-way along the left edge, so its x-shift is half the left
		// edge's horizontal lean.
		bottomRowOffsetX = (netSpielfelderArea[3].x - netSpielfelderArea[0].x) / 2.0f;
		spielfeldStepY = (netSpielfelderArea[1].y - netSpielfelderArea[0].y) / getNormalHorizSpieleCount();
		float bottomY1 = netSpielfelderArea[0].y + spielfeldTopHeight;
		// Start and end y of the line that divides the two rows: half the left height below corner
		// 0, and half the right height below corner 1.
		float bottomY2 = netSpielfelderArea[1].y + height1 / 2.0f;
		bottomSpielfeldStepY = (bottomY2 - bottomY1) / getNormalHorizSpieleCount();
	}

	public abstract void setNormalSpielfelderArea(PointF normalSpielfelderArea[]);

	/**
	 * Builds an axis-aligned rectangle for one game. Odd indices are placed in the top row at
	 * column (spielIndex - 1) / 2, and even indices in the bottom row at column (spielIndex - 2) /
	 * 2. With the example from setNetNormalSpielfelderArea and widths 90, 94, 98 and so on, index
	 * 5 is top column 2: x0 = 0 + 90 + 94 = 184, width 98, height 150 + 2.5 * 2 = 155. The caller
	 * must pass an index from 1 to getNormalSpielePerSchein.
	 */
	protected PointF[] getDefaultNormalSpielAreaAlternatCount(int spielIndex) {

		PointF[] pointArray = new PointF[4];
		for (int i = 0; i < pointArray.length; i++) {
			pointArray[i] = new PointF();
		}
		if (spielIndex % 2 == 1) {
			int spielWidthIndex = (spielIndex - 1) / 2;
			pointArray[0].x = netSpielfelderArea[0].x + getSpielfeldXPos(spielIndex);
			pointArray[0].y = netSpielfelderArea[0].y + spielfeldStepY * spielWidthIndex;

			pointArray[1].x = pointArray[0].x + topSpielWidths[spielWidthIndex];
			pointArray[1].y = pointArray[0].y;

			pointArray[3].x = pointArray[0].x;
			pointArray[3].y = pointArray[0].y + spielfeldTopHeight + spielfeldRowGap
					* spielWidthIndex;

			pointArray[2].x = pointArray[1].x;
			pointArray[2].y = pointArray[3].y;

		}
		else {
			// Even indices start at 2, hence the -2, so index 2 maps to bottom column 0.
			int spielWidthIndex = (spielIndex - 2) / 2;
			pointArray[0].x = netSpielfelderArea[0].x + bottomRowOffsetX
					+ getSpielfeldXPos(spielIndex);
			// The bottom row is anchored at the row divider and drifts by bottomSpielfeldStepY per
			// column, separately from the top row's spielfeldStepY.
			pointArray[0].y = netSpielfelderArea[0].y + bottomRowOffsetY + bottomSpielfeldStepY
					* spielWidthIndex;

			pointArray[1].x = pointArray[0].x + bottomSpielWidths[spielWidthIndex];
			pointArray[1].y = pointArray[0].y;

			pointArray[3].x = pointArray[0].x;
			pointArray[3].y = pointArray[0].y + spielfeldTopHeight + spielfeldRowGap
					* spielWidthIndex;

			pointArray[2].x = pointArray[1].x;
			pointArray[2].y = pointArray[3].y;
		}
		return pointArray;
	}

	/**
	 * Same rectangle construction as the alternating variant, but indices 1 to
	 * getNormalHorizSpieleCount fill the top row left to right, and the following indices fill the
	 * bottom row. With 6 per row, index 8 is bottom column 8 - 6 - 1 = 1.
	 */
	protected PointF[] getDefaultNormalSpielAreaHorizCount(int spielIndex) {

		PointF[] pointArray = new PointF[4];
		for (int i = 0; i < pointArray.length; i++) {
			pointArray[i] = new PointF();
		}
		if (spielIndex <= getNormalHorizSpieleCount()) {
			int spielWidthIndex = spielIndex - 1;
			pointArray[0].x = netSpielfelderArea[0].x + getSpielfeldXPos(spielIndex);
			pointArray[0].y = netSpielfelderArea[0].y + spielfeldStepY * spielWidthIndex;

			pointArray[1].x = pointArray[0].x + topSpielWidths[spielWidthIndex];
			pointArray[1].y = pointArray[0].y;

			pointArray[3].x = pointArray[0].x;
			pointArray[3].y = pointArray[0].y + spielfeldTopHeight + spielfeldRowGap
					* spielWidthIndex;

			pointArray[2].x = pointArray[1].x;
			pointArray[2].y = pointArray[3].y;
		}
		else {
			int spielWidthIndex = spielIndex - getNormalHorizSpieleCount() - 1;
			pointArray[0].x = netSpielfelderArea[0].x + bottomRowOffsetX
					+ getSpielfeldXPos(spielIndex);
			pointArray[0].y = netSpielfelderArea[0].y + bottomRowOffsetY + bottomSpielfeldStepY
					* spielWidthIndex;

			pointArray[1].x = pointArray[0].x + bottomSpielWidths[spielWidthIndex];
			pointArray[1].y = pointArray[0].y;

			pointArray[3].x = pointArray[0].x;
			pointArray[3].y = pointArray[0].y + spielfeldTopHeight + spielfeldRowGap
					* spielWidthIndex;

			pointArray[2].x = pointArray[1].x;
			pointArray[2].y = pointArray[3].y;
		}
		return pointArray;
	}

	/**
	 * Chooses the numbering scheme from the current provider's isSpielCountHorizontal flag, read
	 * through getCurrentLottoProvider rather than through this instance.
	 */
	protected PointF[] getDefaultNormalSpielArea(int spielIndex) {
		if (getCurrentLottoProvider().isSpielCountHorizontal()) {
			return getDefaultNormalSpielAreaHorizCount(spielIndex);
		}
		else {
			return getDefaultNormalSpielAreaAlternatCount(spielIndex);
		}
	}

	/**
	 * The x offset of a game inside its row is the sum of the widths of the columns to its left.
	 * With top widths 90, 94, 98, index 5 (top column 2) gives 90 + 94 = 184, and index 1 gives 0.
	 */
	protected float getSpielfeldXPosAlternatCount(int spielIndex) {
		float xPos = 0;
		// even = untere Reihe
		if (spielIndex % 2 == 1) {
			// odd = obere Reihe
			int spielCount = (spielIndex - 1) / 2;
			for (int i = 0; i < spielCount; i++) {
				xPos += topSpielWidths[i];
			}
		}
		else {
			int spielCount = (spielIndex - 2) / 2;
			for (int i = 0; i < spielCount; i++) {
				xPos += bottomSpielWidths[i];
			}
		}
		return xPos;
	}

	/**
	 * Same summation for the row-by-row numbering: index 1 to the row count is the top row, and
	 * later indices restart at column 0 of the bottom row.
	 */
	protected float getSpielfeldXPosHorizCount(int spielIndex) {
		float xPos = 0;
		int horizSpieleCount = getCurrentLottoProvider().getNormalHorizSpieleCount();
		if (spielIndex <= horizSpieleCount) {
			// obere Reihe
			int spielCount = spielIndex - 1;
			for (int i = 0; i < spielCount; i++) {
				xPos += topSpielWidths[i];
			}
		}
		else {
			int spielCount = spielIndex - horizSpieleCount - 1;
			for (int i = 0; i < spielCount; i++) {
				xPos += bottomSpielWidths[i];
			}
		}
		return xPos;
	}

	protected float getSpielfeldXPos(int spielIndex) {
		if (getCurrentLottoProvider().isSpielCountHorizontal()) {
			return getSpielfeldXPosHorizCount(spielIndex);
		}
		else {
			return getSpielfeldXPosAlternatCount(spielIndex);
		}
	}

	/**
	 * Column widths form an arithmetic series whose total is exactly the row width. With 6 columns
	 * the sum 0 + 1 + ... + 5 is maxSpielIndex = 15. For topWidth 600 and heightChangePerSpalte
	 * 0.1: delta = 600 * 0.1 / 15 = 4 and pos = (600 - 15 * 4) / 6 = 90. That gives widths 90, 94,
	 * 98, 102, 106, 110, which sum to 600. A negative height change makes the columns narrow
	 * toward the right instead.
	 */
	private void computeSpieleWidth(float topWidth, float bottomWidth, float heightChangePerSpalte) {
		int horizSpieleCount = getNormalHorizSpieleCount();
		int maxSpielIndex = 0;
		for (int i = 0; i < horizSpieleCount; i++) {
			maxSpielIndex += i;
		}
		{
			topSpielWidths = new float[horizSpieleCount];
			float delta = topWidth * heightChangePerSpalte / (float) maxSpielIndex;
			float pos = (topWidth - maxSpielIndex * delta) / (float) horizSpieleCount;
			for (int i = 0; i < horizSpieleCount; i++) {
				topSpielWidths[i] = pos + delta * i;
			}
		}
		{
			bottomSpielWidths = new float[horizSpieleCount];
			float delta = heightChangePerSpalte * bottomWidth / maxSpielIndex;
			float pos = (bottomWidth - maxSpielIndex * delta) / horizSpieleCount;
			for (int i = 0; i < horizSpieleCount; i++) {
				bottomSpielWidths[i] = pos + delta * i;
			}
		}
	}

	/**
	 * Set coordinates of the normal Ticket recognition area. Because the user
	 * has marked the inner frame for each Lotto provider it is necessary to add
	 * margin here for each Lotto provider.
	 */
	public void setNormalSpielfelderAreaAddFrameMargins(PointF[] spielfelderArea, float frameLineHorizontalLengthInsidePx, float frameLineVerticalLengthInsidePx, float rectHorizontalLengthPx, float rectVerticalLengthPx) {

		{
			// Each side is pushed outward by the edge length times the ratio of the frame
			// rectangle to the frame line's inner length. Example: a top edge from x 100 to 700
			// (length 600) with rect 10 and inner 600 gives a factor of 1/60, so 10 px per side
			// and a new edge from 90 to 710. The points in the caller's array are changed in
			// place.
			float leftFactor = rectHorizontalLengthPx / frameLineHorizontalLengthInsidePx;
			{
				float topBottomDelta0 = (spielfelderArea[1].x - spielfelderArea[0].x);
				spielfelderArea[0].x -= topBottomDelta0 * leftFactor;
				spielfelderArea[1].x += topBottomDelta0 * leftFactor;
			}
			{
				float topBottomDelta1 = (spielfelderArea[2].x - spielfelderArea[3].x);
				spielfelderArea[3].x -= topBottomDelta1 * leftFactor;
				spielfelderArea[2].x += topBottomDelta1 * leftFactor;
			}
		}

		{
			// The vertical pass uses the left edge (corners 0 and 3) and the right edge (corners 1
			// and 2) separately, so a tilted area keeps its tilt.
			float topFactor = rectVerticalLengthPx / frameLineVerticalLengthInsidePx;
			{
				float topBottomDelta0 = (spielfelderArea[3].y - spielfelderArea[0].y);
				spielfelderArea[0].y -= topBottomDelta0 * topFactor;
				spielfelderArea[3].y += topBottomDelta0 * topFactor;
			}
			{
				float topBottomDelta1 = (spielfelderArea[2].y - spielfelderArea[1].y);
				spielfelderArea[1].y -= topBottomDelta1 * topFactor;
				spielfelderArea[2].y += topBottomDelta1 * topFactor;
			}
		}

		// The expanded corners become the base for all later game rectangles.
		setNetNormalSpielfelderArea(spielfelderArea);
	}

	public String getNormalTicketTicketNoExplanation() {
		return null;
	}

	/**
	 * Costs only for the participation dates passed in, which the caller supplies; other ticket
	 * kinds are rejected before dispatch. An empty list yields 0 for every supported type. An
	 * unsupported ticket class throws a RuntimeException.
	 */
	public long getAlreadyIncurredTicketCosts(Ticket ticket, List<LocalDate> participationDates) {
		if (!ticket.isUnlimited() && !ticket.isJackpotHunt()) {
			throw new IllegalArgumentException("getAlreadyIncurredTicketCosts() only"
					+ " applicable for subscription or Jackpot hunt tickets.");
		}
		if (ticket instanceof LottoTicket) {
			return getBrileLiaTicketCostsForParticipationDates((LottoTicket) ticket,
					participationDates);
		}
		else if (ticket instanceof CalvoroTicket) {
			return getAlreadyIncurredCalvoroTicketCosts(ticket, participationDates);
		}
		else if (ticket instanceof EuromillionsTicket) {
			return getAlreadyIncurredEuromillionsTicketCosts(ticket, participationDates);
		}
		else if (ticket instanceof KenoTicket) {
			return getAlreadyIncurredKenoTicketCosts(ticket, participationDates);
		}
		else if (ticket instanceof MinilottoTicket) {
			return getAlreadyIncurredMinilottoTicketCosts(ticket, participationDates);
		}

		else if (ticket instanceof Cash4lifeTicket) {
			return getAlreadyIncurredCash4lifeTicketCosts(ticket, participationDates);
		}
		else {
			throw new RuntimeException("getAlreadyIncurredTicketCosts(): Unsupported "
					+ ticket.getLottery() + " in getTicketCosts()");
		}
	}

	/**
	 * Returns the German Lotto ticket costs for the given participation dates.
	 */
	protected long getBrileLiaTicketCostsForParticipationDates(LottoTicket ticket,
			List<LocalDate> participationDates) {
		// Adds everything up in float cents and rounds once at the end, so share fractions and the
		// split draw-add-on price are not truncated per date.
		float costs = 0.0f;
		for (LocalDate participationDate : participationDates) {
			for (Play play : ticket.getPlays()) {
				LottoPlay lottoPlay = (LottoPlay) play;
				float playCosts = getLottoPlayPriceInCent(participationDate, lottoPlay.getVariant());
				// A share play pays its fraction of the play price; for example, 3 of 10 shares of
				// a 1200-cent play cost 360. If either count is zero the full price is charged.
				if (lottoPlay.isShare() && lottoPlay.getTotalShares() > 0
						&& lottoPlay.getSelectedShares() > 0) {
					playCosts *= (float) lottoPlay.getSelectedShares() / lottoPlay.getTotalShares();
				}

				costs += playCosts;
			}
			// The two draw-add-ons are charged separately for Wednesday and Saturday dates,
			// following the ticket's per-weekday flags. Dates on other weekdays contribute only
			// play prices.
			if (DateUtil.isWednesday(participationDate)) {
				if (ticket.isSpiel77Wed()) {
					costs += HistoricalPrices.get().getHistoricalS77Price(participationDate);
				}
				if (ticket.isSuper6Wed()) {
					costs += HistoricalPrices.get().getHistoricalS6Price(participationDate);
				}
			}
			if (DateUtil.isSaturday(participationDate)) {
				if (ticket.isSpiel77Sat()) {
					costs += HistoricalPrices.get().getHistoricalS77Price(participationDate);
				}
				if (ticket.isSuper6Sat()) {
					costs += HistoricalPrices.get().getHistoricalS6Price(participationDate);
				}
				// The GS price is charged only on Saturdays, divided by getGsShareDivisor().
				if (ticket.isGluecksSpirale()) {
					costs += (float) HistoricalPrices.get().getHistoricalGSPrice(participationDate)
							/ ticket.getGsShareDivisor();
				}
			}

		}
		return Math.round(costs);
	}

	private long getBrileLiaTicketCosts(LottoTicket ticket, LocalDateTime begin,
			LocalDateTime end) {
		// Only the whole ticket period is supported, so both bounds must be null; the total then
		// covers every participation date of the ticket.
		if (begin != null || end != null) {
			throw new IllegalArgumentException("Not yet implemented for begin or end != null");
		}
		return getBrileLiaTicketCostsForParticipationDates(ticket,
				ticket.getParticipationDates());
	}

	/**
	 * Returns the regular costs in cent for one play of the specified variant
	 * at the specified date.
	 */
	public int getLottoPlayPriceInCent(LocalDate participationDate, LottoVariant variant) {
		// Three per-combination price tiers: 75, 100 and 120 cents. isBefore is exclusive, so a
		// date equal to a cutoff already gets the newer price. Example: a variant with 7
		// combinations after the second cutoff costs 120 * 7 = 840 cents.
		if (participationDate.isBefore(LocalDate.of(2013, 5, 3))) {
			return getPlayPriceInCent(75, variant);
		}
		else if (participationDate.isBefore(LocalDate.of(2020, 9, 23))) {
			return getPlayPriceInCent(100, variant);
		}
		else {
			return getPlayPriceInCent(120, variant);
		}
	}

	protected int getPlayPriceInCent(int pricePerCombinationInCent, LottoVariant variant) {
		return pricePerCombinationInCent * variant.getCombinations();
	}

	/**
	 * Compute ticket costs for an ODDSET Keno ticket. The system ticket
	 * multiplier also must be considered in case of an ODDSET Keno system
	 * ticket.
	 */
	private long getKenoTicketCosts(KenoTicket ticket, LocalDateTime begin,
			LocalDateTime end) {
		// Integer division by 100 happens after the multiplication. For example, 2 plays at price
		// 100 with stake 200 give 2 * 100 * 200 / 100 = 400. All prices come from the first
		// participation date.
		if (begin != null || end != null) {
			throw new IllegalArgumentException("Not yet implemented for begin or end != null");
		}
		HistoricalPrices hp = HistoricalPrices.get();
		long centCosts = (ticket.getTotalPlayCount()
				* hp.getHistoricalKenoPlayPrice(ticket.getFirstParticipation())
				* ticket.getStakePerPlay()) / 100;

		// The add-on price is added only when the base cost is positive and the ticket has a
		// number above -1; the sum is then multiplied by the duration in weeks.
		if (centCosts > 0 && ticket.getTicketNo() > -1) {
			centCosts += hp.getHistoricalKenoPlus5Price(ticket.getFirstParticipation());
		}
		return centCosts * ticket.getDurationInWeeks();
	}

	/**
	 * Compute the ticket costs per day for an ODDSET Keno ticket. The system
	 * ticket multiplier also must be considered in case of an ODDSET Keno
	 * system ticket.
	 */
	private long getKenoTicketCostsPerDay(KenoTicket ticket) {
		// Same per-unit formula as getKenoTicketCosts without the duration factor;
		// getTicketCostsPerWeek returns this value for these tickets.
		HistoricalPrices hp = HistoricalPrices.get();
		long centCosts = (ticket.getTotalPlayCount()
				* hp.getHistoricalKenoPlayPrice(ticket.getFirstParticipation())
				* ticket.getStakePerPlay()) / 100;

		if (centCosts > 0 && ticket.getTicketNo() > -1) {
			centCosts += hp.getHistoricalKenoPlus5Price(ticket.getFirstParticipation());
		}
		return centCosts;
	}

	/**
	 * Every price is taken at the first participation date, and each play and add-on is multiplied
	 * by the number of draw weekdays. For example, two plays of 120 cents on 2 weekdays give 480
	 * before add-ons. The final add-on is divided by getGsShareDivisor in integer arithmetic and
	 * is not scaled by the weekday count.
	 */
	private long getBrileLiaTicketCostsPerWeek(LottoTicket ticket) {
		int weekdayCount = ticket.getWeekdayCount();
		LocalDate participationDate = ticket.getFirstParticipation();
		int costs = 0;
		for (Play lottoPlay : ticket.getPlays()) {
			costs += getLottoPlayPriceInCent(participationDate, ((LottoPlay) lottoPlay).getVariant()) * weekdayCount;
		}
		if (ticket.isSpiel77()) {
			costs += HistoricalPrices.get().getHistoricalS77Price(participationDate) * weekdayCount;
		}
		if (ticket.isSuper6()) {
			costs += HistoricalPrices.get().getHistoricalS6Price(participationDate) * weekdayCount;
		}
		if (ticket.isGluecksSpirale()) {
			return costs + HistoricalPrices.get().getHistoricalGSPrice(participationDate) / ticket.getGsShareDivisor();
		}
		return costs;
	}

	/**
	 * Dispatches on the concrete ticket class. Each total-cost variant throws unless both begin
	 * and end are null, and an unknown class throws a RuntimeException.
	 */
	public long getTicketCosts(Ticket ticket, LocalDateTime begin, LocalDateTime end) {
		if (ticket instanceof LottoTicket) {
			return getBrileLiaTicketCosts((LottoTicket) ticket, begin, end);
		}
		else if (ticket instanceof CalvoroTicket) {
			return getCalvoroTicketCosts((CalvoroTicket) ticket, begin, end);
		}
		else if (ticket instanceof EuromillionsTicket) {
			return getEuromillionsTicketCosts((EuromillionsTicket) ticket, begin, end);
		}
		else if (ticket instanceof KenoTicket) {
			return getKenoTicketCosts((KenoTicket) ticket, begin, end);
		}
		else if (ticket instanceof MinilottoTicket) {
			return getMinilottoTicketCosts((MinilottoTicket) ticket, begin, end);
		}
		else if (ticket instanceof Cash4lifeTicket) {
			return getCash4lifeTicketCosts((Cash4lifeTicket) ticket, begin, end);
		}
		else {
			throw new RuntimeException("getTicketCosts(): Unsupported " + ticket.getLottery()
					+ " in getTicketCosts()");
		}
	}

	/**
	 * Same dispatch as getTicketCosts, but to the per-week cost methods.
	 */
	public long getTicketCostsPerWeek(Ticket ticket) {
		if (ticket instanceof LottoTicket) {
			return getBrileLiaTicketCostsPerWeek((LottoTicket) ticket);
		}
		else if (ticket instanceof CalvoroTicket) {
			return getCalvoroTicketCostsPerWeek((CalvoroTicket) ticket);
		}
		else if (ticket instanceof EuromillionsTicket) {
			return getEuromillionsTicketCostsPerWeek((EuromillionsTicket) ticket);
		}
		else if (ticket instanceof KenoTicket) {
			return getKenoTicketCostsPerDay((KenoTicket) ticket);
		}
		else if (ticket instanceof MinilottoTicket) {
			return getMinilottoTicketCostsPerWeek((MinilottoTicket) ticket);
		}
		else if (ticket instanceof Cash4lifeTicket) {
			return getCash4lifeTicketCostsPerWeek((Cash4lifeTicket) ticket);
		}
		else {
			throw new RuntimeException("getTicketCostsPerWeek(): Unsupported "
					+ ticket.getLottery() + " in getTicketCostsPerWeek()");
		}
	}

	/**
	 * Subscription tickets get the weekly cost and interval 1, and others get the total cost. The
	 * cost is stored in costs, and subscription mirrors isUnlimited().
	 */
	public ProviderInfo computeTicketCosts(Ticket ticket) {
		ProviderInfo providerInfo = new ProviderInfo();
		providerInfo.subscription = ticket.isUnlimited();
		if (ticket.isUnlimited()) {
			providerInfo.costs = getTicketCostsPerWeek(ticket);
			providerInfo.interval = 1;
		}
		else {
			// Null bounds are the only input the total-cost methods accept.
			providerInfo.costs = getTicketCosts(ticket, null, null);
		}
		providerInfo.vendorPrices = false;
		return providerInfo;
	}

	/**
	 * Shared cache behind getCurrentLottoProvider, setCurrentLottoProvider and
	 * clearCurrentLottoProvider; it is null until the first successful lookup.
	 */
	private static LottoProvider currentProvider = null;

	public String getPriceCurrencyIsoCode(Lottery2 lottery) {
		return lottery.getCurrencyCode();
	}

	public String getProviderOrganizationName() {
		return getProviderName();
	}

	/**
	 * Returns the simple name, which is exactly the form createLottoProviderClassFromName and the
	 * stored preference expect.
	 */
	public String getClassName() {
		return getClass().getSimpleName();
	}

	private long getCalvoroTicketCosts(CalvoroTicket ticket, LocalDateTime begin,
			LocalDateTime end) {
		if (begin != null || end != null) {
			throw new IllegalArgumentException("Not yet implemented for begin or end != null");
		}
		// Uses the play price at the first participation date for every participation. For
		// example, 3 plays at 150 with 4 participations give 1800.
		return ticket.getTotalPlayCount() *
				HistoricalPrices.get().getHistoricalCalvoroPlayPrice(ticket.getFirstParticipation()) *
				ticket.getParticipationCount();
	}

	private long getCalvoroTicketCostsPerWeek(CalvoroTicket ticket) {
		return ticket.getTotalPlayCount() *
				HistoricalPrices.get().getHistoricalCalvoroPlayPrice(ticket.getFirstParticipation());
	}

	private long getEuromillionsTicketCosts(EuromillionsTicket ticket, LocalDateTime begin,
			LocalDateTime end) {
		if (begin != null || end != null) {
			throw new IllegalArgumentException("Not yet implemented for begin or end != null");
		}
		return ticket.getTotalPlayCount() *
				HistoricalPrices.get().getHistoricalEuromillionsPlayPrice(ticket.getFirstParticipation()) *
				ticket.getParticipationCount();
	}

	/**
	 * Scales by draw weekdays instead of the participation count, giving the cost of one week at
	 * the first participation's price.
	 */
	private long getEuromillionsTicketCostsPerWeek(EuromillionsTicket ticket) {
		return ticket.getTotalPlayCount() *
				HistoricalPrices.get().getHistoricalEuromillionsPlayPrice(ticket.getFirstParticipation()) *
				ticket.getWeekdayCount();
	}

	private long getCash4lifeTicketCosts(Cash4lifeTicket ticket, LocalDateTime begin, LocalDateTime end) {
		if (begin != null || end != null) {
			throw new IllegalArgumentException("Not yet implemented for begin or end != null");
		}
		return ticket.getTotalPlayCount() *
				HistoricalPrices.get().getHistoricalCash4lifePlayPrice(ticket.getFirstParticipation()) *
				ticket.getParticipationCount();
	}

	private long getCash4lifeTicketCostsPerWeek(Cash4lifeTicket ticket) {
		return ticket.getTotalPlayCount() *
				HistoricalPrices.get().getHistoricalCash4lifePlayPrice(ticket.getFirstParticipation()) *
				ticket.getWeekdayCount();
	}

	private long getMinilottoTicketCosts(MinilottoTicket ticket, LocalDateTime begin, LocalDateTime end) {
		if (begin != null || end != null) {
			throw new IllegalArgumentException("Not yet implemented for begin or end != null");
		}
		return ticket.getTotalPlayCount() *
				HistoricalPrices.get().getHistoricalMinilottoPlayPrice(ticket.getFirstParticipation()) *
				ticket.getParticipationCount();
	}

	private long getMinilottoTicketCostsPerWeek(MinilottoTicket ticket) {
		return ticket.getTotalPlayCount() *
				HistoricalPrices.get().getHistoricalMinilottoPlayPrice(ticket.getFirstParticipation()) *
				ticket.getWeekdayCount();
	}

	/**
	 * Unlike the total-cost methods, this sums the historical play price of each given date
	 * separately, so a price change during the period is reflected. The sum is then multiplied by
	 * the play count.
	 */
	protected long getAlreadyIncurredCalvoroTicketCosts(Ticket ticket, List<LocalDate> participationDates) {
		long incurredTicketCosts = 0;
		for (LocalDate participationDate : participationDates) {
			incurredTicketCosts += HistoricalPrices.get().getHistoricalCalvoroPlayPrice(participationDate);
		}
		return ticket.getTotalPlayCount() * incurredTicketCosts;
	}

	protected long getAlreadyIncurredEuromillionsTicketCosts(Ticket ticket, List<LocalDate> participationDates) {
		long incurredTicketCosts = 0;
		for (LocalDate participationDate : participationDates) {
			incurredTicketCosts += HistoricalPrices.get().getHistoricalEuromillionsPlayPrice(participationDate);
		}
		return ticket.getTotalPlayCount() * incurredTicketCosts;
	}

	protected long getAlreadyIncurredCash4lifeTicketCosts(Ticket ticket, List<LocalDate> participationDates) {
		long incurredTicketCosts = 0;
		for (LocalDate participationDate : participationDates) {
			incurredTicketCosts += HistoricalPrices.get().getHistoricalCash4lifePlayPrice(participationDate);
		}
		return ticket.getTotalPlayCount() * incurredTicketCosts;
	}

	/**
	 * Returns the already incurred ODDSET Keno ticket costs.
	 */
	protected long getAlreadyIncurredKenoTicketCosts(Ticket ticket, List<LocalDate> participationDates) {
		long incurredTicketCosts = 0;
		for (LocalDate participationDate : participationDates) {
			// The stake scaling and division by 100 are applied per date, so truncation happens
			// once for each date.
			long playPrice = HistoricalPrices.get().getHistoricalKenoPlayPrice(participationDate);

			incurredTicketCosts += ticket.getTotalPlayCount() * playPrice *
					((KenoTicket) ticket).getStakePerPlay() / 100;

			// The add-on price is added for each date whenever the ticket number is above -1.
			if (ticket.getTicketNo() > -1) {
				incurredTicketCosts += HistoricalPrices.get().getHistoricalKenoPlus5Price(participationDate);
			}
		}
		return incurredTicketCosts;
	}

	/**
	 * Adds the historical price for each date, then multiplies by the play count; dates with
	 * different prices each contribute their own price.
	 */
	protected long getAlreadyIncurredMinilottoTicketCosts(Ticket ticket, List<LocalDate> participationDates) {
		long incurredTicketCosts = 0;
		for (LocalDate participationDate : participationDates) {
			incurredTicketCosts += HistoricalPrices.get().getHistoricalMinilottoPlayPrice(participationDate);
		}
		return ticket.getTotalPlayCount() * incurredTicketCosts;
	}
}
