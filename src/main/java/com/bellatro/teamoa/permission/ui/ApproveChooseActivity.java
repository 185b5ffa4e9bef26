/*
 * Supplies the member picker for adding approvers. Its rows come from ContactsScene: the
 * first-level list when the given department has nodeLevel 0, and that department's staff
 * otherwise. It passes choose type 1 to the base picker. Both browse and search results have the
 * signed-in account's own entry taken out, so users cannot pick themselves.
 */
package com.bellatro.teamoa.permission.ui;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionBaseScene;

import java.util.List;

/**
 * 权限管理-添加审批人界面
 * 
 */
public class ApproveChooseActivity extends BaseChooseMemberActivity {

	@Override
	protected int getTitleResource() {
		return R.string.choose_title;
	}

	@Override
	protected int getChooseType() {
		return 1;
	}

	@Override
	protected List<DepartStaff> getList(Department d) {
		List<DepartStaff> tempList = null;
		if (d.nodeLevel == 0) {
			tempList = ContactsScene.getInstance(this).queryFirstListDepartstaff();
		} else {
			tempList = ContactsScene.getInstance(this).queryDepartStaff(d);
		}
		removeSelf(tempList);
		return tempList;
	}
	
	@Override
	protected List<DepartStaff> getSearchResult(String pinyin) {
	    List<DepartStaff> list = ContactsScene.getInstance(this).querySearchDepartstaff(pinyin);
	    removeSelf(list);
		return list;
	}

	@Override
	protected PermissionBaseScene getScene() {
		return ContactsScene.getInstance(this);
	}
	
	
	/**
	 * Scans the whole list and keeps the index of the last entry whose id equals the current
	 * account's uid, then removes that one entry. A null list is left untouched.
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
			if (index != -1)
				tempList.remove(index);
		}
	}

}
