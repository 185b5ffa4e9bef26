/*
 * Member picker for messaging that loads staff from ContactsScene and hides the signed-in user
 * plus every member whose Easemob user name is in the intent's hidden list. Both extras are read
 * before super.onCreate. When the screen is not opened from a group, it calls showChooseExistGroup
 * after the base setup.
 */
package com.bellatro.teamoa.permission.ui;

import android.os.Bundle;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionBaseScene;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息模块人员选择界面
 * 
 */
public class MessageChooseActivity extends BaseChooseMemberActivity {

	/**
	 * intent key , 需要在界面中隐藏的成员，将id通过list的方式，序列化intent中
	 */
	public static final String MESSAGE_EXTRA_MEMBER_ARRAY = "message_extra_member_array";

	/**
	 * Boolean extra, default false; true switches to the generic choose title and skips
	 * showChooseExistGroup.
	 */
	public static final String MESSAGE_EXTRA_IS_FROM_GROUP = "message_extra_is_group";

	/** 需要隐藏的人员id */
	private List<String> existMembers;
	/**
	 * Scratch list reused across calls and cleared each time getList filters.
	 */
	private List<DepartStaff> delList = new ArrayList<DepartStaff>();
	private boolean isFromGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Null when the extra is absent; then no member is hidden by name.
		existMembers = getIntent().getStringArrayListExtra(MESSAGE_EXTRA_MEMBER_ARRAY);
		// Read before super.onCreate too, which sets the title from it.
		isFromGroup = getIntent().getBooleanExtra(MESSAGE_EXTRA_IS_FROM_GROUP, false);
		super.onCreate(savedInstanceState);
		if (!isFromGroup) {
			showChooseExistGroup();
		}
	}
	
	@Override
	protected int getTitleResource() {
		return isFromGroup ? R.string.choose_title:R.string.text_title_message_choose_talk;
	}

	@Override
	protected int getChooseType() {
		return 2;
	}

	@Override
	protected List<DepartStaff> getList(Department d) {
		List<DepartStaff> tempList;
		if(d.nodeLevel == 0) {
			tempList = ContactsScene.getInstance(this).queryFirstListDepartstaff();
		}else{
			tempList = ContactsScene.getInstance(this).queryDepartStaff(d);
		}

		// Matching uses the Easemob user name, not the id, and entries that are not Member are
		// never hidden this way. Collecting into delList first avoids changing tempList while it
		// is being iterated.
		if (tempList != null && existMembers != null) {
			delList.clear();
			for (DepartStaff ds : tempList) {
				if (ds instanceof Member) {
					if (existMembers.contains(((Member) ds).getEasemobUserName())) {
						delList.add(ds);
					}
				}
			}
			tempList.removeAll(delList);
		}
		removeSelf(tempList);
		return tempList;
	}

	@Override
	protected PermissionBaseScene getScene() {
		return ContactsScene.getInstance(this);
	}

	/**
	 * 删除自己的数据
	 * 
	 * @param tempList
	 */
	private void removeSelf(List<DepartStaff> tempList) {
		if (tempList != null) {
			int index = -1;
			for (int i = 0; i < tempList.size(); i++) {
				DepartStaff ds = tempList.get(i);
				if (Account.getAccount(this).getUid().equals(ds.id)) {
					index = i;
				}
			}
			if (index != -1) {
				tempList.remove(index);
			}
		}
	}
}
