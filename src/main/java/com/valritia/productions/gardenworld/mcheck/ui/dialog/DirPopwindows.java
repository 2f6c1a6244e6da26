/*
 * Shows a popup list of ChildInfo entries, one row per entry labelled by its gc name, sized to
 * half the screen width and 80% of its height. The constructor sizes the window, inflates and
 * configures it, then fills the list and wires taps in that order. A tap is first forwarded to the
 * registered DirPopWindowsListener, then the entry's gc name and gc id are saved to
 * SharedPreferences. A touch outside the window dismisses it.
 */
package com.valritia.productions.gardenworld.mcheck.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.entity.ChildInfo;

import java.util.List;

public class DirPopwindows extends PopupWindow {
    private int mWidth;
    private int mHeight;
    private View contentView;
    private Context context;

    private List<ChildInfo> datas;
    private ListView listview;
    /**
     * Receives row taps; it must be set before the first tap, since the item listener calls it
     * without a null check.
     */
    private DirPopWindowsListener listener;

    /*
    设置条目点击的回调接口
     */
    public void setDirPopWindowsListener(DirPopWindowsListener listener) {
        this.listener = listener;
    }

    public interface DirPopWindowsListener {
        void listViewOnItemClickListener(AdapterView<?> parent, View view, int position, long id);
    }

    public DirPopwindows(Context context, List<ChildInfo> datas) {
        this.datas = datas;
        this.context = context;
        // Size is computed first because setWidth and setHeight below read mWidth and mHeight.
        calWidthAndHeight(context);

        contentView = LayoutInflater.from(context).inflate(
                R.layout.item_dirpopwindows, null);
        setContentView(contentView);
        setWidth(mWidth);
        setHeight(mHeight);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow relies on a background drawable for outside touches and back presses to
        // dismiss it on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the window close it and are consumed; every other event returns
                // false so the list handles it normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // initView must run before initEvent, which attaches the click listener to the list that
        // initView looked up.
        initView();
        initEvent();
    }

    public void calWidthAndHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // For a 1080x1920 display this gives a 540x1536 window; the casts truncate any fraction.
        mWidth = (int) (outMetrics.widthPixels * 0.5);
        mHeight = (int) (outMetrics.heightPixels * 0.8);
    }

    public void initView() {
        listview = (ListView) contentView.findViewById(R.id.listview);
        listview.setAdapter(new myAdapter());
    }

    public void initEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs first, then the tapped entry's gc name and gc id are saved
                // from the same position.
                listener.listViewOnItemClickListener(parent, view, position, id);
                setcommit(datas.get(position).getGc_name(), datas.get(position).getGc_id());
            }
        });
    }

    /**
     * 数据持久化
     */
    public void setcommit(String gc_class, String gc_id) {
        // Overwrites the "gc_class" and "gc_id" keys in the private "shared_file" store; commit
        // writes synchronously on the calling thread.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("shared_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("gc_class", gc_class);
        editor.putString("gc_id", gc_id);
        editor.commit();
    }

    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_listview, null);
                viewholder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                viewholder.textview = (TextView) convertView.findViewById(R.id.textview);
                viewholder.textview1 = (TextView) convertView.findViewById(R.id.textview1);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Every row shows the default drawable and the gc name, and hides the second text line
            // of the shared row layout.
            viewholder.imageview.setImageResource(R.drawable.defaulting);
            viewholder.textview.setText(datas.get(position).getGc_name());
            viewholder.textview1.setVisibility(View.GONE);
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView imageview;
        TextView textview;
        TextView textview1;
    }

}
