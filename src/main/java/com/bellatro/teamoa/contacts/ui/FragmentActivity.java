/*
 * Hosts one of four list fragments in a single container, chosen by the "fragment_type" intent
 * extra, and passes header and result events on to it. onCreate sets the header for the chosen
 * type and reuses a fragment already in the container, as after recreation, or adds a new one,
 * then commits. The type field does not change afterwards, and it routes onHeaderRightClick and
 * onActivityResult to the fragment field that matches it.
 */
package com.bellatro.teamoa.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.ui.BizEditActivity;
import com.bellatro.teamoa.biz.ui.BizFragment;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.MobclickAgentUtils;

/**
 * 这里是客户模块的activity类
 * */
public class FragmentActivity extends BaseActivity{

	private FragmentManager cusFManager;
	private CustomerFragment cusFragment;
	private OppertunityFragment opperFragment;
	private BizcardFragment cardFragment;
	private BizFragment bizfragment;
	int type ;
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra gives -1, which matches no case, so no fragment is added and an empty
		// transaction is committed.
		type = intent.getIntExtra("fragment_type", -1);
		cusFManager = getSupportFragmentManager();
		FragmentTransaction ft = cusFManager.beginTransaction();
		setHeaderLeftButtonAsBack();
		// 1: customers, 2: opportunities, 3: business cards, 8: business
		switch (type) {
		case 8:
			setHeaderTitle(R.string.business);
			setHeaderRightButton(R.string.new_button);
			bizfragment = (BizFragment) cusFManager.findFragmentById(R.id.fragment_container);
			if (bizfragment == null) {
				bizfragment = new BizFragment();
				ft.add(R.id.fragment_container, bizfragment );
			}
			break;
		case 1:
			setHeaderTitle(R.string.report_customer);
			setHeaderRightButton(R.string.new_button);
			cusFragment = (CustomerFragment) cusFManager.findFragmentById(R.id.fragment_container);
			if (cusFragment == null) {
				cusFragment = new CustomerFragment();
				ft.add(R.id.fragment_container, cusFragment);
			}
			break;
		case 2:
			setHeaderTitle(R.string.opportunity);
			// Opportunities get no right header button, and onHeaderRightClick has no branch for
			// type 2.
			opperFragment = (OppertunityFragment) cusFManager.findFragmentById(R.id.fragment_container);
			if (opperFragment == null) {
				opperFragment = new OppertunityFragment();
				ft.add(R.id.fragment_container, opperFragment);
			}
			break;
		case 3:
			setHeaderTitle(R.string.bizcard_folder);
			setHeaderRightButton(R.string.new_button);
			cardFragment = (BizcardFragment) cusFManager.findFragmentById(R.id.fragment_container);
			if (cardFragment == null) {
				cardFragment = new BizcardFragment();
				ft.add(R.id.fragment_container, cardFragment);
			}
			break;
		}

		// Allowing state loss lets the commit go through even after the activity's state has been
		// saved, but the transaction may then be missing when that state is restored.
		ft.commitAllowingStateLoss();
	}

   @Override
	public void onHeaderRightClick() {
	  if(type == 8) {
		  // The permission check gates both opening BizEditActivity and logging the analytics
		  // event.
		  if(PermissionFunc.hasBusinessAddPermission(true)) {
			  Intent intent = new Intent(this, BizEditActivity.class);
			  startActivityWithSlide(intent);
			  MobclickAgentUtils.onEvent(this,"NewBusiness","新建业务");
		  }
	  } else if(type == 1) {

		  cusFragment.onNewCustomerOperate();

	  } else if(type == 3) {

		  cardFragment.onNewBizCard();

	  }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results reach only the fragment for the current type, and any other type drops them.
		switch (type) {
			case 1:

				cusFragment.onActivityResult(requestCode,resultCode,data);

				break;
			case 2:

				opperFragment.onActivityResult(requestCode, resultCode, data);

				break;
			case 3:

				cardFragment.onActivityResult(requestCode, resultCode, data);

				break;
			case 8:

				bizfragment.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
