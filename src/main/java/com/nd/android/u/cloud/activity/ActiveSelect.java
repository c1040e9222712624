/*
 * Lets a user with several unbound identities pick one to activate. The list arrives as the
 * "oaplist" Intent extra, or from saved state after recreation. SelectAdapter shows each entry as
 * a green button labelled with the unit name, the identity text and " 帐号". Choosing an entry opens
 * ActiveIdentity with needBack and hideUnActive set to true and with the current system
 * configuration from GlobalVariable as its userinfo. This screen does not finish itself, so it
 * stays on the stack beneath the opened screen.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

public class ActiveSelect extends Activity
{
    private ArrayList<OapUser> mOapList;
    private SelectAdapter identityAdapter;
    private ListView lvIdentity;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_active_identity);

        if (savedInstanceState == null)
        {
            mOapList = (ArrayList<OapUser>) getIntent().getSerializableExtra("oaplist");
            // A list with fewer than two entries is only logged; the screen still builds with
            // whatever list was given.
            if (mOapList == null || mOapList.size() < 2)
            {
                Log.e("SelectActiveIdentity", "list size err :");
            }
        }
        else
        {
            mOapList = (ArrayList<OapUser>) savedInstanceState.getSerializable("oaplist");
        }

        tvTitle = (TextView) findViewById(R.id.header_title);
        tvTitle.setText(R.string.active_identity);
        lvIdentity = (ListView) findViewById(R.id.lvIdentity);
        identityAdapter = new SelectAdapter(this);
        lvIdentity.setAdapter(identityAdapter);
        lvIdentity.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tag set in getView holds the OapUser for this row.
                OapUser user = (OapUser) view.getTag();

                Intent intent = new Intent(ActiveSelect.this, ActiveIdentity.class);
                intent.putExtra("needBack", true);
                intent.putExtra("oapuser", user);
                // The system configuration object is sent under the "userinfo" key, which
                // ActiveIdentity casts to UserInfo.
                intent.putExtra("userinfo", GlobalVariable.getInstance().getSysconfiguration());
                intent.putExtra("hideUnActive", true);
                ActiveSelect.this.startActivity(intent);
            }
        });

        findViewById(R.id.header_left_view).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ActiveSelect.this.finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("oaplist", mOapList);
    }

    private class SelectAdapter extends BaseAdapter
    {
        private Context mContext;

        public SelectAdapter(Context context)
        {
            mContext = context;
        }

        @Override
        public int getCount()
        {
            return mOapList.size();
        }

        @Override
        public OapUser getItem(int position)
        {
            return mOapList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a view is inflated only when none is given, while background,
            // text, colour and tag are set on every call so a reused row shows the current entry.
            // For example, unit "A" with identity text "B" is labelled "AB 帐号".
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.active_identity_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tvItem);
            tv.setBackgroundResource(R.drawable.zx_btn_green);
            OapUser user = getItem(position);
            tv.setText(user.getUnitName() + OapUser.getIdentityByType(user.getType()) + " 帐号");
            tv.setTextColor(Color.WHITE);
            // The tag lets the item click handler get the OapUser straight from the clicked view.
            convertView.setTag(user);
            return convertView;
        }

    }
}
