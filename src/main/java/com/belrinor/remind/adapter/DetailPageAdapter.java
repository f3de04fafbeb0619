/*
 * Builds one full-page detail view per event up front and serves these pages to a ViewPager
 * without recycling them, so viewList and data stay index-aligned and a position looks up both.
 * The constructor binds every field, and each page's ViewHolder is kept in its tag.
 * instantiateItem attaches the prebuilt page and wires close, edit and share to the context when
 * it is a click listener. refreshItem rebinds one page after its event changes, and
 * getItemPosition returning POSITION_NONE makes notifyDataSetChanged re-attach every page.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.belrinor.remind.Constant;
import com.belrinor.remind.R;
import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.Tool;

import java.util.ArrayList;
import java.util.List;

public class DetailPageAdapter extends PagerAdapter
{
    private static String TAG = GridView.class.getName();

    /**
     * Read once at construction from persisted settings; a value of "debug", compared
     * case-insensitively, hides the share button on every page.
     */
    private String appStat;

    /**
     * One prebuilt page per event, in the same order as data; getCount, instantiateItem,
     * destroyItem and refreshItem all index into it.
     */
    private List<View> viewList;

    /**
     * Kept as the caller's list, so refreshItem reads the event's current values; it must keep the
     * same size and order as viewList.
     */
    private List<EventItem> data;

    private Context context;

    public DetailPageAdapter(Context context, List<EventItem> dataList)
    {
        this.context = context;
        this.data = dataList;
        this.viewList = new ArrayList<>();

        this.appStat = String.valueOf(PersistenceHelper.getValue(context, Constant.APP_STAT, ""));

        initViews(dataList);
    }

    private void initViews(List<EventItem> dataList)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        for (EventItem item : dataList)
        {
            // Inflated without a parent because the page is attached to the pager container later,
            // in instantiateItem.
            View view = inflater.inflate(R.layout.item_detail, null);

            ViewHolder holder = new DetailPageAdapter.ViewHolder();

            holder.iv = view.findViewById(R.id.bgImage);
            // A numeric background string is loaded as a resource id; any other string is passed
            // to Glide as is.
            if (Tool.isInteger(item.getBgImg()))
                Glide.with(context).load(Integer.valueOf(item.getBgImg())).into(holder.iv);
            else
                Glide.with(context).load(item.getBgImg()).into(holder.iv);

            holder.title = view.findViewById(R.id.txtTitle);
            holder.ymd = view.findViewById(R.id.txtYMD);
            holder.memo = view.findViewById(R.id.txtMemo);
            holder.time = view.findViewById(R.id.txtTime);
            holder.date = view.findViewById(R.id.txtDate);
            holder.color = view.findViewById(R.id.colorFlag);

            holder.share = view.findViewById(R.id.btnShare);
            holder.close = view.findViewById(R.id.btnClose);
            holder.edit = view.findViewById(R.id.btnEdit);

            holder.exist = view.findViewById(R.id.txtExist);

            holder.title.setText(item.getTitle());
            holder.ymd.setText(item.fmtYMD());
            holder.memo.setText(item.getMemo());
            holder.time.setText(item.fmtTime());

            holder.clock = view.findViewById(R.id.iconClock);

            holder.lblExist = view.findViewById(R.id.lblExist);

            // Distance mode 1 shows the distance text; any other mode shows the formatted date.
            String dateText = item.getModeDistance() == 1 ? item.distance() : item.fmtDate();
            holder.date.setText(dateText);

            holder.exist.setText(item.exist());
            if (item.getModeExist() == 1)
                holder.lblExist.setVisibility(View.VISIBLE);
            else
                holder.lblExist.setVisibility(View.GONE);

            // Categories that contain 节 or equal 元旦 hide edit, which stays INVISIBLE and keeps its
            // space, and remove the clock and time; other pages keep the layout defaults. The null
            // check applies only to getCatagory().
            if (item.getCatagory() != null && (item.getCatagory().indexOf("节") != -1 || item.getCatagory().equalsIgnoreCase("元旦")))
            {
                holder.edit.setVisibility(View.INVISIBLE);
                holder.clock.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
            }

            if (appStat.equalsIgnoreCase("debug"))
                holder.share.setVisibility(View.GONE);

            ((GradientDrawable) holder.color.getBackground()).setColor(Color.parseColor(item.getColor()));

            view.setTag(holder);

            viewList.add(view);
        }

    }

    @Override
    public int getCount()
    {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // instantiateItem returns the page view itself as the key, so an identity comparison
        // matches a page to its key.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Only detaches the page; it stays in viewList and is re-added when the pager asks for
        // that position again.
        container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = viewList.get(position);
        container.addView(view);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Listeners are bound here rather than in initViews, and each button's tag carries the
        // page position. A context that is not a click listener leaves the buttons without
        // handlers.
        if (context instanceof View.OnClickListener)
        {
            View.OnClickListener el = (View.OnClickListener) context;
            holder.close.setTag(position);
            holder.close.setOnClickListener(el);

            holder.edit.setTag(position);
            holder.edit.setOnClickListener(el);

            holder.share.setTag(position);
            holder.share.setOnClickListener(el);
        }

        return view;
    }

    /**
     * Call after changing data.get(position); it rebinds background, texts, date mode, exist label
     * and colour on the existing page. The category-based hiding and share visibility set in
     * initViews are left as they were.
     */
    public void refreshItem(int position)
    {
        ViewHolder holder = (ViewHolder) viewList.get(position).getTag();
        EventItem item = data.get(position);

        Log.i(TAG, "bgimg===" + item.getBgImg());
        if (Tool.isInteger(item.getBgImg()))
            Glide.with(context).load(Integer.valueOf(item.getBgImg())).into(holder.iv);
        else
            Glide.with(context).load(item.getBgImg()).into(holder.iv);

        holder.title.setText(item.getTitle());
        holder.ymd.setText(item.fmtYMD());
        holder.memo.setText(item.getMemo());
        holder.time.setText(item.fmtTime());

        String dateText = item.getModeDistance() == 1 ? item.distance() : item.fmtDate();
        holder.date.setText(dateText);

        holder.exist.setText(item.exist());

        if (item.getModeExist() == 1)
            holder.lblExist.setVisibility(View.VISIBLE);
        else
            holder.lblExist.setVisibility(View.GONE);

        ((GradientDrawable) holder.color.getBackground()).setColor(Color.parseColor(item.getColor()));
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every page as POSITION_NONE makes the pager destroy and re-instantiate all
        // attached pages on notifyDataSetChanged; the same View objects come back from viewList.
        return POSITION_NONE;
    }

    /**
     * Caches a page's subviews; stored as the page tag in initViews and read back in
     * instantiateItem and refreshItem.
     */
    static class ViewHolder
    {
        AppCompatImageView iv;
        TextView title, ymd, memo, time, date, exist;
        View color;
        AppCompatImageView close, edit, share, clock;

        LinearLayoutCompat lblExist;
    }


}
