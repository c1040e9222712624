/*
 * Shows one user's tags as a three-colour grid. If that user matches the id in GlobalVariable, the
 * screen also lets them open an editor. The user id comes from the launching intent's OAP_ID, and
 * the list is loaded through the tag DAO. After a configuration change, both are restored from the
 * saved bundle instead. tagList is the single shared state: CardAdapter, the item clicks, the
 * editor launch and the back result all read the field directly. When onActivityResult replaces
 * the list, refTagAdapter is enough to show the new contents. Back, whether the header button or
 * the key, always returns RESULT_OK with the current list under "taglist".
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

public class TagDetailActivity extends Activity implements View.OnClickListener {

    protected GridView labelGridView;
    protected CardAdapter selectedAdapter;
    protected ArrayList<TagInfo> tagList;
    private Long uid;
    private ImageView leftBtn;
    private ImageView header_layout_right;
    private View content;
    protected TextView tvNodata;
    protected TextView numberText;

    /**
     * Request code for the tag editor; onActivityResult only takes a returned list when the result
     * carries this code.
     */
    private int Activity_Edit = 4098;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_detail);
        initData(savedInstanceState);
        initComponent();
        initEvent();
    }

    @SuppressWarnings("unchecked")
    private void initData(Bundle savedInstanceState) {
        // A fresh launch reads the id from the intent (0 if absent) and queries the database. A
        // restored instance takes both id and list from the bundle written in onSaveInstanceState,
        // so the database is not queried again.
        if (savedInstanceState == null) {
            uid = this.getIntent().getLongExtra("OAP_ID", 0);
            getTagListByDB();
        } else {
            uid = savedInstanceState.getLong("OAP_ID");
            tagList = (ArrayList<TagInfo>) savedInstanceState.getSerializable("list");
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("OAP_ID", uid);
        outState.putSerializable("list", tagList);
    }


    @Override
    protected void initComponent() {
        labelGridView = (GridView) this.findViewById(R.id.tag_manager_layout_grid);
        tvNodata = (TextView) this.findViewById(R.id.tvNodata);
        content = this.findViewById(R.id.content);
        leftBtn = (ImageView) findViewById(com.nd.weibo.R.id.header_btn_left);
        numberText = (TextView) this.findViewById(R.id.tag_text_number);
        header_layout_right = (ImageView) findViewById(com.nd.weibo.R.id.header_layout_right);
        // Viewing someone else's tags hides the edit button and uses a different empty-state
        // message. Only the matching user can reach TagManagerActivity.
        if (!uid.equals(GlobalVariable.getInstance().getUid())) {
            header_layout_right.setVisibility(View.INVISIBLE);
            tvNodata.setText("该用户还没还有任何个性标签哦");
        } else {
            tvNodata.setText("选择您的个性标签，发现到更多志趣相投的人");
        }
        refTagAdapter();
    }

    @Override
    protected void initEvent() {
        header_layout_right.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        labelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Indexes tagList directly, so this relies on the grid showing that same list in
                // the same order.
                TagInfo tag = tagList.get(position);
                Intent intent = new Intent();
                intent.putExtra("tag", (java.io.Serializable) tag);
                intent.setClass(TagDetailActivity.this, TagWaterFallActivity.class);
                startActivity(intent);
            }
        });
    }

    protected void updateTagSize() {
        if (tagList != null) {
            // Shows the current count against a fixed 20, e.g. 7 tags give "已选择(7/20)个标签".
            numberText.setText("已选择(" + tagList.size() + "/20)个标签");
        } else {
            numberText.setText("已选择(0/20)个标签");
        }
    }

    public void refTagAdapter() {
        // A null or empty list hides the grid and shows the message. The count text is only
        // refreshed in the other branch.
        if (tagList == null || tagList.size() == 0) {
            content.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);
            // The adapter is created and attached on the first non-empty list only. Later calls
            // just notify, which works because the adapter reads the tagList field rather than a
            // copy.
            if (selectedAdapter == null) {
                selectedAdapter = new CardAdapter();
                labelGridView.setAdapter(selectedAdapter);
            } else {
                selectedAdapter.notifyDataSetChanged();
            }
            updateTagSize();
        }
    }

    @SuppressWarnings("unchecked")
    public void getTagListByDB() {
        // With no system configuration in GlobalVariable, tagList stays null, and refTagAdapter
        // then shows the no-data view.
        if (GlobalVariable.getInstance().getSysconfiguration() != null) {
            tagList = (ArrayList<TagInfo>) DaoFactory.getInstance().getTagDao().findTag(uid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.nd.weibo.R.id.header_btn_left:
                doBack();
                break;
            case com.nd.weibo.R.id.header_layout_right:
                Intent intent = new Intent(this, TagManagerActivity.class);
                // The editor receives the list under "tag_list", and its result is read back under
                // "TAG_LIST" in onActivityResult.
                intent.putExtra("tag_list", tagList);
                startActivityForResult(intent, Activity_Edit);
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled (repeat count 0). Held-key repeats fall through to
        // the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void doBack() {
        Intent data = new Intent();
        data.putExtra("taglist", tagList);
        this.setResult(Activity.RESULT_OK, data);
        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Activity_Edit) {
                // If the result has no "TAG_LIST" extra this gives null, and refTagAdapter then
                // shows the empty state.
                tagList = (ArrayList<TagInfo>) data.getSerializableExtra("TAG_LIST");
                refTagAdapter();
            }
        }
    }

    public class CardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tagList == null ? 0 : tagList.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list give null rather than throwing.
            return tagList == null || tagList.size() <= position ? null : tagList.get(position);
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // Standard holder reuse: views are looked up once per inflated row and cached in the
            // tag, and recycled rows take the holder back from there.
            if (convertView == null) {
                convertView = LayoutInflater.from(TagDetailActivity.this).inflate(R.layout.tag_card_item, null);

                holder = new Holder();
                holder.relativeLayout = (ViewGroup) convertView.findViewById(R.id.tag_card_item_layout);
                holder.textView = (TextView) convertView.findViewById(R.id.tag_card_item_name);
                holder.closeImg = (ImageView) convertView.findViewById(R.id.tag_card_item_img);
                // The remove icon stays hidden on this read-only grid.
                holder.closeImg.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Backgrounds cycle through three styles by position, e.g. position 4 gives 4 % 3 = 1
            // and uses the second drawable.
            int i = position % 3;
            switch (i) {
                case 0:
                    holder.relativeLayout.setBackgroundResource(R.drawable.tag_item1_bg_selector);
                    break;
                case 1:
                    holder.relativeLayout.setBackgroundResource(R.drawable.tag_item2_bg_selector);
                    break;
                case 2:
                    holder.relativeLayout.setBackgroundResource(R.drawable.tag_item3_bg_selector);
                    break;
                default:
                    break;
            }

            // The label is whatever TagInfo's toString returns.
            holder.textView.setText("" + String.valueOf(tagList.get(position)));
            return convertView;
        }

        class Holder {
            ViewGroup relativeLayout;
            TextView textView;
            ImageView closeImg;
        }
    }

}
