/*
 * Wraps the tweet list adapter for a single hashtag. When there are no tweets it shows one
 * placeholder row instead. The placeholder shows either a progress bar or a no-content tip, and
 * the tip's icon and text depend on the hashtag.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;

public class HashTagListAdapter extends TweetListUiAdjustAdapterBase {

    public static final int ITEM_TYPE_DEFAULT = 9;
    /**
     * With ten view types, the placeholder's type 9 stays inside the 0 to 9 range that ListView
     * accepts.
     */
    public static final int ITEM_TYPE_COUNT = 10;

    /**
     * Starts false. The activity sets it to true before the first load and back to false after a
     * successful load.
     */
    private boolean mIsLoading = false;
    private String mHashTags;

    public HashTagListAdapter(Context context, ImageFetcher avatarFetcher, ImageFetcher imageFetcher, String hashtags) {
        super(context,avatarFetcher,imageFetcher);
        this.mHashTags = hashtags;
    }

    public void setLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, so the placeholder can be drawn.
        return isTweetListEmpty() ? 1 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isTweetListEmpty() ? ITEM_TYPE_DEFAULT : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if ( this.isTweetListEmpty() ) {
            // The placeholder is inflated new each time and convertView is ignored; it is only
            // ever a single row.
            view = this.mInflater.inflate(R.layout.defalut_hashtags_item, null);
            if ( mIsLoading ) {
                view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                view.findViewById(R.id.no_content_tip_icon).setVisibility(View.GONE);
                view.findViewById(R.id.no_content_tip_text).setVisibility(View.GONE);


            } else {
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                view.findViewById(R.id.no_content_tip_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.no_content_tip_text).setVisibility(View.VISIBLE);


                ((ImageView)view.findViewById(R.id.no_content_tip_icon)).setImageResource(getResourceId());
                ((TextView)view.findViewById(R.id.no_content_tip_text)).setText(getNoContentTipText());
            }

        } else {
            view = super.getView(position, convertView, parent);
        }

        return view;
    }

    /**
     * Returns the icon for a known tag and the study icon for any other tag; 活动 and 答疑 share the
     * event icon. mHashTags must be non-null here.
     */
    private int getResourceId() {
        int resourceId = R.drawable.study_tip_icon;
        if ( this.mHashTags.equals("公告")) {
            resourceId = R.drawable.announcement_tip_icon;
        } else if ( this.mHashTags.equals("学习") ) {
            resourceId = R.drawable.study_tip_icon;
        } else if ( this.mHashTags.equals("活动")) {
            resourceId = R.drawable.event_tip_icon;
        } else if ( this.mHashTags.equals("答疑") ) {
            resourceId = R.drawable.event_tip_icon;
        } else if ( this.mHashTags.equals("日志")) {
            resourceId = R.drawable.log_tip_icon;
        }

        return resourceId;
    }

    /**
     * Picks the tip that matches the tag, using the same five tags as getResourceId, with a
     * generic tip for any other tag.
     */
    private String getNoContentTipText() {
        return this.mHashTags.equals("公告")
                ? "在这里发点小通知~"
                : this.mHashTags.equals("学习")
                ? "在这里说说学习的那点事儿~"
                : this.mHashTags.equals("活动")
                ? "在这里记录美好时光~"
                : this.mHashTags.equals("答疑")
                ? "有问题这里提~"
                : this.mHashTags.equals("日志")
                ? "在这里写日志~"
                : "还没有分享哦";

    }
}
