/*
 * Binds events to grid cards and supports a delete mode. setShowDelete stores the flag and calls
 * notifyDataSetChanged, so every visible card rebinds. Cells are recycled through convertView with
 * a ViewHolder in the tag, so getView sets the delete button, exist label, clock and time
 * visibility on both outcomes of each check. In delete mode a card's delete button calls
 * removeItem on the context when it implements IFaceEvent, then leaves delete mode.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.belrinor.remind.R;
import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.ui.IFaceEvent;
import com.belrinor.remind.utils.Tool;

import java.util.List;

/**
 * GridView控件的Adapter
 * 有删除卡片的功能
 */
public class GridViewAdapter extends BaseAdapter
{
    private static String TAG = GridView.class.getName();

    /**
     * Read on every getView call; getCount follows its current size.
     */
    private List<EventItem> data = null;

    private Context context;

    /**
     * Starts false and changes only through setShowDelete.
     */
    private boolean isShowDelete;

    /**
     * Set only when the context implements IFaceEvent; while it is null, a delete click just
     * leaves delete mode.
     */
    private IFaceEvent iface;


    public GridViewAdapter(Context context, List<EventItem> data)
    {
        this.context = context;
        this.data = data;
        this.isShowDelete = false;

        if (context instanceof IFaceEvent)
            this.iface = (IFaceEvent) context;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup viewGroup)
    {

        EventItem event = data.get(position);
        ViewHolder holder = null;


        // With no recycled cell, inflate one and cache its subviews; otherwise reuse the cached
        // holder. Either way, every field below is overwritten on each bind.
        if (itemView == null)
        {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);
            holder = new ViewHolder();

            holder.iv = itemView.findViewById(R.id.gridItemBg);

            holder.title = itemView.findViewById(R.id.txtTitle);
            holder.ymd = itemView.findViewById(R.id.txtYMD);
            holder.memo = itemView.findViewById(R.id.txtMemo);
            holder.time = itemView.findViewById(R.id.txtTime);
            holder.date = itemView.findViewById(R.id.txtDate);
            holder.delete = itemView.findViewById(R.id.btnDeleteCard);
            holder.color = itemView.findViewById(R.id.colorFlag);

            holder.exist = itemView.findViewById(R.id.txtExist);

            holder.lblExist = itemView.findViewById(R.id.lblExist);

            holder.clock = itemView.findViewById(R.id.iconClock);

            itemView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) itemView.getTag();
        }

        // A numeric background string loads as a resource id; any other string is passed to Glide
        // unchanged. Glide.with(itemView) ties the request to this cell.
        if (Tool.isInteger(event.getBgImg()))
            Glide.with(itemView).load(Integer.valueOf(event.getBgImg())).into(holder.iv);
        else
            Glide.with(itemView).load(event.getBgImg()).into(holder.iv);

        holder.title.setText(event.getTitle());
        holder.ymd.setText(event.fmtYMD());
        holder.memo.setText(event.getMemo());
        holder.time.setText(event.fmtTime());

        String dateText = event.getModeDistance() == 1 ? event.distance() : event.fmtDate();
        holder.date.setText(dateText);

        // GONE takes the button out of the layout whenever delete mode is off.
        holder.delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);

        holder.exist.setText(event.exist());
        if (event.getModeExist() == 1)
            holder.lblExist.setVisibility(View.VISIBLE);
        else
            holder.lblExist.setVisibility(View.GONE);

        // Titles containing 节 or equal to 元旦 hide the clock icon and time; other cards show
        // them. getTitle() must not return null here.
        if (event.getTitle().indexOf("节") != -1 || event.getTitle().equalsIgnoreCase("元旦"))
        {
            holder.clock.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
        }
        else
        {
            holder.clock.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
        }

        ((GradientDrawable) holder.color.getBackground()).setColor(Color.parseColor(event.getColor()));

        // A listener is attached only in delete mode and captures the final position, so tapping
        // the card at position 3 calls removeItem(3). A recycled cell keeps its earlier listener,
        // but the button is hidden outside delete mode.
        if (isShowDelete)
        {
            holder.delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (iface != null)
                        iface.removeItem(position);

                    // Leaving delete mode also calls notifyDataSetChanged, which redraws the grid
                    // after the removal.
                    setShowDelete(false);
                }
            });
        }

        return itemView;
    }


    /**
     * Switches delete mode for the whole grid; the refresh shows or hides every card's delete
     * button at once.
     */
    public void setShowDelete(boolean isShow)
    {
        isShowDelete = isShow;
        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        AppCompatImageView iv;
        TextView title;
        TextView ymd;
        TextView memo, time, date, exist;
        AppCompatImageView delete;
        View color;
        LinearLayoutCompat lblExist;
        AppCompatImageView clock;
    }


}
