/*
 * Shows a list of EventItem values in a GridView and turns taps into calls on the host activity.
 * The list travels through the fragment arguments from newInstance to onAttach, where the
 * GridViewAdapter is built, and onCreateView then attaches that adapter to the grid. A long press
 * on any cell flips one delete-mode flag shared by the whole grid. A plain tap asks the host to
 * open the detail for that position.
 */
package com.belrinor.remind.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.belrinor.remind.R;
import com.belrinor.remind.adapter.GridViewAdapter;
import com.belrinor.remind.entry.EventItem;

import java.util.ArrayList;
import java.util.List;

public class GridFragment extends Fragment {

    private static String TAG = GridFragment.class.getName();
    private static String APP_DATA = "APP_DATA";

    private Context context;
    private GridView gridView;
    private ArrayList<EventItem> data;
    private GridViewAdapter adapter;

    /**
     * Delete mode for the whole grid, not per cell; it starts false and flips on each long press.
     */
    private boolean isShowDelete;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        data = getArguments().getParcelableArrayList(APP_DATA);
        adapter = new GridViewAdapter(context, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("GridFragment", "GridFragment on resume");
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_grid, container, false);
        initView(view);
        // Detaches the view from any parent it already has, because a view that has a parent
        // cannot be added to another container.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        return view;
    }

    public static GridFragment newInstance(List<EventItem> data) {
        Bundle bundle = new Bundle();
        // The cast needs an ArrayList; any other List implementation throws ClassCastException.
        bundle.putParcelableArrayList(APP_DATA, (ArrayList<EventItem>) data);

        GridFragment fragment = new GridFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void initView(View view) {
        gridView = view.findViewById(R.id.remindGridView);
        gridView.setAdapter(adapter);

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The pressed position is ignored: a long press on any cell flips delete mode for
                // all cells, so two long presses bring it back to false.
                isShowDelete = !isShowDelete;
                adapter.setShowDelete(isShowDelete);
                // Returning true consumes the press, so no item click fires after it.
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only a host activity that implements IFaceEvent receives the position; in any
                // other host the tap does nothing.
                if(context instanceof IFaceEvent) {
                    ((IFaceEvent) context).gotoDetail(position);
                }
            }
        });
    }
}
