/*
 * Lets the user pick an image from the app's "image" assets and returns the chosen string to the
 * caller as the "filepath" extra, with RESULT_OK. Asset names are sorted and split into a base
 * grid and a vip grid by whether they contain "vip". Both grids share one click handler, which
 * works out from the clicked grid which list the position refers to. Picks from the vip grid first
 * go through checkVip, which can send the user to the login or membership screen instead of
 * returning a result.
 */
package com.belrinor.remind;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.belrinor.remind.adapter.ImageLibAdapter;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.AssetHelper;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.view.MyGirdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagesActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private MyGirdView baseGridView;
    private MyGirdView vipGridView;
    private List<String> baseList;
    private List<String> vipList;
    private PopupWindow imgPopWindow;
    private View rootView;

    private ArrayList<String> images = null;
    private Uri uri;
    private File cameraSavePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_images);
        List<String> list = AssetHelper.getInstance(this).getImages("image");
        Collections.sort(list);
        baseList = new ArrayList<>();
        vipList = new ArrayList<>();
        for (String s : list) {
            // A name containing "vip" anywhere goes to vipList. For example, "vip_01.png" is a vip
            // image and "bg_01.png" is a base image. Sorting first keeps both lists in
            // alphabetical order.
            if (s.indexOf("vip") != -1) {
                vipList.add(s);
            } else {
                baseList.add(s);
            }
        }
        Log.i("image", "viplist size=" + vipList.size() + ",baselist size=" + baseList.size());
        CardView cdv = findViewById(R.id.btnBack);
        cdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseGridView = findViewById(R.id.baseGridView);
        vipGridView = findViewById(R.id.vipGridView);
        ImageLibAdapter baseGridViewAdapter = new ImageLibAdapter(this, baseList);
        ImageLibAdapter vipGridViewAdapter = new ImageLibAdapter(this, vipList);
        baseGridView.setAdapter(baseGridViewAdapter);
        vipGridView.setAdapter(vipGridViewAdapter);
        baseGridView.setOnItemClickListener(this);
        vipGridView.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        List<String> target = null;
        // Grids are compared by identity; any parent other than the base grid is treated as the
        // vip grid.
        if (parent == baseGridView) {
            target = baseList;
        } else {
            target = vipList;
            int rst = checkVip();
            // 1 means not logged in and leads to UserActivity; 2 means not a member and leads to
            // MemberActivity. Both return without a result. Only 0 falls through to the pick.
            if (rst == 1) {
                Toast.makeText(this, "请您先登录", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ImagesActivity.this, UserActivity.class);
                        startActivity(intent);
                    }
                }, 1000);
                return;
            } else if (rst == 2) {
                Toast.makeText(this, "您还不是VIP会员，现在去购买吧", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ImagesActivity.this, MemberActivity.class);
                        startActivity(intent);
                    }
                }, 1000);
                return;
            }
        }
        // The clicked cell is highlighted yellow before the screen closes.
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(Color.YELLOW);

        }
        parent.invalidate();
        intent = new Intent();
        Bundle data = new Bundle();
        Log.i("test", target.get(position));
        // The position indexes the list that belongs to the clicked grid, so the base and vip
        // grids each map to their own entries.
        data.putString("filepath", target.get(position));
        intent.putExtras(data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * @return 0:用户是vip会员或者是调试状态
     * 1:用户尚未登录
     * 2: 用户不是会员
     */

    private int checkVip() {
        // Order matters. The debug check comes first, and APP_STAT defaults to "debug" when
        // nothing is stored, so in that state every user gets 0, even without a login. Otherwise a
        // missing login gives 1 and a non-vip user gives 2.
        UserInfo userinfo = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(this, Constant.USER_INFO));
        String state = String.valueOf(PersistenceHelper.getValue(this, Constant.APP_STAT, "debug"));
        if (state.equalsIgnoreCase("debug")) {
            return 0;
        }
        if (userinfo == null || userinfo.getUserid() == null || userinfo.getUserid().length() < 1) {
            return 1;
        }
        //如果不是有效会员
        if (!userinfo.isVip()) {
            return 2;
        }
        return 0;
    }

}
