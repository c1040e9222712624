/*
 * Lets the user pick a topic tag from a fixed list or type their own, then hands it back to the
 * calling screen as an activity result. A tap on a list entry and the OK button both end in
 * doInsert, which puts the tag in the "topic" extra with RESULT_OK and closes the screen. The back
 * button closes with RESULT_CANCELED and no data.
 */
package com.nd.android.u.weibo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.BaseFragmentActivity;
import com.nd.android.u.oap.zxedu.R;

/**
 * 插入话题
 */
public class InsertTopicActivity extends BaseFragmentActivity  implements View.OnClickListener{
	
	private ListView lvTopic;
	private EditText etTopic;
	
	/**
	 * These presets already carry their '#' wrappers, so a list tap returns them unchanged, while
	 * typed text is wrapped in onClick.
	 */
	private String[] mData = {"#公告#", "#学习#", "#活动#", "#答疑#"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_topic);
		
		lvTopic = (ListView)findViewById(R.id.lvTopic);
		etTopic = (EditText)findViewById(R.id.etTopic);
		
		findViewById(R.id.btOK).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		lvTopic.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, mData));
		lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				doInsert(mData[position]);
			}
			
		});
	}
	
	private void doInsert(String topic) {
		Intent intent = new Intent();
		intent.putExtra("topic", topic);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btOK:
			{
				// Trimming means input of only spaces counts as empty and shows the toast; input "
				// abc " returns "#abc#".
				String topic = etTopic.getText().toString().trim();
				if(TextUtils.isEmpty(topic)) {
					ToastUtils.display(this, "对不起，请输入或者选择一个话题！");
					return;
				}
				doInsert("#" + topic + "#");
			}
			break;
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
	
}
