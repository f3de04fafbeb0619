/*
 * Holds one reminder event and converts it to and from a Parcel, a pipe-joined string and JSON,
 * and copies it through clone. Date fields follow Calendar conventions, with month counted from 0,
 * and a shared Calendar mirrors year, month and day when they arrive through setters. Display and
 * countdown methods hand the date to Lunar, using lunar arithmetic when dateType is 1 and solar
 * arithmetic otherwise. Events whose title contains 清明 have their day recomputed from a solar term
 * by qingming, which the constructors, getDay and calcuDist call, so a stored day can change just
 * by being read.
 */
package com.belrinor.remind.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrinor.remind.utils.Lunar;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class EventItem implements Parcelable  {
    /**
     * writeToParcel, toString, toJSON and clone never carry Id, so every copy made through those
     * paths comes back with Id 0 until setId is called.
     */
    private int Id;
    /**
     * 1 selects lunar handling in fmtDate, fmtYMD and calcuDist; every other value, including the
     * default 0, is treated as solar.
     */
    private int dateType;
    private int year;
    /**
     * Zero-based like Calendar.MONTH, which setMonth writes it into; this is why the formatters
     * print month+1.
     */
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int cycle;
    private int modeDistance;
    private int modeExist;
    private int delay;
    private String title;
    private String identifier;
    private String before;
    private String unit;
    private String bgImg;
    private String memo;
    private String color;
    private String catagory;
    private String ext;
    private long createTime;
    /**
     * Shared Calendar that only setYear, setMonth and setDay keep in step with the fields;
     * constructors and qingming assign the fields directly, so calcuDist copies year, month and
     * day into it before use. Its time of day stays at the moment of construction.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Separator for toString and the string constructor; splitting must escape it because | means
     * alternation in a regex.
     */
    private static String sep = "|";
    
    public void setId(int id) {
        Id = id;
    }

    public int getId() {
        return Id;
    }
    
    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        cal.set( Calendar.YEAR, year );
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
        cal.set( Calendar.MONTH, month );
    }

    public int getDay() {
        // Reading refreshes the day first for Qingming titles, so the result can differ from what
        // setDay stored.
        qingming();
        return day;
    }

    public void setDay(int day) {
        this.day = day;
        cal.set( Calendar.DAY_OF_MONTH, day );
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getCycle() {
        return cycle;
    }

    public void setModeExist(int modeExist) {
        this.modeExist = modeExist;
    }

    public int getModeExist() {
        return modeExist;
    }

    public void setModeDistance(int modeDistance) {
        this.modeDistance = modeDistance;
    }

    public int getModeDistance() {
        return modeDistance;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCatagory() {
        return catagory;
    }

    public void setCatagory(String catagory) {
        this.catagory = catagory;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long createTime(){
        return this.createTime;
    }
    
    public static final Creator<EventItem> CREATOR = new Creator<EventItem>() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem( in );
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };

    protected EventItem(Parcel in) {
        // this() runs first so cal gets the default time zone before any field is filled.
        this();
        // Reads follow the exact order and types of writeToParcel, from dateType through
        // createTime; any mismatch shifts every later field.
        this.dateType = in.readInt();
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.cycle = in.readInt();
        this.modeDistance = in.readInt();
        this.modeExist = in.readInt();
        this.delay = in.readInt();
        this.title = in.readString();
        this.identifier = in.readString();
        this.before = in.readString();
        this.unit = in.readString();
        this.bgImg = in.readString();
        this.memo = in.readString();
        this.color = in.readString();
        this.catagory = in.readString();
        this.ext = in.readString();
        this.createTime = in.readLong();
        // Runs after title is read, since qingming only acts on titles containing 清明.
        qingming();
    }

    /**
     * Parses the pipe-joined form of toString. Anything other than its 20 parts leaves the defaults
     * of the no-argument constructor in place. String.split drops trailing empty parts, so empty final
     * fields lower the count. A non-numeric number field throws NumberFormatException.
     */
    public EventItem(String eventStr){
        this();
        // The backslash makes | literal; an unescaped | matches the empty string, so split would
        // cut the text into single characters.
        String[] eles = eventStr.split( "\\" + sep );
        if (eles.length == 20){
            this.dateType = Integer.valueOf( eles[0] );
            this.year = Integer.valueOf( eles[1] );
            this.month = Integer.valueOf( eles[2] );
            this.day = Integer.valueOf( eles[3] );
            this.hour = Integer.valueOf( eles[4] );
            this.minute = Integer.valueOf( eles[5] );
            this.cycle = Integer.valueOf( eles[6] );
            this.modeDistance = Integer.valueOf( eles[7] );
            this.modeExist = Integer.valueOf( eles[8] );
            this.delay = Integer.valueOf( eles[9] );
            this.title = eles[10];
            this.identifier = eles[11];
            this.before = eles[12];
            this.unit = eles[13];
            this.bgImg = eles[14];
            this.memo = eles[15];
            this.color = eles[16];
            this.catagory = eles[17];
            this.ext = eles[18];
            if (eles.length > 18){
                this.createTime = Long.valueOf( eles[19] );
            } else {
                Date now = new Date();
                this.createTime = now.getTime();
            }
            // Called after title is assigned so a Qingming event gets its current term day.
            qingming();
        }
    }

    public EventItem(){
        // Title is still null here, so the qingming call below returns at once; the other
        // constructors call it again after assigning title.
        cal.setTimeZone( TimeZone.getDefault() );
        qingming();
    }

    public EventItem(
            int dateType, 
            int year, 
            int month, 
            int day, 
            int hour, 
            int minute, 
            int cycle,
            int modeDistance,
            int modeExist,
            int delay,
            String title,
            String identifier,
            String before,
            String unit,
            String bgImg,
            String memo,
            String color,
            String catagory,
            String ext,
            long createTime
    ){
        // Fields are assigned directly rather than through setters, so cal is not updated with
        // year, month and day.
        this();
        this.dateType = dateType;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.cycle = cycle;
        this.modeDistance = modeDistance;
        this.modeExist = modeExist;
        this.delay = delay;
        this.title = title;
        this.identifier = identifier;
        this.before = before;
        this.unit = unit;
        this.bgImg = bgImg;
        this.memo = memo;
        this.color = color;
        this.catagory = catagory;
        this.ext = ext;
        this.createTime = createTime;
        qingming();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // This order is the contract the Parcel constructor reads back; a new field must go into
        // the same position on both sides.
        dest.writeInt( dateType );
        dest.writeInt( year );
        dest.writeInt( month );
        dest.writeInt( day );
        dest.writeInt( hour );
        dest.writeInt( minute );
        dest.writeInt( cycle );
        dest.writeInt( modeDistance );
        dest.writeInt( modeExist );
        dest.writeInt( delay );
        dest.writeString( title );
        dest.writeString( identifier );
        dest.writeString( before );
        dest.writeString( unit );
        dest.writeString( bgImg );
        dest.writeString( memo );
        dest.writeString( color );
        dest.writeString( catagory );
        dest.writeString( ext );
        dest.writeLong( createTime );
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Produces the 20 parts in the order the string constructor reads them. A null string
        // field prints as null and is read back as that literal text, and a | inside a text field
        // adds parts, so the string constructor then keeps its defaults.
        sb.append( dateType )
                .append( sep )
                .append( year )
                .append( sep )
                .append( month )
                .append( sep )
                .append( day )
                .append( sep )
                .append( hour )
                .append( sep )
                .append( minute )
                .append( sep )
                .append( cycle )
                .append( sep )
                .append( modeDistance )
                .append( sep )
                .append( modeExist )
                .append( sep )
                .append( delay )
                .append( sep )
                .append( title )
                .append( sep )
                .append( identifier )
                .append( sep )
                .append( before )
                .append( sep )
                .append( unit )
                .append( sep )
                .append( bgImg )
                .append( sep )
                .append( memo )
                .append( sep )
                .append( color )
                .append( sep )
                .append( catagory )
                .append( sep )
                .append( ext )
                .append( sep )
                .append( createTime );
        return sb.toString();
    }

    public String fmtDate(){
        StringBuffer sb = new StringBuffer();
        // For lunar events, the cMonth and cDay texts from Lunar.solar2lunar are appended with no
        // separator.
        if(dateType == 1){
            Lunar lunar = new Lunar();
            HashMap<String,Object> data = lunar.solar2lunar(year, month, day);
            sb.append( data.get( "cMonth" ) );
            sb.append( data.get("cDay") );
        } else {
            // month is zero-based, so month < 9 means the printed month+1 has one digit; month 2
            // and day 5 give 03月05日.
            if (month < 9){
                sb.append( "0" );
            }
            sb.append( month+1 );
            sb.append( "月" );
            if (day < 10){
                sb.append( "0" );
            }
            sb.append( day );
            sb.append( "日" );
        }
        return sb.toString();
    }

    public String fmtYMD(){
        StringBuffer sb = new StringBuffer();
        Lunar lunar = new Lunar();
        // Here the title must equal 清明节 ignoring case, a stricter test than the substring check in
        // qingming.
        if ("清明节".equalsIgnoreCase( title )){
            Date curDate = new Date();
            Calendar curCal = Calendar.getInstance();
            curCal.setTime( curDate );
            int curYear = curCal.get( Calendar.YEAR );
            int curMonth = curCal.get( Calendar.MONTH );
            int curDay = curCal.get( Calendar.DAY_OF_MONTH );
            // Term 7 from Lunar.getTerm serves as the Qingming day; if the stored month and day
            // are already past this year, next year's term and year are used instead.
            int date = lunar.getTerm( curYear, 7 );
            if (curMonth > month || ( curMonth == month && curDay > day )){
                curYear++;
                date = lunar.getTerm( curYear, 7 );
            }
            // Month is printed as April and a single 0 goes before the term day, so a term day of
            // 5 in year Y prints Y.04.05.
            sb.append( curYear );
            sb.append( ".04.0" );
            sb.append( date );
        }
        else if (dateType == 1){
            // futureLunarDay returns the solar Date of the coming occurrence; converting that back
            // gives the lunar year, month and day texts appended without separators.
            Date solor = lunar.futureLunarDay( year, month, day );
            HashMap<String, Object> map = lunar.solar2lunar( solor );
            sb.append( map.get( "cYear" ) );
            sb.append( map.get("cMonth") );
            sb.append( map.get( "cDay" ) );
        } else {
            // Only the year comes from the upcoming occurrence, while month and day print from the
            // fields: month 11 and day 25 print Y.12.25, with Y that occurrence's year.
            Date solor = lunar.futureSolorDay( month, day );
            Calendar fcal = Calendar.getInstance();
            fcal.setTime( solor );
            sb.append( fcal.get( Calendar.YEAR ) );
            sb.append( "." );
            if (month < 9){
                sb.append( "0" );
            }
            sb.append( month+1 );
            sb.append( "." );
            if (day < 10){
                sb.append( "0" );
            }
            sb.append( day );
        }
        return sb.toString();
    }

    public String fmtTime(){
        StringBuffer sb = new StringBuffer();
        // Pads each part to two digits: hour 7 and minute 5 give 07:05.
        if (hour < 10){
            sb.append( "0" );
        }
        sb.append( hour );
        sb.append( ":" );
        if (minute < 10){
            sb.append( "0" );
        }
        sb.append( minute );
        return sb.toString();
    }

    public String distance(){
        int dis = calcuDist();
        // A distance of 0 prints 今天, and 3 prints 还有3天.
        return dis == 0 ? "今天" : "还有" + dis  + "天";
    }

    public int calcuDist(){
        // Refreshes a Qingming day before measuring, so the count uses the current term.
        qingming();
        int result = 0;
        Lunar lunar = new Lunar();
        if (dateType == 1){
            // cal is reloaded from the fields because constructors and qingming assign them
            // without going through the setters.
            cal.set( Calendar.YEAR, year );
            cal.set( Calendar.MONTH, month );
            cal.set( Calendar.DAY_OF_MONTH, day );
            result = lunar.distanceLunar( cal.getTime() );
        } else {
            // Solar distance takes only month and day; the stored year plays no part.
            result = lunar.distanceSolar( month,day );
        }
        return result;
    }

    public String exist(){
        Lunar lunar = new Lunar();
        // Lunar.existDays counts from the stored year, month and day, and the count is returned as
        // text.
        return String.valueOf( lunar.existDays( year,month,day ));
    }

    // Qingming falls on a solar term, so its day is recomputed for this or next year
    private void qingming(){
        // Matches any title containing 清明; other titles, and a null title, leave day untouched.
        if (title != null && title.indexOf( "清明" ) != -1){
            Lunar lunar = new Lunar();
            Date curDate = new Date();
            Calendar curCal = Calendar.getInstance();
            curCal.setTimeZone( TimeZone.getDefault() );
            curCal.setTime( curDate );
            int curYear = curCal.get( Calendar.YEAR );
            int curMonth = curCal.get( Calendar.MONTH );
            int curDay = curCal.get( Calendar.DAY_OF_MONTH );
            int date = lunar.getTerm( curYear, 7 );
            // Compares today with the stored month and with the day as it was before this call
            // overwrites it; only a date already past moves to next year's term, and month itself
            // never changes.
            if (curMonth > month || (curMonth == month && curDay > day)){
                date =  lunar.getTerm( curYear + 1, 7 );
            }
            // Assigned directly, so cal keeps its old day until calcuDist reloads it.
            day = date;
        }
    }

    public static EventItem jsonToEvent(JSONObject jsonEvent){
        // Filled through setters so cal follows year, month and day. No qingming call is made, so
        // a Qingming day is only refreshed when read.
        EventItem result = new EventItem();
        // Keys match toJSON, including the lowercase datetype. Missing int keys give 0, missing
        // long keys give 0, and missing string keys give an empty string.
        result.setDateType( jsonEvent.optInt( "datetype", 0 ) );
        result.setYear( jsonEvent.optInt( "year" ) );
        result.setMonth( jsonEvent.optInt( "month" ) );
        result.setDay( jsonEvent.optInt( "day" ) );
        result.setHour( jsonEvent.optInt( "hour" ) );
        result.setMinute( jsonEvent.optInt( "minute" ) );
        result.setCycle( jsonEvent.optInt( "cycle" ) );
        result.setModeDistance( jsonEvent.optInt( "modeDistance" ) );
        result.setModeExist( jsonEvent.optInt( "modeExist" ) );
        result.setDelay( jsonEvent.optInt( "delay" ) );
        result.setTitle( jsonEvent.optString( "title" ) );
        result.setIdentifier( jsonEvent.optString( "identifier" ) );
        result.setBefore( jsonEvent.optString( "before" ) );
        result.setUnit( jsonEvent.optString( "unit" ) );
        result.setBgImg( jsonEvent.optString( "bgImg" ) );
        result.setMemo( jsonEvent.optString( "memo" ) );
        result.setColor( jsonEvent.optString( "color" ) );
        result.setCatagory( jsonEvent.optString( "catagory" ) );
        result.setExt( jsonEvent.optString( "ext" ) );
        result.setCreateTime( jsonEvent.optLong( "createTime" ) );

        return result;
    }

    public JSONObject toJSON(){
        JSONObject result = new JSONObject(  );
        // Any exception from put is printed, and the partly filled object is still returned.
        try{
            result.put( "datetype", dateType );
            result.put( "year", year );
            result.put( "month", month );
            result.put( "day", day );
            result.put( "hour", hour );
            result.put( "minute", minute );
            result.put( "cycle", cycle );
            result.put( "modeDistance", modeDistance );
            result.put( "modeExist", modeExist );
            result.put( "delay", delay );
            // Putting a null value removes the key, so null strings are left out and come back
            // from jsonToEvent as empty strings.
            result.put( "title", title );
            result.put( "identifier", identifier );
            result.put( "before", before );
            result.put( "unit", unit );
            // Only the last path segment is stored: "a/b/bg.png" becomes "bg.png". A null bgImg
            // leaves the key out.
            String imgUrl = bgImg;
            if (imgUrl != null && imgUrl.indexOf( File.separator ) != -1){
                String[] eles = imgUrl.split( File.separator );
                imgUrl = eles[eles.length - 1];
            }
            result.put( "bgImg", imgUrl );
            result.put( "memo", memo );
            result.put( "color", color );
            result.put( "catagory", catagory );
            result.put( "ext", ext );
            result.put( "createTime", createTime );
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public EventItem clone() {
        // Copies through setters so the new cal matches year, month and day; Id is not copied.
        // Object.clone is never called, so the class needs no Cloneable.
        EventItem result = new EventItem();
        result.setDateType( dateType );
        result.setYear( year );
        result.setMonth( month );
        result.setDay( day );
        result.setHour( hour );
        result.setMinute( minute );
        result.setCycle( cycle );
        result.setModeDistance( modeDistance );
        result.setModeExist( modeExist );
        result.setDelay( delay );
        result.setTitle( title );
        result.setIdentifier(identifier);
        result.setBefore( before );
        result.setUnit( unit );
        result.setBgImg( bgImg );
        result.setMemo( memo );
        result.setColor( color );
        result.setCatagory( catagory );
        result.setExt( ext );
        result.setCreateTime( createTime );

        return result;
    }
}
