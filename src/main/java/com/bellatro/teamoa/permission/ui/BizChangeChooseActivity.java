/*
 * Sets up the base picker for handing over management rights. Rows come from PermissionScene: the
 * first-level list at nodeLevel 0 and the department's staff below that. It passes choose type 0,
 * for which the base click handler clears earlier choices before a new check. The current user is
 * not filtered out.
 */
package com.bellatro.teamoa.permission.ui;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionBaseScene;
import com.bellatro.teamoa.permission.scene.PermissionScene;

import java.util.List;

/**
 * 权限管理-移交管理权界面
 * 
 * 
 */
public class BizChangeChooseActivity extends BaseChooseMemberActivity {

	@Override
	protected int getTitleResource() {
		return R.string.choose_title;
	}

	@Override
	protected int getChooseType() {
		return 0;
	}

	@Override
	protected List<DepartStaff> getList(Department d) {
		List<DepartStaff> tempList = null;
        if (d.nodeLevel == 0) {
            tempList = PermissionScene.getInstance(this).queryFirstListDepartstaff();
        } else {
            tempList = PermissionScene.getInstance(this).queryDepartStaff(d);
        }
        
		return tempList;
	}

	@Override
	protected PermissionBaseScene getScene() {
		return PermissionScene.getInstance(this);
	}

}
