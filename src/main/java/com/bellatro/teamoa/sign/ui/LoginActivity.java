/*
 * Collects account and password, checks that neither is empty, then sends them through
 * MeScene.login with LoginCallback. While the request runs, the login button is disabled and a
 * progress dialog shows; onFinish undoes both. A successful reply is saved with saveLoginAccount
 * before MainActivity starts and this screen finishes. A rejected reply is turned into a message
 * by getLoginError.
 */
package com.bellatro.teamoa.sign.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.ToastUtil;

import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText mAccountInput;
	private EditText mPasswordInput;
	private Button mLoginBtn;
	private MeScene mMeScene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMeScene = new MeScene(this);
		mAccountInput = (EditText) findViewById(R.id.account_input);
		mPasswordInput = (EditText) findViewById(R.id.et_password);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mLoginBtn.setOnClickListener(this);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_login;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			login();
		}
	}

	private void login() {
		// The account is trimmed but the password is taken as typed, so spaces in a password are
		// kept.
		String account = mAccountInput.getText().toString().trim();
		String password = mPasswordInput.getText().toString();
		if (TextUtils.isEmpty(account)) {
			ToastUtil.makeText(this, R.string.phone_emty);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.makeText(this, R.string.password_emty);
			return;
		}
		hideSoftInput(null);
		// Disabled so repeated taps cannot start a second login while one is pending;
		// LoginCallback.onFinish re-enables it.
		mLoginBtn.setEnabled(false);
		getHelper().showSimpleLoadDialog(R.string.signing);
		mMeScene.login(account, password, new LoginCallback());
	}

	/**
	 * 拒绝登录的错误码对应 Constants.LOGIN_ERRORS 中的提示, 其他错误显示服务器的信息
	 */
	private String getLoginError(HttpResponseBaseInfo responseContent) {
		List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
		// When there are no error entries, the generic try-again message is shown rather than an
		// empty toast.
		if (errors == null || errors.isEmpty()) {
			return getString(R.string.bad_net_try_again_later);
		}
		// Only the first error is examined. Its id is matched against three known rejection codes,
		// each mapped to a fixed LOGIN_ERRORS entry, and any other id shows the server's own
		// message.
		HttpResponseBaseInfo.Error error = errors.get(0);
		String id = error.getMessgeId();
		if (Constants.LOGIN_COMPANY_NOT_VIP.equals(id)) {
			return Constants.LOGIN_ERRORS[0];
		} else if (Constants.LOGIN_COMPANY_NO.equals(id)) {
			return Constants.LOGIN_ERRORS[1];
		} else if (Constants.LOGIN_USER_NO.equals(id)) {
			return Constants.LOGIN_ERRORS[2];
		}
		return error.getMessage();
	}

	private class LoginCallback extends HttpCallbackAdapter {

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			if (responseContent.isSuccess()) {
				String data = ((HttpResponseStringInfo) responseContent).getData();
				mMeScene.saveLoginAccount(data);
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing keeps the login screen off the back stack, so Back from MainActivity
				// does not return here.
				finish();
			} else {
				ToastUtil.makeText(LoginActivity.this, getLoginError(responseContent));
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
			// Transport failures get the generic network message whatever the response holds; the
			// response is only logged.
			Logger.d(TAG, "login failed: " + responseContent);
			ToastUtil.makeText(LoginActivity.this, R.string.bad_net_try_again_later);
		}

		@Override
		public void onFinish(int requestId) {
			getHelper().dismissSimpleLoadDialog();
			mLoginBtn.setEnabled(true);
		}
	}
}
