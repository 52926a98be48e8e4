/*
 * Shows a dialog with up to ten buttons, each naming a test ticket file to download. onCreate
 * looks up all ten buttons, hides them, and then makes each configured one visible through
 * configureButton. A click reads the pressed button's label and passes it, URL-encoded, to a
 * DelayedCall together with the base URL from AppSettings. The dialog then shows a notice and
 * closes itself.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.lottery.filter.Texts;
import app.settings.AppSettings;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DelayedCall;

/**
 * The Activity is kept apart from the Dialog context because AppUtils.showAlert needs it after
 * this dialog has been dismissed.
 */
public class DownloadTestTicketsDialog extends Dialog implements View.OnClickListener {
	private static final String logTag = AppUtils.getClassTag(DownloadTestTicketsDialog.class);

	public DownloadTestTicketsDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	private Activity activity;
	/**
	 * Holds the button slots in layout order. Slots that configureButton never touches stay GONE.
	 */
	Button[] buttons = new Button[10];
	
	/**
	 * Shows the button at the given slot and makes this dialog its click listener. The label comes
	 * from Texts, so the string resource also decides which file a click downloads.
	 */
	private void configureButton(int index, int res) {
		if (index > buttons.length) {
			throw new RuntimeException("Too many test files for DownloadTestTicketsDialog");
		}
		Button button = buttons[index];
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener( this );
		button.setText( Texts.getText( res ) );    		
	}
	
	@Override
	public void onClick(View v) {
		// The label text is used as the file name, so each label string must equal its file name.
		// It goes into the URL encoded (its blanks and umlauts).
		String fileName = ((Button) v).getText().toString();
		String uri = AppSettings.getTestTicketsUrl();
		// The base URL goes in through setArguments, while the constructor receives the encoded
		// file name and the local name "scheine.lot".
		DelayedCall delayedCall = new DelayedCall(Uri.encode(fileName), "scheine.lot");
		delayedCall.setArguments(uri);
		delayedCall.start();

		// The alert appears as soon as the call is started, without waiting for the download, and
		// the dialog closes straight after.
		AppUtils.showAlert(activity, "Download of test tickets started.\n\nWhen done, a folder icon will appear on the ticket list action bar.");
		this.dismiss();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);
    	// requestWindowFeature has to run before setContentView, because Android rejects window
    	// features once content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.download_test_tickets_dialog);

        buttons[0] = findViewById( R.id.test_tickets_dialog_button0 );
        buttons[1] = findViewById( R.id.test_tickets_dialog_button1 );
        buttons[2] = findViewById( R.id.test_tickets_dialog_button2 );
        buttons[3] = findViewById( R.id.test_tickets_dialog_button3 );
        buttons[4] = findViewById( R.id.test_tickets_dialog_button4 );
        buttons[5] = findViewById( R.id.test_tickets_dialog_button5 );
        buttons[6] = findViewById( R.id.test_tickets_dialog_button6 );
        buttons[7] = findViewById( R.id.test_tickets_dialog_button7 );
        buttons[8] = findViewById( R.id.test_tickets_dialog_button8 );
        buttons[9] = findViewById( R.id.test_tickets_dialog_button9 );
        // Hiding every slot first means only the slots configured below become visible.
        for (Button button: buttons) {
        	button.setVisibility(View.GONE);
        }

        // Each i++ takes the next free slot, so the ten calls below fill slots 0 to 9 in order.
        int i = 0;
        configureButton(i++, R.string.download_test_tickets_std_tickets);
        configureButton(i++, R.string.download_test_tickets_espresso1);
        configureButton(i++, R.string.download_test_tickets_espresso2);
        configureButton(i++, R.string.download_test_tickets_espresso3);
        configureButton(i++, R.string.download_test_tickets_espresso4);
        configureButton(i++, R.string.download_test_tickets_espresso5);
        configureButton(i++, R.string.download_test_tickets_espresso6);
        configureButton(i++, R.string.download_test_tickets_espresso7);
        configureButton(i++, R.string.download_test_tickets_espresso8);
        configureButton(i++, R.string.download_test_tickets_temporary_tickets);
	}
}
