/*
 * Lists categories in a menu with their name and item count, inflating a new row for every
 * position and hiding rows whose state is not 1.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrinor.remind.R;
import com.belrinor.remind.entry.CatagoryItem;

import java.util.List;

public class MenuListAdapter extends ArrayAdapter<CatagoryItem>
{

    private int resourceId;

    public MenuListAdapter(Context context, int textViewResourceId, List<CatagoryItem> objects)
    {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CatagoryItem item = getItem(position);
        View catagoryView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

        TextView txtCatagory = catagoryView.findViewById(R.id.catagoryName);
        txtCatagory.setText(item.getCatagory());

        TextView catagoryCnt = catagoryView.findViewById(R.id.itemCnt);
        // Concatenating with an empty string turns the count into text, so 5 becomes "5"; passing
        // an int straight to setText would look it up as a string resource.
        catagoryCnt.setText("" + item.getCount());

        // 只有状态等于1的记录才显示
        catagoryView.setVisibility(item.getState() == 1 ? View.VISIBLE : View.GONE);

        return catagoryView;
    }

}
