/*
 * Builds the profile and settings screen: a user header, two counters and rows that open other
 * activities. onCreateView binds every view and routes all clicks to onClick, which picks a target
 * by view id. Each onResume re-reads the stored user info and theme through PersistenceHelper and
 * loads the header images with Glide. It then calls initData to fill the days-of-use and event
 * counters from a stored time and the SQLite event list. Because the values are re-read on resume,
 * changes made in screens opened from here appear when this fragment returns to the front.
 */
package com.belrinor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.belrinor.remind.AboutActivity;
import com.belrinor.remind.CatagotyActivity;
import com.belrinor.remind.Constant;
import com.belrinor.remind.CountDownActivity;
import com.belrinor.remind.FeedbackActivity;
import com.belrinor.remind.LockerActivity;
import com.belrinor.remind.NotifyActivity;
import com.belrinor.remind.R;
import com.belrinor.remind.ThemeActivity;
import com.belrinor.remind.TimeCalActivity;
import com.belrinor.remind.UserActivity;
import com.belrinor.remind.entry.EventItem;
import com.belrinor.remind.entry.UserInfo;
import com.belrinor.remind.utils.PersistenceHelper;
import com.belrinor.remind.utils.SQLiteHelper;

import java.util.List;

public class SystemFragment extends Fragment implements View.OnClickListener {

    private static String TAG = SystemFragment.class.getName();

    private Context context;
    /**
     * Receiver for ISystem callbacks, set through setDelegate.
     */
    private ISystem delegate;

    private AppCompatImageView imgBgTop;
    private AppCompatImageView imgHead;
    private TextView txtUserName;
    private AppCompatImageView arrowRight;
    private TextView txtUseDays;
    private TextView txtEvents;
    private LinearLayoutCompat layoutCalcul;
    private LinearLayoutCompat layoutDowncount;
    private LinearLayoutCompat layoutLock;
    private LinearLayoutCompat rowStyle;
    private LinearLayoutCompat rowCatagory;
    private LinearLayoutCompat rowNotify;
    private LinearLayoutCompat rowFeedback;
    private LinearLayoutCompat rowAbout;
    private LinearLayoutCompat rowExit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setDelegate(ISystem delegate) {
        this.delegate = delegate;
    }

    public interface ISystem {
        void setUserInfo(UserInfo userInfo);
    }

    private void initData() {
        long now = System.currentTimeMillis();
        // The stored first-run time is read through its string form and parsed as a long. Now is
        // given as the default, so if that default comes back the result is zero days.
        long firstRunTime = Long.valueOf(String.valueOf(PersistenceHelper.getValue(context, Constant.RUN_FIRST_TIME, now)));
        // Whole days come from integer division by 86,400,000 ms. For example, a first run 36
        // hours ago gives 129,600,000 / 86,400,000 = 1.
        long days = (now-firstRunTime)/(1000*3600*24);
        // The text views are null until onCreateView has run, so they are checked before use.
        if(txtUseDays != null) {
            txtUseDays.setText(String.valueOf(days));
        }

        List<EventItem> list = SQLiteHelper.getInstance(context).query();
        int count = 0;
        // A null query result leaves the count at zero.
        if(list != null) for(EventItem item : list) {
            // Titles containing 节, or equal to 元旦 ignoring case, are left out of the count; every
            // other event adds one.
            if(item.getTitle().indexOf("节") == -1 && !item.getTitle().equalsIgnoreCase("元旦")) {
                count ++;
            }
        }
        if(txtEvents != null) {
            txtEvents.setText(""+count);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_system, container, false);
        imgBgTop = v.findViewById(R.id.imgBgTop);
        imgHead = v.findViewById(R.id.imgHead);
        txtUserName = v.findViewById(R.id.txtUserName);
        arrowRight = v.findViewById(R.id.arrowRight);
        txtUseDays = v.findViewById(R.id.txtUseDays);
        txtEvents = v.findViewById(R.id.txtEvents);
        layoutCalcul = v.findViewById(R.id.layoutCalcul);
        layoutDowncount = v.findViewById(R.id.layoutDownCount);
        layoutLock = v.findViewById(R.id.layoutLock);
        rowStyle = v.findViewById(R.id.rowStyle);
        rowCatagory = v.findViewById(R.id.rowCatagory);
        rowNotify = v.findViewById(R.id.rowNotify);
        rowFeedback = v.findViewById(R.id.rowFeedback);
        rowAbout = v.findViewById(R.id.rowAbout);
        rowExit = v.findViewById(R.id.rowExit);

        // All clickable views share this fragment as their listener; onClick tells them apart by
        // id.
        imgHead.setOnClickListener(this);
        txtUserName.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        layoutCalcul.setOnClickListener(this);
        layoutDowncount.setOnClickListener(this);
        layoutLock.setOnClickListener(this);
        rowStyle.setOnClickListener(this);
        rowCatagory.setOnClickListener(this);
        rowNotify.setOnClickListener(this);
        rowFeedback.setOnClickListener(this);
        rowAbout.setOnClickListener(this);
        rowExit.setOnClickListener(this);

        return v;
    }

    public static SystemFragment newInstance() {
        SystemFragment fragment = new SystemFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar, the name and the arrow all lead to the same user screen.
            case R.id.arrowRight:
            case R.id.imgHead:
            case R.id.txtUserName:
                gotoUserInfo();
                break;
            case R.id.layoutCalcul:
                gotoTimeCalcul();
                break;
            case R.id.layoutDownCount:
                gotoDownCount();
                break;
            case R.id.layoutLock:
                gotoPasswordLock();
                break;
            case R.id.rowStyle:
                gotoTheme();
                break;
            case R.id.rowCatagory:
                gotoCatagory();
                break;
            case R.id.rowNotify:
                gotoNotify();
                break;
            case R.id.rowFeedback:
                gotoFeedback();
                break;
            case R.id.rowAbout:
                gotoAbout();
                break;
            // Any id not listed above signs the user out; among the registered views only rowExit
            // reaches this case.
            default:
                gotoLogout();
        }
    }

    private void gotoUserInfo() {
        Intent intent = new Intent(getActivity(), UserActivity.class);
        // Started for a result, but onActivityResult only calls super. The new user info shows up
        // through onResume, which re-reads it from storage.
        startActivityForResult(intent, Constant.REQUEST_USER_INFO);
        Log.i(TAG, "goto UserInfo");
    }

    private void gotoTimeCalcul() {
        Intent intent = new Intent(getActivity(), TimeCalActivity.class);
        startActivity(intent);
    }

    private void gotoDownCount() {
        Intent intent = new Intent(getActivity(), CountDownActivity.class);
        startActivity(intent);
    }

    private void gotoPasswordLock() {
        Intent intent = new Intent(getActivity(), LockerActivity.class);
        startActivity(intent);
    }

    private void gotoTheme() {
        Intent intent = new Intent(getActivity(), ThemeActivity.class);
        // As with the user screen, the chosen theme is applied when onResume reads
        // Constant.SYS_THEME again, not from the returned result.
        startActivityForResult(intent, Constant.REQUEST_THEME);
    }

    private void gotoCatagory() {
        Intent intent = new Intent(getActivity(), CatagotyActivity.class);
        startActivity(intent);
    }

    private void gotoNotify() {
        Intent intent = new Intent(getActivity(), NotifyActivity.class);
        startActivity(intent);
    }

    private void gotoFeedback() {
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(intent);
    }

    private void gotoAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void gotoLogout() {
        // Signing out overwrites the stored user info with an empty UserInfo instead of deleting
        // it. The header on screen is then reset at once, without waiting for onResume.
        PersistenceHelper.putParcelable(context, Constant.USER_INFO, new UserInfo());
        Glide.with(context).load(R.mipmap.defhead).into(imgHead);
        txtUserName.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user info is rebuilt from its saved parcel each time the fragment resumes.
        UserInfo userInfo = UserInfo.CREATOR.createFromParcel(PersistenceHelper.getParcel(context, Constant.USER_INFO));
        if(userInfo != null) {
            // a signed-out user has no head image: the default one stays
            if(userInfo.getHeadimg() != null) Glide.with(context).load(userInfo.getHeadimg()).into(imgHead);
            txtUserName.setText(userInfo.getNickName());
        }
        // theme is stored as "<type>:<image>"; type "0" means the built-in background
        String[] theme = String.valueOf(PersistenceHelper.getValue(context, Constant.SYS_THEME, "0:0")).split("\\:");
        // The default "0:0", used when nothing is stored, selects the built-in background; any
        // other type loads theme[1] as the image source.
        if(theme[0].equalsIgnoreCase("0")) {
            Glide.with(context).load(R.mipmap.uinfo_bg).into(imgBgTop);
        } else {
            Glide.with(context).load(theme[1]).into(imgBgTop);
        }

        // Runs last, after the views are bound, so the counters refresh every time this screen
        // resumes.
        initData();
    }
}
