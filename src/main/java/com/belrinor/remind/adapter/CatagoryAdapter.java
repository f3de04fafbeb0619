/*
 * Renders each category as a row holding its name, an on/off switch and a delete control,
 * inflating a fresh row from the given layout for every position instead of reusing convertView.
 * When the hosting context implements the matching listener interfaces, it receives switch toggles
 * and delete clicks. Both views carry their row position as a tag, so one shared listener can tell
 * the rows apart.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.kyleduo.switchbutton.SwitchButton;
import com.belrinor.remind.R;
import com.belrinor.remind.entry.CatagoryItem;

import java.util.List;

public class CatagoryAdapter extends ArrayAdapter<CatagoryItem>
{

    /**
     * Layout inflated for every row; it must contain txtCatagory, swState and tv_delete.
     */
    private int resourceId;

    private Context context;

    public CatagoryAdapter(Context context, int textViewResourceId, List<CatagoryItem> objects)
    {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CatagoryItem item = getItem(position);
        View catagoryView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

        TextView txtCatagory = catagoryView.findViewById(R.id.txtCatagory);
        txtCatagory.setText(item.getCatagory());

        SwitchButton catagorySwitch = catagoryView.findViewById(R.id.swState);
        // State 1 shows the switch on; any other value shows it off.
        catagorySwitch.setChecked(item.getState() == 1);
        catagorySwitch.setTag(position);

        // The listener is attached after setChecked on a newly inflated view, so setting the
        // initial state does not fire a toggle callback.
        if (getContext() instanceof CompoundButton.OnCheckedChangeListener)
            catagorySwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) getContext());

        LinearLayoutCompat deleteView = catagoryView.findViewById(R.id.tv_delete);
        if (getContext() instanceof View.OnClickListener)
        {
            deleteView.setTag(position);
            deleteView.setOnClickListener((View.OnClickListener) getContext());
        }

        return catagoryView;
    }

}
