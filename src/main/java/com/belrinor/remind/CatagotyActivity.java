package com.belrinor.remind;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.cardview.widget.CardView;

import com.belrinor.remind.adapter.CatagoryAdapter;
import com.belrinor.remind.entry.CatagoryItem;
import com.belrinor.remind.utils.PersistenceHelper;

import java.util.ArrayList;

public class CatagotyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ArrayList<CatagoryItem> catagorys = new ArrayList<>();
    private CatagoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_catagoty);
        CardView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // "name,level,state[,count]|..." as MainActivity reads it
        String tags = String.valueOf(PersistenceHelper.getValue(this, Constant.EVENT_CATAGORY, ""));
        for (String str : tags.split("\\|")) {
            String[] spl = str.split(",");
            int count = spl.length > 3 ? Integer.valueOf(spl[3]) : 0;
            catagorys.add(new CatagoryItem(spl[0], Integer.valueOf(spl[1]), Integer.valueOf(spl[2]), count));
        }

        ListView listView = findViewById(R.id.listCatagory);
        adapter = new CatagoryAdapter(this, R.layout.item_catagory_edit, catagorys);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.tv_delete:
                catagorys.remove((int) v.getTag());
                adapter.notifyDataSetChanged();
                MainActivity.saveCatagorys(this, catagorys);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        catagorys.get((int) buttonView.getTag()).setState(isChecked ? 1 : 0);
        MainActivity.saveCatagorys(this, catagorys);
    }
}
