/*
 * Keeps the signed-in account's business cards in a local table through an ORMLite DAO and mirrors
 * changes to the server through JTHttpProxy. Saves and deletes change the local row first and then
 * post to the server, whose replies go to the caller's HttpCallback. deleteBizcradSuccess removes
 * the row once a delete is answered. analyzeBizcard uploads a photo for recognition,
 * bizcardResponseSuccess turns the reply into a card, and saveToCustomer saves such a card as a
 * customer through ContactsScene.
 */
package com.bellatro.teamoa.bizcard.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片场景: 本地名片、名片识别、转为客户
 */
public class BizcardScene extends BaseScene {
	private static final String TAG = BizcardScene.class.getSimpleName();

	private JTHttpProxy mProxy;
	private Dao<BizCard, String> mDao;

	public BizcardScene(Context context) {
		super(context);
		mProxy = new JTHttpProxy(context);
		try {
			// On SQLException the trace is printed and mDao stays null.
			mDao = getDbHelper(context).getDAO(BizCard.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本人的全部名片, 含待删除的(用于同步)
	 */
	public List<BizCard> queryAllBizcard() {
		// Starts as an empty list, so an SQL error returns empty rather than null.
		List<BizCard> cards = new ArrayList<BizCard>();
		try {
			QueryBuilder<BizCard, String> builder = mDao.queryBuilder();
			builder.where().eq(DBConfig.BASE_UID, mAccount.getUid());
			cards = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cards;
	}

	/**
	 * 本人未删除的名片
	 */
	public List<BizCard> queryValidBizcard() throws SQLException {
		QueryBuilder<BizCard, String> builder = mDao.queryBuilder();
		// Unlike queryAllBizcard, SQL errors reach the caller here.
		builder.where().eq(DBConfig.BASE_UID, mAccount.getUid())
				.and().ne(DBConfig.BASE_SYNC_STATE, SyncState.Delete.getRemark());
		return builder.query();
	}

	public int addBizcard(BizCard card) {
		return createOrUpdate(card);
	}

	/**
	 * 没有 uid 的名片只是上传确认(只有 id 与同步状态), 只更新同步状态; 否则整条更新
	 */
	public int updateBizcard(BizCard card) {
		if (TextUtils.isEmpty(card.uid)) {
			int count = -1;
			try {
				UpdateBuilder<BizCard, String> builder = mDao.updateBuilder();
				// Only the sync state column is written, so the null fields of such a partial card
				// never overwrite stored ones; -1 means the update threw.
				builder.updateColumnValue(DBConfig.BASE_SYNC_STATE, card.syncState);
				builder.where().eq(DBConfig.BASE_ID, card.id);
				count = builder.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return count;
		}
		return createOrUpdate(card);
	}

	public int updateBizcardColumnsById(Map<String, String> columns, String id) {
		return updateColumnsById(mDao, columns, id);
	}

	public int deleteBizcardById(String id) {
		// Returns 0, not -1, when the delete throws.
		int count = 0;
		try {
			count = mDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	private int createOrUpdate(BizCard card) {
		int count = -1;
		try {
			// Turns off auto-commit on mConnection so the write is committed or rolled back as one
			// unit; the result is the rows changed (1 for a single insert or update) or -1 after a
			// failure.
			mDao.setAutoCommit(mConnection, false);
			count = mDao.createOrUpdate(card).getNumLinesChanged();
			mDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				mDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 保存名片: 先存本地, 成功后再提交服务器; 返回本地是否保存成功
	 */
	public boolean saveBizcard(BizCard card, HttpCallback callback, boolean isUpdate) {
		card.uid = mAccount.getUid();
		card.companyId = mAccount.getCompanyId();
		long now = System.currentTimeMillis();
		// An edit keeps the first create time; only updateTime moves.
		if (card.createTime == 0) {
			card.createTime = now;
		}
		card.updateTime = now;
		// A card not yet uploaded stays an insert for the next sync.
		if (!isUpdate || card.syncState == SyncState.Add.getRemark()) {
			// E.g. editing a card still marked Add keeps Add, while editing one already synced
			// switches it to Update.
			card.syncState = SyncState.Add.getRemark();
		} else {
			card.syncState = SyncState.Update.getRemark();
		}
		// The server is contacted only after the local write succeeds; the return value reflects
		// the local write alone, and the server's answer goes to callback.
		boolean success = createOrUpdate(card) > 0;
		if (success) {
			BusEvent event = isUpdate ? BusEvent.Bizcard_Edit_Event : BusEvent.Bizcard_Add_Event;
			// The event constant is shared, so its data is replaced with this card right before
			// posting.
			event.data = card;
			NoteApplication.bus.post(event);
			JTHttpRequestParams params = new JTHttpRequestParams();
			params.put("token", mAccount.getToken());
			params.put("uid", mAccount.getUid());
			params.putJsonData("data", card);
			mProxy.post(isUpdate ? "businesscard/update" : "businesscard/save", params,
					getDefaultHttpResponseHandle(callback));
		}
		return success;
	}

	/**
	 * 删除名片: 本地标记删除, 再通知服务器; 服务器返回后由 deleteBizcradSuccess 真正删除
	 */
	public void deleteBizcard(String id, HttpCallback callback) {
		UpdateBuilder<BizCard, String> builder = mDao.updateBuilder();
		try {
			builder.updateColumnValue(DBConfig.BASE_SYNC_STATE, SyncState.Delete.getRemark());
			builder.updateColumnValue(DBConfig.BASE_UPDATETIME, System.currentTimeMillis());
			builder.where().eq(DBConfig.BASE_ID, id);
			// The server request below still goes out if this local update threw.
			builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("id", id);
		mProxy.post("businesscard/delete", params, getDefaultHttpResponseHandle(callback));
	}

	public void deleteBizcradSuccess(HttpResponseBaseInfo responseContent) {
		String id = getIdByParseJson(responseContent);
		deleteBizcardById(id);
	}

	/**
	 * 上传名片图片进行识别
	 */
	public void analyzeBizcard(byte[] cardFile, HttpCallback callback) throws IOException {
		// A fixed cache file name, so each scan overwrites the previous one; if writing throws,
		// the stream is still closed and no request is sent.
		File file = new File(mContext.getCacheDir(), "bizcard_scan.jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(cardFile);
		} finally {
			out.close();
		}
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("cardFile", file, "image/jpeg");
		mProxy.post(Constants.RECOGNITION_URL, params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 识别结果转为名片, id 为拍摄图片的标识; 无结果时得到识别状态为 0 的空名片
	 */
	public BizCard bizcardResponseSuccess(HttpResponseBaseInfo responseContent, String id) {
		BizCard card = null;
		if (responseContent.isSuccess()) {
			// A successful response is read as HttpResponseStringInfo, so it is expected to carry
			// string data.
			String data = ((HttpResponseStringInfo) responseContent).getData();
			if (StringUtils.isNotEmpty(data)) {
				try {
					card = GsonUtil.json2obj(data, BizCard.class);
				} catch (Exception e) {
					// Bad JSON is only logged; the empty card below is used instead.
					Logger.e(TAG, "bad card data: " + data);
				}
			}
		}
		if (card == null) {
			card = new BizCard();
		}
		// Set even on a parsed card, replacing any id, uid or companyId from the JSON.
		card.id = id;
		card.uid = mAccount.getUid();
		card.companyId = mAccount.getCompanyId();
		return card;
	}

	/**
	 * 名片转为客户(dict 为客户分组, 可为空); 返回本地是否保存成功
	 */
	public boolean saveToCustomer(BizCard card, Dict dict) {
		Customer customer = new Customer();
		customer.id = StringUtils.getUUID();
		customer.uid = mAccount.getUid();
		customer.companyId = mAccount.getCompanyId();
		// Marked as a new record, with create and update time equal.
		customer.syncState = SyncState.Add.getRemark();
		customer.createTime = customer.updateTime = System.currentTimeMillis();
		customer.nameCardId = card.id;
		customer.chineseName = card.getChineseName();
		customer.englishName = card.getEnglishName();
		customer.company = card.getCompany();
		customer.department = card.getDepartment();
		customer.job = card.getJob();
		customer.birthday = card.getBirthday();
		customer.remark = card.getRemark();
		customer.cardPic = card.getCardPic();
		customer.companyAddress = card.getCompanyAddress();
		customer.companyWebsite = card.getCompanyWebsite();
		customer.mobilePhone = card.getMobilePhone();
		customer.officePhone = card.getOfficePhone();
		customer.faxPhone = card.getFaxPhone();
		customer.homePhone = card.getHomePhone();
		customer.otherPhone1st = card.getOtherPhone1st();
		customer.otherPhone2nd = card.getOtherPhone2nd();
		customer.otherPhone3rd = card.getOtherPhone3rd();
		customer.email1st = card.getEmailAddress();
		customer.email2nd = card.getEmail2nd();
		customer.email3rd = card.getEmail3rd();
		// the list and the form read job, department and email1 from extField
		Map<String, String> ext = new HashMap<String, String>();
		ext.put("job", card.getJob());
		ext.put("department", card.getDepartment());
		ext.put("email1", card.getEmailAddress());
		customer.extField = GsonUtil.obj2json(ext);
		if (dict != null) {
			customer.groupId = dict.id;
		}
		final ContactsScene contactsScene = ContactsScene.getInstance(mContext);
		// Returns saveCustomer's result; the server's success reply is handed to
		// addCustomerSuccess.
		return contactsScene.saveCustomer(customer, true, new HttpCallbackAdapter() {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				contactsScene.addCustomerSuccess(responseContent);
			}
		});
	}
}
