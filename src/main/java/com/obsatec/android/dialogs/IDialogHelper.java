package com.obsatec.android.dialogs;

/**
 * Implemented by a host activity that shows dialogs for its fragments; a fragment keeps the host
 * as its helper only while attached to such an activity.
 */
public interface IDialogHelper {
}
