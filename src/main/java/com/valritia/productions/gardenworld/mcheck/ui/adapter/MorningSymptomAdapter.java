/*
 * Adapter for a ListView that draws each MorningSymptomEntity as a row whose check box mirrors
 * isCheck() and whose text is getSymptom(). Rows are recycled through a ViewHolder stored in the
 * view's tag. The count stays zero until a list has been set.
 */
package com.valritia.productions.gardenworld.mcheck.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.entity.MorningSymptomEntity;

import java.util.List;

/**
 * Rows of morning-check symptoms, each a check box and the symptom name. The list given to
 * setMorningSymptomList is kept, not copied, so the caller fills it and calls
 * notifyDataSetChanged.
 */
public class MorningSymptomAdapter extends BaseAdapter {

    private Context context;
    private List<MorningSymptomEntity> morningSymptomList;

    public MorningSymptomAdapter(Context context) {
        this.context = context;
    }

    public void setMorningSymptomList(List<MorningSymptomEntity> morningSymptomList) {
        this.morningSymptomList = morningSymptomList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setMorningSymptomList
        // is called.
        return morningSymptomList == null ? 0 : morningSymptomList.size();
    }

    @Override
    public Object getItem(int position) {
        // Called only with positions below getCount, which is zero while the list is null.
        return morningSymptomList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so an id follows the row's place in the list, not
        // the entity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_morning_check_symptom, parent, false);
            viewHolder.checkSymptom = (CheckBox) convertView.findViewById(R.id.checkSymptom);
            viewHolder.txtMorningCheckSymptom = (TextView) convertView.findViewById(R.id.txtMorningCheckSymptom);
            // 勾选由列表项点击处理，复选框本身不抢焦点和点击
            viewHolder.checkSymptom.setFocusable(false);
            viewHolder.checkSymptom.setClickable(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MorningSymptomEntity entity = morningSymptomList.get(position);
        // The check state is set on every bind, recycled rows included, so a reused view never
        // keeps the previous row's tick; after an entity's flag changes, notifyDataSetChanged is
        // needed to show it.
        viewHolder.checkSymptom.setChecked(entity.isCheck());
        viewHolder.txtMorningCheckSymptom.setText(entity.getSymptom());
        return convertView;
    }

    /**
     * Holds a row's check box and text view, so reused rows need no further lookups.
     */
    private class ViewHolder {
        CheckBox checkSymptom;
        TextView txtMorningCheckSymptom;
    }
}
