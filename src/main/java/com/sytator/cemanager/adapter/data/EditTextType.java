/*
 * Lists the input kinds a DataEdit field can have; DEFAULT is used when none is given.
 */
package com.sytator.cemanager.adapter.data;

public enum EditTextType {

    DEFAULT,
    MOBILE,
    ID_NUMBER,
    PASSWORD,
    TELEPHONE
}
