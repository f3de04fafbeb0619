/*
 * Binds ThemeItems to theme cards in a RecyclerView: Glide loads each background image from the
 * item's file name, a VIP badge and a checked marker follow the item's flags, and a delete icon
 * follows the adapter-wide showDel flag. Clicks are not handled here: when the context implements
 * the listener interfaces it receives them, and the item stored as the tag of the card and of the
 * delete icon tells it which theme was touched.
 */
package com.belrinor.remind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrinor.remind.R;
import com.belrinor.remind.entry.ThemeItem;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private Context context = null ;
    private List<ThemeItem> data = null ;

    private boolean showDel = false ;

    public RecyclerAdapter(Context context, List<ThemeItem> data) {
        this.context = context ;
        this.data = data ;

        showDel = false ;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel ;

        // Rebinds every item so the delete icon on cards already on screen follows the new flag.
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false) ;
        ViewHolder holder = new ViewHolder(view) ;

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ThemeItem item = data.get(position) ;

        holder.cardView.setTag(item) ;
        holder.imgDel.setTag(item) ;

        Glide.with(context).load(item.getFileName()).into(holder.imgBg);
        holder.imgVip.setVisibility(item.isVip() ? View.VISIBLE:View.INVISIBLE);

        holder.imgDel.setVisibility(showDel ? View.VISIBLE:View.INVISIBLE) ;

        // Card and delete icon get the same listener, which receives the clicked view and so can
        // read its tag.
        if (context instanceof View.OnClickListener) {
            holder.cardView.setOnClickListener((View.OnClickListener) context);
            holder.imgDel.setOnClickListener((View.OnClickListener) context);
        }

        // VIP themes get no long-click listener from here (a reused holder drops its old one).
        if (context instanceof View.OnLongClickListener) {
            holder.cardView.setOnLongClickListener(item.isVip() ? null : (View.OnLongClickListener) context);
        }

        int flag = item.isChecked() ? View.VISIBLE:View.INVISIBLE ;
        holder.checkedFlag.setVisibility(flag);
    }

    @Override
    public int getItemCount() { // 数据项个数
        return data.size();
    }

    /**
     * Looks up the card's child views once when the holder is created, so binding only sets their
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView ;
        private AppCompatImageView imgBg ;
        private AppCompatImageView imgVip ;
        private AppCompatImageView imgDel ;
        private View checkedFlag ;

        public ViewHolder(View view) {
            super(view) ;

            cardView = view.findViewById(R.id.recyclerItem) ;
            imgBg = view.findViewById(R.id.imgBg) ;
            imgVip = view.findViewById(R.id.imgVip) ;
            imgDel = view.findViewById(R.id.imgDel) ;
            checkedFlag = view.findViewById(R.id.checkedFlag) ;
        }

    }
}
