/*
 * Empty class with only a no-argument constructor.
 */
package com.symezo.android.informator;

public class ParamExe {
    public ParamExe()
    {

    }
}
