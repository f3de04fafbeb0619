/*
 * Carries a category name with three integer attributes (level, state and count) and passes them
 * between Android components as a Parcelable.
 */
package com.belrinor.remind.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class CatagoryItem implements Parcelable {
    private String catagory;
    private int level;
    private int state;
    private int count;

    /**
     * CREATOR rebuilds each instance through the Parcel constructor and sizes arrays, as Android
     * requires for any Parcelable.
     */
    public static final Creator<CatagoryItem> CREATOR = new Creator<CatagoryItem>() {
        @Override
        public CatagoryItem[] newArray(int size) {
            return new CatagoryItem[size];
        }

        @Override
        public CatagoryItem createFromParcel(Parcel source) {
            return new CatagoryItem( source );
        }
    };

    public String getCatagory() {
        return catagory;
    }

    public void setCatagory(String catagory) {
        this.catagory = catagory;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public CatagoryItem(String catagory, int level, int state, int count) {
        this.catagory = catagory;
        this.level = level;
        this.state = state;
        this.count = count;
    }

    /**
     * Reads a string, then level, state and count, in exactly the order and types writeToParcel
     * writes them; changing one side without the other misassigns every later field.
     */
    public CatagoryItem( Parcel in ) {
        this.catagory = in.readString();
        this.level = in.readInt();
        this.state = in.readInt();
        this.count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( catagory );
        dest.writeInt( level );
        dest.writeInt( state );
        dest.writeInt( count );
    }

    @Override
    public String toString() {
        // Joins the four fields with commas: category "work" with level 2, state 0 and count 5
        // gives work,2,0,5, and a null category prints as null.
        return catagory + "," + level + "," + state + "," + count;
    }
}
