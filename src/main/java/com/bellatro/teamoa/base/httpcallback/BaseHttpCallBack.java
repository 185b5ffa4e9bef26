/*
 * Turns HTTP results into user-facing error handling: a success whose return code is 0 and every
 * failure both go to showConnectFailtrueMessage, which looks only at the first error in the
 * response. A "user.token.invalid" host message logs out the account and the application and opens
 * the login screen in a new, cleared task. Any other error is shown as a toast. onFinish does
 * nothing, and getRequestId returns 0.
 */
package com.bellatro.teamoa.base.httpcallback;

import android.content.Context;
import android.content.Intent;

import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.sign.ui.LoginActivity;
import com.bellatro.teamoa.utils.ToastUtil;

import java.util.List;

public class BaseHttpCallBack implements HttpCallback {
  private Context context;

  public BaseHttpCallBack(Context context) {
    this.context = context;
  }

  @Override
  public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {

    // A return code of 0 on a successful call is routed to the error display; any other code
    // produces nothing here.
    if (responseContent.getRetCode() == 0) {
      showConnectFailtrueMessage(responseContent);
    }
  }

  @Override
  public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

    // responseContent must be non-null, because showConnectFailtrueMessage reads its errors
    // directly.
    showConnectFailtrueMessage(responseContent);
  }

  @Override
  public void onFinish(int requestId) {

  }

  @Override
  public int getRequestId() {
    return 0;
  }

  protected void showConnectFailtrueMessage(HttpResponseBaseInfo responseContent) {

    List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
    // A null or empty error list shows nothing, and entries after the first are never looked at.
    if (errors != null && errors.size() != 0) {
      HttpResponseBaseInfo.Error e = errors.get(0);
      if ("user.token.invalid".equals(e.getHostMessage())) {
        // The local account logout runs before the application-wide logout and before the login
        // screen starts.
        Account.getAccount(context).logout();
        NoteApplication.getInstance().logout(null);

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the existing
        // back stack so Back cannot return to the old session's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
      } else {
        ToastUtil.makeText(context, e.getMessage());      
      }
    }
  }

}
