package com.belrinor.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belrinor.remind.adapter.DetailPageAdapter;
import com.belrinor.remind.entry.EventItem;

import java.util.ArrayList;

public class DetailActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<EventItem> dataList;
    private DetailPageAdapter adapter;
    private int editPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_detail);
        Bundle extras = getIntent().getExtras();
        dataList = extras.getParcelableArrayList(Constant.EVENT_LIST);
        int position = extras.getInt(Constant.ITEM_KEY, 0);
        ViewPager viewPager = findViewById(R.id.viewPager);
        adapter = new DetailPageAdapter(this, dataList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        EventItem item = dataList.get(pos);
        switch (v.getId()) {
            case R.id.btnClose:
                finish();
                break;
            case R.id.btnEdit:
                editPos = pos;
                Intent intent = new Intent(this, EventActivity.class);
                intent.putExtra(Constant.ITEM_KEY, item);
                startActivityForResult(intent, Constant.REQUEST_EVENT_ADD);
                break;
            case R.id.btnShare:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, item.getTitle() + " " + item.fmtYMD() + " " + item.distance());
                startActivity(Intent.createChooser(send, "分享"));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_EVENT_ADD && resultCode == RESULT_OK && data != null) {
            EventItem item = data.getExtras().getParcelable(Constant.ITEM_KEY);
            dataList.set(editPos, item);
            adapter.refreshItem(editPos);
        }
    }
}
