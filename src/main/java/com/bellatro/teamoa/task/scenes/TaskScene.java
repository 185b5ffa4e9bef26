/*
 * A process-wide singleton that keeps the local t_task table and the server's businessTask
 * endpoints in step. Saves and deletes change the local row first, post Task_Bus_Event, and only
 * then send the HTTP request. Their results go to the caller's HttpCallback. saveTaskSuccess and
 * deleteTaskBySuccessResponse then mark the row Synced or remove it for good. Deletion is
 * two-phase: rows are first marked with the Delete sync state, which the list queries exclude.
 * Every local write turns off auto-commit on the one shared connection and then commits, or rolls
 * back on SQLException.
 */
package com.bellatro.teamoa.task.scenes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.utils.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskScene extends BaseScene {

    /**
     * Static so that getInstance can store it before the private constructor reads it during
     * SingletonHolder initialisation.
     */
    private static Context mContext;
    private DatabaseHelper mDBHelper;
    private Dao<Task, String> mDao;
    /**
     * Shared by every write method for setAutoCommit, commit and rollBack.
     */
    private AndroidDatabaseConnection mConnection;
    private JTHttpProxy mProxy;
    private static final String TAG = TaskScene.class.getSimpleName();

    /**
     * The context is stored on every call, but the instance is built only on first access to
     * SingletonHolder. The constructor therefore uses the first caller's context, while later
     * callers replace the context that isHaveCursor reads.
     */
    public static TaskScene getInstance(Context context) {
        mContext = context;
        return SingletonHolder.scene;
    }

    /**
     * If getDAO throws, the exception is only printed, and mDao stays null for the rest of the
     * process.
     */
    private TaskScene() {
        super(mContext);
        try {
            mDBHelper = getDbHelper(mContext);
            mProxy = new JTHttpProxy(mContext);
            mConnection = mDBHelper.getAdbc();
            mDao = mDBHelper.getDAO(Task.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Filters only by owner uid, so rows marked for deletion are included. Returns null if the
     * query throws.
     */
    public List<Task> queryAllTasks() {
        List<Task> tasks = null;
        try {
            QueryBuilder<Task, String> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("uid", mAccount.getUid());
            tasks = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Returns the current user's tasks as the duty holder, skipping rows whose syncState equals
     * the Delete remark. Returns null on SQLException.
     */
    public List<Task> queryTasks() {
        List<Task> tasks = null;
        try {
            QueryBuilder<Task, String> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("duty_id", mAccount.getUid()).and()
                    .ne("syncState", SyncState.Delete.getRemark());
            tasks = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * biz_id is the foreign column holding the related Biz's id. The prepared SQL is logged before
     * running.
     */
    public List<Task> queryTasksByBizId(String bizId) {
        List<Task> tasks = null;
        try {
            QueryBuilder<Task, String> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("duty_id", mAccount.getUid()).and().eq("biz_id", bizId).and()
                    .ne("syncState", SyncState.Delete.getRemark());
            Logger.d(TAG, queryBuilder.prepareStatementString());
            tasks = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Counts tasks of the given biz that are still due and not soft-deleted, for any duty holder.
     * For example, a task_time an hour ahead counts and one from yesterday does not. The long
     * count is cast to int, and -1 means the query failed.
     */
    public int queryTaskCountByDutyId(String bizId) {
        int taskCount = -1;
        try {
            QueryBuilder<Task, String> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("biz_id", bizId)
                    .and().ge("task_time", System.currentTimeMillis())
                    .and().ne("syncState", SyncState.Delete.getRemark());
            Logger.d(TAG, queryBuilder.prepareStatementString());
            taskCount = (int) queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskCount;
    }

    /**
     * Inserts only when no row with the same id exists; it runs without the explicit transaction
     * the other writes use.
     */
    public void addTask(Task task) {
        try {
            mDao.createIfNotExists(task);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或修改任务
     * @param task 任务对象
     * @param callback 回调接口
     * @param isNew 是否新增
     * @return 本地保存是否成功
     */
    public boolean saveTask(Task task, HttpCallback callback, boolean isNew) {
        // Ownership fields are always replaced with the signed-in account, discarding any values
        // the caller set.
        task.setAssignId(mAccount.getUid());
        task.setDutyId(mAccount.getUid());
        task.uid = mAccount.getUid();
        task.companyId = mAccount.getCompanyId();
        // The remote request is sent only if the local write changed a row, and the bus event is
        // posted before it.
        boolean suc = saveTaskToLocal(task);
        if (suc) {
            NoteApplication.bus.post(BusEvent.Task_Bus_Event);
            saveTaskToRemote(task, callback, isNew);
        }
        return suc;
    }
    
    /**
     * Returns true when the calendar provider lists at least one calendar. Otherwise it shows a
     * toast and returns false. The _id read from the last row is not kept.
     */
    public boolean isHaveCursor(){
    	Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);
        if (cursor.getCount() > 0) { 
    	  cursor.moveToLast();
       	  cursor.getString(cursor.getColumnIndex("_id"));
       	  cursor.close();
       	  return true;
        } else {
        	cursor.close();
        	Toast.makeText(mContext, "没有账户，请先添加日历账户!", Toast.LENGTH_LONG).show();
        	return false;
        }
    }

    /**
     * Wraps createOrUpdate in a manual transaction. Success means at least one line changed; for
     * example, a new insert reports 1 and returns true. Any SQLException rolls back and yields
     * false.
     */
    private boolean saveTaskToLocal(Task task) {
        boolean status = false;
        Dao.CreateOrUpdateStatus result = null;
        try {
            // Auto-commit is switched off so that the following commit or rollBack defines the
            // transaction boundary.
            mDao.setAutoCommit(mConnection, false);
            result = mDao.createOrUpdate(task);
            mDao.commit(mConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
            if(mDao != null)
            try {
                mDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }

        if (result != null && result.getNumLinesChanged() > 0) {
            status = true;
        }
        return status;
    }

    /**
     * isNew selects the save endpoint and otherwise the update endpoint. token and uid go as
     * top-level params, and the task fields go as JSON under data.
     */
    private void saveTaskToRemote(Task task, HttpCallback callback, boolean isNew) {
        String uri = "businessTask/save";
        if (!isNew) {
            uri = "businessTask/update";
        }
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        Map<String, Object> data = getRequestParams(task);
        params.putJsonData("data", data);
        mProxy.post(uri, params, getDefaultHttpResponseHandle(callback));
    }

    private Map<String, Object> getRequestParams(Task task) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", task.id);
        data.put("taskDesc", task.getTaskDesc());
        data.put("dutyId", task.getDutyId());
        data.put("assignId", task.getAssignId());
        data.put("createTime", task.createTime);
        data.put("selected_remind", task.getSelectedRemind());
        data.put("updateTime", task.updateTime);
        data.put("taskRemindTime", task.getRemindTime());
        Biz biz = task.getRelatedBiz();
        data.put("businessId", biz == null ? "" : biz.id);
        data.put("taskExecuteTime", task.getTaskTime());
        data.put("completed", task.isCompleted());
        data.put("companyId", mAccount.getCompanyId());
        return data;
    }

    /**
     * Each map key must be a column name; its value is set in one UPDATE limited to the row with
     * this id. For example, saveTaskSuccess passes syncState and updateTime. Returns the updated
     * row count, or -1 if anything threw.
     */
    public <T> int updateTaskColumnsById(Map<String, T> params, String id) {
        UpdateBuilder<Task, String> updateBuilder = null;
        int status = -1;
        try {
            mDao.setAutoCommit(mConnection, false);
            updateBuilder = mDao.updateBuilder();
            Set<Map.Entry<String, T>> entrys = params.entrySet();
            Iterator<Map.Entry<String, T>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, T> entry = iterator.next();
                String key = entry.getKey();
                T value = entry.getValue();
                updateBuilder.updateColumnValue(key, value);
            }
            updateBuilder.where().eq("id", id);
            Logger.d(TAG, updateBuilder.prepareStatementString());
            status = updateBuilder.update();
            mDao.commit(mConnection);
        } catch (SQLException e) {
            try {
                mDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG,"update customer rollBack fails");
            }
        }
        return status;
    }

    /**
     * Same column-map update as by id, but applied to every task row of the given biz.
     */
    public <T> int updateTaskColumnsByBizId(Map<String, T> params, String bizId) {
        UpdateBuilder<Task, String> updateBuilder = null;
        int status = -1;
        try {
            mDao.setAutoCommit(mConnection, false);
            updateBuilder = mDao.updateBuilder();
            Set<Map.Entry<String, T>> entrys = params.entrySet();
            Iterator<Map.Entry<String, T>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, T> entry = iterator.next();
                String key = entry.getKey();
                T value = entry.getValue();
                updateBuilder.updateColumnValue(key, value);
            }
            updateBuilder.where().eq("biz_id", bizId);
            Logger.d(TAG, updateBuilder.prepareStatementString());
            status = updateBuilder.update();
            mDao.commit(mConnection);
        } catch (SQLException e) {
            try {
                mDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG,"update customer rollBack fails");
            }
        }
        return status;
    }

    /**
     * Full-row update keyed by the task's id. Returns rows changed, or -1 after a rollback.
     */
    public int updateTask(Task task) {
        int status = -1;
        try {
            mDao.setAutoCommit(mConnection, false);
            status = mDao.update(task);
            mDao.commit(mConnection);
        } catch (SQLException e) {
            try {
                mDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG,"update customer rollBack fails");
            }
        }
        return status;
    }

    /**
     * The response content is not read. The row with this id is marked Synced and its updateTime
     * set to now.
     */
    public void saveTaskSuccess(HttpResponseBaseInfo responseContent, String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("syncState", SyncState.Synced.getRemark());
        params.put("updateTime", System.currentTimeMillis());
        updateTaskColumnsById(params, id);
    }

    /**
     * The returned flag reflects only the local soft delete. When no row matches the id, no bus
     * event or server request is made.
     */
    public boolean deleteTask(String id, HttpCallback callback) {
        boolean flag = deleteTaskByIdForL(id);
        if (flag) {
            NoteApplication.bus.post(BusEvent.Task_Bus_Event);
            JTHttpRequestParams params = new JTHttpRequestParams();
            params.put("token", mAccount.getToken());
            params.put("uid", mAccount.getUid());
            params.put("id", id);
            mProxy.post("businessTask/delete", params, getDefaultHttpResponseHandle(callback));
        }
        return flag;
    }

    /**
     * Soft delete: the row stays in the table with the Delete sync state until deleteTaskById
     * removes it. A -1 or 0 from the update both give false.
     */
    public boolean deleteTaskByIdForL(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("syncState", SyncState.Delete.getRemark());
        params.put("updateTime", System.currentTimeMillis());
        int status = updateTaskColumnsById(params, id);
        return status > 0;
    }

    /**
     * Physical removal by primary key. Returns rows deleted, or 0 after a failure.
     */
    public int deleteTaskById(String id) {
        int status = 0;
        try {
            mDao.setAutoCommit(mConnection, false);
            status = mDao.deleteById(id);
            mDao.commit(mConnection);
        } catch (SQLException e) {
            status = 0;
            try {
                mDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG,"update customer rollBack fails");
            }
        }
        return status;
    }

    /**
     * The id is parsed from the server reply, so the row removed is the one the server confirmed,
     * completing the two-phase delete.
     */
    public void deleteTaskBySuccessResponse(HttpResponseBaseInfo responseContent) {
        String id = getIdByParseJson(responseContent);
        deleteTaskById(id);
    }

    /**
     * Removes every task of the biz regardless of sync state. Returns the count, or 0 after a
     * failure.
     */
    public int deleteTaskByBizId(String bizId) {
        DeleteBuilder<Task, String> deleteBuilder = null;
        int status = 0;
        try {
            mDao.setAutoCommit(mConnection, false);
            deleteBuilder = mDao.deleteBuilder();
            deleteBuilder.where().eq("biz_id", bizId);
            status = deleteBuilder.delete();
            mDao.commit(mConnection);
        } catch (SQLException e) {
            status = 0;
            try {
                mDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG,"update customer rollBack fails");
            }
        }
        return status;
    }

    /**
     * 通过商机id获取商机的所有任务.
     * 
     * @param id 商机id
     * @param callback 回调接口
     */
    public void getTaskById(String id, HttpCallback callback) {
        // Nothing is written locally here; the fetched list reaches only the caller's callback.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("businessId", id);
        mProxy.post("businessTask/getTaskList", params, getDefaultHttpResponseHandle(callback));
    }

    /**
     * The nested holder delays construction until getInstance first touches it. JVM class
     * initialisation makes that single construction thread-safe.
     */
    private static class SingletonHolder {
        public static TaskScene scene = new TaskScene();
    }
}
