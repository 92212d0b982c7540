/*
 * Holds one clid record as an immutable value: identity, type, application, version, timestamp and
 * clid string. It is Parcelable so it can cross process or component boundaries. CREATOR reads the
 * fields in exactly the order writeToParcel writes them, which differs from the constructor's
 * parameter order. equals and hashCode cover all six fields, and toLog renders them for logging.
 */
package ru.yandex.common.clid;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import android.text.TextUtils;

public class ClidItem implements Parcelable {

    /**
     * The read order must mirror writeToParcel (identity, application, type, version, time, clid);
     * any mismatch silently swaps fields.
     */
    public static final Creator<ClidItem> CREATOR = new Creator<ClidItem>() {
        @Override
        public ClidItem createFromParcel(final Parcel in) {
            String identity = in.readString();
            String application = in.readString();
            String type = in.readString();
            int version = in.readInt();
            long time = in.readLong();
            String clid = in.readString();
            // Reorders the fields into the constructor's order, where type comes before
            // application.
            return new ClidItem(identity, type, application, version, time, clid);
        }

        @Override
        public ClidItem[] newArray(final int size) {
            return new ClidItem[size];
        }
    };

    @NonNull
    private final String identity;
    @NonNull
    private final String type;
    @NonNull
    private final String application;
    private final int version;
    private final long time;
    @NonNull
    private final String clid;

    public ClidItem(@NonNull final String identity, @NonNull final String type, @NonNull final String application,
            final int version, final long time, @NonNull final String clid) {
        this.identity = identity;
        this.type = type;
        this.application = application;
        this.version = version;
        this.time = time;
        this.clid = clid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Application is written before type. CREATOR depends on this order.
        out.writeString(identity);
        out.writeString(application);
        out.writeString(type);
        out.writeInt(version);
        out.writeLong(time);
        out.writeString(clid);
    }

    @Override
    public int hashCode() {
        int result = identity.hashCode();
        result = 31 * result + application.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + version;
        // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + clid.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object item) {
        boolean result = false;

        // Because this uses instanceof, a subclass instance can compare equal to a ClidItem.
        if (item instanceof ClidItem) {
            final ClidItem clidItem = ((ClidItem) item);
            // TextUtils.equals treats two nulls as equal, so the comparison does not throw even if
            // a field arrives null from a parcel.
            result = TextUtils.equals(identity, clidItem.identity) &&
                    TextUtils.equals(type, clidItem.type) &&
                    TextUtils.equals(application, clidItem.application) &&
                    version == clidItem.version &&
                    time == clidItem.time &&
                    TextUtils.equals(clid, clidItem.clid);
        }

        return result;
    }

    @NonNull
    public String getIdentity() {
        return identity;
    }

    @NonNull
    public String getApplication() {
        return application;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public long getTime() {
        return time;
    }

    @NonNull
    public String getClid() {
        return clid;
    }

    /**
     * Produces a form like "{ identity :x | type :y | ... | clid :z }".
     */
    public String toLog() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ ")
                .append("identity :").append(identity).append(" | ")
                .append("type :").append(type).append(" | ")
                .append("application :").append(application).append(" | ")
                .append("version :").append(version).append(" | ")
                .append("timestamp :").append(time).append(" | ")
                .append("clid :").append(clid)
                .append(" }");
        return builder.toString();
    }
}
