/*
 * Binds business cards to list rows grouped under headers by the uppercase first letter of each
 * name's pinyin, and serves a section index for fast scrolling. Section start positions and
 * letters are cached arrays, rebuilt in the constructor, setBizcard and notifyDataSetChanged, and
 * the SectionIndexer methods read only those caches. A card not yet saved as a customer shows a
 * save button. Clicking it checks permission and asks ContactsScene whether a matching customer
 * exists. A Handler then saves the card either at once or after the user answers a
 * CheckCustomerPop, whose filling callback messages the shared handler field.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.PinyinUtil;
import com.bellatro.teamoa.widget.CheckCustomerPop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BizcardAdapter extends BaseHeaderAdapter implements CheckCustomerPop.CheckCustomerResponser{
	private static final String TAG = BizcardAdapter.class.getSimpleName();
	private Context context;
	private android.os.Handler handler;
	private BizcardScene mScene;
	private List<BizCard> bizcards;
	private int[] mSectionIndices;
	private CharSequence[] mSectionLetters;
	private Dict dict;
	
	public BizcardAdapter(Context context, List<BizCard> bizcards, Dict dict) {
		super(context);
		this.context = context;
		this.bizcards = bizcards;
		mScene = new BizcardScene(context);
		this.dict=dict;
		// Sections are computed from the list passed in here, and again whenever it changes.
		mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
	}
	

	/**
	 * Replaces the list and recomputes mSectionIndices and mSectionLetters for it.
	 */
	public void setBizcard(List<BizCard> bizcards) {
		this.bizcards = bizcards;
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	/** Cards added to or removed from the list in place get their index sections rebuilt too. */
	@Override
	public void notifyDataSetChanged() {
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		super.notifyDataSetChanged();
	}

	
	/**
	 * A new section starts each time a card's letter differs from the previous card's, so the list
	 * should already be ordered by that letter. For example, letters A, A, B, C, C give [0, 2, 3].
	 * An empty list gives an empty array.
	 */
	private  int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int size = bizcards.size();
        if (size > 0) {
        	String name = bizcards.get(0).getFullName();
			char lastFirstChar = getFirstLettersChar(name);
            sectionIndices.add(0);
            for (int i = 1; i < size; i++) {
            	String currrentName = bizcards.get(i).getFullName();
            	char currentFirstChar = getFirstLettersChar(currrentName);// get the first letter of the name
                if (currentFirstChar != lastFirstChar) {
                	lastFirstChar = currentFirstChar;
                    sectionIndices.add(i);
                }
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }
	
	/**
	 * Returns the char 0 when the pinyin is empty. The result is used both as the grouping key and
	 * as the header id.
	 */
	private char getFirstLettersChar(String name){
		CharSequence firstLettersChar = PinyinUtil.getPinyin(name).toUpperCase(Locale.US);
		char first = 0;
		if(firstLettersChar.length()>0){
			 first =firstLettersChar.charAt(0);
		}
		return first;
	}
	
	/**
	 * Builds one letter per cached section start, so it must run after getSectionIndices. A card
	 * whose pinyin is empty gets an empty string.
	 */
	private CharSequence[] getSectionLetters() {
		CharSequence[] letters = new CharSequence[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            int index = mSectionIndices[i];
            Object object = bizcards.get(index);
            String firstChar = ((BizCard)object).getFullName();
            String pinyin = PinyinUtil.getPinyin(firstChar).toUpperCase(Locale.US);
            letters[i] = pinyin.length() > 0 ? pinyin.subSequence(0, 1) : "";
        }
        return letters;
    }

	@Override
	public int getCount() {
		// A null list counts as empty here.
		return bizcards == null ? 0 : bizcards.size();
	}

	@Override
	public BizCard getItem(int position) {
		return bizcards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The row view most recently bound in getView, used as the anchor when CheckCustomerPop is
	 * shown.
	 */
	private View v;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Rows are recycled. A new row gets a ViewHolder in its tag, and a reused row reads it
		// back.
		if(convertView==null){
			convertView = View.inflate(mContext, R.layout.item_bizcard, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);			
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		v = convertView;
		final BizCard card = getItem(position);
		if(card!=null){			
			// The photo path is derived from the card's uid and id.
			String path = ImageManager.getPhotoPath(mContext, "businessCard", card.uid, card.id);
			ImageManager.displayImage(path, card.getCardPic(), vh.getThumbnail(), mOptions);
			
			vh.getName().setText(card.getFullName());
			// A listener is installed only on rows whose card is not already a customer.
			if(!card.isCustomer()){
				final ViewHolder viewHolder = vh;
				vh.getSave().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//新建Customer
						if(PermissionFunc.hasCustomerAddPermission(true)){
							Customer c = new Customer();
							c.id="123";
							c.chineseName=card.getChineseName();
							c.company=card.getCompany();
							c.setMobilePhone(card.getMobilePhone());
							// The new customer's company id and uid come from the currently
							// logged-in account.
							c.companyId = Account.getAccount(mContext).getCompanyId();
							c.uid=Account.getAccount(mContext).getUid();
							c.groupId="1";
							
					        // A new handler is made on each click. The callback messages the
					        // handler of its own click; filling() messages the handler that the
					        // callback set as current before showing its popup.
					        handler = new Handler(){
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// Any message triggers the save, whatever its what value.
									// Message 0 comes from a "no existing customer" reply, and
									// message 1 comes from filling().
									boolean save = mScene.saveToCustomer(card, dict);
									if(save){
										toggle(viewHolder, true);
										MobclickAgentUtils.onEvent(context, "Addcardforcustomers", "添加名片为客户");
									}
								}
								
					        };
							ContactsScene.getInstance(mContext).checkCustomer(c, new CardHttpcallback(handler));
														
						}						
					}
				});
				
				// Shows the save button and hides the "saved" label until a save succeeds.
				toggle(viewHolder, false);
			}else{
				toggle(vh, true);
			}
				
			vh.getCompany().setText(card.getCompany());
			String job = card.getJob();
			// An empty job hides the position view with GONE, so it takes no space in the row.
			if(TextUtils.isEmpty(job)){				
				vh.getPostion().setVisibility(View.GONE);
			}else{
				vh.getPostion().setVisibility(View.VISIBLE);
				vh.getPostion().setText(job);
			}
			// Stores the card under a separate tag key, so it does not replace the ViewHolder tag.
			convertView.setTag(R.id.tag_data, card);
		}
		return convertView;
	}
	
	
	/**
	 * Carries the handler of the click that started the check, so its reply acts on that click's
	 * card.
	 */
	private class CardHttpcallback implements HttpCallback{
		private final Handler cardHandler;

		CardHttpcallback(Handler cardHandler) {
			this.cardHandler = cardHandler;
		}

		@Override
		public int getRequestId() {
			return 0;
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			HttpResponseStringInfo inf = (HttpResponseStringInfo)responseContent;
			// Only a return code of 1 acts. Other codes and failures do nothing, leaving the save
			// button visible. Data that is not numeric makes parseInt throw NumberFormatException.
			if(inf.getRetCode()==1){
				if(Integer.parseInt(inf.getData())>0){//represent there is already a customer
					// The click's handler is made current before the popup is shown, so filling()
					// messages this card's handler.
					handler = cardHandler;
					new CheckCustomerPop(context, null,null,BizcardAdapter.this).showPop(v);
				}else{ //create a new customer.
					cardHandler.sendEmptyMessage(0);
				}
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
		}

		@Override
		public void onFinish(int requestId) {
			
		}
		
	}
	
	/**
	 * Each getter finds its view on first call and then reuses the cached reference.
	 */
	private class ViewHolder{
		private View view;
		private ImageView thumbnail;
		private TextView save;
		private TextView saved;
		private TextView name;
		private TextView company;
		private TextView postion;
		public ViewHolder(View view){
			this.view = view;
		}
		public ImageView getThumbnail() {
			if(thumbnail==null){
				thumbnail = (ImageView) view.findViewById(R.id.bizcard_thumbnail);				
			}
			return thumbnail;
		}
		public TextView getSave() {
			if(save==null){
				save = (TextView) view.findViewById(R.id.save_2_customer);
			}
			return save;
		}
		public TextView getSaved() {
			if(saved==null){
				saved = (TextView) view.findViewById(R.id.saved_2_customer);
			}
			return saved;
		}
		public TextView getName() {
			if(name==null){
				name = (TextView) view.findViewById(R.id.bizcard_name);
			}
			return name;
		}
		public TextView getCompany() {
			if(company==null){
				company = (TextView) view.findViewById(R.id.bizcard_company);
			}
			return company;
		}
		public TextView getPostion() {
			if(postion==null){
				postion = (TextView) view.findViewById(R.id.bizcard_postion);
			}
			return postion;
		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so both views keep their space and the row width stays
	 * steady when they swap.
	 */
	private void toggle(ViewHolder vh, boolean saved){
		vh.getSaved().setVisibility(saved?View.VISIBLE:View.INVISIBLE);
		vh.getSave().setVisibility(!saved?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	public long getHeaderId(int position) {
		// The char code of the first letter serves as the header id, so rows sharing a letter
		// share one header. For example, 'Z' gives 90.
		String name = bizcards.get(position).getFullName();
		return getFirstLettersChar(name);
	}

     
     //------------------------实现SectionIndexer接口-----------------------
	@Override
	protected CharSequence getHeaderText(int pos){
		// Produces a one-character string. A name with empty pinyin yields the char 0.
		String name = bizcards.get(pos).getFullName();
		char firstLetterChar = getFirstLettersChar(name);
		return new StringBuilder().append(firstLetterChar).toString();
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
    public int getPositionForSection(int section) {
        // Compares the section argument as a character code against each cached letter. For
        // example, 66 ('B') returns the start of the B section, and -1 is returned when no section
        // has that letter.
        for (int i = 0; i < mSectionLetters.length; i++) {
            if (mSectionLetters[i].length() > 0) {
                if (mSectionLetters[i].charAt(0) == section) {
                    return mSectionIndices[i];
                }
            }
        }
        return -1;
    }

	@Override
	public int getSectionForPosition(int position) {
        // Returns the last section starting at or before the position. With starts [0, 2, 3],
        // position 1 first fails the test at i=1 and gives 0, and position 4 passes the loop and
        // gives 2. An empty index gives -1.
        for(int i=0; i<mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i-1;
            }
        }
        return mSectionIndices.length-1;
    }

	@Override
	public void filling(Opportunity opp) {
		// Messages whichever handler the HTTP callback last made current, which runs the save for
		// that click's card.
		handler.sendEmptyMessage(1);
	}


	@Override
	public void fillingContact(Contact contact) {
	}

}
