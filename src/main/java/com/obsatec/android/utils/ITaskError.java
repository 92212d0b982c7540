/*
 * Declares a single no-argument close callback with no result.
 */
package com.obsatec.android.utils;

public interface ITaskError {

	void close();
}
