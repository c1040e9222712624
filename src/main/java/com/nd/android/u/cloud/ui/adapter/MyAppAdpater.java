/*
 * Fills an adapter view with OAP app tiles: icon, name, a corner count or new badge, an
 * uninstalled label and a delete button. getView binds each row from an OapApp and looks up child
 * views through getChildView, which caches them in the row's keyed tags. toUninstall and
 * noUninstall flip a shared mode flag and redraw, and that flag decides whether delete buttons
 * appear. A delete click either posts message 1 with the app to the caller's handler or opens the
 * system uninstall dialog. refresh() comes from ProfileAppMenuCacheCallback, and the adapter
 * passes itself to the corner-mark cache as that callback.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ProfileAppMenuCacheCallback;
import com.nd.android.u.cloud.helper.utils.PackUtils;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.List;

public class MyAppAdpater extends ArrayAdapter<OapApp> implements ProfileAppMenuCacheCallback
{
    /**
     * Set by toUninstall and cleared by noUninstall. It is read on every bind to choose whether
     * the delete button is visible.
     */
    private boolean isUninstallMode = false;
    private Context context = null;
    private int layoutId = 0;
    private Handler handler = null;
    /**
     * Passed as the third argument to SynOapApp.getMenuIconUrl when each icon URL is built.
     */
    private final static String F64 = "f64";

    public MyAppAdpater(Context context, int resource, List<OapApp> objects, Handler handler)
    {
        super(context, resource, objects);
        this.context = context;
        this.layoutId = resource;
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are inflated from the layout id given to the constructor and reused afterwards. No
        // holder is set here; child lookups go through getChildView instead.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        ImageView ivIcon = (ImageView) getChildView(convertView, R.id.item_myapp_iv_icon);
        ImageView ivDelete = (ImageView) getChildView(convertView, R.id.item_myapp_iv_delete);
        ImageView ivNew = (ImageView) getChildView(convertView, R.id.item_myapp_iv_new);
        TextView tvName = (TextView) getChildView(convertView, R.id.item_myapp_tv_appname);
        TextView tvUninstalled = (TextView) getChildView(convertView, R.id.item_myapp_tv_uninstalled);
        final OapApp oapApp = getItem(position);
        final String pkgName = oapApp.getPackageName();
        SimpleHeadImageLoader.display(ivIcon, oapApp.getUid(), oapApp.getAppid(), oapApp.getCode(),
                SynOapApp.getMenuIconUrl(oapApp.getAppid(), oapApp.getCode(), F64));
        // In uninstall mode, an app with display > 0 shows delete only when it has no open URL and
        // PackUtils.hasPackageName reports its package. An app with display <= 0 always shows it.
        // Example: display 1 with an open URL is hidden. Outside uninstall mode the button is
        // always hidden.
        if (isUninstallMode)
        {
            if (oapApp.display > 0)
            {
                if (!TextUtils.isEmpty(oapApp.getOpen_url()))
                {
                    ivDelete.setVisibility(View.GONE);
                }
                else
                {
                    if (PackUtils.hasPackageName(pkgName))
                    {
                        ivDelete.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ivDelete.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                ivDelete.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            ivDelete.setVisibility(View.GONE);
        }
        // The refresh flag is set before every lookup, and this adapter is passed as the
        // ProfileAppMenuCacheCallback for that lookup.
        AppCornerMarkCacheManager.getInstance().setRefresh(true);
        int count = AppCornerMarkCacheManager.getInstance().getCornerMarkByService(oapApp.getAppid(), oapApp.getCode(), this);
        TextView tvCount = (TextView) getChildView(convertView, R.id.item_myapp_tv_count);
        // A non-zero corner count takes priority over the new badge. A count of 3 shows "3" and
        // hides the badge. A count of 0 hides the counter and shows the badge only when getIsNew()
        // is 1.
        if (count == 0)
        {
            tvCount.setVisibility(View.GONE);
            ivNew.setVisibility(oapApp.getIsNew() == 1 ? View.VISIBLE : View.GONE);
        }
        else
        {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(new StringBuilder().append(count).toString());
            ivNew.setVisibility(View.GONE);
        }

        tvName.setText(oapApp.getName());
        // The uninstalled label appears only when all of these hold: the app has no open URL, its
        // package is non-null and is not "SELF", and PackUtils.hasPackageName does not report that
        // package.
        if (TextUtils.isEmpty(oapApp.getOpen_url()) && pkgName != null && !pkgName.equals("SELF") && !PackUtils.hasPackageName(pkgName))
        {
            tvUninstalled.setVisibility(View.VISIBLE);
        }
        else
        {
            tvUninstalled.setVisibility(View.GONE);
        }
        // A fresh listener is set on each bind, so a recycled row acts on the app it currently
        // shows. The button is GONE outside uninstall mode, so clicks arrive only in that mode.
        ivDelete.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A null package with display <= 0 goes straight to the handler: syncflag is set
                // to -1, then message 1 carries the app as obj. Otherwise, a package that
                // PackUtils.hasPackageName reports opens the uninstall dialog. An unreported
                // package is posted the same way only when display <= 0, and otherwise nothing
                // happens.
                if (pkgName == null && oapApp.display <= 0)
                {
                    oapApp.setSyncflag(-1);
                    handler.sendMessage(handler.obtainMessage(1, oapApp));
                }
                else
                {
                    if (PackUtils.hasPackageName(pkgName))
                    {
                        showUninstallDialog(oapApp, pkgName);

                    }
                    else
                    {
                        if (oapApp.display <= 0)
                        {
                            oapApp.setSyncflag(-1);
                            handler.sendMessage(handler.obtainMessage(1, oapApp));
                        }

                    }
                }
            }
        });
        return convertView;
    }

    private void showUninstallDialog(final OapApp oapApp, final String pkgName)
    {

        // Confirmation uses the neutral button. It starts ACTION_DELETE for a package: URI, so the
        // platform carries out the removal, and this adapter is not given the result.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("应用缷载");
        builder.setMessage("是否确定删除应用" + oapApp.getName() + "？\n删除后需重新下载才能再次使用！");
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                dialog.dismiss();
                Uri packageURI = Uri.fromParts("package", pkgName, null);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                context.startActivity(uninstallIntent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Enters uninstall mode and redraws, so every visible row re-evaluates its delete button.
     */
    public void toUninstall()
    {
        isUninstallMode = true;
        notifyDataSetChanged();
    }

    public void noUninstall()
    {
        isUninstallMode = false;
        notifyDataSetChanged();
    }

    /**
     * Caches each child under its own resource id as a keyed tag on the row, so each id is
     * searched only once per row. Returns null for a null row or for id 0. A child that
     * findViewById cannot find is not cached and is searched again on the next bind.
     */
    private View getChildView(View parentView, int id)
    {
        View childView = null;
        if (parentView != null && id != 0)
        {
            Object obj = parentView.getTag(id);
            if (obj == null)
            {
                childView = parentView.findViewById(id);
                parentView.setTag(id, childView);
            }
            else
            {
                childView = (View) obj;
            }
        }

        return childView;
    }

    @Override
    public void refresh()
    {
        notifyDataSetChanged();
    }
}
