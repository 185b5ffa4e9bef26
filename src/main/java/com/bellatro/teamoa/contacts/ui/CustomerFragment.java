/*
 * Shows the user's customers as a sticky-header list with an index bar, a keyword search, a group
 * view and an empty-state prompt, and lets the user create or delete customers. init loads
 * mCustomers from ContactsScene and builds the adapter before the base view exists; bus events
 * then patch or reload that list, and each event ends by sorting and refreshing the adapter.
 * Search mode points the adapter at searchCustomers, and the group bar swaps the list between the
 * customer adapter and a group list adapter, with isSearch, isExpand and the group label text
 * deciding which list a context-menu row refers to. Creating from a business card runs camera
 * capture, JPEG compression and server recognition, then opens the card editor; a delete goes to
 * the server, and DeleteCustomerCallback cleans up local data.
 */
package com.bellatro.teamoa.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.baseframework.util.BitmapUtil;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.bizcard.ui.BizcardEditActivity;
import com.bellatro.teamoa.contacts.adapter.CustomerAdapter;
import com.bellatro.teamoa.contacts.adapter.CustomerGroupListAdapter;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.Utils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Shares list state with BaseContactsListFragment: customers, tempList, di, dicts, tvgroup and
 * isExpand are read and written here next to this class's own fields.
 */
public class CustomerFragment extends BaseContactsListFragment {

	/**
	 * Request kinds for DeleteCustomerCallback: DEL handles a plain delete response, REGRESS a
	 * response whose data is the id of the customer to drop locally.
	 */
	private static final int DEL = 0;
	private static final int REGRESS = 1;
	/**
	 * Static, so the value from the latest getInstance call is shared by every instance.
	 */
	private static MainActivity.SelectedBtn SelectedcallBack;
	TextView cancelBtn;
	private JTClearableEditText editSearch;
    /**
     * One list per entry of dicts, in the same order, rebuilt by getGroupList each time the group
     * view is opened.
     */
    private List<List<Customer>> groupCustomers;
	/**
	 * Set together by scanBizCard, a fresh id per scan and the photo path built from it; both are
	 * read again when the camera result and the recognition response arrive.
	 */
	String mTempBizcardId;
	String mBizcardPath;
	private BizcardScene mBizcardScene;
	private ContactsScene mContactsScene;
	/**
	 * Full customer list; loadData refills this same instance, and the bus handlers, deletes and
	 * group building all work on it.
	 */
	private List<Customer> mCustomers;
	private MeScene meScene;
	private View searchBtn;
	/**
	 * Current search hits; replaced by each non-empty query and emptied when the query or the
	 * search is cleared.
	 */
	private List<Customer> searchCustomers;
	private View searchEmpty;
	View searchLay;
	/**
	 * True between the search button and the cancel button; it decides which list a context-menu
	 * row indexes and keeps deletes from resetting the shown list.
	 */
	private boolean isSearch = false;

	public static BaseContactsListFragment newInstance(Bundle bundle) {
		BaseContactsListFragment fragment = new CustomerFragment();

		// A null bundle leaves the fragment without arguments.
		if (bundle != null){
			fragment.setArguments(bundle);
		}

		return fragment;
	}

	public static BaseContactsListFragment getInstance(MainActivity.SelectedBtn selectedBtn) {
		// Unlike newInstance, no arguments are set here.
		SelectedcallBack = selectedBtn;
		BaseContactsListFragment fragment = new CustomerFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBizcardScene = new BizcardScene(mActivity);
		// Paired with the unregister in onDestroy, so onBusEvent receives events for the
		// fragment's whole lifetime.
		NoteApplication.bus.register(this);
		registerForContextMenu();


	}


	@Override
	public void onPause() {
		// Hides the search keyboard before the fragment leaves the screen.
		getHelper().hideSoftInput(editSearch);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Customer_Add_Event) {
			Customer customer = (Customer) event.data;
			// Appended unsorted; the sort at the end of this method puts it in place.
			mCustomers.add(customer);
			loadEmtView();
		} else if (event == BusEvent.Customer_Edit_Event) {
			Customer customer = (Customer) event.data;
			// An edited customer of this list, matched by equals, is replaced at the same index; a
			// colleague's customer is not in it.
			int pos = mCustomers.indexOf(customer);
			if (pos >= 0) {
				mCustomers.remove(pos);
				mCustomers.add(pos, customer);
			}
			// Read before loadEmtView puts the all label back; a search or the all list shows no group.
			boolean groupShown = !isSearch && !tvgroup.getText().toString().equals(getString(R.string.dispay_group));
			loadEmtView();
			if (groupShown && customers != null && customers.contains(customer)) {
				int ind = customers.indexOf(customer);
				customers.remove(ind);
				customers.add(ind, customer);
				showIndexBar(false);
				tvgroup.setText(di.getName());
				mListAdatper.setDateChange(customers);
			}
		} else if (event == BusEvent.Sync_Bus_Event || event == BusEvent.Customer_Delete_Event) {
			// Sync and delete reload the whole list from the store instead of patching it.
			loadData();
			loadEmtView();
		}
		// Runs after every event, also ones matched by no branch above, so the list is always
		// resorted and redrawn.
		sort(mCustomers);
		refreshUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// Runs first so mCustomers and mListAdatper exist before the base view is built and before
		// refreshUI and loadEmtView use them.
		init();
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initSearchTop(view);
		refreshUI();
		showIndexBar(true);
		initEmtView(view);
		loadEmtView();
		// Dialog rows follow CREATE_DIALOG_LABLES, and listener maps their positions 0 to 3 to the
		// four ways of creating a customer.
		SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(mActivity, CREATE_DIALOG_LABLES);
		mSelectDialog.setListAdapter(adapter);
		mSelectDialog.setOnItemClickListener(listener);
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press when delete permission is missing, so the
				// context menu registered in onCreate only opens for users who may delete.
				return !PermissionFunc.hasCustomerDelPermission(true);
			}
		});
		MobclickAgentUtils.onEvent(getActivity(),"Client", "客户");
		return view;
	}
	
	private void initSearchTop(View v){
		searchBtn = v.findViewById(R.id.tv_search);
		searchLay = v.findViewById(R.id.search_layout);
		cancelBtn = (TextView)v.findViewById(R.id.cancel_button);
		searchEmpty =  v.findViewById(R.id.search_empty);
		editSearch = (JTClearableEditText)v.findViewById(R.id.address_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Group bar and index bar are hidden while searching, since the hit list is
				// neither grouped nor indexed.
				llDiplayGroup.setVisibility(View.GONE);
				mIndexBar.setVisibility(View.GONE);
				setSearch();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llDiplayGroup.setVisibility(View.VISIBLE);
				mIndexBar.setVisibility(View.VISIBLE);
				// Clearing the text fires the watcher, which empties the hits and shows
				// searchEmpty; the adapter is then pointed back at mCustomers and setNoSearch
				// hides searchEmpty again, so this order matters.
				editSearch.getEditableText().clear();
				searchCustomers.clear();
				mListAdatper.setDateChange(mCustomers);
				setNoSearch();
			}
		});
		
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke with text runs a new query and replaces searchCustomers with its
				// result.
				if(s.length()>0){
					searchEmpty.setVisibility(View.GONE);
					searchCustomers = mContactsScene.queryCustomersByKey(s.toString());
					mListAdatper.setDateChange(searchCustomers);
				}else{
					// Empty text shows the empty-search view with no rows rather than the full
					// list.
					searchCustomers.clear();
					mListAdatper.setDateChange(searchCustomers);
					searchEmpty.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	

	private void setNoSearch(){
		isSearch = false;
		cancelBtn.setVisibility(View.GONE);
		searchLay.setVisibility(View.GONE);
		searchEmpty.setVisibility(View.GONE);
		searchBtn.setVisibility(View.VISIBLE);
		
		getHelper().hideSoftInput(editSearch);
	}
	
	/**
	 * Shows the empty-search view until the first character is typed.
	 */
	private void setSearch(){
		isSearch = true;
		searchBtn.setVisibility(View.GONE);
		searchLay.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);
		searchEmpty.setVisibility(View.VISIBLE);
		
		editSearch.requestFocus();
		getHelper().showSoftInputs(editSearch);
	}



	private void init(){
		// Scenes are created before loadData, which queries mContactsScene.
		mContactsScene = ContactsScene.getInstance(mActivity);
		meScene=new MeScene(mActivity);
		loadData();
		sort(mCustomers);
		searchCustomers = new ArrayList<Customer>();
		// The adapter starts on mCustomers; search and group views later swap its data or replace
		// the adapter.
		mListAdatper = new CustomerAdapter(mActivity, mCustomers);
		mListAdatper.mTelClickListener = onTelClickListener;
		mListAdatper.mMessageCardClickListener = onMessageClickListener;
	}
	
	@Override
	public void operateHeaderRightButton() {
		onNewCustomerOperate();
	}
	
	public void onNewCustomerOperate(){
		// The creation dialog opens only when the add-permission check passes.
		if (PermissionFunc.hasCustomerAddPermission(true)){
			mSelectDialog.show();
			MobclickAgentUtils.onEvent(getActivity(),"ContactNewCustomer", "联系人新建客户");
		}
	}
	@Override
	protected void operateContextMenu(AdapterView.AdapterContextMenuInfo info) {
		Customer customer;
		// The adapter row id is taken as the index into whichever list is shown.
		int menuId = (int) info.id;
		if (isSearch) {
			// In search mode the hit list is used whatever the group label says.
			if(tvgroup.getText().toString().equals(getString(R.string. dispay_group))){
				customer = searchCustomers.get(menuId);
			}else{
				customer = searchCustomers.get(menuId);
			}
		} else {
			// With the all label the full list is shown; otherwise the group list customers backs
			// the rows.
			if(tvgroup.getText().toString().equals(getString(R.string. dispay_group))){
				customer = mCustomers.get(menuId);
			}else{
				customer = customers.get(menuId);
			}
		
		}
		DeleteCustomerCallback delCallback = new DeleteCustomerCallback(DEL);
		// Customers with a regress time get the extra local cleanup of their business records when
		// the server confirms.
		delCallback.isRegress = !StringUtils.isEmpty(customer.regressTime);
		if (mContactsScene.delContact(customer, delCallback)) {
			// The callback keeps its own isRegress, taken when the request was made.
			// Outside the "all" view, the customer is also removed from the group lists that back
			// the screen.
			if(!tvgroup.getText().toString().equals(getString(R.string. dispay_group))){
				customers.remove(customer);
				tempList.remove(customer);
			}
			searchCustomers.remove(customer);
            mCustomers.remove(customer);
			// Local lists are updated right away, without waiting for the server response.
			refreshUI();
			if (!isSearch) {
				// loadEmtView is skipped while searching because it would reset the list and label
				// to the full customer view.
				loadEmtView();
			}
		}
	}
	@Override
	protected StickyListHeadersAdapter getHeadersAdapter() {
		return mListAdatper;
	}

	private void refreshUI() {
		mListAdatper.notifyDataSetChanged();
	}

	protected void loadData() {
		// The list is cleared and refilled rather than replaced, so references taken to it, such
		// as tempList in the group toggle, see the new contents.
		if(null == mCustomers){
			mCustomers = new ArrayList<Customer>();
		}
		mCustomers.clear();
	    List<Customer> customers = mContactsScene.queryCustomers();
	    mCustomers.addAll(customers);
	}
	
	private void turnToActivity(Class<?> clazz) {
	    Intent intent = new Intent(mActivity, clazz);
	    intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
	    intent.putExtra("bellatro.intent.action.IS_DEIT", true);
	    // Passes the current group di so imported contacts can be added to it; the result comes
	    // back with request code 8.
	    intent.putExtra("bellatro.intent.action.ADD_FROM_GROUP", di);
	    startActivityWithSlideForResult(intent, 8);
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The dialog is closed before any screen is started.
			mSelectDialog.dismiss();
			switch (position) {
			case 0:
				Intent intent = new Intent(mActivity, CustomerEditActivity.class);
				intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
	    		intent.putExtra("bellatro.intent.action.IS_DEIT", true);
				startActivityWithSlide(intent);
				MobclickAgentUtils.onEvent(getActivity(),"NewCustomer", "新建客户");
				break;
			case 1:
				 // Position 1 opens the camera; the photo is handled in onActivityResult.
				 scanBizCard(true);
				 MobclickAgentUtils.onEvent(getActivity(),"ScanbusinesscardsAdd", "扫描名片添加");
				break;
			case 2:
				Intent intent2 = new Intent(mActivity, FragmentActivity.class);
				intent2.putExtra("fragment_type", 3);
			    startActivityWithSlide(intent2);
			    MobclickAgentUtils.onEvent(getActivity(),"AddfromContacts", "从名片夹添加");
				break;
			case 3:
				turnToActivity(ContactsSelectActivity.class);
				MobclickAgentUtils.onEvent(getActivity(),"Importfromcontacts", "从通讯录导入");
				break;
			}
		}
	    private void scanBizCard(boolean isNewC) {
	    		// A new id per scan gives each photo its own file under the user's businessCard
	    		// photo path, and the camera writes straight to that file via EXTRA_OUTPUT.
	    		mTempBizcardId = StringUtils.getUUID();
				mBizcardPath = ImageManager.getPhotoPath(mActivity, "businessCard", 
						mAccount.getUid(), mTempBizcardId);
				File bizcardFile = new File(mBizcardPath);
				final Uri bizcardUri = Uri.fromFile(bizcardFile);
	    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	    intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);
				// Started on the fragment, so the result comes back to its onActivityResult
				// with request code 1.
				startActivityForResult(intent, 1);
		} 
	};


    /**
     * Order must match the positions handled in listener: input, scan, card folder, phone book.
     */
    private static final Integer[] CREATE_DIALOG_LABLES={
	    	R.string.customer_create_from_input,
	    	R.string.customer_create_from_bizcard,
	    	R.string.customer_create_from_bizcard_folder,
			R.string.customer_create_from_phone_book};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and only request code 1; other codes such as 6 and
		// 8 go to the superclass only.
		if(resultCode == Activity.RESULT_OK){
			HttpCallback callBack;
			switch (requestCode) {
			case 1:
				 callBack = new ParseBizcardCallback();
				 procedureFromCamera(callBack);
				break;
			}
		}
	}
	
	public void procedureFromCamera(HttpCallback callBack) {
		try {
			// Compresses the captured photo in place; a failure is only logged and the existing
			// file is still sent.
			BitmapUtil.compressBitmap2JPEG(mBizcardPath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mBizcardPath != null) {
			File cardFile = new File(mBizcardPath);
			// The camera may return OK without having saved the file, which is reported by a
			// toast.
			if(cardFile != null && cardFile.exists()){
				try {
					Uri uri = Uri.parse("file://" + mBizcardPath);
					byte[] file = Utils.getScaleScanCardPictureData(uri, mActivity);
					// The loading dialog is shown just before the asynchronous recognition and
					// dismissed by ParseBizcardCallback on success or failure.
					getHelper().showSimpleLoadDialog();
					mBizcardScene.analyzeBizcard(file, callBack);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, getResources().getString(R.string.bad_net_try_again_later), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mActivity, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Receives the server's recognition result for the scanned card.
	 */
	public class ParseBizcardCallback extends HttpCallbackAdapter{

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			getHelper().dismissSimpleLoadDialog();
			parseBizcradSuccess(responseContent);
		}

		@Override
		public void onHttpFailtrue(int request, Throwable error, HttpResponseBaseInfo responseContent) {
			getHelper().dismissSimpleLoadDialog();
			Toast.makeText(mActivity, R.string.bad_net_try_again_later, Toast.LENGTH_SHORT).show();
		}
		
		private void parseBizcradSuccess(HttpResponseBaseInfo responseContent){				
			BizCard bizcard = mBizcardScene.bizcardResponseSuccess(responseContent, mTempBizcardId);
			// A recognition status of 0 only warns; the editor still opens with whatever the card
			// holds.
			if (0 == bizcard.getRecognitionStatus()) {
				Toast.makeText(mActivity, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
			}
			Intent intent = new Intent(mActivity, BizcardEditActivity.class);
			intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
			intent.putExtra("bellatro.intent.action.IS_NEW_CUSTOMER",true);
			// The current group is passed on so the new customer can join it; the editor result
			// uses request code 6.
			intent.putExtra("bellatro.intent.action.ADD_FROM_GROUP", di);
			startActivityWithSlideForResult(intent, 6);
		 }
	}
	
	/**
	 * Handles the server reply to a delete, with request choosing how to read it and isRegress set
	 * by the caller before the request.
	 */
	private class DeleteCustomerCallback extends HttpCallbackAdapter {
		private int request;
		private boolean isRegress;

		public DeleteCustomerCallback(int request) {
			this.request = request;
		}
		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			switch (request) {
			case DEL:
				// The HTTP call can succeed while the response reports failure; that case goes to
				// onHttpFailtrue with a null error.
				if (responseContent.isSuccess()) {
					mContactsScene.deleteCustomerSuccess(responseContent);
					// For a regressed customer the response data is customer JSON; its id is used
					// to remove the local customer, its business records and each record's tasks.
					if (isRegress) {
						HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
						Customer c = GsonUtil.json2obj(info.getData(), Customer.class);
						ContactsScene.getInstance(mActivity).delCustomerById(c.id);
						List<Biz> bizs = new BizScene(mActivity).queryBizsByCustomer(c.id);
						// No business records means nothing more to remove.
						if (bizs == null || bizs.size() == 0) {
							return;
						} else {
							for (Biz biz : bizs) {
								new BizScene(mActivity).deleteBizById(biz.id);
								TaskScene.getInstance(mActivity).deleteTaskByBizId(biz.id);
							}
						}
					}
				} else {
					onHttpFailtrue(requestId, null, responseContent);
				}
				break;
			case REGRESS:
				// Here the data is the customer id itself, used only when the return code is 1 and
				// the data is non-empty.
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				if (info.getRetCode() == 1 && !StringUtils.isEmpty(info.getData())) {
					ContactsScene.getInstance(mActivity).delCustomerById(info.getData());
					List<Biz> bizs = new BizScene(mActivity).queryBizsByCustomer(info.getData());
					if (bizs == null || bizs.size() == 0) {
						return;
					} else {
						for (Biz biz : bizs) {
							new BizScene(mActivity).deleteBizById(biz.id);
							TaskScene.getInstance(mActivity).deleteTaskByBizId(biz.id);
						}
					}
				}
				break;
			default:
				break;
			}

		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,HttpResponseBaseInfo responseContent) {
			if (!responseContent.isSuccess()) {
				// Only the first error in the response is examined.
				HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
				String id = e.getMessgeId();
				// An invalid token tells the user the account logged in on another device, closes
				// every activity and signs out.
				if ("user.token.invalid".equals(id)) {
					Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
					((NoteApplication) mActivity.getApplication()).closeAllActivity();
					MeScene mMeScene = new MeScene(mActivity);
					mMeScene.signOut(mActivity);
				}
			}
		}

	}

	/**
	 * Fills the shared empty-state widgets with customer texts and hides the second icon.
	 */
	public void initEmtView(View view) {
		ImageView imgEmt = (ImageView) view.findViewById(R.id.emt_icon);
		txEmt1 = (TextView) view.findViewById(R.id.emt_tx1);
		txEmt2 = (TextView) view.findViewById(R.id.emt_tx2);
		lnEmt = (LinearLayout) view.findViewById(R.id.emt_ln1);
		TextView txEmt3 = (TextView) view.findViewById(R.id.emt_tx3);
		ImageView img2 = (ImageView) view.findViewById(R.id.emt_icon2);
		img2.setVisibility(View.GONE);
		imgEmt.setImageResource(R.drawable.img_bag);
		txEmt1.setText(getString(R.string.no_customer_yet));
		txEmt2.setText(getString(R.string.new_customer_hint));
		txEmt3.setText(getString(R.string.new_customer));
		lnEmt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty-state prompt opens the same creation dialog as the header
				// button.
				mSelectDialog.show();

			}
		});

	}

    @SuppressWarnings("deprecation")
	public void loadEmtView() {
        // With no customers the list, index bar and group bar are hidden and the empty prompt is
        // shown.
        if (mCustomers.size() == 0) {
        	empty_layout.setVisibility(View.VISIBLE);
        	lnEmt.setVisibility(View.VISIBLE);
            txEmt2.setVisibility(View.VISIBLE);
            txEmt1.setText(getString(R.string.no_customer_yet));
            showIndexBar(false);
            mListView.setVisibility(View.GONE);
            llDiplayGroup.setVisibility(View.GONE);
        }else {
        	empty_layout.setVisibility(View.GONE);
        	showIndexBar(true);
        	mListView.setVisibility(View.VISIBLE);
        	llDiplayGroup.setVisibility(View.VISIBLE);
        	// Resets the label to the all view and shows the total count of mCustomers.
        	tvgroup.setText(getString(R.string.dispay_group));
        	customerCount.setText(mCustomers.size()+"");
        	// Outside a search the list shows all customers under that label, also after a group or
        	// an empty group's overview was shown.
        	if (!isExpand && !isSearch) {
        		mListAdatper.setDateChange(mCustomers);
        		mListView.setAdapter(mListAdatper);
        	}
        	// Replaced on each call; it toggles between the group overview and a customer list
        	// using isExpand.
        	llDiplayGroup.setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			// Opening builds the group lists fresh from mCustomers and shows them in a
		 			// group list adapter.
		 			if(!isExpand){
			 			isExpand = true;
		 				empty_layout.setVisibility(View.GONE);
		 				getGroupList();	
		 				customerGroupListAdapter = new CustomerGroupListAdapter(mActivity, groupCustomers,dicts);
						mListView.setAdapter(customerGroupListAdapter);
						mListView.setVisibility(View.VISIBLE);
						group_label.setVisibility(View.VISIBLE);
						view_line.setVisibility(View.VISIBLE);
						 // With the all label the all marker is shown and every group is
						 // deselected; otherwise a group is active and the marker is hidden.
						 if (tvgroup.getText().toString().equals(getString(R.string. dispay_group))) {
						 	all_selected.setVisibility(View.VISIBLE);
							  for (int i = 0; i < dicts.size(); i++) {
								  dicts.get(i).isSelected =  false;
							  }
					      } else {
						    	all_selected.setVisibility(View.GONE);
					      }
						img_arrow.setImageResource(R.drawable.arrow_up_green);
					 	showIndexBar(false);
					 	group_label.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The group label returns to the full list with a new adapter and
								// the all label, and leaves the group overview.
								mListAdatper = new CustomerAdapter(mActivity, mCustomers);
								mListAdatper.mTelClickListener = onTelClickListener;
								mListAdatper.mMessageCardClickListener = onMessageClickListener;
								mListView.setAdapter(mListAdatper);
								showIndexBar(true);
								group_label.setVisibility(View.GONE);
								tvgroup.setText(getString(R.string. dispay_group));
								view_line.setVisibility(View.GONE);
								isExpand = false;
								
							}
						});
		 			}else{
		 				group_label.setVisibility(View.GONE);
		 				view_line.setVisibility(View.GONE);
		 				  // Closing with the all label shows mCustomers; otherwise tempList is
		 				  // used as already set.
		 				  if(tvgroup.getText().toString().equals(getString(R.string. dispay_group))){
		 					  tempList = mCustomers;
		 				  }
		 				  // An empty chosen list shows the empty layout instead of an empty list.
		 				  if(tempList.size()==0){
		 					  empty_layout.setVisibility(View.VISIBLE);
		 					  mListView.setVisibility(View.GONE);
		 				  }else{
		 					  empty_layout.setVisibility(View.GONE);
		 					  showIndexBar(true);
			 				  mListAdatper = new CustomerAdapter(mActivity, tempList);
			 				  mListAdatper.mTelClickListener = onTelClickListener;
			 				  mListAdatper.mMessageCardClickListener = onMessageClickListener;
			 				  mListView.setAdapter(mListAdatper);
		 					  
		 				  }
		 				
		 				img_arrow.setImageResource(R.drawable.arrow_down_green);
		 				isExpand = false;
		 			}
				 }
			});
        	}
	}
	/**
	 * Builds groupCustomers aligned with dicts, one customer list per dict entry.
	 */
	private List<List<Customer>> getGroupList() {
		groupCustomers=new ArrayList<List<Customer>>();
		if(dicts==null){
			// dictionary type 8 holds the customer groups
			dicts=meScene.queryDictByType(8);
			// The added no-group entry with id 0 is always last, after the type-8 dicts.
			Dict dict=new Dict();
			dict.setName(getString(R.string. customer_no_group));
			dict.id="0";
			dicts.add(dict);
		}
		if(dicts.size()>0){
			// the last dict is the "no group" entry, filled separately below
			for(int i=0;i<dicts.size()-1;i++){
				String id = dicts.get(i).id;
				List<Customer> c=new ArrayList<Customer>();
				for(int j=0;j<mCustomers.size();j++){
					Customer customer=(Customer)mCustomers.get(j);
					 // Matching is by exact groupId string; a null groupId never matches here.
					 if(customer.groupId !=null && customer.groupId.equals(id)){
						c.add(customer);
					 }
				}
				groupCustomers.add(c);
			}	
		}
		// Only customers with a null groupId count as ungrouped. Example: dicts A(id 3), B(id 5),
		// no group; customers with groupIds 3, null, 5, 3 give [[1st, 4th], [3rd], [2nd]].
		List<Customer> cus=new ArrayList<Customer>();
		for(int i=0;i<mCustomers.size();i++){
			Customer customer=(Customer)mCustomers.get(i);
		   if(customer.groupId ==null ){
				cus.add(customer);
			}
		}
		// Added last so its index matches the no-group dict at the end of dicts.
		groupCustomers.add(cus);
			return groupCustomers;

    }

}
