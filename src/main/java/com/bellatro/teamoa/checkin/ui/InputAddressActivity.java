/*
 * Lets the user type a check-in address. When the header's confirm button is pressed, the text
 * goes back to the calling screen as a string extra on the launching intent with RESULT_OK. If the
 * field is empty, a toast is shown and the screen stays open.
 */
package com.bellatro.teamoa.checkin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;

/**
 *	自主输入
 */
public class InputAddressActivity extends BaseActivity
{
	private EditText inputEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	@Override
	protected int getLayoutResource()
	{
		return R.layout.input_address;
	}
	
	private void initView()
	{
		setHeaderTitle(R.string.input_address_title);
		setHeaderRightButton(R.string.confirm);
		setHeaderLeftButtonAsBack();
		
		// Looked up once here, so submitInput relies on onCreate having run initView first.
		inputEditText = (EditText)findViewById(R.id.input_address_edittext);
	}
	
	/**
	 *	提交输入数据
	 */
	private void submitInput()
	{
		String content = inputEditText.getText().toString();
		if (TextUtils.isEmpty(content))
		{
			Toast.makeText(this, R.string.submission_cant_be_empty, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = getIntent();
			// The caller reads the typed text back under this extra key from the intent delivered
			// to its result handler.
			intent.putExtra("bellatro.intent.extra.CHECKIN_DATA", content);
			setResult(Activity.RESULT_OK, intent);
			finishWithSlide();
		}
	}
	
	@Override
	protected void onHeaderRightClick()
	{
		submitInput();
	}
}
