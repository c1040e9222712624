/*
 * Lets the user search departments by name and pick a department, or the current user's own unit,
 * as a filter. Each change of the search text rebuilds the adapter's list from the department
 * table. When the name matches, the current user's unit is added first. Each row shows the name
 * with its cached user count and a checkbox that reflects the selection passed in through the
 * "unitid" and "deptid" extras. Tapping a checkbox writes the choice into the shared screen
 * condition and closes the activity.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.cache.TreeNodeNumberCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.PhotoScreenUnitHeaderActivity;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDepartActivity extends PhotoScreenUnitHeaderActivity {
    protected static final String TAG = "SearchDepartActivity";
    private ListView listView;
    /**
     * Unit and department selected on entry, taken from the intent; each is 0 when absent.
     */
    private int unitid;
    private int deptid;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up before the extras are read. The list stays empty until
        // text is typed, so rows never read unitid or deptid before they are set.
        setContentView(R.layout.search_depart);

        initComponent();
        initEvent();
        unitid=getIntent().getIntExtra("unitid", unitid);
        deptid=getIntent().getIntExtra("deptid",deptid);
        titleText.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        return super._onCreate(savedInstanceState);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        listView = (ListView) findViewById(R.id.search_depart_listview);

        mSearchDepartAdapter = new SearchDepartAdapter(this);
        listView.setAdapter(mSearchDepartAdapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the list, so no rows are shown.
                if (s == null || "".equals(s.toString())) {
                    mSearchDepartAdapter.setList(null);
                } else {
                    List<SearchDepartNode> nodeList = new ArrayList<SearchDepartNode>();
                    List<OapDepart> list = DaoFactory.getInstance().getOapDepartDao()
                            .searchDepartByName(GlobalVariable.getInstance().getUid(), s.toString());
                    // The current user's unit is listed first, but only when its name contains the
                    // typed text as a substring; for example, typing "Sch" matches a unit named
                    // "School A".
                    if (null != GlobalVariable.getInstance().getCurrentUser()
                            && GlobalVariable.getInstance().getCurrentUser().getUnitname().contains(s.toString())) {
                        nodeList.add(new SearchDepartNode(GlobalVariable.getInstance().getCurrentUser().getUnitid(),
                                GlobalVariable.getInstance().getCurrentUser().getUnitname()));
                    }
                    for (OapDepart od : list) {
                        nodeList.add(new SearchDepartNode(od));
                    }
                    mSearchDepartAdapter.setList(nodeList);
                }
                // Called in both branches so the list view redraws after the list is swapped.
                mSearchDepartAdapter.notifyDataSetChanged();
            }
        });
    }

    private SearchDepartAdapter mSearchDepartAdapter;

    class SearchDepartAdapter extends BaseAdapter {
        protected Context mContext;
        private List<SearchDepartNode> list;

        public void setList(List<SearchDepartNode> list) {
            this.list = list;
        }

        public SearchDepartAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views and one click listener are created once per row view. The listener is rebound
            // to the current node on every call, so a recycled row acts on the node it now shows.
            if (convertView == null) {
                Holder holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.singleselect_unit_item, null);
                holder.unitNameText = (TextView) convertView.findViewById(R.id.singleselect_unit_item_name);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.singleselect_unit_item_checkbox);
                holder.mOnCheckedChangeListener=new MyOnClickListener();
                holder.checkbox.setOnClickListener(holder.mOnCheckedChangeListener);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            SearchDepartNode node = list.get(position);
            Node treeNode;
            // Node type 0 is a department and maps to a tree node of type 1; node type 1 is a unit
            // and maps to tree node type 0.
            if (node.type == 0) {
                treeNode = new Node();
                treeNode.setDeptid(node.depart.getDeptid());
                treeNode.setType(1);
                if (deptid==node.depart.getDeptid()) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            } else {
                treeNode = new Node();
                treeNode.setType(0);
                treeNode.setUnitid(node.unitid);
                // The unit row is checked when no unit was passed in, or when the passed unit is
                // the current user's and no department was passed.
                if (unitid==0
                        || (null!=GlobalVariable.getInstance().getCurrentUser()
                        &&unitid == GlobalVariable.getInstance().getCurrentUser().getUnitid()
                        &&deptid==0 )) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            }
            // The label shows the name and the count; for example, a department "Math" with 12
            // users gives "Math[12]".
            int count = TreeNodeNumberCacheManager.getInstance().getUserCount(treeNode);
            holder.unitNameText.setText(node.getNodeName() + "[" + count + "]");
            holder.mOnCheckedChangeListener.setTreeNode(node);
            return convertView;
        }

        class Holder {
            TextView unitNameText;
            CheckBox checkbox;
            MyOnClickListener mOnCheckedChangeListener;

        }

    }

    class MyOnClickListener implements View.OnClickListener {
        SearchDepartNode treeNode;


        public void setTreeNode(SearchDepartNode treeNode) {
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(View v) {

            // A department choice stores its unit and department ids, while a unit choice stores
            // department 0. Either way the activity closes.
            if (treeNode.type == 0) {
                PhotoScreenCondition.getInstance().setUnitParam(treeNode.depart.getUnitid(), treeNode.depart.getDeptid(), treeNode.getNodeName());
            } else {
                PhotoScreenCondition.getInstance().setUnitParam(treeNode.unitid, 0, treeNode.getNodeName());
            }
            SearchDepartActivity.this.finish();

        }
    }

    /**
     * Row model: type 1 is built from a unit id and name, type 0 from a department record.
     */
    class SearchDepartNode {
        public SearchDepartNode(int unitid, String unitName) {
            this.type = 1;
            this.unitName = unitName;
            this.unitid = unitid;
        }

        int unitid;
        OapDepart depart;
        int type;
        String unitName;

        public SearchDepartNode(OapDepart depart) {
            this.type = 0;
            this.depart = depart;
        }

        /**
         * Returns the department or unit name, or an empty string when that name is missing.
         */
        public String getNodeName() {
            switch (type) {
                case 0:
                    if (null != depart) {
                        return depart.getDeptname();
                    }
                    break;
                case 1:
                    if (null != unitName) {
                        return unitName;
                    }
                    break;
            }
            return "";
        }
    }
}
