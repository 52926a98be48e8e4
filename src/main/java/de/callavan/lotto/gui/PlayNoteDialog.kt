/*
 * Shows an untitled dialog prefilled with the current note. On OK it writes the trimmed text back
 * to the owning EditPlayActivity, while cancel closes it with the note unchanged.
 */
package de.callavan.lotto.gui

import de.callavan.lotto.R

import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.EditText
import de.callavan.lotto.util.AppUtils

/**
 * Dialog for editing the note of a play.
 */
class PlayNoteDialog(
    private val activity: EditPlayActivity,
    private val note: String?
) : WidthLimitedDialog(activity, 360, 400) {

    /**
     * Both buttons go through dismiss, so the soft keyboard is hidden whichever way the dialog
     * closes.
     */
    override fun dismiss() {
        AppUtils.hideSoftKeyboard(activity, findViewById(R.id.play_note))
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.play_note_dialog)
        AppUtils.addClearButton(activity, findViewById(R.id.play_note))
        val noteInput = findViewById<EditText>(R.id.play_note)
        // A null note shows as an empty field.
        noteInput.setText(note ?: "")
        findViewById<Button>(R.id.dialog_ok_button).setOnClickListener {
            // Blank input is stored as an empty string, not null.
            activity.note = (findViewById<EditText>(R.id.play_note).text.toString()).trim()
            dismiss()
        }
        findViewById<Button>(R.id.dialog_cancel_button).setOnClickListener { dismiss() }
    }
}
