/*
 * Lets the user enter a seven-digit ticket number. While typing, it previews the numbers derived
 * from it for the Superzahl, Super 6 and Spiel 77. Confirming with a valid length passes the
 * trimmed number to the owning activity through showTicketNo and closes the dialog. Every way of
 * closing it tries to hide the soft keyboard. The preview views are looked up in onCreate, so
 * showDigits only works after the dialog has been created.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import de.callavan.lotto.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.lottery.filter.Texts;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

class TicketNoEditDialog extends Dialog implements View.OnClickListener, TextWatcher {
    private static final String LOG_TAG = AppUtils.getClassTag(TicketNoEditDialog.class);
    private LottoProvider provider;
    private TextView superzahlView;
    private TextView super6View;
    private TextView spiel77View;
    private EditText ticketNoField;
    private BrileLiaTicketActivity owner;
    private boolean showTitle;
    private boolean isLottoland;
    private String initialTicketNo;

    /**
     * A null number becomes an empty string and any other is trimmed. This lets onCreate test the
     * length without a null check.
     */
    public TicketNoEditDialog(BrileLiaTicketActivity owner, String currentTicketNo, boolean showTitle, boolean lottolandScreen, LottoProvider provider) {
        super(owner);
        this.owner = owner;
        this.provider = provider;
        this.showTitle = showTitle;
        isLottoland = lottolandScreen;
        initialTicketNo = currentTicketNo;
        if (currentTicketNo == null) {
            initialTicketNo = "";
        } else {
            initialTicketNo = currentTicketNo.trim();
        }
    }

    /**
     * For "1234567" the Superzahl shows "7", Super 6 shows "234567" and Spiel 77 shows all seven
     * digits. Any other length clears all three, so partial input shows no preview.
     */
    private void showDigits(String newDigits) {
        if (newDigits.length() == 7) {
            superzahlView.setText(newDigits.substring(6, 7));
            super6View.setText(newDigits.substring(1, 7));
            spiel77View.setText(newDigits);
        } else {
            superzahlView.setText("");
            super6View.setText("");
            spiel77View.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_ok_button) {
            // Only the trimmed length is checked here. On failure the dialog stays open and focus
            // returns to the field.
            String ticketNo = ticketNoField.getText().toString().trim();
            if (ticketNo.length() != 7) {
                AppUtils.showToastResIcon(owner, R.string.ticket_no_edit_invalid_ticket_no, android.widget.Toast.LENGTH_SHORT);
                ticketNoField.requestFocus();
            } else {
                owner.showTicketNo(ticketNo);
                hideSoftKeyboard();
                dismiss();
            }
        } else if (view.getId() == R.id.ticket_no_edit_more_info_button) {
            // Joins the general explanation with the provider's own text. The button is only wired
            // up in onCreate when that text is not null.
            AppUtils.showAlert(owner, Texts.getText(R.string.ticket_no_edit_explanation) + 
                    "\n\n" + provider.getNormalTicketTicketNoExplanation());
        } else if (view.getId() == R.id.dialog_cancel_button) {
            hideSoftKeyboard();
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_no_edit_view);
        superzahlView = findViewById(R.id.ticket_no_edit_superzahl);
        super6View = findViewById(R.id.ticket_no_edit_super6);
        spiel77View = findViewById(R.id.ticket_no_edit_spiel77_gluecksspirale);
        ticketNoField = findViewById(R.id.ticket_no_edit_ticket_no);
        AppUtils.hideSoftKeyboard(getContext(), ticketNoField);
        ticketNoField.addTextChangedListener(this);
        TextView titleView = findViewById(R.id.ticket_no_edit_title_text);
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            if (isLottoland) {
                titleView.setText(R.string.ticket_no_edit_lottoland);
            } else {
                titleView.setText(R.string.ticket_no_edit_other_providers);
            }
        } else {
            titleView.setVisibility(View.GONE);
            findViewById(R.id.ticket_no_edit_delimiter_line).setVisibility(View.GONE);
        }
        // The text listener is already registered at this point, so setting the initial number
        // runs afterTextChanged and fills the preview straight away.
        if (initialTicketNo.length() > 0) {
            ticketNoField.setText(initialTicketNo);
        }
        findViewById(R.id.dialog_ok_button).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_button).setOnClickListener(this);
        Button moreInfoButton = findViewById(R.id.ticket_no_edit_more_info_button);
        // The extra-information button is hidden for the Lottoland screen, when no title is shown,
        // or when the provider has no explanation.
        if (isLottoland || !showTitle || provider.getNormalTicketTicketNoExplanation() == null) {
            moreInfoButton.setVisibility(View.GONE);
        } else {
            moreInfoButton.setVisibility(View.VISIBLE);
            moreInfoButton.setOnClickListener(this);
        }
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager mgr = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null. The resulting exception is
            // caught and logged, and the caller still goes on to dismiss.
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            Log.e(LOG_TAG,
                    "Hiding the soft keyboard while closing the dialog failed.",
                    ex);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // intentionally left empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // intentionally left empty
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Reads the field rather than the Editable argument and trims it, so surrounding spaces do
        // not prevent the seven-digit preview.
        showDigits(ticketNoField.getText().toString().trim());
    }
}
