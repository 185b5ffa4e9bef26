package com.bellatro.teamoa.permission.model;

import com.bellatro.teamoa.base.service.BaseSync;

/**
 * A row of the team tree: a department or a member. isCheck is the selection state in choosers;
 * it is neither stored nor parceled.
 */
public abstract class DepartStaff extends BaseSync {

	public transient boolean isCheck;
}
