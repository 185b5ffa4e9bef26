/*
 * Shared base for scene classes that join network responses with local ORMLite storage. The
 * constructor loads the account for the context, gets the DatabaseHelper through OpenHelperManager
 * and keeps its Android connection. updateColumnsById runs its explicit transactions on that
 * connection. The class also keeps one lazily created JsonParser, and one response handler per
 * callback, so repeated requests with the same callback reuse the same handler.
 */
package com.bellatro.teamoa.base.service;

import android.content.Context;

import com.google.gson.JsonParser;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.HttpHelper;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.net.response.IHttpResponseHandle;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class  BaseScene {
    protected Account mAccount;
    protected Context mContext;
    protected AndroidDatabaseConnection mConnection;

    private Map<HttpCallback, IHttpResponseHandle> callbackMap = new HashMap<HttpCallback, IHttpResponseHandle>();
    private JsonParser mJsonParser;
    private DatabaseHelper databaseHelper;

    public BaseScene(Context context) {
        mContext = context;
        mAccount = Account.getAccount(context);
        // This must run before the next line, which reads the databaseHelper field that this call
        // fills in; the return value is ignored.
        getDbHelper(context);
        mConnection = databaseHelper.getAdbc();
    }

    protected JsonParser getJsonParser() {
        if (mJsonParser == null) {
            mJsonParser = new JsonParser();
        }

        return mJsonParser;
    }

    protected DatabaseHelper getDbHelper(Context context) {

        if(databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * 初始化 IHttpResponseHandle 的映射关系列表
     */
    protected IHttpResponseHandle getDefaultHttpResponseHandle(HttpCallback callback) {
        IHttpResponseHandle handler;

        // Lookup uses the callback's equals/hashCode, and nothing in this class removes entries,
        // so each handler lives as long as this scene.
        if (callbackMap.containsKey(callback)) {
            handler = callbackMap.get(callback);
        } else {
            HttpHelper.ResponseHandlerBuilder builder = new HttpHelper.ResponseHandlerBuilder();
            handler = builder.build(callback);
            callbackMap.put(callback, handler);
        }
        return handler;
    }
    //根据实体id修改属性
    protected <D, ID, T> int updateColumnsById(Dao<D, ID> dao, Map<String, T> bizColumns, String id) {

        // Stays -1 when an SQLException is thrown, so callers can tell a failure apart from an
        // update that matched 0 rows.
        int count = -1;
        try {
            // Auto-commit is turned off on the shared connection so the update is committed or
            // rolled back explicitly below.
            dao.setAutoCommit(mConnection, false);
            UpdateBuilder<D, ID> builder = dao.updateBuilder();
            Set<Map.Entry<String, T>> keySet = bizColumns.entrySet();
            Iterator<Map.Entry<String, T>> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, T> entry = iterator.next();
                String column = entry.getKey();
                T value = entry.getValue();
                builder.updateColumnValue(column, value);
            }

            // Every entry of bizColumns is applied to rows whose id column equals id; for example
            // {"name": "x"} with id "7" sets name to "x" on row 7.
            builder.where().eq("id", id);
            count = builder.update();
            dao.commit(mConnection);
        } catch (SQLException e) {
            try {
                // Undoes the partial update; if the rollback also fails, the error is only printed
                // and -1 is still returned.
                dao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 从json解析id
     * 
     * @param responseContent
     * @return
     */
    protected String getIdByParseJson(HttpResponseBaseInfo responseContent) {
        // Precondition: the response is an HttpResponseStringInfo whose data is a JSON object with
        // an "id" member; otherwise the cast, the parse or the get call throws.
        HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
        String data = info.getData();
        
        String id = getJsonParser().parse(data).getAsJsonObject()
                .get("id").getAsString();
        return id;
    }

    public AndroidDatabaseConnection getmConnection() {
        return mConnection;
    }

}
