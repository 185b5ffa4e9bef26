/*
 * Shows the device's address-book contacts in an alphabetical, sectioned list and lets the user
 * turn one into a customer. onCreate sets up a floating letter overlay, the SideBar index and a
 * ContactAdapter wrapped in a SimpleSectionAdapter. It then either starts loadData or, without
 * contacts permission, offers the system settings. loadData reads the contacts provider on a
 * background thread, flags contacts already linked to a customer and sorts them by pinyin, then
 * puts the result into mAllContacts, the list the adapter shows. Tapping the add button sends a
 * check through ContactsScene.checkCustomer, and ContactHttpCallback either saves the contact at
 * once or opens a CheckCustomerPop with this activity as its responder.
 */
package com.bellatro.teamoa.contacts.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.adapter.ContactAdapter;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.PinyinUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.SystemPermissionUtil;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.widget.CheckCustomerPop;
import com.bellatro.teamoa.widget.Sectionizer;
import com.bellatro.teamoa.widget.SideBar;
import com.bellatro.teamoa.widget.SimpleSectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsSelectActivity extends BaseActivity implements View.OnClickListener, CheckCustomerPop.CheckCustomerResponser {
    private static final String TAG = ContactsSelectActivity.class.getSimpleName();

    /**
     * Overlay view that is added straight to the window in onCreate, removed again in onDestroy,
     * and handed to the SideBar through setTextView.
     */
    private TextView mDialogText;
    private SideBar mIndexBar;
    private ListView mListView;

    /**
     * Backing list shared with mContactAdapter. onPostExecute replaces its whole contents, and a
     * successful save updates one entry in place and then notifies the adapter.
     */
    private List<Contact> mAllContacts = new ArrayList<>();

    private ContactAdapter mContactAdapter;
    private SimpleSectionAdapter<Contact> mSectionAdapter;
    /**
     * Group read from the intent extra "bellatro.intent.action.ADD_FROM_GROUP"; it is null if the
     * caller omits the extra, and it is passed to the adapter and to every addContactToCustomer
     * call.
     */
    private Dict dict;
    private Context context;

    /**
     * Sets isCustomer on each contact whose id equals the contactId of some customer from
     * ContactsScene, skipping customers with an empty contactId. It only sets flags and never
     * clears them. Every customer is compared against every contact, so the cost grows as
     * customers times contacts. It runs on the AsyncTask worker thread.
     */
    private void filterData(List<Contact> data) {
        ContactsScene scene = ContactsScene.getInstance(this);
            List<Customer> customers = scene.getCustomerList();
            for(Customer liveCus : customers){
                if(!TextUtils.isEmpty(liveCus.contactId)){
                    for(Contact cusCon : data){
                        if(liveCus.contactId.equals(cusCon.id)){
                            cusCon.isCustomer = true;
                        }
                    }

                }

            }
    }

    protected void sortData(List<Contact> datas) {
        Comparator<Contact> nameComparator = new NameComparator();
        Collections.sort(datas, nameComparator);
    }


    /**
     * Orders contacts by the upper-cased pinyin of the first two characters of displayName. An
     * empty name sorts before a non-empty one and two empty names tie: for "" against "Li" the
     * early return gives 0 - 1 = -1. Names sharing their first two characters compare equal, and
     * because Collections.sort is stable they keep their query order.
     */
    class NameComparator implements Comparator<Contact> {
        public int compare(Contact lhs, Contact rhs) {

            int comparison = 1;

            String o1 = lhs.displayName;
            String o2 = rhs.displayName;
            if (StringUtils.isEmpty(o1) || StringUtils.isEmpty(o2)) {
                return (StringUtils.isEmpty(o1) ? 0 : 1) - (StringUtils.isEmpty(o2) ? 0 : 1);
            }
            // Keeps at most two characters, so "Zhang" becomes "Zh", while a one-character name
            // stays whole.
            o1 = o1.substring(0, o1.length() > 1 ? 2 : o1.length());
            o2 = o2.substring(0, o2.length() > 1 ? 2 : o2.length());


            o1 = PinyinUtil.getPinyin(o1).toUpperCase();
            o2 = PinyinUtil.getPinyin(o2).toUpperCase();

            comparison = o1.compareTo(o2);

            return comparison;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Inflated with no parent and added to the window itself rather than to the layout, so it
        // outlives layout changes and must be removed from the WindowManager in onDestroy.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Because the overlay is neither focusable nor touchable, it never takes input away from
        // the list under it; the translucent pixel format lets its background show through.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                                            WindowManager.LayoutParams.WRAP_CONTENT,
                                            WindowManager.LayoutParams.WRAP_CONTENT,
                                            WindowManager.LayoutParams.TYPE_APPLICATION,
                                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                            PixelFormat.TRANSLUCENT);
        windowManager.addView(mDialogText, lp);

        mListView = (ListView) findViewById(android.R.id.list);
        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        mIndexBar.setVisibility(View.VISIBLE);
        mIndexBar.setTextView(mDialogText);

        dict = getIntent().getParcelableExtra("bellatro.intent.action.ADD_FROM_GROUP");

        setHeaderTitle(R.string.add_customer);
        setHeaderLeftButtonAsBack();

        Sectionizer selectionizer = new NameSectionizer();

        // Sets RESULT_OK when the adapter reports true, so the caller sees success once this
        // activity finishes; a false report leaves the result unchanged.
        mContactAdapter = new ContactAdapter(this, mAllContacts,new ContactCallBack(){
            @Override
            public void setReult(boolean is) {
                if(is){
                    setResult(RESULT_OK);
                }
            }
        }, dict,this);
        // Section headers come from NameSectionizer, and the index bar is bound to the ListView
        // that holds this sectioned adapter.
        mSectionAdapter = new SimpleSectionAdapter<Contact>(this, mContactAdapter,
                                                            R.layout.section_header, R.id.title, selectionizer);
        mListView.setAdapter(mSectionAdapter);
        mIndexBar.setListView(mListView);

        boolean hasReadContactPermison = SystemPermissionUtil.hasReadContactPermision();
        if (hasReadContactPermison){
            //有权限直接显示通讯录
            loadData();
        }else {
            //没权限等待0.5s
            Handler handler=new Handler();
            // After the delay a popup appears. Confirming opens system Settings and cancelling
            // does not, but both paths finish this activity, so without permission the list is
            // never loaded.
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    new CheckCustomerPop(context, new CheckCustomerPop.CheckCusPopCallback() {
                        @Override
                        public void submit() {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void cancel() {
                            finish();
                        }
                    }).setTitleMessage("您没有开启访问通讯录权限，请到设置里面打开").showPop();
                }
            };
            handler.postDelayed(runnable,500);
        }
    }

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    AsyncTask task;

    private void loadData() {
        // Loading, marking and sorting happen off the main thread. Only onPostExecute touches
        // mAllContacts and the adapter, and it also closes the loading dialog opened in
        // onPreExecute.
        task = new AsyncTask<Void, Void, List<Contact>>() {
            @Override
            protected void onPreExecute() {
                getHelper().showSimpleLoadDialog();
            }

            @Override
            protected List<Contact> doInBackground(Void... params) {
                List<Contact> data = loadContacts();
                filterData(data);
                sortData(data);
                return data;
            }

            @Override
            protected void onPostExecute(List<Contact> contactList) {
                mAllContacts.clear();
                mAllContacts.addAll(contactList);
                mContactAdapter.setContacts(mAllContacts);
                getHelper().dismissSimpleLoadDialog();
            }
        }.execute();
    }

    /**
     * Builds one Contact per row of the contacts table. The first query supplies the id, then a
     * second query per contact reads its data rows and picks name, email and phone by mimetype.
     * When a contact has several rows of one kind, each later row overwrites the earlier one, so
     * only the last email or phone is kept. A contact without a name row keeps displayName unset
     * and is later shown in the "#" section.
     */
    private List<Contact> loadContacts() {
        List<Contact> contacts = new ArrayList<Contact>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, null, null, null);
        while (cursor.moveToNext()) {
            int contactId = cursor.getInt(0);

            Contact tmpContact = new Contact();
            tmpContact.id = contactId + "";
            uri = Uri.parse("content://com.android.contacts/contacts/" + contactId + "/data");
            Cursor cursor1 = resolver.query(uri, new String[]{"mimetype", "data1"}, null, null, null);
            while (cursor1.moveToNext()) {
                String data = cursor1.getString(cursor1.getColumnIndex("data1"));
                String mimeType = cursor1.getString(cursor1.getColumnIndex("mimetype"));
                if ("vnd.android.cursor.item/name".equals(mimeType)) {
                    tmpContact.displayName = data;
                    continue;
                }
                if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
                    tmpContact.email = data;
                    continue;
                }
                // Phone numbers lose every "+86" and every space, so "+86 138 1234 5678" becomes
                // "13812345678"; a null data value leaves phone unchanged.
                if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
                    if (data != null)
                        tmpContact.phone = data.replace("+86", "").replace(" ", "").trim();
                    continue;
                }
            }
            // Each per-contact cursor is closed before the next contact's cursor is opened.
            cursor1.close();
            contacts.add(tmpContact);
        }
        cursor.close();


        return contacts;
    }

    /**
     * The section title is the first letter of the upper-cased pinyin of the name's first
     * character; a null or empty name gives "#".
     */
    class NameSectionizer implements Sectionizer<Contact> {

        public String getSectionTitleForItem(Contact instance) {
            String sectionTitle = "#";
            String name = instance.displayName;
            if (name != null && name.length() > 0) {
                name = PinyinUtil.getPinyin(name.charAt(0)).toUpperCase().substring(0, 1);
                return name;
            }
            return sectionTitle;
        }

    }

    /**
     * Removes the window overlay added in onCreate and cancels a running load, interrupting it if
     * possible, so that onPostExecute is not run for this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(mDialogText);
        if(task!=null){
            task.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithSlide();

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.contacts_select;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold its Contact, and only the add-to-customer button is
        // handled.
        Contact selectedContact = (Contact) v.getTag();

        switch (v.getId()) {

            case R.id.btnAddToCustomer:
                // Builds a temporary customer from the contact's name and phone plus the signed-in
                // account's uid and company id, and passes it to checkCustomer. Nothing is saved
                // here; ContactHttpCallback saves only when the server reports a count of zero.
                Customer cus = new Customer();
                cus.id = "123";
                cus.chineseName = selectedContact.displayName;
                cus.setMobilePhone(selectedContact.phone);
                cus.uid = Account.getAccount(getBaseContext()).getUid();
                cus.companyId = Account.getAccount(getBaseContext()).getCompanyId();
                ContactsScene.getInstance(getBaseContext()).checkCustomer(cus, new ContactHttpCallback(selectedContact));
                break;
            default:
                break;
        }
    }

    /**
     * Holds the contact the check was made for, so the reply can be applied to that same object.
     */
    private class ContactHttpCallback extends BaseHttpCallBack {
        private Contact contact;

        public ContactHttpCallback(Contact contact) {
            super(context);
            this.contact = contact;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo httpResponseBaseInfo = (HttpResponseStringInfo) responseContent;
            // Only retCode 1 is acted on, and getData must then be an integer string or parseInt
            // throws NumberFormatException. A count above zero opens CheckCustomerPop at the list
            // with this activity as responder; a count of zero saves the contact under dict
            // straight away.
            if (httpResponseBaseInfo.getRetCode() == 1) {
                int size = Integer.parseInt(httpResponseBaseInfo.getData());

                if (size > 0) {
                    new CheckCustomerPop(context, null, contact, ContactsSelectActivity.this).showPop(mListView);
                } else {
                    boolean save = ContactsScene.getInstance(getBaseContext()).addContactToCustomer(contact, dict);
                    Logger.e(TAG, save + "~!");
                    if (save) {
                        contact.isCustomer = true;
                        Logger.e(TAG, mAllContacts.indexOf(contact) + "~!");
                        // indexOf finds the entry by equality and set puts the already-flagged
                        // contact back; notifyDataSetChanged then redraws the rows.
                        mAllContacts.set(mAllContacts.indexOf(contact), contact);
                        mContactAdapter.notifyDataSetChanged();
                        ToastUtil.makeText(context, "添加成功");
                    }
                }
            }

        }
    }

    /**
     * Lets ContactAdapter report whether an add succeeded, so the activity can set its result.
     */
    public interface ContactCallBack {
        void setReult(boolean is);
    }

    @Override
    public void filling(Opportunity opp) {


    }



    /**
     * Saves the contact under dict in the same way as the zero-count path, flags it and refreshes
     * the list, but shows no toast.
     */
    @Override
    public void fillingContact(Contact contact) {
        boolean save = ContactsScene.getInstance(getBaseContext()).addContactToCustomer(contact, dict);

        if (save) {
            contact.isCustomer = true;
            mAllContacts.set(mAllContacts.indexOf(contact), contact);
            mContactAdapter.notifyDataSetChanged();
        }
    }
}
