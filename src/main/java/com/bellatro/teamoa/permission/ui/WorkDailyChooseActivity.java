/*
 * First step of a two-step pick. The user chooses members or departments, the next-step header
 * button opens DatePickActivity, and the returned date Intent gets the chosen members and
 * departments added before this activity finishes with RESULT_OK. Staff lists come from
 * PermissionScene unfiltered.
 */
package com.bellatro.teamoa.permission.ui;

import android.content.Intent;
import android.os.Bundle;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionBaseScene;
import com.bellatro.teamoa.permission.scene.PermissionScene;
import com.bellatro.teamoa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选人
 *
 */
public class WorkDailyChooseActivity extends BaseChooseMemberActivity {

	public static final int REQUEST_CODE_NEXT_DATE = 0;
	
	@Override
	protected int getTitleResource() {
		return R.string.choose_title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate; changeHeaderRight is overridden empty, so this class never
		// changes the label again.
		setHeaderRightButton(R.string.next_step);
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
	
	@Override
	protected void onHeaderRightClick() {
		// A chosen department with no members still leaves the member list empty, so the two empty
		// cases get different messages.
		if(choosedMemberAdapter.getCount() == 0 && choosedDepartmentList.size() == 0){
			ToastUtil.makeText(this, "您还未选择成员！");
		}
		else if (choosedMemberAdapter.getCount() == 0 && choosedDepartmentList.size()!=0){
			ToastUtil.makeText(this, "您选择的部门没有成员！");
		}
		else{
			Intent data = new Intent(this, DatePickActivity.class);
			startSlideActivityResult(data, REQUEST_CODE_NEXT_DATE);
		}
	}
	
	@Override
	public void changeHeaderRight() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is null when DatePickActivity closes without setting a result, so this screen then
		// stays open. The date Intent is reused as this activity's result, and the raw casts throw
		// if either list is not an ArrayList.
		if(requestCode == REQUEST_CODE_NEXT_DATE && data != null){
			data.putParcelableArrayListExtra("extra_member_array",(ArrayList)choosedMemberAdapter.getList());
			data.putParcelableArrayListExtra("extra_dept_array",(ArrayList)choosedDepartmentList);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
