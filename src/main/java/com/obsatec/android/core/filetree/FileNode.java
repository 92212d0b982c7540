/*
 * Gives tree nodes the FILE and DIR kinds that tell files from folders.
 */
package com.obsatec.android.core.filetree;

/**
 * A node of a file tree.
 */
public interface FileNode {
    enum Type {
        FILE, DIR
    }
}
