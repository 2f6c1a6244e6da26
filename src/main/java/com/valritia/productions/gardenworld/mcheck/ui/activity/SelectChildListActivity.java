/*
 * Lets the user pick one child from a list loaded from a web service, filtered by the "gc_id"
 * string the launching intent supplies, and returns that child to the caller. initViews reads
 * gc_id and wires the confirm button, and initEvents creates the main-thread handler, starts the
 * fetch and records list taps. getchildlist shows a loading dialog and queries on a worker thread,
 * then posts the result as message what=1. The handler parses it into childList, attaches the
 * adapter and dismisses the dialog. The fields childList, child, dialog and handler are shared
 * across these steps.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.common.BindList;
import com.valritia.productions.gardenworld.mcheck.common.SqlConds;
import com.valritia.productions.gardenworld.mcheck.common.ToastUtil;
import com.valritia.productions.gardenworld.mcheck.common.Webservice;
import com.valritia.productions.gardenworld.mcheck.config.PssUrlConstants;
import com.valritia.productions.gardenworld.mcheck.entity.Child;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.mcheck.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.mcheck.utils.CircleTransform;

import java.util.ArrayList;
import java.util.List;

public class SelectChildListActivity extends BaseActivity {

    private TextView button;
    private ListView listview;
    /**
     * Class id from the launching intent's "gc_id" extra; it is the only condition sent with the
     * child query.
     */
    private String gc_id;
    private Handler handler;
    private List<Child> childList;
    private FlippingLoadingDialog dialog;

    /**
     * The child last tapped in the list, null until the first tap; the confirm button returns it.
     */
    private Child child;

    public void onClickBack(View view) {
        finish();
    }

    public SelectChildListActivity() {
        super(R.layout.activity_selectchildlist);
    }

    @Override
    protected void initViews() {
        gc_id = getIntent().getStringExtra("gc_id");
        listview = (ListView) findViewById(R.id.listview);
        button = (TextView) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row tapped yet the screen stays open and only a toast appears; otherwise
                // the child goes back as a Serializable extra under "child" with RESULT_OK and the
                // activity closes.
                if (child == null)
                    ToastUtil.showShortToast(SelectChildListActivity.this, "请选择孩子");
                else {
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("child", child);
                    intent.putExtras(mBundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        // The handler below is assigned before the fetch starts, since its worker thread reads the
        // handler field when the call returns.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // The BindList's string form is parsed as a JSON array of Child; childList
                        // must be set before the adapter on the next line, because the adapter
                        // reads it for every count and row.
                        childList = new ArrayList<Child>(JSONArray.parseArray((msg.obj) + "", Child.class));
                        listview.setAdapter(new myAdapter());
                        dialog.dismiss();
                        break;
                }
            }
        };
        getchildlist(gc_id);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the choice, replacing any earlier one, and nothing is
                // returned until the confirm button is pressed; no taps can arrive before the list
                // loads because no adapter exists until then.
                child=childList.get(position);
            }
        });

    }

    /**
     * 获取孩子列表
     *
     * @param gc_id
     */
    public void getchildlist(final String gc_id) {
        // Kept in a field so the handler can dismiss it once the list arrives.
        dialog = new FlippingLoadingDialog(SelectChildListActivity.this, "数据处理中.\t.\t.");
        dialog.show();
        new Thread() {
            public void run() {
                SqlConds so = new SqlConds();
                so.add("gc_id", gc_id);
                try {
                    // Requests these Child columns for rows whose gc_id matches, then posts the
                    // result to the main thread as message what=1, the only case the handler acts
                    // on.
                    BindList childlist = Webservice.RetrieveBindList("Child", "child_id,child_name,child_img,gc_name,child_cardid,cardmanager_id,child_no,child_sex,gc_id,child_birthday,child_time", so);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = childlist;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // On any exception no message is posted, so no adapter is ever set and the
                    // list stays blank.
                    e.printStackTrace();
                    dialog.dismiss();
                    ToastUtil.showShortToast(SelectChildListActivity.this, "获取失败，请重新获取！");
                }
            }
        }.start();
    }

    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return childList.size();
        }

        @Override
        public Object getItem(int position) {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row brings its holder in its tag, so the three child views are looked up
            // once per row rather than on every bind.
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(SelectChildListActivity.this).inflate(R.layout.item_listview, null);
                viewholder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                viewholder.textview = (TextView) convertView.findViewById(R.id.textview);
                viewholder.textview1 = (TextView) convertView.findViewById(R.id.textview1);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // The photo URL is the DOWNLOAD_IMG prefix plus the child's image name, cropped to a
            // circle, with the default drawable shown while loading and on error.
            Glide.with(SelectChildListActivity.this)
                    .load(PssUrlConstants.DOWNLOAD_IMG + childList.get(position).getChild_img())
                    .transform(new CircleTransform(SelectChildListActivity.this))
                    .placeholder(R.drawable.defaulting)
                    .error(R.drawable.defaulting)
                    .into(viewholder.imageview);
            // The first text line shows the child's name, the second the gc name.
            viewholder.textview.setText(childList.get(position).getChild_name());
            viewholder.textview1.setText(childList.get(position).getGc_name());
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView imageview;
        TextView textview;
        TextView textview1;
    }
}
