/*
 * Declares an empty abstract subclass of BaseActivity, so only its subclasses can be instantiated.
 */
package com.bellatro.teamoa.checkin.ui;

import com.bellatro.teamoa.base.ui.BaseActivity;

public abstract class MapBaseActivity extends BaseActivity
{
}
