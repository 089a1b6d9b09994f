/*
 * Holds an item type's int value and alias, with two int flags for selection and renaming.
 */
package com.aldator.timiclient.network.model;

public class RequestItemType {
    public int typeValue;

    public String typeAlias;

    public int selected;

    public int hasRenamed;
}
