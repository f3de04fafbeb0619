/*
 * Shows image paths in a grid, one card per entry. When hasLimit is set, positions from 9 onward
 * show a more icon instead of their image. getView returns a recycled view untouched for a
 * repeated position-0 call once the grid has children. Otherwise it binds a card, reusing
 * convertView and its holder when one is given.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.belrinor.remind.R;

import java.util.List;

/**
 * GridView控件的Adapter
 * 处理图片选择
 */
public class ImageGridAdapter extends BaseAdapter
{
    private static String TAG = GridView.class.getName();

    private List<String> data = null;

    private Context context;
    private boolean isShowDelete;
    /**
     * When true, only positions 0 to 8 load their images; the two-argument constructor leaves it
     * false.
     */
    private boolean hasLimit = false;


    public ImageGridAdapter(Context context, List<String> data)
    {
        this(context, data, false);
    }

    public ImageGridAdapter(Context context, List<String> data, boolean hasLimit)
    {
        this.context = context;
        this.data = data;
        this.hasLimit = hasLimit;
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
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        // Number of children already attached to the grid, compared with the requested position
        // below.
        int curTotal = viewGroup.getChildCount();

        // A position-0 request with a recycled view while the grid has children, for example
        // curTotal 5, returns that view unchanged. On an empty grid curTotal 0 equals position 0,
        // so the cell is bound normally.
        if (position != curTotal && position == 0 && convertView != null)
        {
            Log.d(TAG, "getView duplicate, return");
            return convertView;
        }

        ViewHolder holder = null;
        View itemView = null;

        // The new card is used only when convertView is null; otherwise the recycled view and its
        // tagged holder are bound instead.
        CardView fl = (CardView) LayoutInflater.from(context).inflate(R.layout.item_grid_selectimg, null);
        itemView = fl;

        if (convertView == null)
        {
            holder = new ViewHolder();
            holder.iv = fl.findViewById(R.id.imgGridItem);
            itemView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        // With hasLimit true, position 8 loads its image and position 9 shows icon_more; with it
        // false, every position loads.
        if (position < 9 || hasLimit == false)
        {
            Glide.with(context).load(data.get(position)).into(holder.iv);
        }
        else
        {
            holder.iv.setImageResource(R.mipmap.icon_more);
        }
        // The tag is rewritten on every bind, so a recycled image always carries the position it
        // currently shows.
        holder.iv.setTag(position);


        return itemView;
    }

    private BitmapDrawable getDrawableFromId(int id)
    {
        return (BitmapDrawable) context.getResources().getDrawable(id);
    }

    static class ViewHolder
    {
        AppCompatImageView iv;
    }


}
