/*
 * Shows a colleague's profile card from a Member passed in the starting Intent and routes each
 * tapped entry to another screen. onCreate fills the header, avatar, name, phone and department,
 * then registers this activity as the click listener of five views. onClick turns the tapped view
 * into an Intent carrying the member or one of its ids. The plan entry also hands over the
 * member's plans, read from the local table by queryPlans.
 */
package com.bellatro.teamoa.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.ui.OtherBizActivity;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.me.scenes.PlanInfo;
import com.bellatro.teamoa.me.ui.MyPlanActivity;
import com.bellatro.teamoa.message.ui.MessageDetailActivity;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.schedule.ui.OtherWorkDailyActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 同事名片：头像、姓名、部门、电话，以及他的客户、业务、计划、总结和发消息的入口。
 */
public class ContactProfileActivity extends BaseActivity implements View.OnClickListener {

	private Member mMember;

	@Override
	protected int getLayoutResource() {
		return R.layout.contact_profile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the starting Intent carries a Member under EXTRA_CONTACT_DATA, as
		// SearchContactsActivity supplies.
		mMember = getIntent().getParcelableExtra(JTIntent.EXTRA_CONTACT_DATA);
		setHeaderTitle(mMember.getFullName());
		setHeaderLeftButtonAsBack();

		// The avatar path is appended to BaseProxy.BASE_IMAGE_URL, and ImageLoader fills the view
		// asynchronously.
		ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + mMember.getAvatarUrl(),
				(ImageView) findViewById(R.id.user_profile_image));
		((TextView) findViewById(R.id.user_name)).setText(mMember.getFullName());
		((TextView) findViewById(R.id.member_phone)).setText(mMember.getMobile());
		// Looked up in the local department table through getOfficeId. When no row matches, the
		// department label keeps its layout text.
		Department depart = mMember.getDepartMentByDB();
		if (depart != null) {
			((TextView) findViewById(R.id.departname_tv)).setText(depart.deptName);
		}
		// Each id registered here needs a case in onClick. Otherwise the tap falls to default and
		// does nothing.
		findViewById(R.id.btChat).setOnClickListener(this);
		findViewById(R.id.contact_customer).setOnClickListener(this);
		findViewById(R.id.biz_layout).setOnClickListener(this);
		findViewById(R.id.daily_visit).setOnClickListener(this);
		findViewById(R.id.ll_summary).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Every case sets intent and breaks to the single startActivityWithSlide call. The default
		// case returns, so no Intent is started for other views.
		switch (v.getId()) {
		case R.id.btChat:
			intent = new Intent(this, MessageDetailActivity.class);
			// The chat screen gets type 1 and, as its target id, the member's chat user name from
			// getEasemobUserName rather than the table id.
			intent.putExtra("extra_type", 1);
			intent.putExtra("extra_id", mMember.getEasemobUserName());
			break;
		case R.id.contact_customer:
			intent = new Intent(this, OtherPeopleCustomerActivity.class);
			intent.putExtra(JTIntent.EXTRA_CONTACT_DATA, mMember);
			break;
		case R.id.biz_layout:
			intent = new Intent(this, OtherBizActivity.class);
			intent.putExtra(JTIntent.EXTRA_CONTACT_DATA, mMember);
			break;
		case R.id.daily_visit:
			intent = new Intent(this, MyPlanActivity.class);
			intent.putExtra(JTIntent.EXTRA_CONTACT_DATA, mMember);
			// Plans are queried on each tap and sent as a parcelable list, so the plan screen
			// receives a snapshot.
			intent.putParcelableArrayListExtra(JTIntent.EXTRA_PLAN_DATA_ARRAY, queryPlans());
			break;
		case R.id.ll_summary:
			intent = new Intent(this, OtherWorkDailyActivity.class);
			// Only the member's id is sent, under OtherWorkDailyActivity's own extra key.
			intent.putExtra(OtherWorkDailyActivity.EXTRA_ID, mMember.id);
			break;
		default:
			return;
		}
		startActivityWithSlide(intent);
	}

	/** The member's plans as sync stored them. */
	private ArrayList<PlanInfo> queryPlans() {
		ArrayList<PlanInfo> plans = new ArrayList<PlanInfo>();
		try {
			Dao<PlanInfo, String> dao = OpenHelperManager.getHelper(this, DatabaseHelper.class).getDAO(PlanInfo.class);
			// Matches the plan table's uid column against the member's id.
			plans.addAll(dao.queryBuilder().where().eq("uid", mMember.id).query());
		} catch (SQLException e) {
			// On a database error the list stays empty, and the plan screen opens with no plans.
			e.printStackTrace();
		} finally {
			// releaseHelper balances getHelper on every path, the error path included, so the
			// helper's use count goes back down.
			OpenHelperManager.releaseHelper();
		}
		return plans;
	}
}
