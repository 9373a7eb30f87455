/*
 * Shows ten locally generated system messages in a ListView through a SimpleAdapter and logs the
 * name of a tapped row. Each row is a HashMap, and the adapter binds three of its keys to three
 * TextViews in item_system_message. The title bar gets a right-hand text action whose listener has
 * an empty body.
 */
package com.pribenix.ntfm.my.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity {
    private static final String TAG = "SystemMessageActivity";
    private ArrayList<HashMap<String, Object>> listItem;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initViews();
        loadMessageData();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_system_message);
        setTitle("系统消息");
        setRightText("标为已读");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void loadMessageData() {
        listItem = new ArrayList<>();
        // Ten rows, numbered 0 to 9 in their name and content, all dated today with year shown.
        for (int i = 0; i < 10; i++) {
            HashMap<String, Object> map = new HashMap<>();
            // tv_taskNo is not in the adapter's key array, so it is stored in the map but never
            // displayed.
            map.put("tv_taskNo", UUID.randomUUID().toString());
            map.put("tv_name", "恭喜您成功领取任务" + i);
            map.put("tv_content", "尊敬的用户，恭喜您成功领取任务" + i + "，点击查看详情");
            map.put("tv_time", DateUtils.formatDateTime(this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            listItem.add(map);
        }
        //生成适配器的Item和动态数组对应的元素
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, listItem,//数据源
                R.layout.item_system_message,
                new String[]{"tv_name", "tv_content", "tv_time"},
                new int[]{R.id.tv_name, R.id.tv_content, R.id.tv_time});
        //添加并且显示
        listView.setAdapter(mSimpleAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

                // The list has no header, so position indexes listItem directly.
                Log.i(TAG, "---->" + listItem.get(position).get("tv_name"));

            }
        });
    }
}
