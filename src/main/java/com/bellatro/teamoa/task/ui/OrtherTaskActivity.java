/*
 * Shows the tasks of one business, whose id comes from the launching intent, as fetched from the
 * server through TaskScene.getTaskById. onCreate reads the id, init sets up the views, adapter and
 * footer, and bindData then starts the request only when the id is non-empty. The success callback
 * parses the response data as a JSON array of Task objects and keeps those not marked deleted. It
 * then posts to the main-thread handler, which lets the adapter sort them, adds the footer when
 * sortTasks reports true, and attaches the adapter.
 */
package com.bellatro.teamoa.task.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.task.adapter.OrtherTaskAdapter;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.utils.StringUtils;

import java.util.ArrayList;

public class OrtherTaskActivity extends BaseActivity {

    /**
     * Intent key under which the caller passes the business id read in onCreate.
     */
    public static String EXTRA_BIZ_ID ="extra_user_id";
    private String bizId;
    /**
     * Replaced by a fresh list on each successful response, and passed to the adapter's sortTasks
     * rather than mutated in place.
     */
    private ArrayList<Task> mTasks = new ArrayList<Task>();
    private ArrayList<Task> mCompletedTasks = new ArrayList<Task>();
    private TaskScene mTaskScene;
    private OrtherTaskAdapter mTaskAdapter;

    private ListView mTaskList;
    private LayoutInflater inflater;
    private LinearLayout mFooterView;
    private Handler mhandle;

    RelativeLayout no_task_container;
    LinearLayout task_list_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it is bound to the main thread and the runnable posted from the
        // HTTP callback touches views there.
        mhandle =new Handler();
        mTaskScene = TaskScene.getInstance(this);
        bizId =getIntent().getStringExtra(EXTRA_BIZ_ID);
        init();
        bindData();
    }

    private void init() {
        setHeaderTitle(R.string.task);
        setHeaderLeftButtonAsBack();

        no_task_container =(RelativeLayout)findViewById(R.id.no_task_container);
        no_task_container.setVisibility(View.GONE);
        task_list_container =(LinearLayout)findViewById(R.id.task_list_container);
        task_list_container.setVisibility(View.VISIBLE);

        mTaskList = (ListView) findViewById(R.id.tasks);
        mTaskAdapter = new OrtherTaskAdapter(this, mTasks);

        inflater = LayoutInflater.from(this);
        // Inflated without a parent; it is attached only when the post-load sortTasks call returns
        // true.
        mFooterView = (LinearLayout) inflater.inflate(R.layout.task_footer_view, null, false);

        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sorting with true (the load uses false) and removing the footer when it reports
                // true; re-setting the adapter makes the list rebuild its rows.
                if(mTaskAdapter.sortTasks(mTasks,true))
                {
                    mTaskList.removeFooterView(mFooterView);
                }
                mTaskList.setAdapter(mTaskAdapter);
            }

        });

        registerForContextMenu(mTaskList);
    }

    private void bindData() {
        // With an empty or missing id nothing is requested, and the list stays empty while the
        // no-task placeholder stays hidden.
        if(!StringUtils.isEmpty(bizId))
        {
            //访问服务器
            getHelper().showSimpleLoadDialog();
            mTaskScene.getTaskById(bizId,new HttpCallback() {
                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    if (!responseContent.isSuccess()) {
                        return;
                    }
                    mTasks = new ArrayList<Task>();
                    HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                    String data = info.getData();
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    // The data string must hold a JSON array; malformed JSON or a non-array makes
                    // Gson throw here.
                    JsonArray jsonArray = parser.parse(data).getAsJsonArray();
                    for (JsonElement jsonElement : jsonArray) {
                        Task task = gson.fromJson(jsonElement, Task.class);
                        // Comparing the literal first means a null isdel is kept rather than
                        // throwing; for example isdel "1" is dropped while "0" or null is added.
                        if(!"1".equals(task.getIsdel()))
                        {
                            mTasks.add(task);
                        }
                    }
                    // Sorting, footer and adapter changes run through the handler so the ListView
                    // is changed on the main thread.
                    mhandle.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mTaskAdapter.sortTasks(mTasks, false))
                            {
                                mTaskList.addFooterView(mFooterView);
                            }
                            mTaskList.setAdapter(mTaskAdapter);
                        }
                    });
                    getHelper().dismissSimpleLoadDialog();
                }
                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                    getHelper().dismissSimpleLoadDialog();
                }

                @Override
                public void onFinish(int requestId) {
                    getHelper().dismissSimpleLoadDialog();
                }

                @Override
                public int getRequestId() {
                    // Every request from this screen reports id 0.
                    return 0;
                }
            });

        }

    }
    @Override
    protected int getLayoutResource() {
        return R.layout.biz_task_activity;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
