/*
 * Runs the main screen, which has a category drawer, a bottom bar that switches between the event
 * views and a system fragment, and a toggle between grid and gallery layouts. Each onResume
 * reloads all events from SQLite and the category configuration from stored preferences. It then
 * counts the events in each category and refilters by the category named in the title. The static
 * lists carry that state: dataAll holds every event, dataFilter the events of the current
 * category, and catagorys and showCatas all categories and the visible ones. Deleting an event
 * removes the row locally and reloads, then asks the server to remove it when a user id is stored.
 */
package com.belrinor.remind;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.belrinor.remind.adapter.MenuListAdapter;
import com.belrinor.remind.entry.CatagoryItem;
import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.ui.GalleryFragment;
import com.belrinor.remind.ui.GridFragment;
import com.belrinor.remind.ui.IFaceEvent;
import com.belrinor.remind.ui.SystemFragment;
import com.belrinor.remind.utils.AssetHelper;
import com.belrinor.remind.utils.HttpAsyncTask;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;
import com.belrinor.remind.view.RadiusCardView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to clicks, radio checks and drawer item clicks on its own views, and registers itself in
 * onCreate as the SystemFragment delegate.
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, IFaceEvent,
        SystemFragment.ISystem {

    private static String TAG = MainActivity.class.getName();
    private DrawerLayout rootLayer;
    private TextView txtAppTitle;
    private RadioGroup radioGroup;
    private EditText txtNewCatagory;
    private ListView drawerListView;
    private ConstraintLayout constraintLayout;
    private boolean modeDrawer;
    private boolean modeGrid;
    private ConstraintSet constraintSet = new ConstraintSet();
    private AppCompatImageView showMode;
    private GridFragment gridFragment;
    private GalleryFragment galleryFragment;
    private SystemFragment systemFragment;
    /**
     * The four lists are static, so they outlive any single activity instance; initData clears and
     * refills them rather than replacing them.
     */
    private static ArrayList<CatagoryItem> catagorys = new ArrayList<CatagoryItem>();
    /**
     * Holds only categories whose visibility flag is 1, and backs the drawer adapter. Both lists
     * hold the same CatagoryItem objects, so a count set through one is seen through the other.
     */
    private static ArrayList<CatagoryItem> showCatas = new ArrayList<CatagoryItem>();
    /**
     * All events read from the database; dataFilter below is always rebuilt from this list by
     * filterData.
     */
    private static ArrayList<EventItem> dataAll = new ArrayList<EventItem>();
    private static ArrayList<EventItem> dataFilter = new ArrayList<EventItem>();
    private MenuListAdapter adapter;
    private TextView txtUserTitle;
    private TextView txtUserInfo;
    private AppCompatImageView headImage;
    private AppCompatImageView headBg;
    /**
     * On ENTER, adds the typed category unless an existing name matches it case-insensitively or
     * either name contains the other. The new item gets sort 1, visibility 1 and count 0, is
     * appended to both lists and persisted, and the input is hidden whether or not it was added.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                EditText editText = (EditText) v;
                String catagory = editText.getText().toString();

                CatagoryItem item = new CatagoryItem(catagory, 1, 1, 0);
                boolean flag = false;
                for (CatagoryItem tem : catagorys) {
                    // Containment in either direction counts as a duplicate: with "工作" already
                    // present, both "工作日" and "工" are rejected.
                    if (tem.getCatagory().equalsIgnoreCase(catagory) || tem.getCatagory().indexOf(catagory) != -1 || catagory.indexOf(tem.getCatagory()) != -1) {
                        flag = true;
                        break;
                    }
                }

                if (flag == false) {
                    catagorys.add(item);
                    showCatas.add(item);
                    adapter.notifyDataSetChanged();
                    saveCatagorys(MainActivity.this, catagorys);
                }

                editText.setVisibility(View.INVISIBLE);
            }
            // Returning false leaves the key event unconsumed, so the EditText still applies its
            // default handling.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide(); //隐藏掉整个ActionBar

        setContentView(R.layout.activity_main);

        // Must follow setContentView, since it looks up the bottom radio buttons in the inflated
        // layout.
        changeImageSize();

        rootLayer = findViewById(R.id.rootLayer);

        txtAppTitle = findViewById(R.id.txtAppTitle);

        rootLayer.addDrawerListener(mSimpleDrawerListener);

        RadiusCardView cardView = findViewById(R.id.rowHead);
        cardView.setOnClickListener(this);

        radioGroup = findViewById(R.id.navBottom);
        radioGroup.setOnCheckedChangeListener(this);

        AppCompatImageView button = findViewById(R.id.rbAdd);
        button.setOnClickListener(this);

        drawerListView = findViewById(R.id.drawerListMenu);

        ConstraintLayout drawerLay = findViewById(R.id.btnNewCatagory);
        drawerLay.setOnClickListener(this);

        //定义输入框消息响应
        txtNewCatagory = findViewById(R.id.txtNewCategory);
        txtNewCatagory.setOnKeyListener(onKeyListener);

        AssetHelper assetHelper = AssetHelper.getInstance(this);
        List<String> filepath = assetHelper.getImages("image");
        for (String str : filepath) {
            String[] spl = str.split(File.separator);
            StringBuffer sb = new StringBuffer();
            for (String tem : spl) {
                sb.append(tem).append("-");
            }
        }

        Collections.sort(filepath);

        // The adapter is built on the showCatas list, so appending to showCatas and calling
        // notifyDataSetChanged is enough to refresh the drawer.
        adapter = new MenuListAdapter(this, R.layout.item_list_drawer, showCatas);
        drawerListView.setAdapter(adapter);
        drawerListView.setOnItemClickListener(this);

        constraintLayout = findViewById(R.id.myDrawer);

        AppCompatImageView img = findViewById(R.id.openDrawer);
        modeDrawer = false;
        img.setOnClickListener(this);

        modeGrid = true;
        showMode = findViewById(R.id.showMode);
        showMode.setOnClickListener(this);

        // Both view fragments are created from dataFilter, the list that filterData refills in
        // place without ever reassigning it.
        gridFragment = GridFragment.newInstance(dataFilter);
        galleryFragment = GalleryFragment.newInstance(dataFilter);
        systemFragment = SystemFragment.newInstance();
        systemFragment.setDelegate(this);

        // The fragments are added only on a fresh start. All three share layoutContent, with the
        // grid shown and the other two hidden, matching modeGrid = true. commitAllowingStateLoss
        // lets the commit run even after state is saved, at the cost of possibly losing it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layoutContent, gridFragment, "f1")
                    .add(R.id.layoutContent, galleryFragment, "f2")
                    .add(R.id.layoutContent, systemFragment, "f3")
                    .hide(systemFragment)
                    .hide(galleryFragment)
                    .show(gridFragment)
                    .commitAllowingStateLoss();
        }
        txtUserTitle = findViewById(R.id.txtUserTitle);
        txtUserInfo = findViewById(R.id.txtUserInfo);
        headImage = findViewById(R.id.headImage);
        headBg = findViewById(R.id.headBg);

    }

    /**
     * 初始化日程事件
     */
    private void initData() {
        // Events are reloaded on every resume, so additions made in EventActivity appear here
        // without using onActivityResult.
        SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(this);
        List<EventItem> dd = sqLiteHelper.query();
        dataAll.clear();
        dataFilter.clear();
        // A null or empty query result leaves both event lists empty rather than keeping stale
        // entries.
        if (dd != null && dd.size() > 0) {
            dataAll.addAll(dd);
            dataFilter.addAll(dd);
        }

        String tags = String.valueOf(PersistenceHelper.getValue(this, Constant.EVENT_CATAGORY
                , ""));

        // Parses the stored configuration as entries separated by "|". Each entry splits on commas
        // into name, sort and visibility: "今天,2,1" yields a visible category named "今天" with sort
        // 2.
        String[] cfgs = tags.split("\\|");
        catagorys.clear();
        showCatas.clear();
        for (int i = 0; i < cfgs.length; i++) {
            String str = cfgs[i];
            String[] spl = str.split(",");
            String cat = spl[0];
            int sort = Integer.valueOf(spl[1]);
            int vis = Integer.valueOf(spl[2]);
            CatagoryItem item = new CatagoryItem(cat, sort, vis, 0);
            catagorys.add(item);
            // Only entries whose visibility is 1 reach the drawer list; the others stay in
            // catagorys and are still saved.
            if (vis == 1) showCatas.add(item);
        }

        //计算每类数据的个数
        for (CatagoryItem item : catagorys) {
            int count = 0;
            // "全部" and "今天" are matched by name, ignoring case. "7天" and "节日" are matched by
            // containment, so any name holding them uses those rules.
            if (item.getCatagory().equalsIgnoreCase("全部")) {
                count = dataAll.size();
            } else if (item.getCatagory().equalsIgnoreCase("今天")) {
                for (EventItem d : dataAll) {
                    // A calcuDist() of 0 counts as today.
                    if (d.calcuDist() == 0) count++;
                }
            } else if (item.getCatagory().indexOf("7天") != -1) {
                for (EventItem d : dataAll) {
                    // A category whose name contains "7天" counts every event whose calcuDist() is
                    // at most 7.
                    if (d.calcuDist() <= 7) count++;
                }
            } else if (item.getCatagory().indexOf("节日") != -1) {
                // An event counts as a festival if its title contains any comma-separated FESTIVAL
                // entry or equals "元旦". Failing that, it counts if its category appears anywhere
                // inside the whole FESTIVAL string.
                String[] festival = Constant.FESTIVAL.split("\\,");
                for (EventItem d : dataAll) {
                    boolean flag = false;
                    for (String fes : festival) {
                        if (d.getTitle().indexOf(fes) != -1 || "元旦".equals(d.getTitle())) {
                            flag = true;
                            break;
                        }
                    }

                    if (flag == false) {
                        if (d.getCatagory() != null && Constant.FESTIVAL.indexOf(d.getCatagory()) != -1) {
                            flag = true;
                        }
                    }

                    if (flag) count++;
                }
            } else {
                for (EventItem d : dataAll) {
                    // Any other category counts events whose own category matches by name,
                    // ignoring case. Events with a null category are skipped.
                    if (d.getCatagory() != null && d.getCatagory().equalsIgnoreCase(item.getCatagory()))
                        count++;
                }
            }
            item.setCount(count);
        }
        // Refilters by whatever the title currently shows, so the category the user picked stays
        // applied after each reload.
        String curSelCata = txtAppTitle.getText().toString();
        this.filterData(curSelCata);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each item's toString is prefixed with "|" and the leading "|" is then dropped: items A and B
     * become "A|B". An empty list leaves no "|", so nothing is written and the previous value is
     * kept.
     */
    static void saveCatagorys(Context context, List<CatagoryItem> catagorys) {
        StringBuffer sb = new StringBuffer();
        for (CatagoryItem item : catagorys) {
            sb.append("|").append(item.toString());
        }
        if (sb.indexOf("|") != -1) {
            PersistenceHelper.putValue(context, Constant.EVENT_CATAGORY, sb.substring(1));
        }
    }

    @Override
    protected void onResume() {
        // Data and user info are loaded before super.onResume. removeItem also calls this method
        // directly to reload after a delete.
        this.initData();
        getUserInfo();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the activity through this method; it only closes the drawer when open
        // and opens it otherwise.
        if (rootLayer.isDrawerOpen(Gravity.START))
            rootLayer.closeDrawer(Gravity.START);
        else
            rootLayer.openDrawer(Gravity.START);
    }


    /**
     * Dispatches by view id. For itemLayout and btnDeleteCard, the view tag carries the position,
     * parsed through String.valueOf, so the tag can be an Integer or a numeric String.
     */
    @Override
    public void onClick(View v) {
        int rId = v.getId();

        switch (rId) {
            case R.id.openDrawer:
                openDrawer();
                break;
            case R.id.rbAdd:
                Intent intent = new Intent(this, EventActivity.class);
                // The result is not used (onActivityResult only calls super); the refresh comes
                // from onResume when this activity returns to the front.
                startActivityForResult(intent, Constant.REQUEST_EVENT_ADD);
                break;
            case R.id.rowHead:
                Intent userActivity = new Intent(this, UserActivity.class);
                startActivity(userActivity);
                rootLayer.closeDrawers();
                break;
            case R.id.btnNewCatagory:
                txtNewCatagory.setText("");
                txtNewCatagory.setVisibility(View.VISIBLE);
                break;
            case R.id.showMode:
                // Flips the layout and sets the button icon to the other mode's image. The system
                // fragment is hidden as well, so this always ends on an event view.
                modeGrid = !modeGrid;
                if (modeGrid == false) {
                    showMode.setImageResource(R.mipmap.mode_grid);
                    getSupportFragmentManager().beginTransaction()
                            .hide(systemFragment)
                            .hide(gridFragment)
                            .show(galleryFragment)
                            .commitAllowingStateLoss();
                } else {
                    showMode.setImageResource(R.mipmap.mode_gallery);
                    getSupportFragmentManager().beginTransaction()
                            .hide(systemFragment)
                            .hide(galleryFragment)
                            .show(gridFragment)
                            .commitAllowingStateLoss();
                }
                break;
            case R.id.itemLayout:
                int position = Integer.valueOf(String.valueOf(v.getTag()));
                gotoDetail(position);
                break;
            case R.id.btnDeleteCard:
                int pos = Integer.valueOf(String.valueOf(v.getTag()));
                this.removeItem(pos);
                break;
        }
    }

    private void openDrawer() {
        rootLayer.openDrawer(Gravity.LEFT);
    }

    private DrawerLayout.SimpleDrawerListener mSimpleDrawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // Making the open drawer clickable lets it consume touches instead of passing them to
            // the content beneath it.
            drawerView.setClickable(true);
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);

        }
    };

    private void changeImageSize() {
        RadioButton radio1 = findViewById(R.id.rbAll);
        Drawable drawable = getResources().getDrawable(R.drawable.selector_all);
        // setCompoundDrawables draws at the bounds set here, 23 * 3 = 69 pixels square, rather
        // than at the drawable's own size.
        drawable.setBounds(0, 0, 23 * 3, 23 * 3);
        radio1.setCompoundDrawables(null, drawable, null, null);

        RadioButton radio = findViewById(R.id.rbUser);
        Drawable drawable2 = getResources().getDrawable(R.drawable.selector_sys);
        drawable2.setBounds(0, 0, 23 * 3, 23 * 3);
        radio.setCompoundDrawables(null, drawable2, null, null);
    }

    /**
     * 选中的处理
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The rbUser button shows the system fragment and hides the mode toggle. Any other button
        // restores the grid or gallery view according to modeGrid, without changing it.
        if (checkedId == R.id.rbUser) {
            showMode.setVisibility(View.INVISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .hide(gridFragment)
                    .hide(galleryFragment)
                    .show(systemFragment)
                    .commitAllowingStateLoss();
        } else {

            showMode.setVisibility(View.VISIBLE);
            if (modeGrid == false) {
                getSupportFragmentManager().beginTransaction()
                        .hide(systemFragment)
                        .hide(gridFragment)
                        .show(galleryFragment)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(systemFragment)
                        .hide(galleryFragment)
                        .show(gridFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除监听
        rootLayer.removeDrawerListener(mSimpleDrawerListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to showCatas, the visible categories the adapter shows, not to
        // catagorys.
        CatagoryItem selItem = showCatas.get(position);
        String curCata = selItem.getCatagory();
        txtAppTitle.setText(curCata);

        rootLayer.closeDrawers();

        this.filterData(selItem.getCatagory());
        // Calls each fragment's onResume directly, outside the lifecycle, after dataFilter has
        // been refilled.
        gridFragment.onResume();
        galleryFragment.onResume();
    }

    /**
     * 根据类目过滤事件
     *
     * @param cataName
     */
    private void filterData(String cataName) {
        // Every branch clears and refills the same dataFilter object. Unlike the counting in
        // initData, the "最近7天" and "传统节日" rules apply here only on an exact name match, ignoring
        // case.
        if (cataName.equalsIgnoreCase("全部")) {
            dataFilter.clear();
            dataFilter.addAll(dataAll);
        } else if (cataName.equalsIgnoreCase("今天")) {
            dataFilter.clear();
            for (EventItem d : dataAll) {
                if (d.calcuDist() == 0) {
                    dataFilter.add(d);
                }
            }
        } else if (cataName.equalsIgnoreCase("最近7天")) {
            dataFilter.clear();
            for (EventItem d : dataAll) {
                if (d.calcuDist() <= 7) {
                    dataFilter.add(d);
                }
            }
        } else if (cataName.equalsIgnoreCase("传统节日")) {
            dataFilter.clear();
            String[] festival = Constant.FESTIVAL.split("\\,");
            for (EventItem d : dataAll) {
                boolean flag = false;
                for (String fes : festival) {
                    // This title test has no separate "元旦" equality check, unlike the counting
                    // loop in initData.
                    if (d.getTitle().indexOf(fes) != -1) {
                        flag = true;
                        break;
                    }
                }

                if (flag == false) {
                    if (d.getCatagory() != null && Constant.FESTIVAL.indexOf(d.getCatagory()) != -1) {
                        flag = true;
                    }
                }

                if (flag) {
                    dataFilter.add(d);
                }
            }
        } else {
            dataFilter.clear();
            for (EventItem d : dataAll) {
                // Same rule as the default count: a category name match ignoring case, with null
                // categories skipped.
                if (d.getCatagory() != null && d.getCatagory().equalsIgnoreCase(cataName)) {
                    dataFilter.add(d);
                }
            }
        }
    }

    @Override
    public void setUserInfo(UserInfo user) {
    }

    private void getUserInfo() {
        // Reads the stored user parcel. The null branch shows the bundled default head image and
        // the "未登录" text.
        Parcel parcel = PersistenceHelper.getParcel(this, Constant.USER_INFO);
        UserInfo user = UserInfo.CREATOR.createFromParcel(parcel);
        if (user != null) {
            Glide.with(this).load(user.getHeadimg()).into(headImage);
            txtUserInfo.setText(user.getNickName());
        } else {
            Glide.with(this).load(R.mipmap.defhead).into(headImage);
            txtUserInfo.setText("未登录");
        }

        // The theme is stored as "flag:value" and defaults to "0:0". A flag of "0" uses the
        // bundled header background; any other flag loads the part after the colon through Glide.
        String value = String.valueOf(PersistenceHelper.getValue(this, Constant.SYS_THEME, "0:0"));
        String[] spl = value.split("\\:");
        if (spl[0].equalsIgnoreCase("0")) {
            Glide.with(this).load(R.mipmap.uinfo_bg).into(headBg);
        } else {
            String sysBgImage = spl[1];
            Glide.with(this).load(sysBgImage).into(headBg);
        }
    }

    @Override
    public void gotoDetail(int index) {
        Intent intent = new Intent(this, DetailActivity.class);
        Bundle extras = new Bundle();
        // The index is a position in dataFilter, and the whole filtered list is sent along so the
        // detail screen can resolve it.
        extras.putInt(Constant.ITEM_KEY, index);
        extras.putParcelableArrayList(Constant.EVENT_LIST, dataFilter);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void removeItem(int pos) {
        // pos is a position in dataFilter, the currently filtered list.
        EventItem item = dataFilter.get(pos);

        SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(this);
        sqLiteHelper.removeRow(item);

        // Reloads and refilters before the server call. The local row is already gone even if the
        // request below is skipped or fails.
        this.onResume();
        galleryFragment.onResume();

        //删除服务器数据
        Parcel parcel = PersistenceHelper.getParcel(this, Constant.USER_INFO);
        UserInfo user = UserInfo.CREATOR.createFromParcel(parcel);
        // Without a stored user id, the delete stays local only.
        if (user == null || user.getUserid() == null || user.getUserid().length() <= 0) {
            return;
        }
        String postUrl = "https://" + getString(R.string.website) + "/index/meitu/removeItem";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uname", user.getUserid());
            jsonObject.put("data", item.toJSON());
            // No handler is passed, so nothing here receives the response. A JSON build error is
            // printed and the method simply returns.
            HttpAsyncTask task = new HttpAsyncTask(null, Constant.HTTP_REQUEST);
            task.execute(postUrl, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
