/*
 * Drives a ViewPager of event cards: initViews inflates and fills one page per EventItem up front
 * and keeps them in viewList, and instantiateItem only adds the stored page to the container and
 * attaches its listeners. Taps on a page and on its delete button are passed by position to the
 * context when it implements IFaceEvent, and a long press reveals that page's delete button.
 * Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the pager remove
 * and re-add all pages, so after data or isShowDelete changes, initViews must run before notifying
 * for the pages to reflect them.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.belrinor.remind.R;
import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.ui.IFaceEvent;
import com.belrinor.remind.utils.Tool;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAdapter extends PagerAdapter {

    private static String TAG = GridView.class.getName() ;

    private Context context = null ;
    private List<EventItem> data = null ;
    private List<View> viewList = null ;

    /**
     * Stays null when the context does not implement IFaceEvent, and then taps and delete clicks
     * do nothing.
     */
    private IFaceEvent iface = null ;

    private boolean isShowDelete = false ;

    public ViewPageAdapter(Context context, List<EventItem> data) {
        this.context = context ;
        this.data = data ;
        this.viewList = new ArrayList<>();

        if (context instanceof IFaceEvent) {
            iface = (IFaceEvent) context ;
        }

        initViews() ;
    }

    public void initViews() {

        View view = null ;
        LayoutInflater inflater = LayoutInflater.from(context) ;
        // Clearing first lets initViews be called again to rebuild the pages without keeping the
        // old ones.
        viewList.clear() ;

        ViewHolder viewHolder = null ;
        for (EventItem item : data) {
            view = inflater.inflate(R.layout.item_pager, null) ;

            viewHolder = new ViewHolder() ;
            viewHolder.iv = view.findViewById(R.id.pagerItemBg) ;
            // A background given as an integer string is loaded as a resource id; any other string
            // is handed to Glide as it is.
            if (Tool.isInteger(item.getBgImg())) {
                Glide.with(context).load(Integer.valueOf(item.getBgImg())).into(viewHolder.iv);
            } else {
                Glide.with(context).load(item.getBgImg()).into(viewHolder.iv);
            }

            viewHolder.title = view.findViewById(R.id.txtTitle) ;
            viewHolder.ymd = view.findViewById(R.id.txtYMD) ;
            viewHolder.memo = view.findViewById(R.id.txtMemo) ;
            viewHolder.time = view.findViewById(R.id.txtTime) ;
            viewHolder.date = view.findViewById(R.id.txtDate) ;
            viewHolder.delete = view.findViewById(R.id.btnDeleteCard) ;

            viewHolder.color = view.findViewById(R.id.colorFlag) ;
            viewHolder.exist = view.findViewById(R.id.txtExist) ;
            viewHolder.clock = view.findViewById(R.id.iconClock) ;
            viewHolder.lblExist = view.findViewById(R.id.lblExist) ;

            viewHolder.title.setText(item.getTitle());
            viewHolder.ymd.setText(item.fmtYMD());
            viewHolder.memo.setText(item.getMemo());
            viewHolder.time.setText(item.fmtTime()) ;

            // With modeDistance 1 the date line shows the distance text, otherwise the formatted
            // date.
            String tmpDate = item.getModeDistance() == 1 ? item.distance() : item.fmtDate() ;
            viewHolder.date.setText(tmpDate) ;
            // isShowDelete is read only here, so a setShowDelete call reaches the delete buttons
            // once the pages are rebuilt.
            viewHolder.delete.setVisibility(isShowDelete ? View.VISIBLE:View.INVISIBLE);

            viewHolder.exist.setText(item.exist());
            if (item.getModeExist() == 1) {
                viewHolder.lblExist.setVisibility(View.VISIBLE) ;
            } else {
                viewHolder.lblExist.setVisibility(View.GONE) ;
            }

            if (item.getTitle().indexOf("节") != -1 ||
                item.getTitle().equalsIgnoreCase("元旦")) { // 节日不显示时间信息
                viewHolder.clock.setVisibility(View.GONE);
                viewHolder.time.setVisibility(View.GONE);
            }

            // Assumes the colorFlag background is a GradientDrawable; Color.parseColor throws
            // IllegalArgumentException for a color string it cannot parse.
            GradientDrawable colorDrawable = (GradientDrawable) viewHolder.color.getBackground() ;
            colorDrawable.setColor(Color.parseColor(item.getColor())) ;

            view.setTag(viewHolder) ;
            viewList.add(view) ;
        }
    }

    @Override
    public int getCount() {
        return viewList.size() ;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View from viewList is reused each time the pager asks for this position;
        // destroyItem only detaches it from the container.
        View view = viewList.get(position);

        AppCompatImageView imgDel = view.findViewById(R.id.btnDeleteCard) ;
        imgDel.setTag(position) ;

        container.addView(view);

        // Listeners are set anew on each instantiation and capture this position, so after the
        // pages are rebuilt they report the current index.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iface != null) {
                    iface.gotoDetail(position);
                }
            }
        }) ;

        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iface != null) {
                    iface.removeItem(position);
                }
            }
        }) ;

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the page's click handler does not
                // also fire.
                imgDel.setVisibility(View.VISIBLE);
                return true;
            }
        }) ;

        return view ;
    }

    public void setShowDelete(boolean showDelete) {
        isShowDelete = showDelete ;

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page's key object is the View itself, as returned by instantiateItem.
        return arg0 == arg1;
    }

    static class ViewHolder {

        AppCompatImageView iv ;
        TextView title ;
        TextView ymd ;
        TextView memo ;
        TextView time ;
        TextView date ;
        AppCompatImageView delete ;

        View color ;
        TextView exist ;
        AppCompatImageView clock ;
        LinearLayoutCompat lblExist ;
    }
}
