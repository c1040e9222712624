/*
 * Shows the same indented unit tree as the multi-select list, but for picking one unit. A row is
 * checked when its unit and dept ids equal those given to setSelectedUnitid and setSelectedDeptid.
 * When both are 0, a type-0 node of the current user's unit is also checked. Clicking a box calls
 * toggleSingleChecked, stores the node's unit id, dept id and name in PhotoScreenCondition, and
 * finishes the host, so the constructor's context must be an Activity.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.android.u.chat.image.ProfileImageCacheCallback;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectUnitAdapter extends BaseAdapter implements
BaseRefreshAdapter {

	private Context mContext;
	private final static String TAG = "SingleSelectUnitAdapter";
	private List<TreeNode> nodeList;

	/**
	 * Redraws the list whenever it is told that an image for a URL has loaded.
	 */
	private ProfileImageCacheCallback callback = new ProfileImageCacheCallback() {

        @Override
        public void refresh(String url, Bitmap bm) {
            SingleSelectUnitAdapter.this.refresh();
        }
    };

	public SingleSelectUnitAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Both ids default to 0. A pair of 0 values turns on the current-user fallback in getView.
	 */
	private int selectedUnitid;
	private int selectedDeptid;
	
	public void setSelectedUnitid(int selectedUnitid) {
		this.selectedUnitid = selectedUnitid;
	}
	
	public void setSelectedDeptid(int selectedDeptid) {
		this.selectedDeptid = selectedDeptid;
	}

	public List<TreeNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Copies the entries, so later changes to the caller's list are not seen. A null argument
	 * leaves an empty list.
	 */
	public void setNodeList(List<TreeNode> nodeList) {
		if (this.nodeList == null)
			this.nodeList = new ArrayList<TreeNode>();
		else
			this.nodeList.clear();
		if (nodeList != null) {
			this.nodeList.addAll(nodeList);
		}

	}

	@Override
	public int getCount() {
		return nodeList == null ? 0 : nodeList.size();
	}

	@Override
	public Object getItem(int position) {

		return nodeList != null && nodeList.size() != 0 ? nodeList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null){
			Holder holder=new Holder();
	        convertView=LayoutInflater.from(mContext).inflate(R.layout.singleselect_unit_item, null);
	        holder.unitNameText=(TextView)convertView.findViewById(R.id.singleselect_unit_item_name);
	        holder.checkbox=(CheckBox)convertView.findViewById(R.id.singleselect_unit_item_checkbox);



	        holder.mOnCheckedChangeListener = new MyOnClickListener();
	        holder.checkbox.setOnClickListener(holder.mOnCheckedChangeListener);
	        convertView.setTag(holder);
		}


		Holder holder=(Holder) convertView.getTag();
		TreeNode treenode = nodeList.get(position);
		holder.unitNameText.setText(treenode.getNodeName()+"["+treenode.getCount()+"]");

        // The indent is 20 pixels per tree level, so a level 3 node gets 60.
        holder.paddintleft = treenode.getLevel() * 20;
        convertView.setPadding(holder.paddintleft, 10, 0, 10);
        
        // Example: with the selection set to (5, 2), only the node with unit 5 and dept 2 is
        // checked. With (0, 0) and a current user in unit 7, a type-0 node of unit 7 is checked,
        // as is any node with unit 0 and dept 0. With no current user, the fallback does not
        // apply.
        if((treenode.getUnitid() == this.selectedUnitid && treenode.getDeptid() == this.selectedDeptid)
        		|| (this.selectedUnitid == 0 && this.selectedDeptid == 0 && treenode.getType() == 0 && GlobalVariable.getInstance().getCurrentUser() != null && treenode.getUnitid() == GlobalVariable.getInstance().getCurrentUser().getUnitid())){
        	holder.checkbox.setChecked(true);
        }else{
        	holder.checkbox.setChecked(false);
        }

        // Rebinding is needed so that a recycled row's listener acts on the node now shown.
        holder.mOnCheckedChangeListener.setTreeNode(treenode);

		return convertView;
	}

	 class Holder{
		 int paddintleft = 0;//缩进
		 TextView unitNameText;
		 CheckBox checkbox;
		 MyOnClickListener mOnCheckedChangeListener;
	 }

	class MyOnClickListener implements View.OnClickListener {

        TreeNode treeNode;

        public void setTreeNode(TreeNode treeNode) {
            this.treeNode = treeNode;
        }

        /**
         * Nothing is redrawn here, because the screen closes. The cast throws ClassCastException
         * if the adapter was built with a non-Activity context.
         */
        @Override
        public void onClick(final View v) {
        	treeNode.toggleSingleChecked();
        	PhotoScreenCondition.getInstance().setUnitParam(treeNode.getUnitid(), treeNode.getDeptid(), treeNode.getNodeName());
        	((Activity)mContext).finish();
        }
    }

	private TreeNode selectTreeNode;
	public TreeNode getSelectTreeNode() {
		return selectTreeNode;
	}
	public void setSelectTreeNode(TreeNode selectTreeNode) {
		this.selectTreeNode = selectTreeNode;
	}

	@Override
	public void refresh() {
		this.notifyDataSetChanged();
		
	}

}
