/*
 * Shows one page of the smiley list in a grid. The list comes from Smileyhelper at construction
 * and is kept in a static field. pageNo selects the page, and each position maps to list index
 * pageNo * pageSize + position. total and pageSize are static, so all instances share them, and
 * getPageNoCount reflects the most recently loaded list.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.weibo.R;

import java.util.List;

public class SmileyAdapter extends BaseAdapter {
    private final String TAG = "SmileyAdapter";

    private Context mContext = null;
    /**
     * This field is static, so setSmileyList replaces the list for every instance. total is
     * updated only by initAllSmileyList.
     */
    public static List<Smiley> smileyList = null;

    public static int pageSize = 25;
    private static int total = 0;
    private int pageNo = 0;

    private Smileyhelper smileyhelper;

    public SmileyAdapter(Context context) {
        super();

        mContext = context;
        smileyhelper = Smileyhelper.getInstance();

        initAllSmileyList();
    }

    public static List<Smiley> getSmileyList() {
        return smileyList;
    }

    public static void setSmileyList(List<Smiley> smileyList) {
        SmileyAdapter.smileyList = smileyList;
    }

    /**
     * If the helper returns null, total keeps its previous value, while getCount then returns 0.
     */
    public void initAllSmileyList() {
        smileyList = smileyhelper.getSmileyList();
        if (smileyList != null) {
            total = smileyList.size();
        }
    }

    @Override
    public int getCount() {
        if (smileyList == null) {
            return 0;
        }

        // Example: with total 60 and pageSize 25, pages 0 and 1 report 25 and page 2 reports 60 -
        // 50 = 10.
        int realPageSize = pageSize;
        if ((pageNo + 1) * pageSize > total) {
            realPageSize = total - pageNo * pageSize;
        }

        return realPageSize;
    }

    /**
     * Rounds up to whole pages: 60 gives 2 plus 1 for the remainder of 10, so 3; 50 gives 2; 0
     * gives 0.
     */
    public static int getPageNoCount() {
        int pageNoCount = 0;
        pageNoCount = total / pageSize;
        return total % pageSize == 0 ? pageNoCount : pageNoCount + 1;
    }

    @Override
    public Object getItem(int position) {
        return smileyList == null ? null : smileyList.get(pageNo * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the full list, not in the page.
        return pageNo * pageSize + position;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public static void setPageSize(int pageSize) {
        SmileyAdapter.pageSize = pageSize;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Holder holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.smiley_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.smiley_img);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();

        // Uses the same page offset as getItem. Smileyhelper then draws the image for the smiley's
        // name into the row's ImageView.
        Smiley smiley = smileyList.get(this.pageNo * pageSize + position);

        smileyhelper.setSmiley(mContext, holder.image, smiley.getName());

        return convertView;
    }

    class Holder {
        ImageView image;
    }
}
