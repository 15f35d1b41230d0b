/*
 * Drives a filter screen as a nested expandable list: each ParentEntity is a top-level group, and
 * each of its FieldFilterParameter children is drawn as its own one-group ExpandableListView. That
 * inner list's ChildAdapter shows the parameter's child names as a third level. The adapter fills
 * its own list of groups through addItems and records the display name or child name last tapped,
 * passing it to that row's ChildAdapter. Taps on the second and third levels are reported by
 * position to listeners registered through the two setters. Each nested list resizes its height on
 * expand and collapse to fit its rows.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.GoodsCategory;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.model.ParentEntity;

public class ParentAdapter extends BaseExpandableListAdapter {

    /**
     * Last tapped second-level display name and third-level child name, shared by all child rows.
     */
    private String selectedGroupName;
    private String selectedChildName;

    /**
     * Groups shown; the constructor and notifyDataSetChanged(List) fill a list created by this
     * adapter.
     */
    private List<ParentEntity> parents;
    private Context mContext;

    private LayoutInflater mInflater;

    public ParentAdapter(Context mContext, List<ParentEntity> parents) {
        super();
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.parents = parents;
        this.parents = new ArrayList<>();
        // A null list leaves the adapter empty; otherwise addItems copies the items in and
        // notifies.
        if (parents != null){
            this.addItems(parents);
        }
    }
    /**
     * The caller's list is kept by reference without notifying. After this,
     * notifyDataSetChanged(List) copies the given items into a new list and leaves the
     * caller's own list untouched.
     */
    public void setmParents(List<ParentEntity> parents){
        this.parents = parents;
    }
    @Override
    public int getGroupCount() {
        return null != parents ? parents.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose parameter list is null has no children.
        return null != getGroup(groupPosition).getFieldFilterParameters() ? getGroup(groupPosition).getFieldFilterParameters().size() : 0;
    }

    @Override
    public ParentEntity getGroup(int groupPosition) {
        return parents.get(groupPosition);
    }

    @Override
    public FieldFilterParameter getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getFieldFilterParameters().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean
            isLastChild, View convertView, ViewGroup parent) {

        // convertView is not reused: each call builds a new nested list holding only this child,
        // and its listeners capture groupPosition and childPosition.
        final ExpandableListView childTree = this.getExpandableListView();
        final List<FieldFilterParameter> list = new ArrayList<>();
        list.add(getChild(groupPosition, childPosition));
        final ChildAdapter childAdapter = new ChildAdapter(mContext, list);
        childTree.setAdapter(childAdapter);
        // The nested list has one group, so any tap on its header maps to this child; returning
        // false lets the list expand or collapse as usual.
        childTree.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int positions, long id) {
                selectedGroupName = parents.get(groupPosition).getFieldFilterParameters().get(childPosition).getDisplayName();
                childAdapter.notifyDataSetChanged();
                childAdapter.setSelectGroupName(selectedGroupName);
                if(null != groupChildClickListener){
                    groupChildClickListener.onGroupChildClickPosition(groupPosition,
                            childPosition);
                    LogUtils.i("点击事件-- 二级"+groupPosition+"-----"+childPosition+"title: "+selectedGroupName);
                }
                return false;
            }
        });
        childTree.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int positions, int
                    positionTopName, long id) {
                if (null != childClickListener) {
                    // positionTopName indexes this parameter's child names, which are the nested
                    // list's children; the name is recorded only when a listener is set.
                    selectedChildName = parents.get(groupPosition).getFieldFilterParameters().get(childPosition).getChildNames().get(positionTopName).getName();
                    childAdapter.setSelectChildName(selectedChildName);
                    childAdapter.notifyDataSetChanged();
                    LogUtils.i("点击事件-- 三级", groupPosition+"-----"+childPosition+"---"+positionTopName+"title: "+selectedChildName);
                    childClickListener.onClickPosition(groupPosition, childPosition,
                            positionTopName);
                }
                return false;
            }
        });
        childTree.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // This groupPosition is the nested list's own, always 0 since list holds one item.
                // The height is rows × row height: 3 child names give 3 + 1 rows, the extra one
                // for the header, while with none, -1 is raised to 0 and the height becomes 0.
                int mHight = CollectionUtils.isNotEmpty(list.get(groupPosition).getChildNames()) ? list.get(groupPosition).getChildNames().size() : -1;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        ++mHight * (int) mContext.getResources().getDimension(R
                        .dimen.item_common_height_small));
                childTree.setLayoutParams(params);
            }
        });
        childTree.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing returns the nested list to one row, the header alone.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) mContext.getResources().getDimension(R.dimen
                        .item_common_height_small));
                childTree.setLayoutParams(params);
            }
        });
        return childTree;
    }

    public ExpandableListView getExpandableListView(){
        // Starts one row tall, without dividers or group arrow, so it looks like a plain row until
        // expanded.
        ExpandableListView expandableListView = new ExpandableListView(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.item_common_height_small));
        expandableListView.setLayoutParams(params);

        expandableListView.setDividerHeight(0);
        expandableListView.setChildDivider(null);
        expandableListView.setGroupIndicator(null);
        return expandableListView;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // convertView is passed to ViewHolder.get and may carry an earlier group's state, so the
        // arrow icon is set on every call.
        ViewHolder viewHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.parent_group_item,
                groupPosition);
        ParentEntity entity = this.getGroup(groupPosition);
        TextView txt =  (TextView)viewHolder.getView(R.id.txt_content_screen);

        // Selected groups are drawn in the main color and others in grey; nothing changes when the
        // text view or value is missing.
        if(txt != null && entity.getValue() != null) {
            if (entity.isSelect()) {
                txt.setTextColor(mContext.getResources().getColor(R.color.main_color));
            } else {
                txt.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
            }
        }
        viewHolder.setText(R.id.txt_title, entity.getTitle());
        viewHolder.setText(R.id.txt_content_screen, entity.getValue());
        // The time_date group always shows a right arrow and is highlighted whenever its value is
        // not "全部", whatever isSelect says.
        if (entity.getGroupName().equals("time_date")){
            viewHolder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_right);
            if (!entity.getValue().equals("全部")){
                txt.setTextColor(mContext.getResources().getColor(R.color.main_color));
            }
        } else if (isExpanded) {
            viewHolder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_bottom);
        } else {
            viewHolder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_right);
        }
        return viewHolder.getConvertView();
    }

    public void notifyDataSetChanged(List<ParentEntity> parents) {
        // A new list is started and then filled. addItems does the notify.
        this.parents = new ArrayList<>();
        this.addItems(parents);
    }

    public void addItems(List<ParentEntity> parents) {
        // Null or empty input still notifies so the list redraws, and keeps the current items.
        if(parents == null || parents.size() == 0){
            this.notifyDataSetChanged();
            return;
        }
        this.parents.addAll(parents);
        this.notifyDataSetChanged();
    }

    /**
     * Reports a third-level tap as group, second-level and third-level positions.
     */
    public interface OnChildTreeViewClickListener{
        void onClickPosition(int parentPosition, int childPosition, int onCliPossition);
    }
    /**
     * Reports a tap on a second-level header as group and child positions.
     */
    public interface OnGroupChildTreeViewClickListener{
        void onGroupChildClickPosition(int parentPosition, int childPosition);
    }
    /**
     * Both listeners stay null until set, and the click handlers check for null before calling
     * them.
     */
    private OnGroupChildTreeViewClickListener groupChildClickListener;
    private OnChildTreeViewClickListener childClickListener;

    public void setOnGroupChildTreeViewClickListener(OnGroupChildTreeViewClickListener
                                                                 groupChildClickListener){
        this.groupChildClickListener = groupChildClickListener;
    }
    public void setOnChildTreeViewClickListener(OnChildTreeViewClickListener childClickListener){
        this.childClickListener = childClickListener;
    }

}
