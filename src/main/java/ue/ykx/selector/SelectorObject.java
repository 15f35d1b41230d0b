package ue.ykx.selector;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One choice of the common selectors: an id and the name shown in the list. Callers put a list of
 * these in the "selector" extra (as a Serializable list) and the selectors read it back as a
 * parcelable list, so it is both.
 */
public class SelectorObject implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public SelectorObject() {
    }

    protected SelectorObject(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<SelectorObject> CREATOR = new Creator<SelectorObject>() {
        @Override
        public SelectorObject createFromParcel(Parcel in) {
            return new SelectorObject(in);
        }

        @Override
        public SelectorObject[] newArray(int size) {
            return new SelectorObject[size];
        }
    };
}
