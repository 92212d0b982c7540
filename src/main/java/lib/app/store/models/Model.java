package lib.app.store.models;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import lib.app.store.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Model implements Parcelable {
    /**
     * Set to true by every init call; a subclass that assigns its own ids can clear it in its
     * constructor after init has run, which keeps the id column in ContentValues even at -1, drops
     * autoincrement from the CREATE TABLE text and changes getDBHash.
     */
    protected boolean IS_AUTOINCREMENT;

    /**
     * Storage kinds for a column; each maps to a SQL type in getType and to an encoding in every
     * converter switch, so a new constant needs a case in each of those switches, whose default
     * throws IllegalStateException.
     */
    protected enum Types {
        INT,
        LONG,
        STRING,
        BOOLEAN,
        FLOAT,
        DOUBLE,
        DATE,
        ARRAY_OF_STRING,
        BLOB
    }

    /**
     * One column: its name, its kind and whether it joins the table index; its position in the
     * getFields array is its slot number in values.
     */
    protected static class ModelField {
        String columnName;
        Types  columnType;
        boolean isIndex;

        public ModelField(String name, Types type) {
            columnName = name;
            columnType = type;
            isIndex = false;
        }

        public ModelField(String name, Types type, boolean index) {
            columnName = name;
            columnType = type;
            isIndex = index;
        }
    }

    /**
     * One boxed value per field in getFields order; slot 0 starts at Integer -1 for an unsaved
     * model, and after a cursor or parcel read its box type follows fields[0].columnType.
     */
    protected Object[] values;

    /**
     * Subclasses need a public no-argument constructor, because the static helpers create
     * instances through Class.newInstance.
     */
    public Model() {
        init();
    }

    /**
     * init sizes and defaults the array first, then readFromParcel overwrites every slot in field
     * order.
     */
    public Model(Parcel in) {
        init();

        readFromParcel(in);
    }

    /**
     * Called from the constructor, before any subclass field initializer runs, so getFields must
     * not depend on subclass instance state. The loop starts at 1, leaving slot 0 at -1; DATE
     * defaults to the epoch and BLOB to null.
     */
    public void init() {
        IS_AUTOINCREMENT = true;
        values = new Object[getFields().length];
        values[0] = -1;
        ModelField fields[] = getFields();
        for (int i = 1; i < fields.length; i++) {
            switch (fields[i].columnType) {
                case INT:
                    values[i] = 0;
                    break;
                case LONG:
                    values[i] = 0L;
                    break;
                case STRING:
                    values[i] = "";
                    break;
                case BOOLEAN:
                    values[i] = false;
                    break;
                case FLOAT:
                    values[i] = 0.0f;
                    break;
                case DOUBLE:
                    values[i] = 0.0;
                    break;
                case DATE:
                    values[i] = longToDate(0L);
                    break;
                case ARRAY_OF_STRING:
                    values[i] = new ArrayList<String>();
                    break;
                case BLOB:
                    values[i] = null;
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }

        }
    }

    public Integer getId() {
        return Utils.obj2int(values[0]);
    }

    public void setId(int id) {
        values[0] = id;
    }

    protected int getIntField(int numField) {
        return Utils.obj2int(values[numField]);
    }

    protected long getLongField(int numField) {
        return Utils.obj2long(values[numField]);
    }

    protected boolean getBoolField(int numField) {
        return Utils.obj2bool(values[numField]);
    }

    /**
     * Decodes the stored bytes on each call; a null or empty slot, an array that cannot be
     * decoded, or an OutOfMemoryError during decoding all yield null, and errors are logged.
     */
    protected Bitmap getBitmapField(int numField) {
        Bitmap bitmap = null;
        try {
            byte[] bits = (byte[]) values[numField];
            if (bits != null && bits.length != 0)
                bitmap = BitmapFactory.decodeByteArray(bits, 0, bits.length);
        } catch (Exception | OutOfMemoryError e) {
            Utils.printStackTrace(e);
        }
        return bitmap;
    }

    /**
     * Stores the bitmap as PNG bytes; PNG is lossless, so the quality argument of 50 has no
     * effect. A null bitmap clears the slot.
     */
    protected void setBitmapField(int numField, Bitmap bitmap) {
        if (bitmap == null)
            values[numField] = null;
        else {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, blob);
            values[numField] = blob.toByteArray();
        }
    }

    /**
     * Copies slot references, not contents, so Date, list and byte-array values end up shared by
     * both models and a change made through one shows in the other. The target needs at least as
     * many slots, which holds when it has the same field list.
     */
    public void copyTo(Model model) {
        System.arraycopy(values, 0, model.values, 0, values.length);
    }

    /**
     * Creates the target through its public no-argument constructor, then shallow-copies into it;
     * any failure is logged and yields null, so callers must check the result.
     */
    public <T extends Model> T clone(Class<T> className) {
        T res = null;
        try {
            res = className.newInstance();
            copyTo(res);
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = null;
        }
        return res;
    }

    /**
     * A missing key and a JSON null both give an empty string; a present value of any JSON type is
     * passed to Utils.obj2string.
     */
    protected String getStringValue(JSONObject json, String name)
            throws JSONException {
        return Utils.obj2string((json.has(name) && !json.isNull(name)) ? json
                .get(name) : "");
    }

    /**
     * A missing key or JSON null gives 0; a present value that is not a number makes getInt throw
     * JSONException to the caller.
     */
    protected int getIntValue(JSONObject json, String name)
            throws JSONException {
        return (json.has(name) && !json.isNull(name)) ? json.getInt(name) : 0;
    }

    /**
     * A missing key or JSON null gives false; a present non-boolean value throws JSONException.
     */
    protected boolean getBoolValue(JSONObject json, String name)
            throws JSONException {
        return (json.has(name) && !json.isNull(name)) ? json.getBoolean(name) : false;
    }

    /**
     * Must list the id column first, since slot 0 is treated as the id, and must return the same
     * fields in the same order on every call, because slot numbers and parcel layout come from it.
     */
    public abstract ModelField[] getFields ();

    /**
     * Reads the cursor's current row without moving it; returns null if the class cannot be
     * created or a column cannot be read.
     */
    public static <T extends Model> T buildFromCursor(Cursor cursor, Class<T> className) {
        T res = null;
        try {
            res = className.newInstance();
            res.readFromCursor(cursor);
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = null;
        }
        return res;
    }

    /**
     * Columns are matched by name, so a projection that lacks some columns leaves those slots at
     * their earlier values, which are the init defaults for a fresh model.
     */
    public void readFromCursor(Cursor cursor) {
        String curStr;
        ModelField fields[] = getFields();
        int index;
        for (int i = 0; i < fields.length; i++) {
            index = cursor.getColumnIndex(fields[i].columnName);
            if (index >= 0) {
                switch (fields[i].columnType) {
                    case INT:
                        values[i] = cursor.getInt(index);
                        break;
                    case LONG:
                        values[i] = cursor.getLong(index);
                        break;
                    case STRING:
                        values[i] = cursor.getString(index);
                        break;
                    case BOOLEAN:
                        values[i] = (cursor.getInt(index) != 0);
                        break;
                    case FLOAT:
                        values[i] = cursor.getFloat(index);
                        break;
                    case DOUBLE:
                        values[i] = cursor.getDouble(index);
                        break;
                    case DATE:
                        // Dates are stored as text holding epoch milliseconds, e.g. "1000" is one
                        // second after the epoch; a null or non-numeric value throws
                        // NumberFormatException and is replaced by the current time.
                        curStr = cursor.getString(index);
                        try {
                            values[i] = longToDate(Long.parseLong(curStr));
                        } catch (NumberFormatException exc) {
                            values[i] = new Date();
                        }
                        break;
                    case ARRAY_OF_STRING:
                        // Splits on semicolons, e.g. "a;b" gives [a, b]; Arrays.asList returns a
                        // fixed-size list, so adding to it later throws, unlike the ArrayList that
                        // init or a parcel read provide.
                        String[] arrayStr = TextUtils.split(cursor.getString(index), ";");
                        values[i] = Arrays.asList(arrayStr);
                        break;
                    case BLOB:
                        try {
                            // Reading a column that is not a blob can throw here; the slot becomes
                            // null instead of failing the whole row.
                            values[i] = cursor.getBlob(index);
                        }catch (Exception e) {
                            values[i] = null;
                        }
                        break;
                    default:
                        throw new IllegalStateException("Wrong type");
                }
            }
        }
    }

    /**
     * Table name used for SQL statements, the content URI path and UriMatcher registration.
     */
    public abstract String getTable();

    public ContentValues buildContentValues() {
        return buildContentValues(null);
    }

    /**
     * Names in excludeFields are skipped, so an update built from this result leaves those columns
     * untouched; a null set includes every field.
     */
    public ContentValues buildContentValues(HashSet<String> excludeFields) {
        ContentValues res = new ContentValues();
        int firstIndex = 0;
        // an unsaved model leaves the id column out so the database assigns it
        if (IS_AUTOINCREMENT && Utils.obj2long(values[0]) == -1L)
            firstIndex = 1;

        ModelField fields[] = getFields();
        for (int i = firstIndex; i < fields.length; i++) {
            if (excludeFields != null && excludeFields.contains(fields[i].columnName))
                continue;
            switch (fields[i].columnType) {
                case INT:
                    res.put(fields[i].columnName, Utils.obj2int(values[i]));
                    break;
                case LONG:
                    res.put(fields[i].columnName, Utils.obj2long(values[i]));
                    break;
                case STRING:
                    res.put(fields[i].columnName, Utils.obj2string(values[i]));
                    break;
                case BOOLEAN:
                    res.put(fields[i].columnName, Utils.obj2bool(values[i]));
                    break;
                case FLOAT:
                    res.put(fields[i].columnName, Utils.obj2float(values[i]));
                    break;
                case DOUBLE:
                    res.put(fields[i].columnName, Utils.obj2double(values[i]));
                    break;
                // Written as a decimal string of epoch milliseconds to match readFromCursor, e.g.
                // one second after the epoch becomes "1000"; a null Date throws
                // NullPointerException here.
                case DATE:
                    Date date = (Date) values[i];
                    long dateLong = date.getTime();
                    String dateStr = Long.toString(dateLong);
                    res.put(fields[i].columnName, dateStr);
                    break;
                // Joined with semicolons, so an element containing a semicolon comes back as two
                // elements from readFromCursor; an empty list is stored as an empty string.
                case ARRAY_OF_STRING:
                    List<String> list = (List<String>) values[i];
                    String join = TextUtils.join(";", list);
                    res.put(fields[i].columnName, join);
                    break;
                case BLOB:
                    res.put(fields[i].columnName, (byte[]) values[i]);
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
        return res;
    }

    /**
     * Reads slots in field order and must mirror writeToParcel exactly; a parcel written with
     * another field list is read into the wrong slots.
     */
    public void readFromParcel(Parcel parcel) {
        ModelField fields[] = getFields();
        for (int i = 0; i < fields.length; i++) {
            switch (fields[i].columnType) {
                case INT:
                    values[i] = parcel.readInt();
                    break;
                case LONG:
                    values[i] = parcel.readLong();
                    break;
                case STRING:
                    values[i] = parcel.readString();
                    break;
                case BOOLEAN:
                    boolean value = parcel.readInt() != 0;
                    values[i] = value;
                    break;
                case FLOAT:
                    values[i] = parcel.readFloat();
                    break;
                case DOUBLE:
                    values[i] = parcel.readDouble();
                    break;
                case DATE:
                    values[i] = longToDate(parcel.readLong());
                    break;
                case ARRAY_OF_STRING:
                    ArrayList<String> list = new ArrayList<>();
                    parcel.readStringList(list);
                    values[i] = list;
                    break;
                case BLOB:
                    // BLOB carries an extra length prefix from writeToParcel; a written length of
                    // 0 comes back as null, and readByteArray needs an array of exactly the
                    // written size.
                    int size = parcel.readInt();
                    if (size > 0) {
                        byte v[] = new byte[size];
                        parcel.readByteArray(v);
                        values[i] = v;
                    } else
                        values[i] = null;
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one entry per field in getFields order; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ModelField fields[] = getFields();
        for (int j = 0; j < fields.length; j++) {
            switch (fields[j].columnType) {
                case INT:
                    parcel.writeInt(getIntField(j));
                    break;
                case LONG:
                    parcel.writeLong(getLongField(j));
                    break;
                case STRING:
                    parcel.writeString(Utils.obj2string(values[j]));
                    break;
                case BOOLEAN:
                    parcel.writeInt(((boolean) values[j]) ? 1 : 0);
                    break;
                case FLOAT:
                    parcel.writeFloat((float) values[j]);
                    break;
                case DOUBLE:
                    parcel.writeDouble((Double) values[j]);
                    break;
                case DATE:
                    parcel.writeLong(((Date) values[j]).getTime());
                    break;
                case ARRAY_OF_STRING:
                    parcel.writeStringList((List<String>) values[j]);
                    break;
                // The length goes first and the array follows only when non-empty, so an empty
                // array and null are both written as a lone 0.
                case BLOB:
                    byte v[] = (byte[]) values[j];
                    if (v != null) {
                        parcel.writeInt(v.length);
                        if (v.length > 0)
                            parcel.writeByteArray(v);
                    } else
                        parcel.writeInt(0);
                    break;
                default:
                    throw new IllegalStateException("Wrong type");
            }
        }
    }

    /**
     * SQL column type per kind: BOOLEAN is stored as integer 0 or 1, and DATE and ARRAY_OF_STRING
     * as text because of their string encodings.
     */
    private static String getType(Types type) {
        switch (type) {
            case INT:
                return "integer";
            case LONG:
                return "long";
            case STRING:
                return "text";
            case BOOLEAN:
                return "integer";
            case FLOAT:
                return "real";
            case DOUBLE:
                return "real";
            case DATE:
                return "text";
            case ARRAY_OF_STRING:
                return "text";
            case BLOB:
                return "blob";
            default:
                throw new IllegalStateException("Wrong type");
        }
    }

    /**
     * Checks each slot except the id for null, last to first; a BLOB left at its null default, or
     * a STRING read from a SQL NULL, makes it return false.
     */
    public boolean isValid() {
        ModelField fields[] = getFields();
        for (int i = fields.length - 1; i > 0; i--) {
            if (values[i] == null) {
                return false;
            }
        }
        return true;
    }

    public Uri buildUri() {
        return Uri.parse("content://" + CommonDbProvider.AUTHORITY + "/" + getTable());
    }

    public static Uri buildUri(String table) {
        return Uri.parse("content://" + CommonDbProvider.AUTHORITY + "/" + table);
    }

    public static <T extends Model> ModelCursorLoader<T> getLoader(Context context, Class<T> className) {
        return getLoader(context, className, null, null, null);
    }

    public static <T extends Model> ModelCursorLoader<T> getLoader(Context context, Class<T> className, String selection, String sortOrder) {
        return getLoader(context, className, selection, null, sortOrder);
    }

    /**
     * Instantiates the class only to get its URI; the loader gets a null projection, meaning all
     * columns, and a ModelCreator for the class. Returns null if the class cannot be created.
     */
    public static <T extends Model> ModelCursorLoader<T> getLoader(Context context, Class<T> className, String selection, String selectionArgs[], String sortOrder) {
        ModelCursorLoader<T> res = null;
        try {
            res = new ModelCursorLoader<>(context, className.newInstance().buildUri(), null, selection, selectionArgs, sortOrder, new ModelCreator<T>(className));
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = null;
        }
        return res;
    }

    /**
     * Inserts all models in one batch against the first model's table, so the list must hold a
     * single model type. Ids assigned by the database are not copied back, and a failure is only
     * logged, so the caller cannot tell whether rows were written.
     */
    public static <T extends Model> void putModelsToDB(ArrayList<T> models, Context context) {
        if (models == null || models.size() == 0)
            return;
        Uri uri = buildUri(models.get(0).getTable());
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (T model : models) {
            ContentValues values = model.buildContentValues();
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values)
                    .build());
        }
        try {
            context.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, operations);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Matches the row by id; a subclass may override this and getSelectionArgs to match by another
     * key, and both update helpers use what they return.
     */
    protected String getSelection() {
        return BaseColumns._ID + "=?";
    }

    /**
     * String.valueOf of the id slot, e.g. 42 gives "42" and an unsaved model gives "-1".
     */
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(values[0])};
    }

    /**
     * Returns the new row id parsed from the last segment of the inserted URI, e.g. .../items/42
     * gives 42, or -1 for a null model, an empty result or any exception. The id is written back
     * only when slot 0 holds an Integer; a Long or String id is left as it was.
     */
    public static <T extends Model> int insertModelInDb(T model, Context context) {
        int res = -1;
        if (model == null)
            return res;

        Uri uri = buildUri(model.getTable());
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(model.buildContentValues())
                    .build());
            ContentProviderResult[] results = context.getContentResolver().
                    applyBatch(CommonDbProvider.AUTHORITY, operations);
            if (results != null && results.length > 0) {
                ContentProviderResult result = results[0];
                res = Integer.decode(result.uri.getLastPathSegment());
                if (model.values[0] instanceof Integer)
                    model.values[0] = res;
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return res;

    }

    public static <T extends Model> void updateOrInsertModelInDb(T model, Context context) {
        updateOrInsertModelInDbEx(model, context, null);
    }

    /**
     * Tries an update first, matched by getSelection, and inserts only when it changed no rows; an
     * unsaved model with id -1 normally matches nothing and is inserted. The update honours
     * excludeFields, but the fallback insert writes every field.
     */
    public static <T extends Model> void updateOrInsertModelInDbEx(T model, Context context, HashSet<String> excludeFields) {
        if (model == null)
            return;

        Uri uri = buildUri(model.getTable());
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newUpdate(uri)
                .withSelection(model.getSelection(), model.getSelectionArgs())
                .withValues(model.buildContentValues(excludeFields))
                .build());
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, operations);
            if (results != null && results.length > 0) {
                operations = new ArrayList<>();
                // The batch held one update, so at most one insert is queued here.
                for (ContentProviderResult result : results)
                    if (result.count == 0)
                        operations.add(ContentProviderOperation.newInsert(uri)
                                .withValues(model.buildContentValues())
                                .build());
                if (operations.size() > 0) {
                    results = context.getContentResolver().
                            applyBatch(CommonDbProvider.AUTHORITY, operations);
                    if (results != null && results.length > 0) {
                        ContentProviderResult result = results[0];
                        int res = Integer.decode(result.uri.getLastPathSegment());
                        if (model.values[0] instanceof Integer)
                            model.values[0] = res;
                    }
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public static <T extends Model> void updateOrInsertModelsInDb(Collection<T> models, Context context) {
        updateOrInsertModelsInDbEx(models, context, null);
    }

    /**
     * All updates go in one applyBatch; models whose update touched no rows are then inserted in a
     * second batch. The URI comes from the first model, so the collection must hold one model
     * type.
     */
    public static <T extends Model> void updateOrInsertModelsInDbEx(Collection<T> models, Context context, HashSet<String> excludeFields) {
        if (models == null || models.size() == 0)
            return;

        try {
            Uri uri = null;
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            for (T model : models) {
                if (uri == null)
                    uri = buildUri(model.getTable());
                operations.add(ContentProviderOperation.newUpdate(uri)
                        .withSelection(model.getSelection(), model.getSelectionArgs())
                        .withValues(model.buildContentValues(excludeFields))
                        .build());
            }
            ContentProviderResult[] results = context.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, operations);
            if (results != null && results.length > 0) {
                operations = new ArrayList<>();
                ArrayList<Model> insertedModels = new ArrayList<>();
                int j = 0;
                // Pairs update results with models by position, which relies on the collection
                // iterating in the same order as in the first loop.
                for (T model : models) {
                    if (j < results.length && results[j].count == 0) {
                        if (uri == null)
                            uri = buildUri(model.getTable());
                        insertedModels.add(model);
                        operations.add(ContentProviderOperation.newInsert(uri)
                                .withValues(model.buildContentValues())
                                .build());
                    }
                    ++j;
                }

                if (operations.size() > 0) {
                    results = context.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, operations);
                    int k = 0;
                    if (results != null) {
                        for (Model model : insertedModels) {
                            // An insert result carries a URI and a null count, which tells it
                            // apart from an update result; k follows insertedModels, so each new
                            // id goes back to the model that was inserted.
                            if (k < results.length && results[k].count == null) {
                                int res = Integer.decode(results[k].uri.getLastPathSegment());
                                if (model.values[0] instanceof Integer)
                                    model.values[0] = res;
                            }
                            ++k;
                        }
                    }
                }


            }
        } catch (Throwable e) {
            // Catches Throwable, so errors as well as exceptions end here after logging and
            // nothing reaches the caller.
            Utils.printStackTrace(e);
        }

    }

    /**
     * Runs an arbitrary update on the class's table; true only means no exception was thrown, not
     * that any row matched.
     */
    public static <T extends Model> boolean executeQuery(Context context, Class<T> className, String selection, String selectionArgs[], ContentValues values) {
        boolean res;
        try {
            Uri uri = className.newInstance().buildUri();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withSelection(selection, selectionArgs)
                    .withValues(values)
                    .build());
            context.getContentResolver().applyBatch(CommonDbProvider.AUTHORITY, operations);
            res = true;
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = false;
        }
        return res;
    }


    /**
     * CREATE TABLE throws if the table already exists; each class's failure is logged and the loop
     * goes on to the next class.
     */
    public static void createAllTables(SQLiteDatabase database) {
        for (Class cla : CommonDbProvider.MODELS_CLASSES) {
            try {
                Model model = (Model) cla.newInstance();
                database.execSQL(model.buildCreateString());
                String indexFields = model.buildIndexFieldsString();
                if (indexFields != null)
                    database.execSQL(indexFields);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    /**
     * For each registered class, a table whose columns cannot be read is created, while a readable
     * table gets each missing field added with ALTER TABLE plus a one-column index when isIndex is
     * set. Columns are only added, never removed or retyped.
     */
    public static void updateAllTables(SQLiteDatabase database) {
        for (Class cla : CommonDbProvider.MODELS_CLASSES) {
            try {
                Model model = (Model) cla.newInstance();
                String table = model.getTable();
                HashSet<String> tableFields = getTableColums(database, table);
                // getTableColums returns null whenever its query throws, as it does for a missing
                // table.
                if (tableFields == null || tableFields.size() == 0) {
                    try {
                        database.execSQL(model.buildCreateString());
                        String indexFields = model.buildIndexFieldsString();
                        if (indexFields != null)
                            database.execSQL(indexFields);
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                } else {
                    for (int i = 0; i < model.getFields().length; i++) {
                        Model.ModelField field = model.getFields()[i];
                        if (tableFields.contains(field.columnName))
                            continue;
                        try {
                            database.execSQL(model.getSqlForInsert(i));
                            if (field.isIndex)
                                database.execSQL(model.getSqlForCreateIndex(i));
                        } catch (Exception e) {
                            Utils.printStackTrace(e);
                        }
                    }
                }

            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    /**
     * Reads column names from a whole-table query with no projection, without stepping through any
     * rows; any failure returns null, and the cursor is closed either way.
     */
    private static HashSet<String> getTableColums(SQLiteDatabase database, String table) {
        Cursor mCursor = null;
        HashSet<String> res = null;
        try {
            mCursor = database.query(table, null, null, null, null, null, null);
            String[] namesArray = mCursor.getColumnNames();
            res = new HashSet<String>(namesArray.length);
            Collections.addAll(res, namesArray);
        } catch (Exception e) {

        }
        if (mCursor != null)
            mCursor.close();
        return res;
    }

    ;

    /**
     * Each table's match code is its index in MODELS_CLASSES, which getTableByUriMatcher reverses,
     * so both must see the list in the same order; a class that cannot be instantiated leaves its
     * code unregistered.
     */
    public static UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (int i = 0; i < CommonDbProvider.MODELS_CLASSES.size(); i++) {
            try {
                Class cla = CommonDbProvider.MODELS_CLASSES.get(i);
                Model model = (Model) cla.newInstance();
                uriMatcher.addURI(CommonDbProvider.AUTHORITY, model.getTable(), i);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
        return uriMatcher;
    }

    ;

    /**
     * An out-of-range code, including UriMatcher.NO_MATCH (-1), or a failing constructor gives
     * null.
     */
    public static String getTableByUriMatcher(int uridMatcher) {
        String tableName;
        try {
            Class cla = CommonDbProvider.MODELS_CLASSES.get(uridMatcher);
            Model model = (Model) cla.newInstance();
            tableName = model.getTable();
        } catch (Exception e) {
            Utils.printStackTrace(e);
            tableName = null;
        }
        return tableName;
    }

    ;

    /**
     * Walks every row from the first and closes the cursor in both branches, so the caller must
     * not use it afterwards. A row that fails to build adds null to the list; a null cursor gives
     * an empty list.
     */
    public static <T extends Model> ArrayList<T> getModelsFromCursor(Cursor cursor, Class<T> className) {
        ArrayList<T> res = new ArrayList<>();
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                do {
                    T model = Model.buildFromCursor(cursor, className);
                    res.add(model);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Queries every row and column; any failure also returns an empty list, so an empty result
     * does not prove the table is empty.
     */
    public static <T extends Model> ArrayList<T> getAllModelsFromDB(Context context, Class<T> className) {
        ArrayList<T> res;
        try {
            T model = className.newInstance();
            Cursor cursor = context.getContentResolver().query(model.buildUri(), null, null, null, null);
            res = getModelsFromCursor(cursor, className);
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = new ArrayList<>();
        }
        return res;
    }

    /**
     * Reads the single value of a COUNT(*) projection; 0 comes back both for an empty table and on
     * any failure, including a null cursor.
     */
    public static <T extends Model> int getModelsCount(Context context, Class<T> className) {
        int res = 0;
        try {
            T model = className.newInstance();
            Cursor cursor = context.getContentResolver().query(model.buildUri(), new String[]{"COUNT(*)"}, null, null, null);
            if (cursor.moveToFirst())
                res = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = 0;
        }
        return res;
    }

    /**
     * Queries by the literal _id column, not by getSelection, and returns the first match or null.
     */
    public static <T extends Model> T getModelById(Context context, Class<T> className, String id) {
        ArrayList<T> models = getModelsByQuery(context, className, "_id=?", new String[]{id});
        T model = null;
        if (models != null && models.size() > 0)
            model = models.get(0);
        return model;
    }

    public static <T extends Model> T getModelById(Context context, Class<T> className, int id) {
        return getModelById(context, className, Integer.toString(id));
    }

    public static <T extends Model> ArrayList<T> getModelsById(Context context, Class<T> className, String id) {
        return getModelsByQuery(context, className, "_id=?", new String[]{id});
    }

    public static <T extends Model> ArrayList<T> getModelsByQuery(Context context, Class<T> className, String query, String queryArgs[]) {
        return getModelsByQuery(context, className, query, queryArgs, null);
    }

    /**
     * orderBy is passed as the sort order; null leaves row order to the provider.
     */
    public static <T extends Model> ArrayList<T> getModelsByQuery(Context context, Class<T> className, String query, String queryArgs[], String orderBy) {
        ArrayList<T> res;
        try {
            T model = className.newInstance();
            Cursor cursor = context.getContentResolver().query(model.buildUri(), null, query, queryArgs, orderBy);
            res = getModelsFromCursor(cursor, className);
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = new ArrayList<>();
        }
        return res;
    }

    /**
     * Same COUNT(*) approach as getModelsCount, limited by the selection; 0 on failure.
     */
    public static <T extends Model> int countModelsByQuery(Context context, Class<T> className, String query, String queryArgs[]) {
        int res = 0;
        try {
            T model = className.newInstance();
            Cursor cursor = context.getContentResolver().query(model.buildUri(), new String[]{"COUNT(*)"}, query, queryArgs, null);
            if (cursor.moveToFirst())
                res = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = 0;
        }
        return res;
    }

    /**
     * Deletes every row of each registered table with a null selection; a class that fails is
     * logged and skipped.
     */
    public static void clearAllModels(Context context) {
        for (Class cla : CommonDbProvider.MODELS_CLASSES) {
            try {
                Model model = (Model) cla.newInstance();
                Uri uri = model.buildUri();
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
    }

    ;

    public static <T extends Model> void deleteAllModelsFromDB(Context context, Class<T> className) {
        try {
            T model = className.newInstance();
            context.getContentResolver().delete(model.buildUri(), null, null);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Returns the provider's count of deleted rows, or 0 on failure.
     */
    public static <T extends Model> int deleteModelsByQuery(Context context, Class<T> className, String query, String queryArgs[]) {
        int res;
        try {
            T model = className.newInstance();
            res = context.getContentResolver().delete(model.buildUri(), query, queryArgs);
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = 0;
        }
        return res;
    }

    /**
     * Formats the id by its box type, e.g. a Long 42 gives "42", and deletes by _id, ignoring any
     * overridden getSelection.
     */
    public static void deleteModel(Context context, Model model) {
        String[] selArgs;
        if (model.values[0] instanceof String)
            selArgs = new String[]{(String) model.values[0]};
        else if (model.values[0] instanceof Long)
            selArgs = new String[]{Long.toString((long) model.values[0])};
        else
            selArgs = new String[]{Integer.toString(model.getId())};

        deleteModelsByQuery(context, model.getClass(), "_id=?", selArgs);
    }

    /**
     * Compares every slot by value, id included; null slots and byte arrays are handled.
     * Models of different classes are never equal.
     */
    public boolean isEqual(Model o) {
        boolean res = false;
        // A null argument throws NullPointerException here.
        if (this.getClass() == o.getClass()) {
            res = true;
            for (int i = values.length - 1; i >= 0; i--) {
                if (!Arrays.deepEquals(new Object[]{values[i]}, new Object[]{o.values[i]})) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Compares element by element in order, so the same models in a different order are unequal;
     * two null lists are equal, and a null element in either list throws.
     */
    public static <T extends Model> boolean isArraysEqual(ArrayList<T> array1, ArrayList<T> array2) {
        boolean res = false;

        if (array1 == null)
            return array2 == null;

        if (array2 == null || array1.size() != array2.size())
            return false;

        res = true;
        for (int i = array1.size() - 1; i >= 0; i--) {
            if (!array1.get(i).isEqual(array2.get(i))) {
                res = false;
                break;
            }
        }

        return res;
    }

    /**
     * Builds one composite index over the isIndex fields after slot 0, named <table>_INDEX, e.g.
     * fields a and c on table t give CREATE INDEX t_INDEX ON t(a,c); with no such field it returns
     * null.
     */
    private String buildIndexFieldsString() {
        ArrayList<Integer> indexFields = new ArrayList<>();
        ModelField fields[] = getFields();
        for (int i = 1; i < fields.length; i++) {
            if (fields[i].isIndex)
                indexFields.add(i);
        }
        String res;
        if (indexFields.size() == 0)
            res = null;
        else {
            StringBuilder fieldsBuilder = new StringBuilder();
            fieldsBuilder.append("CREATE INDEX ").append(getTable()).append("_INDEX ON ").append(getTable()).append("(");
            int i = 0;
            // Every name but the last gets a trailing comma; the loop leaves i on the last
            // position for the final append.
            for (; i < indexFields.size() - 1; i++) {
                fieldsBuilder.append(fields[indexFields.get(i)].columnName + ",");
            }
            fieldsBuilder.append(fields[indexFields.get(i)].columnName);
            fieldsBuilder.append(");");
            res = fieldsBuilder.toString();
        }
        return res;
    }

    /**
     * Slot 0 becomes the primary key, e.g. fields _id INT and name STRING on table t give CREATE
     * TABLE t ( _id integer primary key  autoincrement ,name text);. SQLite accepts autoincrement
     * only on an integer primary key, so an autoincrement model needs an INT first field.
     */
    private String buildCreateString() {
        ModelField fields[] = getFields();
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + getTable() + " ( ");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i].columnName + " " + getType(fields[i].columnType));
            if (i == 0) {
                builder.append(" primary key ");
                if (IS_AUTOINCREMENT)
                    builder.append(" autoincrement ");
            }
            if (i != fields.length - 1)
                builder.append(",");
            else
                builder.append(");");
        }
        return builder.toString();
    }

    private static Date longToDate(Long datetime) {
        Date date = new Date();
        date.setTime(datetime);
        return date;
    }

    /**
     * Concatenates each registered table's name and autoincrement flag and each field's name, type
     * and index flag, e.g. |itemstrue_idINTfalse, and returns Utils.md5 of it. Any schema change,
     * including a reordering of classes or fields, gives a different value; a failure returns an
     * empty string.
     */
    public static String getDBHash() {
        String res = "";
        try {
            StringBuilder hashStrBuilder = new StringBuilder();
            for (int i = 0; i < CommonDbProvider.MODELS_CLASSES.size(); i++) {
                Class cla = CommonDbProvider.MODELS_CLASSES.get(i);
                Model model = (Model) cla.newInstance();
                hashStrBuilder.append("|" + model.getTable() + model.IS_AUTOINCREMENT);
                ModelField fields[] = model.getFields();
                for (ModelField field : fields) {
                    hashStrBuilder.append(field.columnName + field.columnType + field.isIndex);
                }
            }

            res = Utils.md5(hashStrBuilder.toString());
        } catch (Exception e) {
            Utils.printStackTrace(e);
            res = "";
        }
        return res;
    }

    /**
     * For example, a field note of kind STRING on table t gives ALTER TABLE t ADD COLUMN note
     * text.
     */
    private String getSqlForInsert(int index) {
        ModelField field = getFields()[index];
        return "ALTER TABLE " + getTable() + " ADD COLUMN " + field.columnName + " " + getType(field.columnType);
    }

    /**
     * Indexes one column only, e.g. note on table t gives CREATE INDEX t_INDEX ON t(note);.
     */
    private String getSqlForCreateIndex(int index) {
        ModelField field = getFields()[index];
        return "CREATE INDEX " + getTable() + "_INDEX ON " + getTable() + "(" + field.columnName + ");";
    }

    /**
     * Always throws, giving callers a checked ModelException to raise.
     */
    public static void raiseCreateModelException() throws ModelException {
        throw new ModelException("createModelException");
    }

    public static class ModelException extends Exception {
        public ModelException(String name) {
            super(name);
        }
    }

    /**
     * Formats one slot for logging; the casts expect the exact box type, so an INT slot holding a
     * Long, for example, throws ClassCastException.
     */
    private String getTextField(int i) {
        String res = "";
        ModelField field = getFields()[i];
        switch (field.columnType) {
            case INT:
                res = Integer.toString((int) values[i]);
                break;
            case LONG:
                res = Long.toString((long) values[i]);
                break;
            case STRING:
                res = (String) values[i];
                break;
            case BOOLEAN:
                res = Boolean.toString((boolean) values[i]);
                break;
            case FLOAT:
                res = Float.toString((float) values[i]);
                break;
            case DOUBLE:
                res = Double.toString((Double) values[i]);
                break;
            case DATE:
                // Uses the device's default locale: day-month-year, then the time down to
                // milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy / hh:mm:ss:SSS", Locale.getDefault());
                res = sdf.format((Date) values[i]);
                break;
            case ARRAY_OF_STRING:
                List<String> list = (List<String>) values[i];
                // The list's elements are logged here, before the caller logs this field's line,
                // and only a separator is returned.
                Utils.log(getFields()[i].columnName + "--------------");
                for (int j = 0; j < list.size(); j++)
                    Utils.log(Integer.toString(j) + ": " + list.get(j));
                res = "--------------";
                break;
            case BLOB:
                // Only the byte count is shown, e.g. array: 0 for a null slot.
                res = "array: " + (values[i] == null ? "0" : Integer.toString(((byte[]) values[i]).length));
                break;
            default:
                throw new IllegalStateException("Wrong type");
        }
        return res;
    }

    /**
     * Logs one line per field in getFields order, formatted as name: value.
     */
    public void log() {
        ModelField fields[] = getFields();
        for (int i = 0; i < fields.length; i++) {
            Utils.log(fields[i].columnName + ": " + getTextField(i));
        }
    }

    /**
     * Logs the count, then each model followed by a separator line; a null list throws.
     */
    public static void log(String text, List<Model> models) {
        Utils.log(text, "models count: " + models.size());
        for (Model model : models) {
            model.log();
            Utils.log("-------------------------------------------");
        }
    }
}
