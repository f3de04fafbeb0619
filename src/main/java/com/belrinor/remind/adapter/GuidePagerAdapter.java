/*
 * Prebuilds one onboarding page per guide item, each with an image and a description, and serves
 * these pages to a ViewPager without recycling them. Only the last page shows the txtTest view.
 * Once that last page is instantiated, its clicks go to the context when it is a click listener.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.belrinor.remind.R;
import com.belrinor.remind.entry.GuideItem;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter
{
    private static String TAG = GridView.class.getName();

    private List<View> viewList;

    private List<GuideItem> data;

    private Context context;

    public GuidePagerAdapter(Context context, List<GuideItem> dataList)
    {
        this.context = context;
        this.data = dataList;
        this.viewList = new ArrayList<>();

        initViews(dataList);
    }

    private void initViews(List<GuideItem> dataList)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Counts pages built so far, starting at 1, so cnt equals dataList.size() only on the last
        // item; with 3 items, only the third page shows txtTest.
        int cnt = 0;
        for (GuideItem item : dataList)
        {
            cnt++;

            View view = inflater.inflate(R.layout.item_guide, null);

            ViewHolder holder = new ViewHolder();

            holder.iv = view.findViewById(R.id.imgGuide);

            // getResId() is passed straight to Glide as the image model.
            Glide.with(this.context).load(item.getResId()).into(holder.iv);

            holder.desc = view.findViewById(R.id.txtDesc);
            holder.desc.setText(item.getDesc());

            holder.test = view.findViewById(R.id.txtTest);
            // Earlier pages use INVISIBLE rather than GONE, which keeps the layout identical
            // across pages.
            holder.test.setVisibility(cnt == dataList.size() ? View.VISIBLE : View.INVISIBLE);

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
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Detaches the page but keeps it in viewList, so it is re-added when the pager asks for
        // that position again.
        container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = viewList.get(position);

        container.addView(view);

        // The last index is data.size() - 1, and the whole last page becomes the click target;
        // earlier pages get no listener.
        if (position == data.size() - 1)
        {
            if (context instanceof View.OnClickListener)
                view.setOnClickListener((View.OnClickListener) context);
        }

        return view;
    }

    static class ViewHolder
    {
        AppCompatImageView iv;
        TextView desc;
        TextView test;

    }


}
