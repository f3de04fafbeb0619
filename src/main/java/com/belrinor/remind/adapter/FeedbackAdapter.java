/*
 * Shows each feedback entry as a row with its content, time and read flag, inflating a new row
 * from the given layout for every position.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrinor.remind.R;
import com.belrinor.remind.entry.FeedbackItem;

import java.util.List;

public class FeedbackAdapter extends ArrayAdapter<FeedbackItem>
{
    /**
     * Layout inflated for each row; it must contain txtContent, readFlag and txtTime.
     */
    private int resourceId;
    private Context context;

    public FeedbackAdapter(Context context, int textViewResourceId, List<FeedbackItem> objects)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        resourceId = textViewResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FeedbackItem feedbackItem = getItem(position);

        View feedbackView = LayoutInflater.from(context).inflate(resourceId, parent, false);
        TextView txtContent = feedbackView.findViewById(R.id.txtContent);
        View readFlag = feedbackView.findViewById(R.id.readFlag);

        TextView txtTime = feedbackView.findViewById(R.id.txtTime);

        txtContent.setText(feedbackItem.getContent());
        txtTime.setText(feedbackItem.getInTime());

        // When state() is true the flag shows; otherwise it is INVISIBLE, so it keeps its space
        // and the row's text does not shift.
        if (feedbackItem.state() == true)
            readFlag.setVisibility(View.VISIBLE);
        else
            readFlag.setVisibility(View.INVISIBLE);

        return feedbackView;
    }

}
