package com.obsatec.android.core.filetree;

/**
 * A file's download priority (Event.ChangePriorityEvent); its values come with the screens that
 * set them.
 */
public enum FilePriority {
}
