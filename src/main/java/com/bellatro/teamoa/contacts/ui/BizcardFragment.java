/*
 * Shows the saved business cards in a sectioned list and lets the user add a card by photographing
 * it or picking a gallery image, which is sent for recognition and then opened in an edit screen.
 * init loads customers and valid cards, sorts the cards and binds them to a new adapter, and an
 * event bus subscription adds or reloads cards and then refreshes the list and its empty state.
 * Adding runs onNewBizCard, then the chooser listener (camera request 1 or gallery request 2),
 * then onActivityResult. That leads to procedureFromCamera or procedureFromGallery, which post the
 * scaled image bytes to analyzeBizcard with a ParseBizcardCallback. Deleting through the context
 * menu removes the card locally before the server replies.
 */
package com.bellatro.teamoa.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.bizcard.ui.BizcardEditActivity;
import com.bellatro.teamoa.contacts.adapter.BizcardAdapter;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.Utils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Function: 名片-列表界面
 */
public class BizcardFragment extends BaseContactsListFragment implements HttpCallback {

    private BizcardScene mBizcardScene;

    private ContactsScene mContactsScene;

    private List<Customer> mCustomers;

    private List<BizCard> mBizcards;

    private BizcardAdapter mListAdatper;

    /**
     * Gallery target path, set only in onNewBizCard; procedureFromGallery copies the picked image
     * here.
     */
    private String mImagePath;

    /**
     * Id created together with mImagePath and later handed to bizcardResponseSuccess when a
     * recognition result arrives.
     */
    private String mTempId;

    /**
     * Camera output path, set by the chooser's camera branch and read back by procedureFromCamera;
     * it is separate from mImagePath.
     */
    public String mBizcardPath;

    /**
     * Static, so the Dict given to the last newInstance(Bundle, Dict) call is shared by every
     * instance and passed to each adapter that init builds.
     */
    private static Dict dict;

    /**
     * Static and overwritten by every newInstance call; the Dict overload always resets it to
     * false.
     */
    public static boolean mIsQuickExecuteRightAction = false;

    /**
     * Order matters: position 0 is handled as the camera branch and position 1 as the gallery
     * branch in the chooser listener.
     */
    private static final Integer[] CREATE_DIALOG_LABLES = {
            R.string.text_take_photo_by_camera, // 拍名片
            R.string.text_take_photo_by_gallery, // 相册选取
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps onBusEvent subscribed only between
        // these two callbacks.
        NoteApplication.bus.register(this);
        registerForContextMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // An added card is appended and the list re-sorted. An edit reloads everything through
        // init, which also builds a new adapter. Any other event still refreshes the list and the
        // empty state.
        if (event == BusEvent.Bizcard_Add_Event) {
            BizCard card = (BizCard) event.data;
            mBizcards.add(card);
            sort(mBizcards);
        }
        if (event == BusEvent.Bizcard_Edit_Event) {
            init();
        }
        refreshUI();
        loadEmtView();
    }

    public static BizcardFragment newInstance(Bundle bundle, Dict di) {
        // The Dict is stored before delegating, so it is already set when init later passes it to
        // the adapter.
        dict = di;
        return newInstance(bundle, false);
    }

    public static BizcardFragment newInstance(Bundle bundle, boolean isQuickExecuteRightAction) {
        BizcardFragment contactsFragment = new BizcardFragment();
        if (bundle != null) {
            contactsFragment.setArguments(bundle);
        }
        mIsQuickExecuteRightAction = isQuickExecuteRightAction;
        return contactsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs before the base view is built, so mListAdatper already exists for
        // getHeadersAdapter and refreshUI. Because mListView may still be null on first creation,
        // init's else branch only hands the cards to the adapter.
        init();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshUI();
        initEmtView(view);
        loadEmtView();
        view.findViewById(R.id.topSearch).setVisibility(View.GONE);
        SelectableAdapter<Integer> mSelfAdapter = new SelectableAdapter<Integer>(mActivity, CREATE_DIALOG_LABLES);
        mSelectDialog.setListAdapter(mSelfAdapter);
        mSelectDialog.setOnItemClickListener(listener);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the negation of hasBizcardDelPermission(true); returning true consumes
                // the long press, so the context menu registered in onCreate does not open.
                boolean hasPermission = !PermissionFunc.hasBizcardDelPermission(true);
                return hasPermission;
            }
        });
        MobclickAgentUtils.onEvent(getActivity(),"BusinessCards","名片夹");
        return view;
    }

    /**
     * Creates a new BizcardScene and adapter on every call, and binds the adapter to the list view
     * when one exists.
     */
    private void init() {
        mContactsScene = ContactsScene.getInstance(mActivity);
        mBizcardScene = new BizcardScene(mActivity);
        loadData();
        sort(mBizcards);
        mListAdatper = new BizcardAdapter(mActivity, mBizcards, dict);
        if (mListView != null) {
            mListView.setAdapter(mListAdatper);
        } else {
            mListAdatper.setBizcard(mBizcards);
        }
    }

    @Override
    public void operateHeaderRightButton() {
        onNewBizCard();
    }

    public void onNewBizCard() {
        if (PermissionFunc.hasBizcardAddPermission(true)) {
            // The temp id and gallery path are fixed before the chooser opens; the gallery flow
            // and the parse callback read them later.
            mTempId = StringUtils.getUUID();
            mImagePath = ImageManager.getPhotoPath(mActivity, "businessCard", mAccount.getUid(), mTempId);
            mSelectDialog.show();
            MobclickAgentUtils.onEvent(getActivity(),"Newcontact","新建名片");
        }
    }

    @Override
    protected void operateContextMenu(AdapterView.AdapterContextMenuInfo info) {
        // Treats the row id as an index into mBizcards, so the adapter's item ids must match
        // positions in that list.
        int position = (int) info.id;
        BizCard card = mBizcards.get(position);
        // The card leaves the list and the UI updates at once, without waiting for
        // DeleteBizcardCallback.
        mBizcards.remove(card);
        mBizcardScene.deleteBizcard(card.id, new DeleteBizcardCallback());
        refreshUI();
        loadEmtView();
    }

    @Override
    protected StickyListHeadersAdapter getHeadersAdapter() {
        return mListAdatper;
    }

    private void refreshUI() {
        mListAdatper.notifyDataSetChanged();
    }

    /**
     * On SQLException both fields keep their earlier values; mBizcards falls back to an empty list
     * when it has none yet.
     */
    protected void loadData() {
        try {
            mCustomers = mContactsScene.queryCustomers();
            mBizcards = mBizcardScene.queryValidBizcard();
        } catch (SQLException e) {
            e.printStackTrace();
            if (mBizcards == null) {
                mBizcards = new ArrayList<BizCard>();
            }
        }
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        private String mTempBizcardId;

        private Intent intent;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectDialog.dismiss();
            switch (position) {
                case 0:
                    // 创建临时Id用于缓存本地名片
                    mTempBizcardId = StringUtils.getUUID();
                    mBizcardPath = ImageManager.getPhotoPath(mActivity, "businessCard",
                            mAccount.getUid(), mTempBizcardId);
                    File bizcardFile = new File(mBizcardPath);
                    // The file Uri goes in as EXTRA_OUTPUT so the camera app writes the full photo
                    // to mBizcardPath, where procedureFromCamera reads it back.
                    Uri bizcardUri = Uri.fromFile(bizcardFile);
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, bizcardUri);
                    // Request code 1 is matched in onActivityResult to start the camera flow.
                    startActivityForResult(intent, 1);
                    //拍摄
                    MobclickAgentUtils.onEvent(getActivity(),"Photograph","拍照");
                    break;
                case 1:
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
                    // Request code 2 selects the gallery flow in onActivityResult.
                    startActivityForResult(intent, 2);
                    //从相册选取
                    MobclickAgentUtils.onEvent(getActivity(),"Selectfromalbum","从相册选取");
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled capture or pick, is ignored.
        if (resultCode == Activity.RESULT_OK) {// 返回成功
            switch (requestCode) {
                case 1:
                    procedureFromCamera(new ParseBizcardCallback());
                    break;
                case 2:
                    procedureFromGallery(data, new ParseBizcardCallback());
                    break;
            }
        }
    }// end onActivityResult function

    /**
     * 从相册获取名片图片并进行解析
     *
     * @param data
     * @param callBack
     */
    public void procedureFromGallery(Intent data, HttpCallback callBack) {
        // The picked image is copied into mImagePath and reread as a file Uri before scaling. If
        // scaling throws, the loading dialog has not yet been shown, so the user only sees the
        // failure toast.
        Uri uri = data.getData();
        if (uri != null) {// 有返回结果
            File file = new File(mImagePath);
            Utils.saveUriToFile(uri, file, mActivity);
            try {
                uri = Uri.fromFile(file);
                byte[] pictureData = Utils.getScaleScanCardPictureData(uri, mActivity);
                getHelper().showSimpleLoadDialog();
                mBizcardScene.analyzeBizcard(pictureData, callBack);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, R.string.error_system_gallery_select_photo_no_saved,
                    Toast.LENGTH_SHORT).show();
        }
    }// end procedureFromGallery function

    /**
     * 拍照获取名片图片并进行解析
     *
     * @param callBack
     */
    public void procedureFromCamera(HttpCallback callBack) {
        // 重新压缩照片
        try {
            // The photo is recompressed to JPEG in place before it is read; a failure here is
            // logged and the original file is still used.
            BitmapUtil.compressBitmap2JPEG(mBizcardPath);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // A null path does nothing; a missing file shows the camera-not-saved toast.
        if (mBizcardPath != null) {
            File file = new File(mBizcardPath);
            if (file != null && file.exists()) {
                try {
                    Uri uri = Uri.parse("file://" + mBizcardPath);
                    byte[] data = Utils.getScaleScanCardPictureData(uri, mActivity);
                    getHelper().showSimpleLoadDialog();
                    mBizcardScene.analyzeBizcard(data, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, getResources().getString(R.string.bad_net_try_again_later),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, R.string.error_system_camera_take_photo_no_saved,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class DeleteBizcardCallback extends HttpCallbackAdapter {

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // A reply without success is routed to the failure handler with a null error.
            if (responseContent.isSuccess()) {
                mBizcardScene.deleteBizcradSuccess(responseContent);
            } else {
                onHttpFailtrue(requestId, null, responseContent);
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            if (responseContent.isSuccess()) {
                return;
            }
            // Only the first error is examined; an invalid token shows a toast, closes all
            // activities and signs out, while any other error is ignored.
            HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
            String id = e.getMessgeId();
            if ("user.token.invalid".equals(id)) {
                Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                ((NoteApplication) mActivity.getApplication()).closeAllActivity();
                MeScene mMeScene = new MeScene(mActivity);
                mMeScene.signOut(mActivity);
            }

        }
    }

    public class ParseBizcardCallback extends HttpCallbackAdapter {

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // The loading dialog is dismissed on both success and failure, pairing with
            // showSimpleLoadDialog in the two capture flows.
            getHelper().dismissSimpleLoadDialog();
            parseBizcradSuccess(responseContent);
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            getHelper().dismissSimpleLoadDialog();
            Toast.makeText(mActivity, R.string.bad_net_try_again_later, Toast.LENGTH_SHORT).show();
        }

        private void parseBizcradSuccess(HttpResponseBaseInfo responseContent) {
            // Recognition status 0 only shows a failure toast; the edit screen still opens, with
            // request code 6, so the card can be completed by hand.
            BizCard bizcard = mBizcardScene.bizcardResponseSuccess(responseContent, mTempId);
            if (bizcard.getRecognitionStatus() == 0) {
                Toast.makeText(mActivity, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(mActivity, BizcardEditActivity.class);
            intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
            intent.putExtra("bellatro.intent.action.IS_NEW_CUSTOMER", true);
            intent.putExtra("bellatro.intent.action.ADD_FROM_GROUP", di);
            startActivityWithSlideForResult(intent, 6);
        }

    }

    /**
     * The fragment's own HttpCallback methods do nothing, and getRequestId returns 0; real replies
     * go to the inner callback classes.
     */
    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {

    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

    }

    @Override
    public void onFinish(int requestId) {

    }

    @Override
    public int getRequestId() {
        return 0;
    }


    /**
     * Fills the shared empty-state layout with card-specific icon and texts and makes its button
     * start the same add flow as the header button.
     */
    public void initEmtView(View view) {
        ImageView imgEmt = (ImageView) view.findViewById(R.id.emt_icon);
        TextView txEmt1 = (TextView) view.findViewById(R.id.emt_tx1);
        TextView txEmt2 = (TextView) view.findViewById(R.id.emt_tx2);
        LinearLayout lnEmt = (LinearLayout) view.findViewById(R.id.emt_ln1);
        TextView txEmt3 = (TextView) view.findViewById(R.id.emt_tx3);
        ImageView imgEmt2 = (ImageView) view.findViewById(R.id.emt_icon2);
        imgEmt2.setVisibility(View.VISIBLE);
        txEmt3.setVisibility(View.VISIBLE);
        lnEmt.setVisibility(View.VISIBLE);
        imgEmt.setImageResource(R.drawable.img_no_bizcard);
        txEmt1.setText(getString(R.string.no_namecard_yet));
        txEmt2.setText(getString(R.string.new_namecard_hint));
        txEmt3.setText(getString(R.string.newCard));
        lnEmt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNewBizCard();
            }
        });
    }// end initEmtView

    /**
     * Needs mBizcards loaded by init; an empty list hides the list view and the index bar and
     * shows the empty layout, and otherwise the reverse.
     */
    public void loadEmtView() {
        if (mBizcards.size() == 0) {
            empty_layout.setVisibility(View.VISIBLE);
            showIndexBar(false);
            mListView.setVisibility(View.GONE);
        } else {
            empty_layout.setVisibility(View.GONE);
            showIndexBar(true);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
