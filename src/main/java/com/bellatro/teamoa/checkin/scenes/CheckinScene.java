/*
 * Stores check-ins in the local database through an ORMLite DAO, sends them to the server, and
 * answers queries over the stored records of the current account. saveCheckin writes locally first
 * and posts to the checkIn/save endpoint only after the local write changed a row.
 * recheckinValidate looks up the newest stored check-in to decide whether another one is allowed
 * yet. The query methods filter by the account's uid, either by a sign-time range or by the
 * businesses linked to a customer.
 */
package com.bellatro.teamoa.checkin.scenes;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckinScene extends BaseScene {
    private static final String TAG = CheckinScene.class.getSimpleName();

    private Context mContext;
    private JTHttpProxy mProxy;

    /**
     * Overwritten by each successful recheckinValidate lookup; a failed lookup leaves the previous
     * value in place.
     */
    private long checkinTime; //上次签到时间
    /**
     * 30 minutes, which is 1,800,000 ms.
     */
    private static final int RECHECKIN_SAFE_TIME = 30 * 60 * 1000; //重复签到的最小时间间隔

    private Dao<CheckinInfo, String> checkinDao;

    public CheckinScene(Context context) {
        super(context);

        mContext = context;
        mProxy = new JTHttpProxy(context);
        try {
            // If this throws, checkinDao stays null.
            checkinDao = getDbHelper(context).getDAO(CheckinInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //判断是否可以重新签到：可以则返回0，否则返回距上次签到的分钟数。
    public int recheckinValidate(){
        // the last check-in is the account's newest stored one
        try {
            // Sorting by signTime descending and taking the first row gives the latest check-in;
            // with no row the time is 0, so the interval spans the whole epoch and the method
            // returns 0.
            CheckinInfo last = checkinDao.queryBuilder().orderBy("signTime", false).where().eq("uid", mAccount.getUid()).queryForFirst();
            checkinTime = last == null ? 0 : last.signTime;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        long currentUtcTime = System.currentTimeMillis();
        long intervalTime = currentUtcTime - checkinTime;
        // For example, 750,000 ms since the last check-in is under the limit, so this returns
        // 750000 / 1000 / 60 = 12 minutes; under one minute it returns 1.
        return intervalTime >= RECHECKIN_SAFE_TIME ? 0 : Math.max(1, (int)(intervalTime / 1000 / 60));
    }

    /**
     * 保存签到历史
     *
     * @param checkinInfo 记录本地数据库和服务器, 返回true保存本地成功
     */
    public boolean saveCheckin(CheckinInfo checkinInfo, HttpCallback callback){
        // The remote post happens only after a local row changed, and the return value tells the
        // caller whether the callback was handed to a request.
        boolean waitCallBack = saveCheckinToLocal(checkinInfo);
        if (waitCallBack){
            savecheckinToRemote(checkinInfo, callback);
        }

        return waitCallBack;
    }

    /**
     * 本地创建
     */
    public boolean saveCheckinToLocal(CheckinInfo checkinInfo) {

        Dao.CreateOrUpdateStatus statusInfo = null;
        try {
            // Auto-commit is turned off on the shared connection so the write is committed or
            // rolled back as one unit.
            checkinDao.setAutoCommit(mConnection, false);
            // Inserts a new row or updates the one with the same id.
            statusInfo = checkinDao.createOrUpdate(checkinInfo);
            checkinDao.commit(mConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            // Cleared so that a failure returns false even if createOrUpdate had reported changes
            // before the commit failed.
            statusInfo = null;
            try {
                checkinDao.rollBack(mConnection);
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        }
        return statusInfo == null ? false : statusInfo.getNumLinesChanged() > 0;
    }

    /**
     * 创建签到信息
     */
    private void savecheckinToRemote(CheckinInfo checkinInfo, HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());

        // data
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("id", checkinInfo.id);
        jsonMap.put("companyId", mAccount.getCompanyId());
        // Coordinates are sent as strings, so 31.2 becomes "31.2", while signTime goes as a
        // number.
        jsonMap.put("latitude", checkinInfo.latitude + "");
        jsonMap.put("longitude", checkinInfo.longitude + "");
        jsonMap.put("address", checkinInfo.address);
        jsonMap.put("businessId", checkinInfo.businessId);
        jsonMap.put("signTime", checkinInfo.signTime);
        jsonMap.put("detail", checkinInfo.detail);
        // mapType is 1 for every request sent from this method.
        jsonMap.put("mapType", 1);
        // picUrl is left out of the data when the record has no picture.
        if (StringUtils.isNotEmpty(checkinInfo.imageUrl))
            jsonMap.put("picUrl",checkinInfo.imageUrl);
        params.putJsonData("data", jsonMap);


        // The response reaches the callback through the handler from the inherited
        // getDefaultHttpResponseHandle.
        mProxy.post("checkIn/save", params, getDefaultHttpResponseHandle(callback));
    }

    protected void callAfterQuerying(List<CheckinInfo> checkedInfos) {
        List<Address> addresses = new ArrayList<Address>();
        for (CheckinInfo checkinInfo : checkedInfos) {
            Address address = new Address();
            address.setLat(checkinInfo.latitude);
            address.setLon(checkinInfo.longitude);
            address.setAddress(checkinInfo.address);
            // contains relies on Address.equals, so repeated check-ins at the same point collapse
            // into one entry.
            if (!addresses.contains(address)) {
                addresses.add(address);
            }
        }

        if (addresses.size() != 1) {
            return;
        }
    }

    /**
     * 获取签到信息列表
     */
    public List<CheckinInfo> queryAllCheckinInfo(long s, long e) {
        List<CheckinInfo> checkinInfoList = new ArrayList<CheckinInfo>();
        try {
            QueryBuilder<CheckinInfo, String> queryBuilder = checkinDao.queryBuilder();
            String userUid = mAccount.getUid();
            // Bounds are passed as decimal strings of the millisecond values.
            String start = String.valueOf(s);
            String end = String.valueOf(e);
            // The start bound is inclusive and the end bound exclusive, so a check-in signed
            // exactly at s is returned and one at e is not. On SQL error the result is an empty list.
            queryBuilder.where().eq("uid", userUid)
                    .and().ge("signTime", start)
                    .and().lt("signTime", end);
            checkinInfoList = queryBuilder.query();
        } catch (SQLException e2) {
            e2.printStackTrace();
        }

        return checkinInfoList;
    }

    /**
     * Check-ins are gathered one business at a time for the customer's businesses from BizScene,
     * so the list is grouped by business in that order; a null business list gives an empty
     * result.
     */
    public List<CheckinInfo> queryCheckinByCustomerId(String customerId) {
        List<CheckinInfo> checkinInfoList = new ArrayList<CheckinInfo>();
        List<Biz> businessRenewInfos = new BizScene(mContext).queryBizsByCustomer(customerId);
        try {
            QueryBuilder<CheckinInfo, String> queryBuilder = checkinDao.queryBuilder();
            if (businessRenewInfos != null) {
                for (Biz b : businessRenewInfos) {
                    // The where clause is rebuilt on the shared builder for each business and
                    // limited to the current account's uid.
                    queryBuilder.where().eq("uid", mAccount.getUid()).and().eq("businessId", b.id);
                    List<CheckinInfo> c = queryBuilder.query();
                    checkinInfoList.addAll(c);
                }
            }
        } catch (SQLException e) {
            // An SQL error stops the loop, and the check-ins gathered so far are returned.
            e.printStackTrace();
        }

        return checkinInfoList;
    }
}
