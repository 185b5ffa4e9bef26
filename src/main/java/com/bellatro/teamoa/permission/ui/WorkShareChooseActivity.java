/*
 * Member picker for work sharing backed by ContactsScene. The root department (nodeLevel 0) loads
 * the first-level staff list and any other department loads its own staff. Lists are returned
 * unfiltered, so the signed-in user can appear.
 */
package com.bellatro.teamoa.permission.ui;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionBaseScene;

import java.util.List;

/**
 * 工作分享 选人
 *
 */
public class WorkShareChooseActivity extends BaseChooseMemberActivity {

	@Override
	protected int getTitleResource() {
		return R.string.choose_title;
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
		return tempList;
	}

	@Override
	protected PermissionBaseScene getScene() {
		return ContactsScene.getInstance(this);
	}
}
