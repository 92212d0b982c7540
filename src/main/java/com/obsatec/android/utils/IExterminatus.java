/*
 * Declares a single terminate operation for implementers.
 */
package com.obsatec.android.utils;

public interface IExterminatus 
{
	void terminate();
}
