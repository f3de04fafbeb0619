/*
 * Keeps reminder events in one SQLite table and maps them to and from EventItem objects. A
 * process-wide instance from getInstance also fixes the image directory used when rows are read,
 * and the table is created on first open from SQL assembled in the constructor. Writers build
 * ContentValues from an item after cutting its background image down to a bare file name; readers
 * rebuild items column by column and put that directory back in front of non-numeric image values.
 * Each public data method opens the database, runs one statement and closes it. Deletes key on
 * _id, updates on the event identifier and find on the title.
 */
package com.belrinor.remind.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrinor.remind.entry.EventItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper as the schema version; raising it makes the framework call
     * onUpgrade for databases created under a lower version.
     */
    public static int   DB_VER = 2;
    private static String DB_NAME = "myevents.db";

    private static String TABLE = "t_remind";

    private static final String EVENT_ID        = "_id";                                //任务ID
    private static final String EVENT_TITLE     = "event_title";                        //提醒事项标题
    private static final String EVENT_IDENT     = "event_identifier";               //事件标识
    private static final String EVENT_DTYPE     = "event_datatype";                    //日期类型

    private static final String EVENT_YEAR      = "event_year";                            //每次提醒事件中的：年
    private static final String EVENT_MONTH     = "event_month";                    //每次提醒事件中的：月
    private static final String EVENT_DAY       = "event_day";                            //每次提醒事件中的：日
    private static final String EVENT_HOUR      = "event_hour";                            //每次提醒事件中的：时
    private static final String EVENT_MINUTE    = "event_minute";                //每次提醒事件中的：分

    private static final String EVENT_CYCLE       = "event_cycle";                  //重复
    private static final String EVENT_MODE_DIST   = "event_mode_distance";          //离开提醒
    private static final String EVENT_MODE_EXIST  = "event_mode_exist";             //靠近提醒
    private static final String EVENT_DELAY       = "event_delay";                  //延迟
    private static final String EVENT_BEFORE      = "event_before";                 //提前
    private static final String EVENT_UNIT        = "event_unit";                   //单位
    private static final String EVENT_BGIMG       = "event_bgimg";                  //背景图片
    private static final String EVENT_MEMO        = "event_memo";                   //备注
    private static final String EVENT_COLOR       = "event_color";                  //背景颜色
    private static final String EVENT_CATAGORY    = "event_catagory";               //信息分类
    private static final String EVENT_EXT         = "event_ext";                    //扩展字段
    private static final String EVENT_CRETIME     = "event_create_time";            //创建日期
    private static final String EVENT_STATE       = "event_state";                  //提醒记录状态

    /**
     * Projection used by find; order does not matter since values are read by column name. It
     * includes event_state, which contentValues never writes.
     */
    private static final String[] COLUMNS = {EVENT_ID, EVENT_TITLE, EVENT_IDENT,EVENT_DTYPE,
                                            EVENT_YEAR, EVENT_MONTH, EVENT_DAY, EVENT_HOUR, EVENT_MINUTE,
                                            EVENT_CYCLE, EVENT_MODE_DIST, EVENT_MODE_EXIST,
                                            EVENT_DELAY, EVENT_BEFORE, EVENT_UNIT, EVENT_BGIMG, EVENT_MEMO,
                                            EVENT_COLOR,EVENT_CATAGORY, EVENT_EXT, EVENT_CRETIME, EVENT_STATE};

    /**
     * Set by the first getInstance call and reused afterwards, so any Context passed later is
     * ignored.
     */
    private static SQLiteHelper helper = null;

    private String sql_create_table = "";

    /**
     * Prefix joined to stored image file names in query and find; only getInstance sets it, so a
     * helper built directly with the constructor uses whatever value getInstance last set.
     */
    private static String IMAGE_PATH = "";

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version){
        super(context,name,cursorFactory,version);
        // The CREATE statement is only built here; onCreate runs it, and the framework calls
        // onCreate when the database file is first opened and does not exist yet.
        StringBuffer sqlStringBuffer = new StringBuffer();
        sqlStringBuffer.append("CREATE TABLE IF NOT EXISTS ");
        sqlStringBuffer.append(TABLE);
        sqlStringBuffer.append(" (");
        // SQLite assigns _id on insert; contentValues never supplies it.
        sqlStringBuffer.append(EVENT_ID).append(" integer primary key autoincrement,");
        sqlStringBuffer.append(EVENT_TITLE).append(" varchar(50),");//提醒事项标题
        sqlStringBuffer.append(EVENT_IDENT).append(" varchar(50),"); //事件标识
        sqlStringBuffer.append(EVENT_DTYPE).append(" integer default 0,");           //日期类型

        sqlStringBuffer.append(EVENT_YEAR).append(" integer,");             //每次提醒事件中的：年
        sqlStringBuffer.append(EVENT_MONTH).append(" integer,");             //每次提醒事件中的：月
        sqlStringBuffer.append(EVENT_DAY).append(" integer,");             //每次提醒事件中的：日
        sqlStringBuffer.append(EVENT_HOUR).append(" integer,");             //每次提醒事件中的：时
        sqlStringBuffer.append(EVENT_MINUTE).append(" integer,");             //每次提醒事件中的：分

        sqlStringBuffer.append(EVENT_CYCLE).append(" integer,");            //重复
        sqlStringBuffer.append(EVENT_MODE_DIST).append(" integer,");        //离开提醒
        sqlStringBuffer.append(EVENT_MODE_EXIST).append(" integer,");       //靠近提醒
        sqlStringBuffer.append(EVENT_DELAY).append(" integer,");           //延迟
        sqlStringBuffer.append(EVENT_BEFORE).append(" varchar(60),");            //提前
        sqlStringBuffer.append(EVENT_UNIT).append(" varchar(20),");            //单位
        sqlStringBuffer.append(EVENT_BGIMG).append(" varchar(200),");          //背景图片
        sqlStringBuffer.append(EVENT_MEMO).append(" varchar(200),");        //备注
        sqlStringBuffer.append(EVENT_COLOR).append(" varchar(10),");        //背景颜色
        sqlStringBuffer.append(EVENT_CATAGORY).append(" varchar(20),");            //信息分类
        sqlStringBuffer.append(EVENT_EXT).append(" varchar(100),");       //扩展字段，自定义内容
        sqlStringBuffer.append(EVENT_CRETIME).append(" integer,");            //创建日期/更新日期
        // event_datatype and event_state default to 0; since contentValues leaves event_state out,
        // inserted rows keep 0 there and updates leave it unchanged.
        sqlStringBuffer.append(EVENT_STATE).append(" integer default 0");   //提醒记录状态
        sqlStringBuffer.append(");");
        sql_create_table = sqlStringBuffer.toString();
    }

    public static SQLiteHelper getInstance(Context context){
        if(helper == null) {
            // The database file is not opened here; SQLiteOpenHelper opens it on the first
            // getWritableDatabase or getReadableDatabase call.
            helper = new SQLiteHelper(context, DB_NAME, null, DB_VER);
            IMAGE_PATH = AssetHelper.getInstance(context).getFilePath("image");
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The length guard keeps an empty statement from running; the SQL built by the constructor
        // always passes it.
        if(sql_create_table.length() > 10) sqLiteDatabase.execSQL(sql_create_table);
        Log.d("SQLiteHelper","SQLite onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Maps every column except _id and event_state; the image value is copied as given, so
     * insertRow and updateRow trim it first.
     */
    private ContentValues contentValues(EventItem eventItem){
        ContentValues cv = new ContentValues();
        cv.put(EVENT_TITLE, eventItem.getTitle());
        cv.put(EVENT_IDENT,eventItem.getIdentifier());
        cv.put(EVENT_DTYPE,eventItem.getDateType());

        cv.put(EVENT_YEAR, eventItem.getYear());
        cv.put(EVENT_MONTH, eventItem.getMonth());
        cv.put(EVENT_DAY, eventItem.getDay());
        cv.put(EVENT_HOUR, eventItem.getHour());
        cv.put(EVENT_MINUTE, eventItem.getMinute());

        cv.put(EVENT_CYCLE, eventItem.getCycle());
        cv.put(EVENT_MODE_DIST, eventItem.getModeDistance());
        cv.put(EVENT_MODE_EXIST, eventItem.getModeExist());
        cv.put(EVENT_DELAY, eventItem.getDelay());
        cv.put(EVENT_BEFORE, eventItem.getBefore());
        cv.put(EVENT_UNIT, eventItem.getUnit());
        cv.put(EVENT_BGIMG, eventItem.getBgImg());
        cv.put(EVENT_MEMO, eventItem.getMemo());
        cv.put(EVENT_COLOR,eventItem.getColor());
        cv.put(EVENT_CATAGORY, eventItem.getCatagory());
        cv.put(EVENT_EXT,eventItem.getExt());
        cv.put(EVENT_CRETIME, eventItem.getCreateTime());

        return cv;
    }

    public void insertRow(EventItem eventItem){
        String bgImg = eventItem.getBgImg();

        // Only values containing a separator are trimmed: /x/y/bg.png becomes bg.png, while bg.png
        // or a numeric value such as 3 is stored unchanged. The caller's item is modified too.
        if(bgImg.indexOf(File.separator)!=-1) {
            String[] strImgs = eventItem.getBgImg().split(File.separator);
            bgImg = strImgs[strImgs.length-1];
            eventItem.setBgImg(bgImg);
        }

        ContentValues cv = contentValues(eventItem);
        SQLiteDatabase db = this.getWritableDatabase();
        // The generated _id is not copied back into eventItem, so removeRow(eventItem) needs an
        // item read back from the database.
        db.insert(TABLE,null,cv);
        db.close();
    }

    public void updateRow(EventItem eventItem){
        //只保存图片文件名
        String[] strImgs = eventItem.getBgImg().split(File.separator);
        // The last piece after splitting is the file name; with no separator in the value it is
        // the whole string, so bg.png stays bg.png.
        String bgImg =  strImgs[strImgs.length-1];
        eventItem.setBgImg(bgImg);

        ContentValues cv = contentValues(eventItem);
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched by event identifier, not _id, so every row sharing that identifier is
        // rewritten and no match changes nothing.
        db.update(TABLE,cv,EVENT_IDENT+"=?",new String[] { eventItem.getIdentifier() });
        db.close();
    }

    public void removeRow(EventItem eventItem){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the _id the item carries; an id matching no row deletes nothing.
        db.delete(TABLE, EVENT_ID + "=?", new String[] { String.valueOf(eventItem.getId()) });
        db.close();
    }

    public void removeRow(int _id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE,EVENT_ID + "=?", new String[] { String.valueOf(_id) });
        db.close();
    }

    public List<EventItem> query(){
        List<EventItem> list = null;
        EventItem item = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows come out in _id order, but the sort below replaces that order.
        String sqlString = "SELECT * FROM "+TABLE+ " order by "+EVENT_ID;
        Cursor cursor = db.rawQuery(sqlString,null);

        // An empty table makes the method return null, not an empty list, so callers must check
        // for null.
        if(cursor != null && cursor.getCount() > 0){
            list = new ArrayList<EventItem>();
            while (cursor.moveToNext()) {
                item = new EventItem();

                item.setId(cursor.getInt(cursor.getColumnIndex(EVENT_ID)));//ID
                item.setTitle(cursor.getString(cursor.getColumnIndex(EVENT_TITLE)));//标题
                item.setIdentifier(cursor.getString(cursor.getColumnIndex(EVENT_IDENT)));//识别码

                item.setDateType(cursor.getInt(cursor.getColumnIndex(EVENT_DTYPE)));//日期类型
                item.setYear(cursor.getInt(cursor.getColumnIndex(EVENT_YEAR)));//年
                item.setMonth(cursor.getInt(cursor.getColumnIndex(EVENT_MONTH)));//月
                item.setDay(cursor.getInt(cursor.getColumnIndex(EVENT_DAY)));//日
                item.setHour(cursor.getInt(cursor.getColumnIndex(EVENT_HOUR)));//小时
                item.setMinute(cursor.getInt(cursor.getColumnIndex(EVENT_MINUTE)));//分钟

                item.setCycle(cursor.getInt(cursor.getColumnIndex(EVENT_CYCLE)));//重复
                item.setModeDistance(cursor.getInt(cursor.getColumnIndex(EVENT_MODE_DIST)));//模式：离开提醒
                item.setModeExist(cursor.getInt(cursor.getColumnIndex(EVENT_MODE_EXIST)));//模式：靠近提醒
                item.setDelay(cursor.getInt(cursor.getColumnIndex(EVENT_DELAY)));//延迟提醒
                item.setBefore(cursor.getString(cursor.getColumnIndex(EVENT_BEFORE)));//提前
                item.setUnit(cursor.getString(cursor.getColumnIndex(EVENT_UNIT)));//单位

                //非数字时视为文件名，拼接到图片目录下
                String bgimg = cursor.getString(cursor.getColumnIndex(EVENT_BGIMG));
                // Integer strings are kept as they are; anything else is taken as a file name, cut
                // to its last path segment and put after IMAGE_PATH. With IMAGE_PATH P, old/bg.png
                // and bg.png both become P followed by bg.png, while 5 stays 5.
                if(!Tool.isInteger(bgimg)){
                    if(bgimg.indexOf(File.separator)!=-1) {
                        String[] bgimgs = bgimg.split(File.separator);
                        int len = bgimgs.length;
                        bgimg = bgimgs[len - 1];
                        bgimg = IMAGE_PATH + bgimg;
                    }else{
                        bgimg = IMAGE_PATH + bgimg;
                    }
                }
                item.setBgImg(bgimg);

                item.setMemo(cursor.getString(cursor.getColumnIndex(EVENT_MEMO)));//备注
                item.setColor(cursor.getString(cursor.getColumnIndex(EVENT_COLOR)));//背景色
                item.setCatagory(cursor.getString(cursor.getColumnIndex(EVENT_CATAGORY)));//分类
                item.setExt(cursor.getString(cursor.getColumnIndex(EVENT_EXT)));//扩展字段

                // event_state is not read into the item.
                item.setCreateTime(cursor.getLong(cursor.getColumnIndex(EVENT_CRETIME)));//创建日期

                list.add(item);

            }
        }
        if(cursor != null) cursor.close();
        db.close();

        //按距离排序
        if(list != null && list.size()>0){
            // Ascending by the value EventItem.calcuDist returns; Collections.sort is stable, so
            // items with equal values keep their _id order.
            Collections.sort(list, new Comparator<EventItem>() {

                @Override
                public int compare(EventItem lhs, EventItem rhs) {
                    return Integer.compare(lhs.calcuDist(), rhs.calcuDist());
                }
            });
        }

        return list;
    }

    public EventItem find(String title){
        EventItem item = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Exact match on title; the loop overwrites item for each row, so with several rows of
        // that title the last one the cursor returns wins, and with none the result is null.
        Cursor cursor = db.query(TABLE,COLUMNS,EVENT_TITLE + "=?", new String[]{title},null,null,null);

        if(cursor != null && cursor.getCount() > 0){
            while (cursor.moveToNext()) {
                item = new EventItem();

                item.setId(cursor.getInt(cursor.getColumnIndex(EVENT_ID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(EVENT_TITLE)));
                item.setIdentifier(cursor.getString(cursor.getColumnIndex(EVENT_IDENT)));

                item.setDateType(cursor.getInt(cursor.getColumnIndex(EVENT_DTYPE)));
                item.setYear(cursor.getInt(cursor.getColumnIndex(EVENT_YEAR)));
                item.setMonth(cursor.getInt(cursor.getColumnIndex(EVENT_MONTH)));
                item.setDay(cursor.getInt(cursor.getColumnIndex(EVENT_DAY)));
                item.setHour(cursor.getInt(cursor.getColumnIndex(EVENT_HOUR)));
                item.setMinute(cursor.getInt(cursor.getColumnIndex(EVENT_MINUTE)));

                item.setCycle(cursor.getInt(cursor.getColumnIndex(EVENT_CYCLE)));
                item.setModeDistance(cursor.getInt(cursor.getColumnIndex(EVENT_MODE_DIST)));
                item.setModeExist(cursor.getInt(cursor.getColumnIndex(EVENT_MODE_EXIST)));
                item.setDelay(cursor.getInt(cursor.getColumnIndex(EVENT_DELAY)));
                item.setBefore(cursor.getString(cursor.getColumnIndex(EVENT_BEFORE)));
                item.setUnit(cursor.getString(cursor.getColumnIndex(EVENT_UNIT)));

                //非数字时视为文件名，拼接到图片目录下
                String bgimg = cursor.getString(cursor.getColumnIndex(EVENT_BGIMG));
                // Same image rule as in query: non-integer values become IMAGE_PATH plus the last
                // path segment.
                if(!Tool.isInteger(bgimg)){
                    if(bgimg.indexOf(File.separator)!=-1) {
                        String[] bgimgs = bgimg.split(File.separator);
                        int len = bgimgs.length;
                        bgimg = bgimgs[len - 1];
                        bgimg = IMAGE_PATH + bgimg;
                    }else{
                        bgimg = IMAGE_PATH + bgimg;
                    }
                }
                item.setBgImg(bgimg);

                item.setMemo(cursor.getString(cursor.getColumnIndex(EVENT_MEMO)));
                item.setColor(cursor.getString(cursor.getColumnIndex(EVENT_COLOR)));
                item.setCatagory(cursor.getString(cursor.getColumnIndex(EVENT_CATAGORY)));
                item.setExt(cursor.getString(cursor.getColumnIndex(EVENT_EXT)));

                item.setCreateTime(cursor.getLong(cursor.getColumnIndex(EVENT_CRETIME)));
            }
        }
        if(cursor != null) cursor.close();
        db.close();

        return item;
    }

    private void insertRow(String _id){
    }
}
