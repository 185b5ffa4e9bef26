/*
 * Runs the contacts screen of the main activity: four tabs (customer, member, business card,
 * opportunity), each backed by a child fragment in one container. Tab buttons go through onClick,
 * which checks permissions, restyles all four buttons, records the selected index and calls
 * turnToFragment. turnToFragment reuses or creates the target child, hides the other known
 * children and shows the target. The header right button is handed to the current child, or opens
 * a member picker whose result drives group creation on a background thread. defaultSelectedBtn is
 * shared by setCurrentTab, onHiddenChanged and onClick, and initView must have bound the buttons
 * before any of them run.
 */
package com.bellatro.teamoa.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.message.ui.MessageDetailActivity;
import com.bellatro.teamoa.message.ui.MessageGroupListActivity;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.RequestIds;
import com.bellatro.teamoa.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsMainFragment extends BaseFragmentWithTitleBar
        implements View.OnClickListener, MainActivity.SelectedBtn {
    private static final String TAG = ContactsMainFragment.class.getSimpleName();
    /**
     * Key in this fragment's arguments that onHiddenChanged reads to pick a tab when the fragment
     * becomes visible again.
     */
    public static final String TAB = "tab";
    /**
     * Tab indices, the same values that onClick stores in defaultSelectedBtn and that
     * setCurrentTab dispatches on.
     */
    public static final int customer = 0;
    public static final int member = 1;
    public static final int card = 2;
    public static final int opportunity = 3;
    /**
     * Sentinel for no requested tab; setCurrentTab then keeps defaultSelectedBtn unchanged.
     */
    public static final int INVAILDTYPE = -1;

    private Button mCustmerBtn, mCardBtn, mMemberBtn, mOpportunity;
    private RadioGroup mContactChooser;
    /**
     * The child shown last by turnToFragment; onHeaderRightClick chooses its action by this
     * child's type.
     */
    private Fragment mCurrentChildFragment;
    private ImageView headTitleSearch;
    /**
     * Index of the selected tab, 0 to 3 as in the constants above; onClick writes it and
     * setCurrentTab replays it.
     */
    private int defaultSelectedBtn;
	/**
	 * Child fragments cached by simple class name, the same string turnToFragment uses as the
	 * fragment manager tag.
	 */
	private HashMap<String, Fragment> fragments;
	private Dict dict;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        fragments = new HashMap<String, Fragment>();
        // Without customer list permission the member tab (1) becomes the default, otherwise the
        // customer tab (0).
        if (PermissionFunc.hasCustomerListPermission(false) == false) {
            defaultSelectedBtn = 1;
        } else {
            defaultSelectedBtn = 0;
        }
        // INVAILDTYPE keeps the default just chosen and clicks its button, which loads the first
        // child fragment.
        setCurrentTab(INVAILDTYPE);

        return view;
    }

    /**
     * Selects a tab by simulating a click on its button, so the permission check, styling and
     * fragment switch in onClick all run. An index outside 0 to 3 other than -1 is stored but
     * clicks nothing.
     */
    public void setCurrentTab(int type) {
        if (type != INVAILDTYPE) {
            defaultSelectedBtn = type;
        }
        if (defaultSelectedBtn == 1) {
            mMemberBtn.performClick();
        } else if(defaultSelectedBtn == 2) {
        	mCardBtn.performClick();
        } else if(defaultSelectedBtn == 0) {
        	mCustmerBtn.performClick();
        } else if(defaultSelectedBtn == 3) {
        	mOpportunity.performClick();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Requires arguments to have been set on this fragment; a tab index found there
            // overrides the current selection.
            int tab = this.getArguments().getInt(TAB, INVAILDTYPE);
            if (tab != INVAILDTYPE) {
                defaultSelectedBtn = tab;
                // INVAILDTYPE is passed because defaultSelectedBtn was already set on the line
                // before.
                setCurrentTab(INVAILDTYPE);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initView(View view) {
        setHeaderTitle(R.string.contacts);
        setHeaderRightButton(R.string.new_button);
        setHeaderLeftButton(R.string.search,false);
        mCustmerBtn = (Button) view.findViewById(R.id.contact_customer);
        mCardBtn = (Button) view.findViewById(R.id.contact_bizcard_1);
        mMemberBtn = (Button) view.findViewById(R.id.contact_member);
        mOpportunity = (Button)view.findViewById(R.id.contact_opportunity);
        mCustmerBtn.setOnClickListener(this);
        mCardBtn.setOnClickListener(this);
        mMemberBtn.setOnClickListener(this);
        mOpportunity.setOnClickListener(this);

    }

    @Override
    protected void onHeaderLeftClick() {
    	Intent intent = new Intent(mActivity,SearchContactsActivity.class);
    	startSlideActivity(intent);
    	MobclickAgentUtils.onEvent(getActivity(), "Searchforcontacts", "搜索联系人");
    }


    @Override
    protected void onHeaderRightClick() {

    	// For a contacts list child the right button acts on that list. For the team member list
    	// it opens the group picker, whose result comes back in onActivityResult under
    	// REQUEST_ID_GROUP. Any other child type is ignored.
    	if (mCurrentChildFragment instanceof BaseContactsListFragment) {
    	    ((BaseContactsListFragment)mCurrentChildFragment).operateHeaderRightButton();
    	    MobclickAgentUtils.onEvent(getActivity(), "ContactNewCustomer", "联系人新建客户");
    	} else if (mCurrentChildFragment instanceof TeamUserFragment) {
    		Intent intent = new Intent(mActivity, MessageGroupListActivity.class);
    		startActivityWithSlideForResult(intent, REQUEST_ID_GROUP);
    		MobclickAgentUtils.onEvent(getActivity(), "GroupChat", "群聊");
    	}
    }

    /**
     * Request ids; onActivityResult matches REQUEST_ID_GROUP.
     */
    private final static int REQUEST_ID_RECONGNIZE_BIZ_CARD = 1;
    private static final int REQUEST_ID_GROUP = 2;

    /**
     * Sends a captured business card photo for recognition. A missing file shows a toast and
     * stops. Otherwise the image is scaled into bytes and passed with callBack to ContactsScene.
     * Read errors are only printed, so callBack is not reached in that case.
     */
    public void procedureFromCamera(HttpCallback callBack, Context context,
            String bizcardPath) {
        File cardFile = new File(bizcardPath);
        if (cardFile == null || cardFile.exists() == false) {
            Toast.makeText(context,
                    R.string.error_system_camera_take_photo_no_saved,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        RequestIds.setUid(REQUEST_ID_RECONGNIZE_BIZ_CARD);
     	Uri uri = Uri.parse("file://"+bizcardPath);
		byte[] card;
		try {
			card = Utils.getScaleScanCardPictureData(uri,context);
			ContactsScene.getInstance(mActivity).analyzeBizcard(card,callBack);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

    }

    /**
     * Replaces everything in content_layout with fragment and keeps no cache, unlike
     * turnToFragment, which keeps the other children alive and hidden. A null fragment is ignored.
     */
    private void commit(Fragment fragment) {
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment).commit();
        }
    }

    /**
     * Shows the child of the given class and keeps the others added but hidden, so their state
     * survives tab switches. Lookup order is the map cache, then the fragment manager by tag
     * (which covers children restored after recreation), then a new instance.
     */
    public void turnToFragment(Class<? extends Fragment> toFragmentClass, final Bundle args) {
		FragmentManager fm = getChildFragmentManager();
        final String toTag = toFragmentClass.getSimpleName();
        Fragment toFragment = fragments.get(toTag);
        if(toFragment == null) {
            toFragment = fm.findFragmentByTag(toTag);
            // A fragment found by tag but missing from the map registers its context menu again.
            if (toFragment instanceof BaseContactsListFragment) {
                ((BaseContactsListFragment) toFragment).registerForContextMenu();
            }
        }
        if(toFragment == null) {
			try {
			    toFragment = toFragmentClass.newInstance();
			    if (toFragment instanceof BaseContactsListFragment) {
                    ((BaseContactsListFragment) toFragment).registerForContextMenu();
                    // args are set only on newly created list fragments; other new fragments get
                    // no arguments bundle from here.
                    toFragment.setArguments(args);
                }
			    fragments.put(toTag, toFragment);
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
        // Merges args into the target's existing arguments, so the target must already hold a
        // non-null arguments bundle.
        if(args != null && !args.isEmpty()) {
			toFragment.getArguments().putAll(args);
        }
		
		FragmentTransaction ft = fm.beginTransaction();
		// Each added child of the four known types is recorded in the cache and hidden unless it
		// is the target, so only the target is visible after the commit. Example: switching to
		// BizcardFragment hides CustomerFragment and TeamUserFragment if both were added.
		if(null != fm.getFragments()) {
			for(Fragment f : fm.getFragments()) {
				if(f instanceof CustomerFragment) {
					fragments.put(CustomerFragment.class.getSimpleName(), f);
					if(!toTag.equals(CustomerFragment.class.getSimpleName())) {
						ft.hide(f);
					}
				}else if(f instanceof TeamUserFragment) {
					fragments.put(TeamUserFragment.class.getSimpleName(), f);
					if(!toTag.equals(TeamUserFragment.class.getSimpleName())) {
						ft.hide(f);
					}
				}else if(f instanceof BizcardFragment) {
					fragments.put(BizcardFragment.class.getSimpleName(), f);
					if(!toTag.equals(BizcardFragment.class.getSimpleName())) {
						ft.hide(f);
					}
				}else if(f instanceof OppertunityFragment) {
					fragments.put(OppertunityFragment.class.getSimpleName(), f);
					if(!toTag.equals(OppertunityFragment.class.getSimpleName())) {
						ft.hide(f);
					}
				}
			}
		}
		// The first visit adds the child with its class name as tag, so findFragmentByTag finds it
		// later; later visits only show it.
		if(!toFragment.isAdded()) {
			ft.add(R.id.content_layout, toFragment, toTag);
		} else {
			ft.show(toFragment);
		}
		mCurrentChildFragment = toFragment;
		// commitAllowingStateLoss lets the switch go through even after state was saved; the
		// change may then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.contacts_fragment;
    }

	@Override
	public void setBtnStatus(boolean flag, Dict dict) {
		this.dict = dict;
		mCardBtn.performClick();
	}

    @Override
    public void onClick(View v) {
        // A tab click without permission returns before any restyling, so the previous tab stays
        // selected.
        if (v.getId() == R.id.contact_customer
                && PermissionFunc.hasCustomerListPermission(true) == false) {
            return;
        }

        if (v.getId() == R.id.contact_bizcard_1
                && PermissionFunc.hasBizcardListPermission(true) == false) {
            return;
        }

        // All four buttons are reset to their normal background and color first; the switch below
        // then marks only the clicked one as selected.
        mCustmerBtn.setBackgroundResource(R.drawable.bg_contacts_tab_left_normal);
        mMemberBtn.setBackgroundResource(R.drawable.bg_contacts_tab_middle_normal);
        mCardBtn.setBackgroundResource(R.drawable.bg_contacts_tab_middle_normal);
        mOpportunity.setBackgroundResource(R.drawable.bg_contacts_tab_right_normal);
        mCustmerBtn.setTextColor(getResources().getColor(R.color.nav_btn_frame_color));
        mMemberBtn.setTextColor(getResources().getColor(R.color.nav_btn_frame_color));
        mCardBtn.setTextColor(getResources().getColor(R.color.nav_btn_frame_color));
        mOpportunity.setTextColor(getResources().getColor(R.color.nav_btn_frame_color));
        switch (v.getId()) {
        case R.id.contact_customer:
            getRightButtonView().setVisibility(View.VISIBLE);
            getRightButtonView().setText(getResources().getString(R.string.new_button));
            mCustmerBtn.setBackgroundResource(R.drawable.bg_contacts_tab_left_selected);
            mCustmerBtn.setTextColor(Color.WHITE);
            defaultSelectedBtn = 0;
            turnToFragment(CustomerFragment.class, null);
            break;

        case R.id.contact_member:
		    getRightButtonView().setVisibility(View.VISIBLE);
		    getRightButtonView().setText(getResources().getString(R.string.Message_chat_group));
		    mMemberBtn.setBackgroundResource(R.drawable.bg_contacts_tab_middle_selected);
			mMemberBtn.setTextColor(Color.WHITE);
            defaultSelectedBtn = 1;
            turnToFragment(TeamUserFragment.class, null);
            break;
        case R.id.contact_bizcard_1:
        	getRightButtonView().setVisibility(View.VISIBLE);
		    getRightButtonView().setText(getResources().getString(R.string.new_button));
            mCardBtn.setBackgroundResource(R.drawable.bg_contacts_tab_middle_selected);
            mCardBtn.setTextColor(Color.WHITE);
            defaultSelectedBtn = 2;
            turnToFragment(BizcardFragment.class, null);
            break;
        case R.id.contact_opportunity:
        	// The opportunity tab hides the header right button, so onHeaderRightClick is not
        	// offered on that tab.
        	getRightButtonView().setVisibility(View.GONE);
        	mOpportunity.setBackgroundResource(R.drawable.bg_contacts_tab_right_selected);
        	mOpportunity.setTextColor(Color.WHITE);
        	defaultSelectedBtn = 3;
        	turnToFragment(OppertunityFragment.class, null);
        	break;
        default:
            break;
        }
    }

	@Override
	public void refreshUI() {
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful group picker result with at least one member starts group creation;
    	// data is assumed non-null when the result is OK.
    	if(resultCode == Activity.RESULT_OK) {
    		if (requestCode == REQUEST_ID_GROUP) {
    			ArrayList<Member> list = data.getParcelableArrayListExtra("extra_member_array");
    			if (list != null && list.size() > 0) {
    				creatGroup(list);
    			}
    		}
    	}
    }

	/**
	 * Shows a loading dialog, then on a new thread maps members to chat user names, builds the
	 * group name and creates a private group. Results are posted to the UI thread, which dismisses
	 * the dialog and then opens the group's message screen or shows the error in a toast.
	 */
	public void creatGroup(final List<Member> list) {
		getHelper().showSimpleLoadDialog(getResources().getString(
						R.string.Is_to_create_a_group_chat));
		// The activity is captured before the thread starts, so the callbacks can still post to
		// the UI thread even if getActivity() later returns null.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				List<String> mList = new ArrayList<String>();
				for (Member member : list) {
				    mList.add(member.getEasemobUserName());
				}
				final String[] members = new String[mList.size()];
				mList.toArray(members);
				final String groupName = getGroupName(members);
				String desc = "";
				try {
					final EMGroup returnGroup = EMGroupManager.getInstance()
							.createPrivateGroup(groupName, desc, members, true, 200);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							getHelper().dismissSimpleLoadDialog();
							// The dialog is dismissed first; if the fragment was detached in the
							// meantime nothing else runs, so getActivity() and resources are not
							// used on a detached fragment.
							if (!isAdded()) {
								return;
							}
							Intent intent = new Intent();
							intent.setClass(getActivity(), MessageDetailActivity.class);
							// The new group's id goes as extra_id, together with extra_type 2, to
							// MessageDetailActivity.
							intent.putExtra("extra_type", 2);
							intent.putExtra("extra_id", returnGroup.getId());
							startActivityWithSlide(intent);
						}
					});
				} catch (final EaseMobException e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							getHelper().dismissSimpleLoadDialog();
							if (!isAdded()) {
								return;
							}
							Toast.makeText(getActivity(),
									getResources().getString(R.string.Failed_to_create_groups)+ e.getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Joins each member's full name, looked up by chat id, with "、". For example, ids for members
	 * named A and B give "A、B", and an empty array gives "". Each id must resolve to a member,
	 * because getFullName is called on the lookup result.
	 */
	public String getGroupName(String[] members) {
		String groupName = "";
		for(int i=0; i< members.length ; i++) {
			Member member = ContactsScene.getInstance(mActivity).queryMemberByHxID(members[i]);
			if(i == 0) {
				groupName = groupName + member.getFullName();
			} else {
				groupName = groupName + "、" + member.getFullName();
			}
		}
		return groupName;
	}
}
