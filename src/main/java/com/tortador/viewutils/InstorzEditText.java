/*
 * An EditText that rolls its text back to the value given to setOldText when the back key reaches
 * it before the keyboard. For example, if old text is "abc" and the user types "abcd", pressing
 * back restores "abc".
 */
package com.tortador.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class InstorzEditText extends EditText {
	private String oldText = "";

	public InstorzEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public InstorzEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InstorzEditText(Context context) {
		super(context);

	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		String currentText = getText().toString();
		// Both the down and the up event of back match. The second finds the text already restored
		// and changes nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!oldText.equals(currentText)) {
				setText(oldText);
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOldText(String text) {
		// Null is ignored and the previous snapshot is kept.
		if (text != null) {
			oldText = text;
		}
	}
}
