/*
 * Shows RingItems in a list, each row a check box whose inner view marks a checked ring, next to
 * the ring's title.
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
import com.belrinor.remind.entry.RingItem;

import java.util.List;

public class RingListAdapter extends ArrayAdapter<RingItem> {

    private Context context = null ;
    private int resourceId ;

    public RingListAdapter(Context context, int textViewResourceId, List<RingItem> objects) {
        super(context, textViewResourceId, objects);

        this.context = context ;
        this.resourceId = textViewResourceId ;
    }

    //设置勾选状态和文本内容
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingItem item = getItem(position) ;

        // Each call inflates a new row and ignores convertView, so nothing set on an earlier row
        // is carried over.
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false) ;
        FrameLayout checkBox = view.findViewById(R.id.checkBox) ;
        View checkBoxInside = checkBox.findViewById(R.id.checkBoxInside) ;
        checkBoxInside.setVisibility(item.isChecked() ? View.VISIBLE:View.INVISIBLE);

        TextView txtTitle = view.findViewById(R.id.txtTitle) ;
        // The title comes from the ring object through getTitle(context) rather than from the item
        // itself.
        txtTitle.setText(item.getRing().getTitle(context)) ;

        //返回view
        return view ;
    }
}
