/*
 * Member picker that loads staff from ContactsScene and removes the signed-in user, matched by
 * uid, from every list it returns. It also removes the user from the chosen-member adapter each
 * time the chosen list is refreshed. The base activity drives the screen; this class supplies only
 * the title, the choose type, the staff source and the scene.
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
 * 
 * 选人
 *
 */
public class CreatMessageGroupChooseActivity extends BaseChooseMemberActivity {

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
		// Level 0 is the root node: it loads the first-level staff list instead of querying by
		// department.
		if(d.nodeLevel == 0) {
			tempList = ContactsScene.getInstance(this).queryFirstListDepartstaff();
		}else{
			tempList = ContactsScene.getInstance(this).queryDepartStaff(d);
		}
		removeSelf(tempList);
		return tempList;
	}

	@Override
	protected PermissionBaseScene getScene() {
		return ContactsScene.getInstance(this);
	}

	/** A chosen department brings all its members, the user among them. */
	@Override
	protected void refreshChoosedList() {
		// The user is stripped and the adapter notified before the base refresh runs.
		removeSelf(choosedMemberAdapter.getList());
		choosedMemberAdapter.notifyDataSetChanged();
		super.refreshChoosedList();
	}
	
	/**
	 * 删除自己的数据
	 * @param tempList
	 */
	private void removeSelf(List<? extends DepartStaff> tempList) {
		if(tempList!=null) {
			int index = -1;
			for(int i=0;i<tempList.size();i++) {
				DepartStaff ds = tempList.get(i);
				// Only the last matching index is kept, so at most one entry is removed per call.
				if(Account.getAccount(this).getUid().equals(ds.id)) {
					index = i;
				}
			}
			if(index !=-1 ) {
				tempList.remove(index);
			}
		}
	}
}
