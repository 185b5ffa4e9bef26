/*
 * Lists the tasks of one business, split into open and completed, and lets the user open, add,
 * complete and delete them. init registers on the event bus, reads the task list, business, flags
 * and isFirst from the intent, and splits the list with filterTask; initView then builds the list
 * and chooses between it and the empty placeholder. While isFirst is true, completed tasks stay
 * hidden behind a footer row, and clicking the footer reveals them. A Task_Bus_Event reloads the
 * tasks from TaskScene by business id. Deletes and completions go through TaskScene with callbacks
 * that pass the server response back to it.
 */
package com.bellatro.teamoa.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.task.adapter.TaskAdapter;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends BaseActivity implements AdapterView.OnItemClickListener, TaskAdapter.CompleteTaskListener {

    private static final String TAG = TaskActivity.class.getSimpleName();
    /**
     * Groups this screen's context-menu items so onContextItemSelected can tell them from other
     * items.
     */
    private static final int TASK_MENU_GROUP_ID = 101;

    private TaskScene mScene; // 跟业务相关的Scene
    private Biz mBiz; // 任务所属的业务
    private boolean flag = false; //  业务的身份
    private boolean isOther = false; // 是否是其他人的信息
    private ArrayList<Task> mTasks;
    private ArrayList<Task> mCompletedTasks;
    private TaskAdapter mTaskAdapter;

    private ListView mTaskList;
    private LayoutInflater inflater;
    private LinearLayout mFooterView;
    private RelativeLayout mNoTaskContainer;
    private LinearLayout mListViewContainer;

    /**
     * True while completed tasks are hidden behind the footer; it is set to false once the footer
     * is clicked.
     */
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    private void init() {
        NoteApplication.bus.register(this);
        mScene = TaskScene.getInstance(this);
        Intent intent = getIntent();
        // filterTask clones this list, so the extra must be present.
        ArrayList<Task> dataList = intent.getParcelableArrayListExtra("bellatro.intent.extra.TASK_DATA");
        // 业务中身份的标志
        flag = intent.getBooleanExtra("bellatro.intent.extra.BIZ_FLAG", false);
        isOther = intent.getBooleanExtra("bellatro.intent.action.EXTRA_OTHER_DETAIL", false);
        mBiz = intent.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");
        isFirst = intent.getBooleanExtra("bellatro.intent.extra.IS_FIRST", false);
        mTasks = new ArrayList<Task>();
        mCompletedTasks = new ArrayList<Task>();
        filterTask(dataList);
    }

    private void initView() {
        setHeaderTitle(R.string.task);
        setHeaderLeftButtonAsBack();
        // The "new" header button is only offered when the tasks are the user's own.
        if (!isOther) {
            setHeaderRightButton(R.string.new_button);
        }

        mListViewContainer = (LinearLayout) findViewById(R.id.task_list_container);
        mNoTaskContainer = (RelativeLayout) findViewById(R.id.no_task_container);

        // The placeholder replaces the list only when both open and completed lists are empty.
        toggleNoTaskContainer((mTasks.size() <= 0) && (mCompletedTasks.size() <= 0));

        mTaskList = (ListView) findViewById(R.id.tasks);
        // The adapter keeps these two list objects, which is why filterTask clears and refills
        // them instead of replacing them.
        mTaskAdapter = new TaskAdapter(this, mTasks, mCompletedTasks);

        inflater = LayoutInflater.from(this);
        mFooterView = (LinearLayout) inflater.inflate(R.layout.task_footer_view, null, false);
        // The footer is added before setAdapter, which older Android versions require; later it is
        // shown or hidden rather than removed.
        mTaskList.addFooterView(mFooterView);

        if (mCompletedTasks.size() > 0) {
            mFooterView.setVisibility(View.VISIBLE);
        }
        else {
            mFooterView.setVisibility(View.GONE);
        }

        mTaskAdapter.setCompleteTaskListener(this);
        mTaskList.setAdapter(mTaskAdapter);
        mTaskList.setOnItemClickListener(this);
        // Long-press menus exist only when the user may delete tasks.
        if (PermissionFunc.hasTaskDelPermission(false)) {
            registerForContextMenu(mTaskList);
        }

        findViewById(R.id.new_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderRightClick();
            }
        });
    }

    private void addFootView() {
        mTaskList.addFooterView(mFooterView);
    }

    /**
     * True shows the placeholder and hides the list; false does the reverse.
     */
    private void toggleNoTaskContainer(boolean isFor) {
        mNoTaskContainer.setVisibility(isFor ? View.VISIBLE : View.GONE);
        mListViewContainer.setVisibility(isFor ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        if (event == BusEvent.Task_Bus_Event) {
            mTasks.clear();
            // Reloads from TaskScene using the business's id, so mBiz must have been passed in the
            // intent.
            List<Task> data = mScene.queryTasksByBizId(mBiz.id);
            // The cast requires queryTasksByBizId to return an ArrayList.
            filterTask((ArrayList<Task>) data);
            mTaskAdapter.notifyDataSetChanged();
            // Once the user has revealed completed tasks, they stay revealed after a reload.
            if (!isFirst) {
                mTaskAdapter.showCompleteTask();
            }
            toggleNoTaskContainer((mTasks.size() <= 0) && (mCompletedTasks.size() <= 0));
        }
    }

    /**
     * Splits source by isCompleted; for example three tasks with one completed leave two in mTasks
     * and one in mCompletedTasks. Both lists are cleared first so repeated calls never duplicate
     * entries, and the loop reads a shallow copy of source.
     */
    private void filterTask(ArrayList<Task> source) {
        mTasks.clear();
        mCompletedTasks.clear();
        List<Task> dataList = (List<Task>) source.clone();
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            Task task = dataList.get(i);
            if (task.isCompleted()) {
                mCompletedTasks.add(task);
            }
            else {
                mTasks.add(task);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Both items share TASK_MENU_GROUP_ID so onContextItemSelected handles them.
        menu.add(TASK_MENU_GROUP_ID, R.id.delete, 0, R.string.delete);
        menu.add(TASK_MENU_GROUP_ID, R.id.cancel, 0, R.string.cancel);
        menu.setHeaderTitle(R.string.operation);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        // Items from other groups are reported as not handled here.
        if (item.getGroupId() != TASK_MENU_GROUP_ID) {
            handled = false;
        }
        else {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case R.id.delete:
                    handled = true;
                    deleteTask(info);
                    break;

                case R.id.cancel:
                    handled = true;
                    break;

                default:
                    // Unknown ids in this group fall back to the base handling.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    private void deleteTask(AdapterView.AdapterContextMenuInfo info) {
        // The footer row holds no task, so there is nothing to delete.
        if (info.targetView == mFooterView) {
            return;
        }
        // The pressed row, open or completed, as the adapter lists it.
        Task task = mTaskAdapter.getItem(info.position);
        // Only the server request starts here; the local record is removed in DelTaskCallbak when
        // the server replies with success.
        mScene.deleteTask(task.id, new DelTaskCallbak());
    }

    @Override
    protected void onHeaderRightClick() {
        if (PermissionFunc.hasTaskAddPermission(true)) {
            JTIntent intent = new JTIntent(this, TaskEditActivity.class);
            // The edit screen receives the business and the role flag so a new task is created
            // under this business.
            intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
            intent.putExtra("bellatro.intent.extra.BIZ_FLAG", flag);
            startActivityWithSlide(intent);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.biz_task_activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer reveals the completed tasks; any other row opens its task.
        if (view == mFooterView) {
            mFooterView.setVisibility(View.GONE);
            mTaskAdapter.showCompleteTask();
            isFirst = false;
        }
        else {
            // The task comes from the row view's tag_data tag, not from the position.
            Task data = (Task) view.getTag(R.id.tag_data);
            JTIntent intent = new JTIntent(this, TaskEditActivity.class);
            intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
            intent.putExtra("bellatro.intent.extra.TASK_DATA", data);
            startActivityWithSlide(intent);
        }
    }

    @Override
    public void listen(Task task) {
        // Marked synced only when the server confirms, else the next sync sends it.
        task.syncState = SyncState.Update.getRemark();
        boolean result = mScene.saveTask(task, new UpdateTaskCallbak(task), false);
        // Only when the save is accepted: while completed tasks are still hidden, the footer shows
        // only if completed tasks exist; otherwise the adapter is told to show the completed
        // section again.
        if (result) {
            if (isFirst) {
                if (mCompletedTasks.size() <= 0) {
                    mFooterView.setVisibility(View.GONE);
                }
                else {
                    mFooterView.setVisibility(View.VISIBLE);
                }
            }
            else {
                mTaskAdapter.showCompleteTask();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events reaching a destroyed activity, whose views onBusEvent
        // would otherwise update.
        NoteApplication.bus.unregister(this);
        unregisterForContextMenu(mTaskList);
    }

    /**
     * Other callback methods keep the HttpCallbackAdapter behaviour.
     */
    private class DelTaskCallbak extends HttpCallbackAdapter {
        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            mScene.deleteTaskBySuccessResponse(responseContent);
        }
    }

    private class UpdateTaskCallbak extends HttpCallbackAdapter {

        /**
         * Kept so its id can be passed to saveTaskSuccess when the server replies.
         */
        private Task task;

        public UpdateTaskCallbak(Task task) {
            this.task = task;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            mScene.saveTaskSuccess(responseContent, task.id);
        }
    }
}
