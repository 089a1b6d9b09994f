/*
 * Describes one top-level category and converts it to and from three forms: a database Cursor row,
 * a JSON object and the RequestItemType network model. The Cursor path fills every field, the JSON
 * path fills the display and flag fields, and the RequestItemType path carries only the alias,
 * type value and the selected and renamed flags, leaving the rest at the no-arg constructor's
 * defaults. Integer flags from every source become booleans by testing for non-zero. getShownName
 * picks the label to display, and clone gives a field-by-field copy.
 */
package com.aldator.timiclient.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aldator.timiclient.network.model.RequestItemType;

/**
 * 一级标签
 */
public class CategoryLevel1Bean implements Cloneable {
    /**
     * Row id: -1 from the no-arg and int-flag constructors, and filled only by the full
     * constructor, valueOf(Cursor) or set_id.
     */
    public long _id;
    public long id;
    public String typeName;
    public String typeAlias;
    public String typeIcon;
    public String typeColor;
    public int typeValue;
    public boolean selected;
    public boolean isDefault;
    public boolean hasRenamed;
    public boolean other;
    public long userId;

    public CategoryLevel1Bean() {
        // Defaults: _id and userId are -1, id and typeValue are 0, every string is empty and every
        // flag is false.
        this(-1, 0L, "", "", "", "", 0, false, false, false, false, -1);
    }

    public CategoryLevel1Bean(long id, String typeName, String typeAlias, String typeIcon, String
            typeColor, int typeValue, int selected, int isDefault) {
        // Flags arrive as ints and become true for any non-zero value, so 1 and 2 both give true;
        // hasRenamed and other start false and _id and userId start at -1.
        this(-1, id, typeName, typeAlias, typeIcon, typeColor, typeValue, selected != 0, isDefault != 0, false, false, -1);
    }

    public CategoryLevel1Bean(long _id, long id, String typeName, String typeAlias, String typeIcon, String
            typeColor, int typeValue, boolean selected, boolean isDefault, boolean hasRenamed, boolean other, long userId) {
        this._id = _id;
        this.id = id;
        this.typeName = typeName;
        this.typeAlias = typeAlias;
        this.typeIcon = typeIcon;
        this.typeColor = typeColor;
        this.typeValue = typeValue;
        this.selected = selected;
        this.isDefault = isDefault;
        this.hasRenamed = hasRenamed;
        this.other = other;
        this.userId = userId;
    }


    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeAlias() {
        return typeAlias;
    }

    public void setTypeAlias(String typeAlias) {
        this.typeAlias = typeAlias;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public String getTypeColor() {
        return typeColor;
    }

    public void setTypeColor(String typeColor) {
        this.typeColor = typeColor;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isHasRenamed() {
        return hasRenamed;
    }

    public void setHasRenamed(boolean hasRenamed) {
        this.hasRenamed = hasRenamed;
    }

    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public CategoryLevel1Bean clone() {
        CategoryLevel1Bean bean = null;
        try {
            bean = (CategoryLevel1Bean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public String getShownName() {
        // Returns typeAlias unless it is null or empty, otherwise typeName; for alias "" and name
        // "Food" the result is "Food".
        return TextUtils.isEmpty(typeAlias) ? typeName : typeAlias;
    }

    /**
     * Copies only the alias, type value and the selected and renamed flags; typeName, icon, color,
     * id and userId keep the no-arg defaults, so getShownName on the result gives an empty string
     * whenever the alias is empty.
     */
    public static CategoryLevel1Bean parse(RequestItemType type) {
        CategoryLevel1Bean bean = new CategoryLevel1Bean();
        bean.setTypeAlias(type.typeAlias);
        bean.setTypeValue(type.typeValue);
        bean.setSelected(type.selected != 0);
        bean.setHasRenamed(type.hasRenamed != 0);
        return bean;
    }

    /**
     * Inverse of parse for the same four fields, writing each boolean as 1 or 0, so
     * parse(format(b)) keeps exactly those four fields of b.
     */
    public static RequestItemType format(CategoryLevel1Bean bean) {
        RequestItemType type = new RequestItemType();
        type.typeAlias = bean.typeAlias;
        type.typeValue = bean.typeValue;
        type.selected = bean.selected ? 1 : 0;
        type.hasRenamed = bean.hasRenamed ? 1 : 0;
        return type;
    }

    /**
     * id, typeValue, selected and isDefault are read as Integer and unboxed, so each of these four
     * keys must be present in the JSON; _id, hasRenamed, other and userId are not read and keep
     * their defaults.
     */
    public static CategoryLevel1Bean valueOf(JSONObject json) {
        CategoryLevel1Bean bean = new CategoryLevel1Bean();
        bean.setId(json.getInteger("id"));
        bean.setTypeName(json.getString("typeName"));
        bean.setTypeAlias(json.getString("typeAlias"));
        bean.setTypeIcon(json.getString("typeIcon"));
        bean.setTypeColor(json.getString("typeColor"));
        bean.setTypeValue(json.getInteger("typeValue"));
        bean.setSelected(json.getInteger("selected") != 0);
        bean.setDefault(json.getInteger("isDefault") != 0);
        return bean;
    }

    public static CategoryLevel1Bean valueOf(Cursor cursor) {
        // The only conversion that fills all twelve fields; it reads the row id from the "_ID"
        // column and the owner from "user_id", with every flag column stored as an integer.
        return new CategoryLevel1Bean(cursor.getLong(cursor.getColumnIndex("_ID")),
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("typeName")),
                cursor.getString(cursor.getColumnIndex("typeAlias")),
                cursor.getString(cursor.getColumnIndex("typeIcon")),
                cursor.getString(cursor.getColumnIndex("typeColor")),
                cursor.getInt(cursor.getColumnIndex("typeValue")),
                cursor.getInt(cursor.getColumnIndex("selected")) != 0,
                cursor.getInt(cursor.getColumnIndex("isDefault")) != 0,
                cursor.getInt(cursor.getColumnIndex("hasRenamed")) != 0,
                cursor.getInt(cursor.getColumnIndex("other")) != 0,
                cursor.getLong(cursor.getColumnIndex("user_id")));
    }
}
