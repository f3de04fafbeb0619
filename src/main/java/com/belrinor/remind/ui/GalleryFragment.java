/*
 * Shows a list of EventItem values as swipeable pages in a ViewPager. newInstance packs the list
 * into the fragment's arguments, and onAttach reads it back and builds the ViewPageAdapter.
 * onCreateView hands that adapter to the pager, and onResume asks the adapter to rebuild its views
 * and redraw. The order matters: the adapter exists only after onAttach, which the framework runs
 * before onCreateView.
 */
package com.belrinor.remind.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belrinor.remind.R;
import com.belrinor.remind.adapter.ViewPageAdapter;
import com.belrinor.remind.animation.CustomPageTransformer;
import com.belrinor.remind.entry.EventItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    private static String TAG = GalleryFragment.class.getName();
    /**
     * Argument key: newInstance writes the list under it and onAttach reads it back, so both must
     * use this same value.
     */
    private static String APP_DATA = "APP_DATA";

    private Context context;
    private ViewPager viewPager;
    private ArrayList<EventItem> data;
    private ViewPageAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // getArguments() is null unless the fragment was made through newInstance, so any other
        // way of creating it fails here.
        data = getArguments().getParcelableArrayList(APP_DATA);
        adapter = new ViewPageAdapter(context, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("GalleryFragment", "GalleryFragment on resume");
        adapter.initViews();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_gallery, container, false);
        viewPager = view.findViewById(R.id.remindGalleryView);

        viewPager.setAdapter(adapter);
        // Keeps three pages on each side of the current one alive, so nearby pages are not rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setClipChildren(false);
        // Passing true draws the pages in reverse order while the transformer is applied as the
        // pager scrolls.
        viewPager.setPageTransformer(true, new CustomPageTransformer());

        return view;
    }

    public static GalleryFragment newInstance(List<EventItem> list) {

        Log.i(TAG, "data size=" + list.size());

        Bundle bundle = new Bundle();
        // The cast needs an ArrayList; any other List implementation throws ClassCastException
        // here.
        bundle.putParcelableArrayList(APP_DATA, (ArrayList<EventItem>) list);

        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Replaces the field only; nothing here passes the new list to the adapter or refreshes the
     * pager.
     */
    public void setData(ArrayList<EventItem> data) {
        this.data = data;
    }
}
