/*
 * The caller passes a theme and a SendCallback, then calls show, which focuses the input. The Send
 * button and the keyboard's send action both go through send. Every close, after sending or not,
 * clears the text before the callback's dismiss runs.
 */
package com.bellatro.teamoa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;

/**
 * Comment input at the bottom of the screen. A non-empty, trimmed text goes to SendCallback.send
 * and closes the dialog; the callback also hears when the dialog shows and closes.
 */
public class ButtomReplyDialog extends Dialog {

	/**
	 * The dialog checks for a null callback before each call, so passing null is allowed.
	 */
	public interface SendCallback {
		void show();

		void send(String content);

		void dismiss();
	}

	private SendCallback mCallback;
	private EditText mInputComment;
	private Button mButtonSend;

	public ButtomReplyDialog(Context context, int theme, SendCallback callback) {
		super(context, theme);
		mCallback = callback;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_view_in_timeline_input_comment_reply_view);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The keyboard opens with the dialog and the window resizes above it, so the input stays
		// in view.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mInputComment = (EditText) findViewById(R.id.input_comment);
		mButtonSend = (Button) findViewById(R.id.btn_send);
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// The keyboard shows a send key; onEditorAction routes it to send and returns true to
		// consume it.
		mInputComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
		mInputComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					send();
					return true;
				}
				return false;
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing here means a reopened dialog starts empty, even when it was closed
				// without sending.
				mInputComment.setText("");
				if (mCallback != null) {
					mCallback.dismiss();
				}
			}
		});
	}

	public void setHint(String hint) {
		mInputComment.setHint(hint);
	}

	@Override
	public void show() {
		super.show();
		mInputComment.requestFocus();
		if (mCallback != null) {
			mCallback.show();
		}
	}

	private void send() {
		String content = mInputComment.getText().toString().trim();
		// Text of only spaces trims to empty; a toast is shown and the dialog stays open.
		if (StringUtils.isEmpty(content)) {
			ToastUtil.makeText(getContext(), getContext().getString(R.string.put_a_comment));
			return;
		}
		if (mCallback != null) {
			// send runs before dismiss, so the callback hears send and then dismiss.
			mCallback.send(content);
		}
		dismiss();
	}
}
