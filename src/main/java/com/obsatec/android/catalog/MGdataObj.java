/*
 * A plain bean with a getter and a setter per field and no logic; every field is null until it is
 * set. Being Serializable, it can be put whole into an intent extra or a bundle.
 */
package com.obsatec.android.catalog;

import java.io.Serializable;

/**
 * One entry of the older catalog's list (an &lt;entry&gt; of its XML): id, name, poster, description,
 * download link and category.
 */
public class MGdataObj implements Serializable {
    /**
     * The id is held as a String, not parsed into a number.
     */
    private String gameID;
    private String gameName;
    private String gameIcon;
    private String gameDescription;
    private String gameURL;
    /**
     * Any string is accepted; no set of categories is enforced here.
     */
    private String category;

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameDescription() {
        return gameDescription;
    }

    public void setGameDescription(String gameDescription) {
        this.gameDescription = gameDescription;
    }

    public String getGameURL() {
        return gameURL;
    }

    public void setGameURL(String gameURL) {
        this.gameURL = gameURL;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
