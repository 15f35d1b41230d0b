/*
 * Feeds a two-level expandable list. Each group is a FieldFilterParameter, and each child is one
 * entry of that group's child-name list, shown by its name. The two public selection strings mark
 * the chosen group and child. getGroupView and getChildView compare each row's name with them to
 * pick the text color and the arrow or select icon. The constructor's list is kept by reference
 * and read on every call. The setters only store strings, so the caller must trigger a redraw
 * after changing either.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.GoodsCategory;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.util.Utils;

public class ChildAdapter extends BaseExpandableListAdapter {
    private List<FieldFilterParameter> groupParams;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Compared with each group's display name in getGroupView; a group whose display name is empty
     * never matches, so it is never shown as selected.
     */
    public String selectGroupName = "全部";
    /**
     * Compared only with the child's name, with no group attached, so a name that appears under
     * two groups is highlighted in both.
     */
    public String selectChildName = "全部";

    public ChildAdapter(Context mContext, List<FieldFilterParameter> groupParams) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.groupParams = groupParams;

    }

    @Override
    public Object getGroup(int groupPosition) {
        // A null or empty list gives null; otherwise the index goes straight to List.get, which
        // throws when it is out of range.
        if ((groupParams != null) && (groupParams.size() > 0)) {
            return groupParams.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return groupParams != null ? groupParams.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.child_group_item, groupPosition);
        FieldFilterParameter group = groupParams.get(groupPosition);
            if(group!=null){
                holder.setText(R.id.txt_child_group, group.getDisplayName());
                // The label falls back to a string resolved from the display code only when the
                // display name is empty, overwriting the text just set.
                if (StringUtils.isEmpty(group.getDisplayName())){
                    holder.setText(R.id.txt_child_group , Utils.getString(mContext , group.getDisplayCode()));
                }
                // These defaults are overwritten below. The selection branch sets the icon and
                // color first, then the expansion block sets them again for groups that have
                // children.
                holder.getView(R.id.iv_arrow_screen).setVisibility(View.GONE);
                ((TextView) (holder.getView(R.id.txt_child_group))).setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
                // Selection pass. A selected group turns main color; with children it gets the
                // down arrow, and without children it shows the select icon. An unselected group
                // gets gray text and the right arrow.
                if(group != null && StringUtils.isNotEmpty(group.getDisplayName()) && group.getDisplayName().equals(selectGroupName)){
                    holder.newSetTextColor(R.id.txt_child_group,R.color.main_color);
                    if(CollectionUtils.isNotEmpty(group.getChildNames())){
                        holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_bottom);
                    }else{
                        holder.getView(R.id.iv_arrow_screen).setVisibility(View.VISIBLE);
                        holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.icon_select);
                    }
                }else{
                    holder.newSetTextColor(R.id.txt_child_group,R.color.common_gray_text);
                    holder.setImageResource(R.id.iv_arrow_screen , R.mipmap.green_arrows_right);
                }
                // The expansion pass runs after selection and decides the final look of groups
                // with children, whatever the selection. Expanded means down arrow and main color;
                // collapsed means right arrow and gray. Example: a selected group with children
                // that is collapsed ends up gray with a right arrow.
                if(CollectionUtils.isNotEmpty(group.getChildNames())){
                    holder.getView(R.id.iv_arrow_screen).setVisibility(View.VISIBLE);
                    if(isExpanded){
                        holder.setImageResource(R.id.iv_arrow_screen , R.mipmap.green_arrows_bottom);
                        holder.newSetTextColor(R.id.txt_child_group,R.color.main_color);
                    }else{
                        holder.setImageResource(R.id.iv_arrow_screen , R.mipmap.green_arrows_right);
                        holder.newSetTextColor(R.id.txt_child_group,R.color.common_gray_text);
                    }
                }else{
                    // For a childless group, the arrow view stays visible only while the group is
                    // selected, showing the select icon set above.
                    holder.getView(R.id.iv_arrow_screen).setVisibility(StringUtils.isNotEmpty(group.getDisplayName()) && group.getDisplayName().equals(selectGroupName) ? View.VISIBLE : View.GONE);
                }
                return holder.getConvertView();
            }else{
                return null;
            }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the list changes, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
            return groupParams.get(groupPosition).getChildNames() != null ? groupParams.get(groupPosition).getChildNames().size() : 0;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
            // A null or empty child list yields null, which getChildView renders as a blank row
            // with the select icon hidden.
            if ((groupParams.get(groupPosition).getChildNames() != null) && (groupParams.get(groupPosition).getChildNames().size() > 0)) {
                return groupParams.get(groupPosition).getChildNames().get(childPosition).getName();
            } else {
                return null;
            }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.child_child_item, groupPosition);
            String child = getChild(groupPosition, childPosition);
            if(child != null && StringUtils.isNotEmpty(child)){
                holder.setText(R.id.txt_child_child, child);
                TextView tv_child = (TextView)holder.getView(R.id.txt_child_child);
                tv_child.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
                // The match uses exact string equality, so a name that differs only in case or
                // spacing is not highlighted.
                if(child.equals(selectChildName)){
                    tv_child.setTextColor(mContext.getResources().getColor(R.color.main_color));
                    holder.getView(R.id.iv_select).setVisibility(View.VISIBLE);
                }else{
                    tv_child.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
                    holder.getView(R.id.iv_select).setVisibility(View.GONE);
                }
                return holder.getConvertView();
            }else{
                holder.setText(R.id.txt_child_child, "");
                holder.getView(R.id.iv_select).setVisibility(View.GONE);
                return holder.getConvertView();
            }
    }

    /**
     * Only stores the name; rows already on screen keep their look until the list redraws.
     */
    public void setSelectGroupName(String group){
        this.selectGroupName = group;
    }

    public void setSelectChildName(String child){
        this.selectChildName = child;
    }

}
