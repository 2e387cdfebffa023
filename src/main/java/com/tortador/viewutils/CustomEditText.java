package com.tortador.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import unnamed.EditTextListener;

public class CustomEditText extends EditText {
	public EditTextListener listener;

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context) {
		super(context);
	}

	/**
	 * Back pressed while the keyboard is up notifies the listener once, on the key's release,
	 * then default handling continues.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (listener != null) {
				listener.onKeyboardBack();
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * Inserting one character fires onCharAdded and deleting one fires onCharRemoved. onTextEdited
	 * then fires on every text change. A null listener skips all of these.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if (listener != null) {
			if (lengthBefore==0 && lengthAfter==1) {
				listener.onCharAdded();
			} else if (lengthBefore==1 && lengthAfter==0) {
				listener.onCharRemoved();
			}
		}
		if (listener != null)
			listener.onTextEdited();
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
