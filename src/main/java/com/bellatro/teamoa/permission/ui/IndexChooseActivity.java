/*
 * Member picker backed by PermissionScene. The root department (nodeLevel 0) loads the first-level
 * staff list and any other department loads its own staff. Lists are returned unfiltered, so the
 * signed-in user can appear.
 */
package com.bellatro.teamoa.permission.ui;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionBaseScene;
import com.bellatro.teamoa.permission.scene.PermissionScene;

import java.util.List;

public class IndexChooseActivity extends BaseChooseMemberActivity {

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
			tempList = PermissionScene.getInstance(this).queryFirstListDepartstaff();
		}else{
			tempList = PermissionScene.getInstance(this).queryDepartStaff(d);
		}
		return tempList;
	}

	@Override
	protected PermissionBaseScene getScene() {
		return PermissionScene.getInstance(this);
	}
}
