/*
 * Holds a user's profile (head image, nickname, phone, Weixin account, VIP flag and user id) and
 * moves it between Android components as a Parcelable. The VIP flag is stored as an int: isVip
 * turns it into a boolean while getIsVip returns the raw number. toString joins all six fields
 * with |.
 */
package com.belrinor.remind.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private String headimg;
    private String nickName;
    private String phone;
    private String weixin;
    /**
     * Only 1 counts as VIP in isVip; 0, 2 or any other value reads as not VIP.
     */
    private int isVip;
    private String userid;
    
    /**
     * Leaves every string null and isVip 0, so isVip() reports false.
     */
    public UserInfo(){}
    
    public UserInfo(String headimg, String nickName, String phone, String weixin, int isVip, String userid) {
        this.headimg = headimg;
        this.nickName = nickName;
        this.phone = phone;
        this.weixin = weixin;
        this.isVip = isVip;
        this.userid = userid;
    }
    
    public String getHeadimg() {
        return headimg;
    }
    
    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }
    
    public String getNickName() {
        return nickName;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public String getWeixin() {
        return weixin;
    }
    
    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
    
    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }
    
    public int getIsVip() {
        return isVip;
    }
    
    public boolean isVip() {
        return isVip == 1 ? true : false;
    }
    
    public void setUserid(String userid) {
        this.userid = userid;
    }
    
    public String getUserid() {
        return userid;
    }
    
    /**
     * CREATOR passes each parcel to the protected constructor and sizes arrays for Android.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo( in );
        }
        
        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
    
    /**
     * Reads four strings, then the int, then the last string, in exactly the order writeToParcel
     * writes them; a change on one side must be made on the other.
     */
    protected UserInfo(Parcel in) {
        this.headimg = in.readString();
        this.nickName = in.readString();
        this.phone = in.readString();
        this.weixin = in.readString();
        this.isVip = in.readInt();
        this.userid = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( headimg );
        dest.writeString( nickName );
        dest.writeString( phone );
        dest.writeString( weixin );
        dest.writeInt( isVip );
        dest.writeString( userid );
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Fields appear in declaration order, with isVip as a number between weixin and userid,
        // and a null field prints as null.
        sb.append( headimg )
                .append( "|" )
                .append( nickName )
                .append( "|" )
                .append( phone )
                .append( "|" )
                .append( weixin )
                .append( "|" )
                .append( isVip )
                .append( "|" )
                .append( userid );
        return sb.toString();
    }
}
