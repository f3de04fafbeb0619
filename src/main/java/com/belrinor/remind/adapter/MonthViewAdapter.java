/*
 * Supplies the cells of a month grid seven columns wide: each cell shows the title of its
 * MonthItem, white when the item is checked and otherwise the drawerTxtColor resource color, on a
 * background drawable picked by getCellBackground. getView inflates a cell layout only when no
 * recycled view is passed, keeps its TextView in a ViewHolder stored as the view's tag, and
 * rebinds text, color and background on each call. getCellBackground reads the same data list by
 * index, so cell positions and list indexes must match.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrinor.remind.R;
import com.belrinor.remind.entry.MonthItem;

import java.util.List;

public class MonthViewAdapter extends BaseAdapter {

    private static String TAG = MonthViewAdapter.class.getName() ;

    private Context context = null ;
    private List<MonthItem> data = null ;

    public MonthViewAdapter(Context context, List<MonthItem> data) {
        this.context = context ;
        this.data = data ;
    }

    @Override
    public int getCount() { // 元素个数
        return data.size();
    }

    @Override
    public Object getItem(int position) { // 根据 position 返回 list 集合的元素
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // When position 0 is requested with a recycled view while the parent already holds
        // children, that view is returned as it is, with no rebinding of text, color or
        // background.
        if (position != parent.getChildCount() && position == 0 && convertView != null) {
            Log.d(TAG, "getView duplicate, return") ;
            return convertView ;
        }

        MonthItem item = data.get(position) ;

        ViewHolder viewHolder = null ;
        if (convertView == null) { // convertView 为 null，则表示需要加载新的布局

            convertView = LayoutInflater.from(context).inflate(R.layout.item_month, null);

            // 实例化 viewHolder 并连接 convertView 的控件
            viewHolder = new ViewHolder() ;
            viewHolder.title = convertView.findViewById(R.id.txtTitle) ;

            // 便于下次获取
            convertView.setTag(viewHolder);
        } else { // 可以起到缓存（复用）作用，提高效率
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 给孩子赋值
        viewHolder.title.setText(item.getTitle()) ;
        if (item.getChecked()) {
            viewHolder.title.setTextColor(Color.WHITE) ;
        } else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.drawerTxtColor)) ;
        }

        int id = getCellBackground(position) ;
        convertView.setBackgroundResource(id) ;

        return convertView ;
    }

    static class ViewHolder {
        TextView title ;
    }

    /**
     * Unchecked cells always get shape_month_empty. A checked cell gets a drawable chosen from
     * which of its left, right, upper and lower neighbours in the seven-column grid are also
     * checked. For example, checked position 10 with 3 and 17 checked and 9 and 11 unchecked has
     * only top and bottom set, which no listed case matches, so it gets shape_month_no.
     */
    public int getCellBackground(int position) {

        int id = R.drawable.shape_month_empty ;

        boolean curVal = data.get(position).getChecked() ;
        boolean left = false, right = false, top = false, bottom = false ;

        int mod = position % 7 ;
        int pre = position - 1 ;
        int next = position + 1 ;
        int tval = position - 7 ;
        int bval = position + 7 ;

        if (pre >= 0) {
            left = data.get(pre).getChecked() ;
        }

        // Neighbour lookups stop at index 30, so drawing positions up to 30 expects at least 31
        // items in data.
        if (next <= 30) {
            right = data.get(next).getChecked() ;
        }

        if (tval >= 0) {
            top = data.get(tval).getChecked() ;
        }

        if (bval <= 30) {
            bottom = data.get(bval).getChecked() ;
        }

        // Neighbours across a row edge don't count: position 14 sits in column 0, so a checked
        // position 13 at the end of the row above does not set left.
        if (mod == 0) {
            left = false ;
        }
        if (mod == 6) {
            right = false ;
        }

        if (position < 7) {
            top = false ;
        }

        // Positions 24 and above never count a cell below them as a neighbour.
        if (position > 23) {
            bottom = false ;
        }

        if (curVal) { // 当前选中

            if (!left && right && !top && bottom) {
                id = R.drawable.shape_month_lefttop ;
            } else if (!left && right && top && !bottom) {
                id = R.drawable.shape_month_leftbottom ;
            } else if (left && !right && top && !bottom) {
                id = R.drawable.shape_month_rightbottom  ;
            } else if (left && !right && !top && bottom) {
                id = R.drawable.shape_month_righttop ;
            } else if (left && !right && !top && !bottom) {
                id = R.drawable.shape_month_right ;
            } else if (!left && right && !top && !bottom) {
                id = R.drawable.shape_month_left ;
            } else if (!left && !right && top && !bottom) {
                id = R.drawable.shape_month_bottom ;
            } else if (!left && !right && !top && bottom) {
                id = R.drawable.shape_month_top  ;
            } else if (!left && !right && !top && !bottom) {
                id = R.drawable.shape_month ;
            } else {
                id = R.drawable.shape_month_no ;
            }
        }

        return id ;
    }
}
