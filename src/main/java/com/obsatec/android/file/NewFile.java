/*
 * A java.io.File carrying one extra flag that marks the entry standing for moving up a directory;
 * the adapter in this package shows it as "..". Each constructor forwards to the matching File
 * constructor and stores the flag.
 */
package com.obsatec.android.file;

import java.io.File;
import java.net.URI;

public class NewFile extends File {
    private boolean btnUp;
    public NewFile(String pathname, boolean btnUp) {
        super(pathname);
        this.btnUp = btnUp;
    }

    public NewFile(String parent, String child, boolean btnUp) {
        super(parent, child);
        this.btnUp = btnUp;
    }

    public NewFile(File parent, String child, boolean btnUp) {
        super(parent, child);
        this.btnUp = btnUp;
    }

    public NewFile(URI uri, boolean btnUp) {
        super(uri);
        this.btnUp = btnUp;
    }
    public NewFile(File file, boolean btnUp) {
        // Takes only the path from the given file.
        super(file.getPath());
        this.btnUp = btnUp;
    }
    boolean isBtnUp() {
        return btnUp;
    }
}
