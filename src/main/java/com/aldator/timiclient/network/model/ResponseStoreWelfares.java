package com.aldator.timiclient.network.model;

import android.support.v4.util.ArrayMap;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;
import java.util.Map;

public class ResponseStoreWelfares implements MultiItemEntity {
    public long create_time;
    public List<ResponseStoreWelfares> data;
    public String desc;
    public String welfare_link;
    public boolean isNewer;
    public int welfare_id;
    public String welfare_name;
    public String welfare_pic;
    public String welfare_intro;
    public String welfare_action;
    public String title;
    public String link;
    public long update_time;
    public ProductInfo item;
    public List<ProductInfo> list;
    public String type;

    /**
     * An inner class rather than a static one, so each ProductInfo needs an enclosing instance.
     */
    public class ProductInfo {
        public String action;
        public int id;
        public String intro;
        public String link;
        public String pic;
        public String title;
    }

    /**
     * Maps type strings to item view types. Both "group" and a null type map to 0.
     */
    public static final Map<String, Integer> types = new ArrayMap<>();

    static {
        types.put("group",0);
        types.put(null,0);
        types.put("pic",2);
        types.put("text_pic",6);
    }

    @Override
    public int getItemType() {
        // Returns 0 whenever item is null, whatever type holds. Otherwise the view type is looked
        // up in types, and 0 is returned for a type that is not mapped.
        Integer viewType = item == null?null:types.get(type);
        return viewType == null?0:viewType;
    }
}
