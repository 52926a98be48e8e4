/*
 * Shows an error dialog whose text is a string resource looked up through Texts. If the lookup is
 * empty, a generic "no message for id" text is used instead. The text is optionally formatted with
 * extra arguments and rendered as HTML. Tapping the alert icon toggles a details panel that shows
 * the raw message string. With addButtons, back and report buttons are added. Both buttons go
 * through onBackPressed, which starts the back intent if one was supplied and otherwise closes the
 * dialog.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lottery.filter.Texts;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class ErrorDialog extends WidthLimitedDialog implements android.view.View.OnClickListener
{
	private static final String logTag = AppUtils.getClassTag(ErrorDialog.class);

	private Activity activity;

	private Intent backIntent;

	private String message;

	/**
	 * A value of 0 means no message id; onCreate replaces it with the generic message id.
	 */
	private int messageResId;

	private Object[] params;

	private ViewGroup detailsView;

	private boolean detailsVisible;

	private TextView detailsTextView;

	private boolean showButtons;

	public ErrorDialog(final Activity context, Intent markedPlayListIntent, boolean addButtons, String message, int msgId, Object... optionalParams)
	{
		super(context, 300, 350);

		this.message = message;

		messageResId = msgId;

		params = optionalParams;

		activity = context;

		backIntent = markedPlayListIntent;

		showButtons = addButtons;
	}

	public ErrorDialog(final Activity context, boolean addButtons, String message, int msgId, Object... optionalParams)
	{
		// Builds the dialog with no back intent, so pressing back simply closes it.
		this(context, null, addButtons, message, msgId, optionalParams);
	}

	@Override
	public void onBackPressed()
	{
		if (backIntent != null)
		{
			// Only the intent is started here; the dialog itself is not dismissed on this path.
			activity.startActivity(backIntent);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.error_box_back_button)
		{
			onBackPressed();

			return;
		}

		if (v.getId() == R.id.error_box_report_button)
		{
			// The report button only shows a toast and then behaves like back.
			Toast.makeText(activity, R.string.error_dialog_box_report_toast, Toast.LENGTH_LONG).show();

			onBackPressed();

			return;
		}

		// Any other clicked view toggles the details panel. The only other view given this
		// listener is the alert icon.
		detailsVisible = !detailsVisible;

		LinearLayout mainLayout = findViewById(R.id.error_box_main_layout);

		if (detailsVisible)
		{
			// detailsView was inflated without a parent in onCreate, so it can be added and
			// removed on each toggle.
			mainLayout.addView(detailsView);

			detailsTextView.setText(message);
		}
		else
		{
			mainLayout.removeView(detailsView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(true);

		// Each creation starts with the details hidden, which matches a freshly set layout that
		// does not contain the panel.
		detailsVisible = false;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.error_dialog_box);

		if (messageResId == 0)
		{
			messageResId = R.string.error_dialog_box_no_msg_for_id;
		}

		String text = Texts.getText(messageResId);

		// An empty result means the id has no text. The generic message is used instead, with "
		// (Id=" plus the id appended, so the missing string can be identified.
		if (text.length() == 0)
		{
			text = this.getContext().getString(R.string.error_dialog_box_no_msg_for_id) + " (Id=" + messageResId + ")";
		}

		if (params != null && params.length > 0)
		{
			try
			{
				// If the text and the arguments do not match its format, String.format throws. The
				// exception is logged and the unformatted text is kept.
				text = String.format(text, params);
			}
			catch (Exception e)
			{
				Log.e(logTag, "Invalid msg format in string with id = " + messageResId, e);
			}
		}

		TextView messageTextView = findViewById(R.id.error_box_message);

		// The text is interpreted as HTML, so markup in it is rendered and a literal '<' must be
		// escaped.
		messageTextView.setText(Html.fromHtml(text));

		ImageView iconImageView = findViewById(R.id.error_box_alert_icon);

		iconImageView.setImageResource(R.drawable.ic_dialog_alert);

		iconImageView.setOnClickListener(this);

		LayoutInflater layoutInflater = activity.getLayoutInflater();

		detailsView = (ViewGroup) layoutInflater.inflate(R.layout.error_dialog_box_details, null);

		detailsTextView = detailsView.findViewById(R.id.error_box_details);

		// The buttons layout is always inflated but is attached and wired only when showButtons is
		// true.
		ViewGroup buttonsView = (ViewGroup) layoutInflater.inflate(R.layout.error_dialog_box_buttons, null);

		LinearLayout mainLayout = findViewById(R.id.error_box_main_layout);

		if (showButtons)
		{
			mainLayout.addView(buttonsView);

			View backButton = buttonsView.findViewById(R.id.error_box_back_button);

			backButton.setOnClickListener(this);

			View reportButton = buttonsView.findViewById(R.id.error_box_report_button);

			reportButton.setOnClickListener(this);
		}
	}
}
