package com.ellero.pdraftrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Input dialog with a title, a message and one text field pre-filled with
 * pdraftrial.mDefaultText. OK hands the typed text to onOkClicked; Cancel just closes it.
 */
public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

	private final EditText input;

	public PromptDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
		input = new EditText(context);
		input.setText(pdraftrial.mDefaultText);
		setView(input);
		setPositiveButton("OK", this);
		setNegativeButton("Cancel", null);
	}

	public void onClick(DialogInterface dialog, int which) {
		onOkClicked(input.getText().toString());
	}

	public abstract boolean onOkClicked(String input);
}
