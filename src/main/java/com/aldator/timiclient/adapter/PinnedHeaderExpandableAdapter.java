/*
 * Adapts a two-level list of spending categories for a pinned-header expandable list: group labels
 * come from a string array, and children are CategoryLevel1Bean items in a parallel list of lists
 * with the same indexes. Each child row shows an icon, a name label, an alias label and a check
 * box, and check changes write straight back into the beans' selected flag. Rows carry their
 * item's position and data as view tags, so the one shared click handler and check listener find
 * the bean at event time. Clicking the alias of an editable item fills a single reused input
 * dialog, and confirming stores the trimmed text as the bean's alias and redraws the list. The
 * header methods report a state per row and remember a click status per group.
 */
package com.aldator.timiclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.ui.view.PinnedHeaderExpandableListView;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.StringUtils;

import java.util.List;

public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener,PinnedHeaderExpandableListView.HeaderAdapter{
	
    /**
     * Queried by getHeaderState to learn whether a group row is expanded.
     */
    private PinnedHeaderExpandableListView listView;
    
    private LayoutInflater inflater;
    private List<List<CategoryLevel1Bean>> childrenData;
    private String[] groupData;
    /**
     * Click status per group position, written by setGroupClickStatus; a group never written reads
     * back as 0.
     */
    private SparseIntArray groupStatusMap = new SparseIntArray();
    private Context context;
    /**
     * Inflated once in the constructor and reused for every rename, so et_input keeps its old text
     * unless onClick resets it before the dialog opens.
     */
    private View typeDialog;
    private EditText et_input;
    /**
     * Details of the item whose rename dialog is open, copied from the clicked view's tags in
     * onClick; bt_ok later uses groupId and childId to find the bean, so a name or edit click must
     * happen before a confirm.
     */
    private int resId;
	private String typeName;
	private String typeAlias;
	private int typeValue;
	private Integer childId;
	private Integer groupId;
	protected static final String Integer = null;
	/**
	 * Shared scratch reference; each getChildView call first points it at the current check box's
	 * own params and then changes them.
	 */
	RelativeLayout.LayoutParams layoutParams;
	
	public List<List<CategoryLevel1Bean>> getChildrenData() {
		return childrenData;
	}
	public void setChildrenData(List<List<CategoryLevel1Bean>> childrenData) {
		this.childrenData = childrenData;
	}
	/**
	 * Group i's children are childrenData.get(i), so the two collections must line up by index.
	 */
	public PinnedHeaderExpandableAdapter(List<List<CategoryLevel1Bean>> childrenData, String[] groupData, Context context, PinnedHeaderExpandableListView listView) {
        this.groupData = groupData;
        this.childrenData = childrenData;
        this.context = context;
        this.listView = listView;
        inflater = LayoutInflater.from(this.context);
        typeDialog = inflater.inflate(R.layout.modfy_type_name_dialog,null);
        et_input = (EditText) typeDialog.findViewById(R.id.et_input);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,	ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = createChildrenView(holder);
        }
        int itemType = 0;
        CategoryLevel1Bean categoryItem = childrenData.get(groupPosition).get(childPosition);
        if(categoryItem.getTypeValue() > 1000){
        	if(!context.getString(R.string.custom).equals(categoryItem.getTypeAlias())){
        		holder.typeNameView.setTextColor(context.getResources().getColor(R.color.color_FFA632));
        	}else{
       			holder.typeNameView.setTextColor(context.getResources().getColor(R.color.color_999));
        	}
        	holder.typeNameView.setText(categoryItem.getTypeAlias());
        	// Cleared because a recycled row may still show alias text from a built-in item.
        	holder.editView.setText("");
        }else{
        	holder.typeNameView.setTextColor(context.getResources().getColor(R.color.color_414152));
        	if(context.getString(R.string.edit).equals(categoryItem.getTypeAlias())){
            	holder.editView.setTextColor(context.getResources().getColor(R.color.color_999));
            }else{
            	holder.editView.setTextColor(context.getResources().getColor(R.color.color_FFA632));
            }
        	holder.typeNameView.setText(categoryItem.getTypeName());
        	holder.editView.setText(categoryItem.getTypeAlias());
        }
        itemType = categoryItem.getTypeValue();
        int resId = AppUtils.getTypeBigDrawableId(itemType);
        holder.typeImage.setBackgroundResource(resId);
        //类型0和1不能选择，使用禁用的背景
        if(itemType==0||itemType==1){
        	// Types 0 and 1 get a small 16dp disabled box with a 10dp right margin, and every
        	// other type gets a 30dp state box with a 3dp margin. Both branches set all three
        	// values because rows are recycled.
        	layoutParams = (RelativeLayout.LayoutParams)holder.checkBox.getLayoutParams();
        	layoutParams.width = StringUtils.dpToPx(context, 16);
   	    	layoutParams.height = layoutParams.width;
   	    	layoutParams.rightMargin = StringUtils.dpToPx(context, 10);
        	holder.checkBox.setBackgroundResource(R.drawable.type_disble);
        }else{
        	layoutParams = (RelativeLayout.LayoutParams)holder.checkBox.getLayoutParams();
        	layoutParams.width = StringUtils.dpToPx(context, 30);
   	    	layoutParams.height = layoutParams.width;
   	    	layoutParams.rightMargin = StringUtils.dpToPx(context, 3);
        	holder.checkBox.setBackgroundResource(R.drawable.checkbox_state);
        }
        // Tags are refreshed on every bind, since a recycled view would otherwise point the
        // listeners at the item it showed before.
        setTag(groupPosition, childPosition, holder, categoryItem, itemType,resId);
        return convertView;
    }
    
    /**
     * Stores the item's position and display data on the check box and on both labels, which is
     * all the shared listeners read.
     */
    private void setTag(int groupPosition, int childPosition, ViewHolder holder, CategoryLevel1Bean categoryItem,int itemType,int resId) {
    	holder.checkBox.setTag(R.id.typeValue, itemType);
    	holder.checkBox.setTag(R.id.position, childPosition);
        holder.checkBox.setTag(R.id.itemId, groupPosition);
        // canCheck is false while an item still carries the custom placeholder alias, that is,
        // before it has been given a name.
        holder.checkBox.setTag(R.id.canCheck, !context.getString(R.string.custom).equals(categoryItem.getTypeAlias())?true:false);
        // Comes after the tags above so that, if this fires the check listener on a recycled box,
        // the listener updates the current bean and not the previous one.
        holder.checkBox.setChecked(categoryItem.isSelected());
      
        holder.typeNameView.setTag(R.id.resId, resId);
        holder.typeNameView.setTag(R.id.typeName, categoryItem.getTypeName());
        holder.typeNameView.setTag(R.id.typeAlias, categoryItem.getTypeAlias());
        holder.typeNameView.setTag(R.id.typeValue, itemType);
        holder.typeNameView.setTag(R.id.position, childPosition);
        holder.typeNameView.setTag(R.id.itemId, groupPosition);
        
        holder.editView.setTag(R.id.resId, resId);
        holder.editView.setTag(R.id.typeName, categoryItem.getTypeName());
        holder.editView.setTag(R.id.typeAlias, categoryItem.getTypeAlias());
        holder.editView.setTag(R.id.typeValue, itemType);
        holder.editView.setTag(R.id.position, childPosition);
        holder.editView.setTag(R.id.itemId, groupPosition);
	}
	@Override
    public int getChildrenCount(int groupPosition) {
        // Zero when no child data is set; otherwise groupPosition must be a valid index into
        // childrenData, even though getGroupCount counts groupData.
        return (childrenData == null || childrenData.isEmpty()) ? 0 : childrenData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupData.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = createGroupView();
        }
        ImageView imgView = (ImageView)convertView.findViewById(R.id.group_icon);

        if(isExpanded) {//展开
        	imgView.setImageResource(R.drawable.arrows_bottom);
        }
        else{
        	imgView.setImageResource(R.drawable.arrows_right);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.group_info);
        textView.setText(groupData[groupPosition]);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Listeners are attached once per inflated row and read the per-item tags when an event
     * arrives, so one set serves whatever item the row later shows.
     */
    private View createChildrenView(final ViewHolder holder) {
        View view = inflater.inflate(R.layout.custom_tag_child, null);
        holder.typeImage = (ImageView) view.findViewById(R.id.iv_typeImage);
        holder.typeNameView = (TextView) view.findViewById(R.id.tv_typeName);
        holder.editView = (TextView) view.findViewById(R.id.tv_edit);
        holder.checkBox = (CheckBox) view.findViewById(R.id.cbState);
        holder.typeNameView.setOnClickListener(this);
        holder.editView.setOnClickListener(this);
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							Integer typeValue = (Integer) buttonView.getTag(R.id.typeValue);
							Integer position = (Integer) buttonView.getTag(R.id.position);
							Integer itemId = (Integer) buttonView.getTag(R.id.itemId);
							boolean canCheck = (Boolean) buttonView.getTag(R.id.canCheck);
							// Types 0 and 1, and rows missing a tag, leave the bean unchanged.
							if (typeValue != null && position != null && itemId != null && typeValue != 0 && typeValue != 1) {
								if (isChecked) {
									if(canCheck){
										childrenData.get(itemId).get(position).setSelected(true);
									}else{
										// Unchecking here re-enters this listener with isChecked
										// false, which only clears the flag again; the user is
										// then asked to name the category first.
										buttonView.setChecked(false);
										childrenData.get(itemId).get(position).setSelected(false);
										DialogUtils.showToast(context, R.string.prompt_edit_category_name);
									}
								} else {
									childrenData.get(itemId).get(position).setSelected(false);
								}
							}
						} catch (Exception e) {
							// Any failure, such as unboxing an absent canCheck tag, is printed and
							// the event is otherwise dropped.
							e.printStackTrace();
						}
					}
				});
		view.setTag(holder);

		return view;
	}

    private View createGroupView() {
        View view = inflater.inflate(R.layout.custom_tag_group, null);
        return view;
    }

	@Override
    public int getHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);
        if(childPosition == childCount - 1) {
            return 2;
        } else if(childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Only the label is updated; alpha is not used here.
        String groupData = this.groupData[groupPosition];
        ((TextView) header.findViewById(R.id.group_info)).setText(groupData);
    }

    //控制点击状态
    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    //获取分组的点击状态
    @Override
    public int getGroupClickStatus(int groupPosition) {
        // indexOfKey checks for groups never written, so they report 0.
        return groupStatusMap.indexOfKey(groupPosition) >= 0 ? groupStatusMap.get(groupPosition) : 0;
    }
    
    class ViewHolder {
		ImageView typeImage ;
		TextView typeNameView;
		TextView editView;
		CheckBox checkBox;
	}

	@Override
	public void onClick(View v) {
	    // Handles both row labels and the dialog's ok and cancel buttons, all routed through this
	    // adapter.
	    InputMethodManager imm;
		switch (v.getId()) {
		case R.id.bt_ok:
			// Blank input restores the placeholder alias: the custom string for types above 1000
			// and the edit string otherwise, so getChildView shows it gray again.
			typeAlias = et_input.getText().toString().trim();
			if (TextUtils.isEmpty(typeAlias)) {
				if(typeValue>1000){
					typeAlias = context.getString(R.string.custom);
				}else{
					typeAlias = context.getString(R.string.edit);
				}
			}
			childrenData.get(groupId).get(childId).setTypeAlias(typeAlias);
			notifyDataSetChanged();
		// The ok case has no break, so confirming also runs these steps: the soft keyboard is
		// hidden and the dialog dismissed.
		case R.id.bt_cancle:
		    imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	        DialogUtils.dismissInputDialog();
	        break;
		case R.id.tv_typeName:
			typeValue = (Integer) v.getTag(R.id.typeValue);
			// Only custom types open the dialog from the name label. A placeholder alias becomes
			// the hint over an empty field, while a real alias is prefilled with the cursor at its
			// end.
			if(typeValue>1000){
				resId = (Integer) v.getTag(R.id.resId);
	    		typeName = (String) v.getTag(R.id.typeName);
	    		typeAlias = (String) v.getTag(R.id.typeAlias);
	    		childId = (Integer) v.getTag(R.id.position);
	    		groupId = (Integer) v.getTag(R.id.itemId);
	    		if(context.getString(R.string.custom).equals(typeAlias)){
					et_input.setHint(typeAlias);
					et_input.setText("");
				}else{
					et_input.setText(typeAlias);
					et_input.setSelection(typeAlias.length());
				}
				DialogUtils.showInputDialog(this, context, typeDialog,resId, typeName, 4);
			}
		
			break;
		case R.id.tv_edit:
			typeValue = (Integer) v.getTag(R.id.typeValue);
			// Built-in types open the same dialog from the edit label; a type value of exactly
			// 1000 passes neither label's test.
			if(typeValue<1000){
				resId = (Integer) v.getTag(R.id.resId);
	    		typeName = (String) v.getTag(R.id.typeName);
	    		typeAlias = (String) v.getTag(R.id.typeAlias);
	    		childId = (Integer) v.getTag(R.id.position);
	    		groupId = (Integer) v.getTag(R.id.itemId);
	    		if(context.getString(R.string.edit).equals(typeAlias)){
					et_input.setHint(typeAlias);
					et_input.setText("");
				}else{
					et_input.setText(typeAlias);
					et_input.setSelection(typeAlias.length());
				}
				DialogUtils.showInputDialog(this, context, typeDialog,resId, typeName, 4);
			}
			
			break;

		default:
			break;
		}
	}

}
