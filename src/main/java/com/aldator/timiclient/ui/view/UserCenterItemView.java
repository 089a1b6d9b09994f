/*
 * Row view showing an icon, a name and a value, all taken from UserCenterItemView attributes. When
 * the value is empty it shows a default text instead.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class UserCenterItemView extends RelativeLayout {

    protected String name;
    protected String data;
    protected String defaultData;
    protected Drawable icon;

    protected TextView nameTV;
    protected ImageView iconIV;
    protected TextView dataTV;

    public UserCenterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_user_center_item, this, true);
        // Attributes are read by index: 0 name, 1 icon, 2 data, 3 default data.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.UserCenterItemView);
        name = t.getString(0);
        data = t.getString(2);
        defaultData = t.getString(3);
        icon = t.getDrawable(1);
        t.recycle();
        nameTV = (TextView) findViewById(R.id.uc_item_name);
        iconIV = (ImageView) findViewById(R.id.uc_item_icon);
        dataTV = (TextView) findViewById(R.id.uc_item_value);
        nameTV.setText(name);
        iconIV.setImageDrawable(icon);
        setData(data);
    }

    public void setData(String data) {
        // Null or empty data is stored as null while the default text is shown, so getData returns
        // null rather than the placeholder.
        if (TextUtils.isEmpty(data)) {
            this.data = null;
            dataTV.setText(defaultData);
        } else {
            this.data = data;
            dataTV.setText(data);
        }
    }

    public String getData() {
        return data;
    }
}
