/*
 * Steps through the Spiele of the current scanned ticket one at a time. For each Spiel it shows
 * the cut-out image with the numbers chosen by the scan strategy, and the user corrects, accepts
 * or skips it before the ticket screen opens. ScannedSchein.getCurrent() supplies the bitmaps and
 * detected numbers. Taps on the ScanOverlayView arrive through onZahlSelected, and accepted or
 * edited numbers go into the static SpielSelections, which getSelections() still returns after the
 * activity is gone. showSpiel and onMoveClick rerun the selection strategy and then call
 * refreshSelection to update buttons and texts. A developer mode, offered only when
 * MainActivity.developMode is set, replaces the summary with per-strategy results and a per-number
 * brightness panel placed at the top of the right pane.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import de.callavan.lotto.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.gui.BaseActivity2;
import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.lottery.gui.brilelia.BrileLiaTicketActivity;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ScannedSchein;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.SpielSelections;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ValueDistribution;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class SpielScanActivity extends BaseActivity2 implements View.OnClickListener,
		ZahlSelectedListener {
	private static final String TAG = AppUtils
			.getClassTag(SpielScanActivity.class);

	/**
	 * This is static so getSelections() can still hand the accepted selections to other screens after
	 * this activity is gone. It is replaced on every fresh onCreate.
	 */
	private static SpielSelections selections;

	private ImageView spielImageView;
	private ScanOverlayView scanView;
	private ImageButton moveUpButton, moveDownButton, moveLeftButton,
			moveRightButton;
	private Button acceptButton, previousButton, finishButton, helpButton,
			skipButton;
	private CheckBox developerModeBox;
	private TextView spielNoText;
	private TextView developText;
	private TextView selectedZahlenText, selectionMsgText, noWarrantyText;
	/**
	 * Numbers shown for currentSpiel; replaced by selectStrategy on each showSpiel and move, and
	 * changed by taps in onZahlSelected.
	 */
	private SortedSet<Integer> selectedZahlen;
	/**
	 * 1-based index of the Spiel on screen; the previous button is enabled only above 1.
	 */
	private int currentSpiel;
	private int defaultTextColor;
	private float density;
	private boolean developMode;
	private SpielPositionView spielPositionView;
	private LinearLayout rightPane;
	private Button developCloseButton;
	private TextView developZahlText, developInfoText;
	/**
	 * Last number shown in the developer panel, reused when showZahlInfo gets -1.
	 */
	private int developZahl;
	/**
	 * True while the developer panel sits at index 0 of rightPane; the close button removes index
	 * 0, so this flag must match.
	 */
	private boolean developViewAdded;

	public static SpielSelections getSelections() {
		return selections;
	}

	private void openTicketActivity() {
		ScannedSchein.recycleCurrent();

		Intent i = new Intent(this, BrileLiaTicketActivity.class);
		TicketEditActivity.setPendingTicket(null);
		i.putExtra("fromScan", true);
		// CLEAR_TOP brings an existing BrileLiaTicketActivity in the back stack to the front and
		// closes the activities above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private void updateDeveloperViews() {
		if (developMode) {
			developText.setVisibility(View.VISIBLE);
			selectedZahlenText.setVisibility(View.GONE);
			selectionMsgText.setVisibility(View.GONE);
			noWarrantyText.setVisibility(View.GONE);
		} else {
			selectedZahlenText.setVisibility(View.VISIBLE);
			selectionMsgText.setVisibility(View.VISIBLE);
			noWarrantyText.setVisibility(View.VISIBLE);
			developText.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public void onClick(View v) {
		// Example: with 12 Spiele, accept or skip on Spiel 12 opens the ticket screen instead of
		// advancing.
		final int spieleCount = LottoProvider.getCurrentLottoProvider()
				.getNormalSpielePerSchein();
		if (v == acceptButton) {
			// Saved under the current index before currentSpiel is advanced.
			selections.saveAccepted(currentSpiel, selectedZahlen);
			if (currentSpiel < spieleCount) {
				currentSpiel++;
				// Accept is disabled before showSpiel, and refreshSelection enables it again only
				// if six numbers are found for the new Spiel.
				scanView.startFade();
				setAcceptEnabled(false);
				showSpiel(currentSpiel);
			} else {
				openTicketActivity();
			}
		} else if (v == previousButton) {
			if (currentSpiel > 1) {
				currentSpiel--;
				scanView.startFade();
				setAcceptEnabled(false);
				showSpiel(currentSpiel);
			}
		} else if (v == skipButton) {
			// Skipping clears any stored selection for this Spiel before moving on.
			selections.reset(currentSpiel);
			if (currentSpiel < spieleCount) {
				currentSpiel++;
				scanView.startFade();
				setAcceptEnabled(false);
				showSpiel(currentSpiel);
			} else {
				openTicketActivity();
			}
		} else if (v == finishButton) {
			// Only a complete six-number selection leads to the question; otherwise the screen
			// closes without saving the shown numbers.
			if (selectedZahlen.size() == 6) {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setMessage("Soll das angezeigte Spiel "
						+ (selections.countAcceptedSpiele() > 0 ? "auch noch "
								: "") + "übernommen werden?");
				alert.setButton(Dialog.BUTTON_POSITIVE,
						getString(R.string.misc_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selections.saveAccepted(currentSpiel,
										selectedZahlen);
								openTicketActivity();
							}
						});
				alert.setButton(Dialog.BUTTON_NEGATIVE,
						getString(R.string.misc_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// keep previous accepted spiele and go to ticket
								// activity
								openTicketActivity();
							}
						});
				alert.show();
			} else {
				openTicketActivity();
			}
		} else if (v == helpButton) {
			String msg = getString(R.string.spiel_scan_help_text);
			if (developMode) {
				// In developer mode the help dialog shows the strategy's reason instead of the
				// help text.
				msg = ScannedSchein.getCurrent().getStrategyReason();
			}

			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(msg);
			alert.setButton(Dialog.BUTTON_POSITIVE,
					getString(R.string.misc_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
		} else if (v == developCloseButton) {
			// Removes the developer panel that showZahlInfo inserted at index 0.
			rightPane.removeViewAt(0);
			developViewAdded = false;
		} else if (v == developerModeBox) {
			developMode = developerModeBox.isChecked();
			updateDeveloperViews();
		} else {
			// Every other view is handled as a move arrow; an unknown view moves nothing but still
			// reruns the strategy.
			onMoveClick(v);
		}

		// Runs after every click, so the previous button always matches currentSpiel.
		if (currentSpiel > 1) {
			previousButton.setEnabled(true);
			previousButton.setTextColor(defaultTextColor);
		} else {
			previousButton.setEnabled(false);
			previousButton.setTextColor(Color.LTGRAY);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity with saved state finishes at once and builds no UI.
		if (savedInstanceState != null) {
			super.finish();
			return;
		}

		setContentView(R.layout.spiel_scan_view);

		// Each fresh creation starts with empty selections and drops those of an earlier scan.
		selections = new SpielSelections();
		selectedZahlen = new TreeSet<Integer>();

		spielImageView = findViewById(R.id.spiel_scan_image_view);
		moveUpButton = findViewById(R.id.spiel_scan_view_move_up);
		moveDownButton = findViewById(R.id.spiel_scan_view_move_down);
		moveLeftButton = findViewById(R.id.spiel_scan_view_move_left);
		moveRightButton = findViewById(R.id.spiel_scan_view_move_right);
		acceptButton = findViewById(R.id.spiel_scan_view_accept_button);
		previousButton = findViewById(R.id.spiel_scan_view_previous_button);
		finishButton = findViewById(R.id.spiel_scan_view_finish_button);
		helpButton = findViewById(R.id.spiel_scan_view_help_button);
		skipButton = findViewById(R.id.spiel_scan_view_skip_button);
		developerModeBox = findViewById(R.id.spiel_scan_view_developer_mode);
		spielNoText = findViewById(R.id.spiel_scan_view_spiel_no);
		developText = findViewById(R.id.spiel_scan_view_develop_text);
		selectedZahlenText = findViewById(R.id.spiel_scan_view_selected_zahlen);
		selectionMsgText = findViewById(R.id.spiel_scan_view_selection_msg);
		noWarrantyText = findViewById(R.id.spiel_scan_view_no_warranty_msg);
		spielPositionView = findViewById(R.id.spiel_scan_view_spiel_position);
		rightPane = findViewById(R.id.spiel_scan_right_pane_layout);

		// Read before the help button turns red; used later to restore the normal color on other
		// buttons.
		defaultTextColor = helpButton.getTextColors().getDefaultColor();

		helpButton.setTextColor(Color.RED);

		moveUpButton.setOnClickListener(this);
		moveDownButton.setOnClickListener(this);
		moveLeftButton.setOnClickListener(this);
		moveRightButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);

		acceptButton.setTextColor(Color.BLUE);
		skipButton.setTextColor(Color.BLUE);
		finishButton.setTextColor(Color.BLUE);

		// The developer checkbox is wired only when MainActivity.developMode is set. Otherwise
		// developMode stays false.
		if (MainActivity.developMode) {
			developerModeBox.setVisibility(View.VISIBLE);
			developerModeBox.setOnClickListener(this);
		} else {
			developerModeBox.setVisibility(View.GONE);
		}
		// Starts false; onResume reads the checkbox again.
		developMode = false;
		updateDeveloperViews();

		if (MainActivity.qvgaDisplay) {
			skipButton.setText("Überspr.");
		}

		scanView = new ScanOverlayView(this);
		scanView.setZahlSelectedListener(this);
		scanView.setSpielNo(1);

		ViewGroup imageOverlayLayout = (ViewGroup) this
				.findViewById(R.id.spiel_scan_image_overlay_layout);
		imageOverlayLayout.addView(scanView);

		density = getResources().getDisplayMetrics().density;
		if (density == 0) {
			density = 1f;
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("boxing")
	@Override
	protected void onResume() {
		super.onResume();

		developMode = developerModeBox.isChecked();

		// Every resume starts again at the first Spiel, while stored selections stay.
		currentSpiel = 1;
		previousButton.setEnabled(false);
		previousButton.setTextColor(Color.LTGRAY);

		showSpiel(currentSpiel);
	}

	@SuppressWarnings("boxing")
	private void refreshSelection() {
		// Exactly six numbers make a complete selection, the only case in which accept is enabled.
		final boolean selectionComplete = (selectedZahlen.size() == 6);
		setAcceptEnabled(selectionComplete);

		skipButton
				.setTextColor(selectionComplete ? defaultTextColor : Color.BLUE);

		StringBuffer text = new StringBuffer();
		boolean firstZahl = true;
		// The TreeSet yields ascending order; e.g. {42, 3, 17} is shown as "3, 17, 42".
		for (int zahl : selectedZahlen) {
			if (firstZahl) {
				firstZahl = false;
			} else {
				text.append(", ");
			}
			text.append(zahl);
		}
		selectedZahlenText.setText(text.toString());

		int color;
		// The quality color is used only for a complete selection: GOOD is green, MEDIUM yellow,
		// anything else white.
		switch (ScannedSchein.getCurrent().getQuality()) {
		case GOOD:
			color = Color.GREEN;
			break;
		case MEDIUM:
			color = Color.YELLOW;
			break;
		default:
			color = Color.WHITE;
			break;
		}
		if (selectionComplete) {
			selectedZahlenText.setTextColor(color);
		} else {
			selectedZahlenText.setTextColor(Color.WHITE);
		}
		if (selectionComplete) {
			selectionMsgText.setText("Gefundene Kreuze:");
			noWarrantyText.setVisibility(View.VISIBLE);
		} else {
			int size = selectedZahlen.size();
			switch (size) {
			case 0:
				selectionMsgText.setText("Keine Kreuze gefunden");
				break;
			case 1:
				selectionMsgText.setText("1 Kreuz gefunden");
				break;
			default:
				selectionMsgText.setText(selectedZahlen.size()
						+ " Kreuze gefunden");
				break;
			}
			noWarrantyText.setVisibility(View.GONE);
		}

		updateDevelopTexts();
	}

	/** Erstellt ein Bitmap aus dem Spiel am aktuellen Zeichenoffset. */
	@SuppressWarnings({ "boxing", "null" })
	private void showSpiel(int spiel) {
		spielNoText.setText(LottoProvider.getCurrentLottoProvider()
				.getNormalSpielNoName(spiel));
		spielPositionView.setSpielNo(spiel);
		final ScannedSchein scannedSchein = ScannedSchein.getCurrent();
		try {
			// After the bitmap is made, selectedZahlen is replaced by the strategy result, so
			// edits from the previous Spiel do not carry over.
			Bitmap spielBitmap = scannedSchein.createSpielBitmap(spiel);
			Log.d(TAG, "processSpiel(" + spiel
					+ "): spielBitmap dimensions: [" + spielBitmap.getWidth()
					+ ", " + spielBitmap.getHeight() + "]");
			selectedZahlen = scannedSchein.selectStrategy();
			refreshSelection();

			spielImageView.setImageBitmap(spielBitmap);
			// The overlay is sized to the bitmap so its number positions match the shown image.
			if (scanView != null) {
				scanView.setSize(spielBitmap.getWidth(),
						spielBitmap.getHeight());
				scanView.setZahlen(selectedZahlen);
				scanView.setSpielNo(spiel);
				scanView.invalidate();
			}
		} catch (Exception e) {
			Log.e(TAG, "processSpiel(" + spiel + ") failed.", e);
		}
	}

	private void setAcceptEnabled(boolean val) {
		acceptButton.setEnabled(val);
		acceptButton.setTextColor(val ? Color.BLUE : Color.LTGRAY);
	}

	private void onMoveClick(View v) {
		final ScannedSchein scannedSchein = ScannedSchein.getCurrent();
		if (v == moveUpButton) {
			scannedSchein.moveSpielfeld(ScannedSchein.Direction.UP);
		} else if (v == moveDownButton) {
			scannedSchein.moveSpielfeld(ScannedSchein.Direction.DOWN);
		} else if (v == moveLeftButton) {
			scannedSchein.moveSpielfeld(ScannedSchein.Direction.LEFT);
		} else if (v == moveRightButton) {
			scannedSchein.moveSpielfeld(ScannedSchein.Direction.RIGHT);
		}

		// Moving the field reruns the strategy and discards manual edits to the shown numbers.
		selectedZahlen = scannedSchein.selectStrategy();
		refreshSelection();

		scanView.setZahlen(selectedZahlen);
		scanView.setSpielNo(currentSpiel);
		scanView.invalidate();

		if (developViewAdded) {
			// Refreshes the open developer panel for the last shown number at the new position.
			showZahlInfo(-1);
		}
	}

	/**
	 * Aktualisiert developText mit Ergebnissen unterschiedlicher Strategien.
	 */
	private void updateDevelopTexts() {
		final ScannedSchein scannedSchein = ScannedSchein.getCurrent();
		// One line for each strategy's describe() result.
		String text = scannedSchein.getMaxDistValStrategy().describe() + " MaxDistVal";
		text += "\n" + scannedSchein.getMaxDarkStrategy().describe() + " MaxDark";
		developText.setText(text);
	}

	/**
	 * Zeigt Info zu der im Parameter uebergebenen, ausgewaehlten Zahl im
	 * Develop-View an.
	 * 
	 * @param zahl
	 *            Bei -1: verwende die zuletzt uebergebene Zahl
	 */
	private void showZahlInfo(int zahl) {
		// -1 means reuse the number shown last.
		if (zahl != -1) {
			developZahl = zahl;
		} else {
			zahl = developZahl;
		}

		if (!developViewAdded) {
			LayoutInflater inflater = getLayoutInflater();
			// Inflated without a parent and inserted at index 0 of rightPane, only once while
			// developViewAdded is false.
			ViewGroup view = (ViewGroup) inflater.inflate(
					R.layout.spiel_scan_develop_view, null);
			developCloseButton = (Button) view
					.findViewById(R.id.spiel_scan_develop_view_close_button);
			developCloseButton.setOnClickListener(this);
			developZahlText = (TextView) view
					.findViewById(R.id.spiel_scan_develop_view_zahl_text);
			developInfoText = (TextView) view
					.findViewById(R.id.spiel_scan_develop_view_info);
			rightPane.addView(view, 0);
			developViewAdded = true;
		}
		developZahlText.setText("Zahl = " + zahl);

		final ScannedSchein scannedSchein = ScannedSchein.getCurrent();
		final ValueDistribution valueDistribution = scannedSchein
				.getMaxDistValStrategy().getDistribution(zahl);
		developInfoText.setText(buildInfoText(valueDistribution));
	}

	/** Toggle crossed value, when checkbox is unchecked */
	@SuppressWarnings("boxing")
	@Override
	public void onZahlSelected(int zahl) {
		// In developer mode a tap shows information and leaves the selection unchanged.
		if (developMode) {
			developText.setText("Selected Zahl = " + zahl);
			showZahlInfo(zahl);
		} else {
			// A number counts as set if it is in the shown selection or crossed in selections.
			// Tapping it then removes it from both.
			boolean excluded = selectedZahlen.contains(zahl)
					|| selections.isCrossed(currentSpiel, zahl);
			if (excluded) {
				selections.exclude(currentSpiel, zahl);
				selectedZahlen.remove(zahl);
			} else {
				// When addCross refuses, a toast appears and the shown set stays unchanged.
				if (selections.addCross(currentSpiel, zahl)) {
					selectedZahlen.add(zahl);
				} else {
					// 6 Zahlen Auswahl gespeichert, deshalb kommt man hier
					// hin.
					Toast.makeText(this, "Bereits 6 Zahlen ausgewählt",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Both branches end by redrawing the overlay and refreshing texts and buttons.
		scanView.invalidate();
		refreshSelection();
	}

	/**
	 * @return Liefert String-Infos über die im uebergebenen Parameter gemachten
	 *         Angaben
	 */
	private String buildInfoText(ValueDistribution valueDistribution) {
		String info;

		List<ValueDistribution.Peak> peaks = valueDistribution.getPeaks();
		// Sorts, in place and in Peak's natural order, the list that getPeaks returns.
		Collections.sort(peaks);
		info = "Brightness Distribution:\nValue count = " + peaks.size();
		for (ValueDistribution.Peak peak : peaks) {
			// Each peak is listed with its center to one decimal in the default locale and its
			// count; e.g. center 123.46 and count 40 give "[value=123.5, count=40]".
			info += "\n[value="
					+ String.format("%.1f", Double.valueOf(peak.center))
					+ ", count=" + peak.count + "] ";
		}

		return info;
	}
}
