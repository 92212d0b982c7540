/*
 * Record for one store app, held as a positional values array described by holders and stored in
 * the AppModel table. It is filled from either of two XML element shapes, and addData later adds
 * screenshot URLs as a JSON array string. It travels between screens as a Parcelable. Getters
 * convert raw values with Utils helpers, and the Printable methods turn rating and install counts
 * into display strings.
 */
package lib.app.store.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import lib.app.store.R;
import lib.app.store.utils.Utils;
import lib.app.store.utils.XmlUtils;

import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppModel extends Model {


    private static final String TABLE = "AppModel";
    /**
     * Column order here is the index order the accessors use on values; for example, images is
     * entry 10 and is read as values[10]. Inserting or moving a field means renumbering those
     * accessors.
     */
    public static final ModelField[] holders =
            new ModelField[]{
                    new ModelField("_id", Types.STRING),
                    new ModelField("title", Types.STRING),
                    new ModelField("desc", Types.STRING),
                    new ModelField("category", Types.STRING),
                    new ModelField("posterUrl", Types.STRING),
                    new ModelField("directUrl", Types.STRING),
                    new ModelField("rating", Types.DOUBLE),
                    new ModelField("installs", Types.INT),
                    new ModelField("apkSize", Types.INT),
                    new ModelField("tabIndex", Types.INT, true),
                    new ModelField("images", Types.STRING),
                    new ModelField("sizeStr", Types.STRING),
            };

    public AppModel()
    {
        super();
    }

    /**
     * Reads one XML shape, with tags such as description, poster, gp_rating and file_size, and
     * takes the id from the caller. Images, apkSize and tabIndex are left unset.
     */
    public AppModel(Element element, String id)
    {
        super();
        setId(id);
        setTitle(XmlUtils.element2string(element, "title"));
        setDesc(XmlUtils.element2string(element, "description"));
        setCategory(XmlUtils.element2string(element, "category"));
        setPosterUrl(XmlUtils.element2string(element, "poster"));
        setDirectUrl(XmlUtils.element2string(element, "direct_url"));
        setRating(XmlUtils.element2double(element, "gp_rating"));
        setInstalls(XmlUtils.element2int(element, "downloads"));
        setSizeStr(XmlUtils.element2string(element, "file_size"));
    }

    /**
     * Reads the other shape, where the id is a child tag, the title sits under name and the size
     * string under size. It also records the tab the app came from.
     */
    public AppModel(Element element, int tabIndex)
    {
        super();
        setId(XmlUtils.element2string(element, "id"));
        setTitle(XmlUtils.element2string(element, "name"));
        setDesc(XmlUtils.element2string(element, "desc"));
        setCategory(XmlUtils.element2string(element, "category"));
        setPosterUrl(XmlUtils.element2string(element, "posterUrl"));
        setDirectUrl(XmlUtils.element2string(element, "directUrl"));
        setRating(XmlUtils.element2double(element, "gpRating"));
        setInstalls(XmlUtils.element2int(element, "downloads"));
        setSizeStr(XmlUtils.element2string(element, "size"));
        setTabIndex(tabIndex);
    }

    /**
     * Used by CREATOR to rebuild the model from a Parcel.
     */
    public AppModel(Parcel parcel)
    {
        super(parcel);
    }

    @Override
    public String getTable()
    {
        return TABLE;
    }

    @Override
    public ModelField[] getFields()
    {
        return holders;
    }

    @Override
    public void init()
    {
        super.init();
        // Assigned after super.init(), so this value is the one in effect once init returns.
        IS_AUTOINCREMENT = false;
    }

    public String getIds(){return Utils.obj2string(values[0]); }
    public void setId(String value){values[0] = value;}

    public String getTitle(){return Utils.obj2string(values[1]); }
    public void setTitle(String value){values[1] = value;}

    public String getDesc(){return Utils.obj2string(values[2]); }
    public void setDesc(String value){values[2] = value;}

    public String getCategory(){return Utils.obj2string(values[3]); }
    public void setCategory(String value){values[3] = value;}

    public String getPosterUrl(){return Utils.obj2string(values[4]); }
    public void setPosterUrl(String value){values[4] = value;}

    public String getDirectUrl(){return Utils.obj2string(values[5]); }
    public void setDirectUrl(String value){values[5] = value;}

    public double getRating(){return Utils.obj2double(values[6]); }
    public void setRating(double value){values[6] = value;}

    public int getInstalls(){return Utils.obj2int(values[7]); }
    public void setInstalls(int value){values[7] = value;}

    /**
     * Reads the integer apkSize column, not the sizeStr text that getSizePrintable returns.
     */
    public int getSize(){return Utils.obj2int(values[8]); }
    public void setSize(int value){values[8] = value;}

    public int getTabIndex(){return Utils.obj2int(values[9]); }
    public void setTabIndex(int value){values[9] = value;}

    /**
     * Parses the stored JSON text on each call. If parsing throws, an empty array is returned, so
     * callers such as ImagesActivity can loop over it without a check.
     */
    public JSONArray getImages(){
        JSONArray images;
        try {
            images = new JSONArray(Utils.obj2string(values[10]));
        } catch (Exception ex)
        {
            images = new JSONArray();
        }
        return images;
    }
    public void setImages(String value){values[10] = value;}

    public String getSizeStr(){return Utils.obj2string(values[11]); }
    public void setSizeStr(String value){values[11] = value;}

    public static final Parcelable.Creator<AppModel> CREATOR = new Parcelable.Creator<AppModel>() {
        @Override
        public AppModel createFromParcel(Parcel in) {
            return new AppModel(in);
        }

        @Override
        public AppModel[] newArray(int size) {
            return new AppModel[size];
        }
    };

    /**
     * Returns an empty string when there are no images or when the first entry cannot be read as a
     * string.
     */
    public String getFirstImage(){
        JSONArray images = getImages();
        String s = "";
        try {
            s = images.getString(0);
        } catch (Exception ex2){}
        return s;
    }

    public String getRatingPrintable(){
        // One decimal place in the default locale; for example, 4.16 becomes 4.2.
        return String.format("%.1f", getRating());
    }

    public String getSizePrintable(Context context){
        return getSizeStr();
    }


    /**
     * Covers three ranges. Below 1000, the count goes into a unit format that Utils.getUnits picks
     * from installs_value. Below a million, it is divided by 1000 into formats[0], so 25300 passes
     * 25.3. Otherwise it is divided by a million into formats[1], so 2500000 passes 2.5.
     */
    public String getInstallsPrintable(Context context){
        int installs = getInstalls();
        String[] formats = context.getResources().getStringArray(R.array.installs2_value);
        String s;
        if (installs < 1000){
            String format = Utils.getUnits(context, R.array.installs_value, installs);
            s = String.format(format, installs);
        }
        else if (installs < 1000000){
            s = String.format(formats[0], installs / 1000.);
        }
        else {
            s = String.format(formats[1], installs / 1000000.);
        }
        return s;
    }

    /**
     * Scans the direct children for a screenshots element and stores the text of each screenshot
     * child as a JSON array string; a later screenshots element replaces an earlier one. Any
     * exception while handling a child is swallowed. Inside screenshots that happens before
     * setImages, so the stored images then stay as they were.
     */
    public void addData(Element element)
    {
        for (int i = 0; i < element.getChildNodes().getLength(); i++)
        {
            try {
                Node node = element.getChildNodes().item(i);
                if (node instanceof Element) {
                    Element nodeElement = (Element)node;
                    if (Utils.isStringsEquals(nodeElement.getNodeName(), "screenshots")){
                        JSONArray images = new JSONArray();
                        for (int j = 0; j < nodeElement.getChildNodes().getLength(); j++){
                            if (nodeElement.getChildNodes().item(j) instanceof Element){
                                Element screenShotElement = (Element) nodeElement.getChildNodes().item(j);
                                if (Utils.isStringsEquals(screenShotElement.getNodeName(), "screenshot")){
                                    // Takes the value of the first child node, which is the
                                    // element's text when the element has text content.
                                    images.put(screenShotElement.getChildNodes().item(0).getNodeValue());
                                }
                            }
                        }
                        setImages(images.toString());
                    }
                }
            } catch (Exception ex){}
        }
    }
}
