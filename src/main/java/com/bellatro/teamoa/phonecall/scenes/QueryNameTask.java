/*
 * Background lookup of customer names by phone number, using ContactsScene, that returns its
 * result to a callback on the UI thread.
 */
package com.bellatro.teamoa.phonecall.scenes;

import android.os.AsyncTask;

import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;

import java.util.List;

/**
 * 后台按电话号码查客户姓名。参数为 {uid, 电话号码}, 结果为匹配到的客户姓名(可为空数组)。
 */
public class QueryNameTask extends AsyncTask<String, Void, String[]> {

	public interface QueryNameCallBack {
		void queryFinish(String[] result);
	}

	private QueryNameCallBack mCallBack;

	public QueryNameTask(QueryNameCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected String[] doInBackground(String... params) {
		// The task's parameters are passed to queryCustomersByPhoneNum unchanged.
		List<Customer> customers = ContactsScene.getInstance(NoteApplication.getInstance())
				.queryCustomersByPhoneNum(params);
		// Names keep the order of the returned customers, and no match gives a zero-length array
		// rather than null.
		String[] names = new String[customers.size()];
		for (int i = 0; i < customers.size(); i++) {
			names[i] = customers.get(i).getFullName();
		}
		return names;
	}

	@Override
	protected void onPostExecute(String[] result) {
		// With no callback, the result is dropped.
		if (mCallBack != null) {
			mCallBack.queryFinish(result);
		}
	}
}
