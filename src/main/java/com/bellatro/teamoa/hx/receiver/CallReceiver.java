/*
 * Handles an incoming-call broadcast: when the chat helper singleton reports a logged-in session
 * it reads the intent's extras and writes a debug log line, and otherwise it returns at once.
 */
package com.bellatro.teamoa.hx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.bellatro.teamoa.hx.TcrmHXSDKHelper;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!TcrmHXSDKHelper.getInstance().isLogined())
            return;
        
        intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        "video".equals(type);
        
        EMLog.d("CallReceiver", "app received a incoming call");
    }
    
}
