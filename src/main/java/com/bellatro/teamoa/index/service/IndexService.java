/*
 * Reads business counts for the dashboard from the local SQLite database through a lazily created
 * singleton. loadBizCount counts rows with an ORMLite query. The two map-returning loaders run raw
 * SQL that left-joins the business-state configuration table to per-code counts from the business
 * table, so a configured state with no businesses still appears with 0. loadFunnelDatas also sums
 * its counts into validBizCount, which getValidBizCount returns, so it must run first for that
 * total to be current. Every loader prints and swallows its error and returns 0 or whatever it had
 * filled.
 */
package com.bellatro.teamoa.index.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.utils.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class IndexService extends BaseScene {
    private static final String TAG = IndexService.class.getSimpleName();

    private IndexService(Context context) {
        super(context);
    }

    private static IndexService instance;
    private int validBizCount = 0;

    /**
     * Not synchronized, and the context of the first caller is the one kept for the instance's
     * lifetime.
     */
    public static IndexService getInstance(Context context) {
        if (instance == null) {
            instance = new IndexService(context);
        }
        return instance;
    }

    /**
     * 返回该用户未删除且状态码在0到6之间的业务数
     */
    public long loadBizCount(Context context) {
        // Stays 0 when the query throws, so 0 can mean either no businesses or a failed query.
        long count = 0;
        try {
            Dao<Biz, String> bizDao = getDbHelper(context).getDAO(
                    Biz.class);
            QueryBuilder<Biz, String> builder = bizDao.queryBuilder();
            // Counts rows not marked deleted that belong to the current account, with code from 0
            // to 6 inclusive, since SQL between includes both ends.
            builder.where().ne("syncState",
                    SyncState.Delete.getRemark()).and().eq("uid", Account.getAccount(context).getUid()).and()
                    .between("code", 0, 6);
            count = builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 查询已成交业务、已失效业务数量
     */
    public HashMap<String, Integer> loadAndSetCloseAndLostBizCount(Context context, String cid, String uid) {
        HashMap<String, Integer> data = new HashMap<String, Integer>();
        String sql = getLostAndSuccessCountSQL("t_biz_state", "t_biz", "code", "company_id", "uid");
        SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
        Cursor cur = null;

        try {
            // The three values fill the placeholders in order: company id and user id in the
            // subquery, then company id in the outer WHERE.
            cur = db.rawQuery(sql, new String[]{cid, uid, cid});

            // Rows come ordered by state code, so the first row is code 6, stored as "closed", and
            // the second is code 7, stored as "lost". If only one of the two states is configured,
            // its count lands under "closed" and "lost" is absent, so callers get null for that
            // key.
            if (cur.moveToNext()) {
                data.put("closed", cur.getInt(0));
            }

            if (cur.moveToNext()) {
                data.put("lost", cur.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return data;
    }

    // 参数顺序：公司id、用户id、公司id
    private String getLostAndSuccessCountSQL(String mainTable, String joinTable, String codeRow, String companyIdRow,
                                             String uidColumnName) {
        // With the arguments passed below, the query becomes: SELECT coalesce(b.cnt, 0) FROM
        // t_biz_state a LEFT JOIN (SELECT code, count(1) cnt, company_id FROM t_biz WHERE
        // company_id = ? AND uid=? AND syncState <> '<delete remark>' GROUP BY code) b ON a.code =
        // b.code AND a.company_id = b.company_id WHERE a.code in (6,7) AND a.company_id = ? ORDER
        // BY a.code.
        String sql = "SELECT coalesce(b.cnt, 0) FROM %s a " +
                "LEFT JOIN (SELECT %s, count(1) cnt, %s FROM %s WHERE %s = ? AND %s=? AND syncState <> '"
                + SyncState.Delete.getRemark() +
                "' GROUP BY %s) b ON a.%s = b.%s AND a.%s = b.%s " +
                "WHERE a.%s in (6,7) AND a.%s = ? ORDER BY a.%s";

        // Fourteen arguments, one per %s in order. A new placeholder needs its argument inserted
        // at the same position.
        sql = String.format(sql, mainTable,
                codeRow, companyIdRow, joinTable, companyIdRow, uidColumnName, codeRow,
                codeRow, codeRow,
                companyIdRow, companyIdRow,
                codeRow, companyIdRow, codeRow);
        Logger.d(TAG, sql);
        return sql;
    }

    /**
     * 返回销售漏斗数据：从配置表里面查询出状态码为1到6的业务状态，然后和业务表关联查询出每个状态下的业务数量，
     * 如果某个业务状态下没有数据，数量默认为0。
     * key为业务状态配置对象，Integer为该状态的业务数
     */
    public LinkedHashMap<BizState, Integer> loadFunnelDatas(Context context, String cid, String uid) {
        // Reset at the start so the total covers only this load. If reading fails partway, it
        // holds the sum of the rows read before the failure.
        validBizCount = 0;
        LinkedHashMap<BizState, Integer> datas = new LinkedHashMap<BizState, Integer>();
        String sql = getEnableBizDataSQL("t_biz_state", "t_biz",
                "id", "code", "name",
                "company_id", "uid");
        SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql, new String[]{cid, uid, cid});
            BizState bizState;
            int cnt, code;
            String name, id;
            // The query has no ORDER BY, so the LinkedHashMap keeps whatever row order the
            // database returns.
            while (cur.moveToNext()) {
                id = cur.getString(cur.getColumnIndex("id"));
                code = cur.getInt(cur.getColumnIndex("code"));
                name = cur.getString(cur.getColumnIndex("name"));
                // "count" is the alias given to coalesce(b.cnt, 0), so a state with no matching
                // businesses reads 0 here, not null.
                cnt = cur.getInt(cur.getColumnIndex("count"));

                bizState = new BizState();
                bizState.id = id;
                bizState.setCode(code);
                bizState.setName(name);
                datas.put(bizState, cnt);
                // Example: three states with counts 3, 0 and 2 leave validBizCount at 5.
                validBizCount += cnt;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return datas;
    }

    /**
     * Returns 0 until loadFunnelDatas has run, and after that the total from its most recent call.
     */
    public int getValidBizCount() {
        return validBizCount;
    }

    // 参数顺序：公司id、用户id、公司id
    private String getEnableBizDataSQL(String mainTable,
                                       String joinTable, String idRow, String codeRow, String nameRow,
                                       String companyIdRow, String uidColumnName) {
        String sql = "SELECT a.%s, a.%s, a.%s, coalesce(b.cnt, 0) count FROM %s a " +
                "LEFT JOIN (SELECT %s, count(1) cnt, %s FROM %s WHERE %s = ? AND %s=? AND syncState <> '" + SyncState.Delete.getRemark() +
                "'GROUP BY %s) b ON a.%s = b.%s AND a.%s = b.%s " +
                "WHERE a.%s IN (1,2,3,4,5,6) AND a.%s = ?";
        // Sixteen arguments, one for each %s in order. The result reads: SELECT a.id, a.code,
        // a.name, coalesce(b.cnt, 0) count FROM t_biz_state a LEFT JOIN (SELECT code, count(1)
        // cnt, company_id FROM t_biz WHERE company_id = ? AND uid=? AND syncState <> '<delete
        // remark>'GROUP BY code) b ON a.code = b.code AND a.company_id = b.company_id WHERE a.code
        // IN (1,2,3,4,5,6) AND a.company_id = ?.
        return String.format(sql, idRow, codeRow, nameRow,
                mainTable,
                codeRow, companyIdRow, joinTable, companyIdRow, uidColumnName, codeRow,
                codeRow, codeRow, companyIdRow, companyIdRow,
                codeRow, companyIdRow);
    }

}
