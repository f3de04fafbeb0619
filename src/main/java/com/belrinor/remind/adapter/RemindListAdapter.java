/*
 * Shows RemindItems in a list, each row a title text plus a custom check box whose inner view is
 * visible only for checked items.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrinor.remind.R;
import com.belrinor.remind.entry.RemindItem;

import java.util.List;

public class RemindListAdapter extends ArrayAdapter<RemindItem> {

    private Context context = null ;
    private int resourceId ;

    public RemindListAdapter(Context context, int textViewResourceId, List<RemindItem> objects) {
        super(context, textViewResourceId, objects);

        this.context = context ;
        this.resourceId = textViewResourceId ;
    }

    //设置勾选状态和文本内容
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindItem item = getItem(position) ;

        // A fresh row is inflated on every call and convertView is never reused, so no state
        // carries over from an earlier row; passing the parent with attach set to false gives the
        // row the parent's layout params without adding it.
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false) ;
        FrameLayout checkBox = view.findViewById(R.id.checkBox) ;
        View checkBoxInside = checkBox.findViewById(R.id.checkBoxInside) ;
        checkBoxInside.setVisibility(item.getChecked() ? View.VISIBLE:View.INVISIBLE);

        TextView txtTitle = view.findViewById(R.id.txtTitle) ;
        txtTitle.setText(item.getTitle()) ;

        //返回view
        return view ;
    }
}
