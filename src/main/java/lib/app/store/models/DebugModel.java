/*
 * Minimal model for debug_table with an integer _id and a data string. It can be built empty or
 * from a Parcel through CREATOR.
 */
package lib.app.store.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DebugModel extends Model {


    private static final String TABLE = "debug_table";
    /**
     * Position 1 is the data column that getData and setData use.
     */
    public static final ModelField[] holders =
            new ModelField[]{
                    new ModelField("_id", Types.INT),
                    new ModelField("data", Types.STRING)
            };

    public DebugModel() {
        super();
    }

    public DebugModel(Parcel parcel) {
        super(parcel);
    }

    @Override
    public String getTable()
    {
        return TABLE;
    }

    /**
     * Casts values[1] directly instead of going through Utils as AppModel does, so a String or
     * null is expected there.
     */
    public String getData(){return (String)values[1];}
    public void setData(String value){values[1] = value;}

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    public static final Parcelable.Creator<DebugModel> CREATOR = new Parcelable.Creator<DebugModel>() {
        @Override
        public DebugModel createFromParcel(Parcel in) {
            return new DebugModel(in);
        }

        @Override
        public DebugModel[] newArray(int size) {
            return new DebugModel[size];
        }
    };
}
