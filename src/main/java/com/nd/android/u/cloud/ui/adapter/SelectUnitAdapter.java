/*
 * Lists a flattened tree of TreeNode units as indented rows, each with a name, a count and a
 * checkbox. setNodeList copies the given nodes into a list the adapter owns. getView indents each
 * row by its level and checks the box when the node status is 1. A click on the box calls the
 * node's toggleChecked and redraws the whole list, so status changes on other nodes also show.
 */
package com.nd.android.u.cloud.ui.adapter;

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
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitAdapter extends BaseAdapter implements
BaseRefreshAdapter {

	private Context mContext;
	private final static String TAG = "SelectUnitAdapter";
	private List<TreeNode> nodeList;

	/**
	 * Redraws the list whenever it is told that an image for a URL has loaded.
	 */
	private ProfileImageCacheCallback callback = new ProfileImageCacheCallback() {

        @Override
        public void refresh(String url, Bitmap bm) {
            SelectUnitAdapter.this.refresh();
        }
    };

	public SelectUnitAdapter(Context context) {
		mContext = context;
	}

	public List<TreeNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Copies the entries, so later changes to the caller's list are not seen here. A null argument
	 * leaves an empty list and getCount returns 0. The same list object is kept across calls.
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

		// The holder and its click listener are created once per row view. On each later bind,
		// only the node held by the listener is swapped.
		if(convertView==null){
			Holder holder=new Holder();
	        convertView=LayoutInflater.from(mContext).inflate(R.layout.select_unit_item, null);
	        holder.unitNameText=(TextView)convertView.findViewById(R.id.select_unit_item_name);
	        holder.checkbox=(CheckBox)convertView.findViewById(R.id.select_unit_item_checkbox);



	        holder.mOnCheckedChangeListener = new MyOnClickListener();
	        holder.checkbox.setOnClickListener(holder.mOnCheckedChangeListener);
	        convertView.setTag(holder);
		}


		Holder holder=(Holder) convertView.getTag();
		TreeNode treenode = nodeList.get(position);
		holder.unitNameText.setText(treenode.getNodeName()+"["+treenode.getCount()+"]");

        // Example: a node at level 2 gets 40 pixels of left padding, plus 10 at the top and
        // bottom.
        holder.paddintleft = treenode.getLevel() * 20;
        convertView.setPadding(holder.paddintleft, 10, 0, 10);

        if(treenode.getNodeStatus()==1){
        	holder.checkbox.setChecked(true);
        }else{
        	holder.checkbox.setChecked(false);
        }

        // This must happen on every bind, because a recycled row's listener still points to the
        // node it was last bound to.
        holder.mOnCheckedChangeListener.setTreeNode(treenode);

		return convertView;
	}

	 class Holder{
		 int paddintleft = 0;//缩进
		 TextView unitNameText;
		 CheckBox checkbox;
		 MyOnClickListener mOnCheckedChangeListener;
	 }

	/**
	 * The click changes only the node's state. The box's checked look is then reset from
	 * getNodeStatus when notifyDataSetChanged redraws the row.
	 */
	class MyOnClickListener implements View.OnClickListener {

        TreeNode treeNode;

        public void setTreeNode(TreeNode treeNode) {
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(final View v) {
        	treeNode.toggleChecked();
        	SelectUnitAdapter.this.notifyDataSetChanged();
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
