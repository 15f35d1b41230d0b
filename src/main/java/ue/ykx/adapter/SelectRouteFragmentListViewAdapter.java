/*
 * Renders a flat list of routes, each wrapped with floor data, as rows of a selector list. getView
 * reuses the Holder stored in a recycled row's tag and redraws the row for the current item.
 * Ground-floor routes are selectable leaves with a radio icon that is checked when their code
 * equals selectCode. Other rows are expandable headers with a direction arrow and the name of the
 * route chosen below them.
 */
package ue.ykx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectRouteFragment.RouteWithFloor;

public class SelectRouteFragmentListViewAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount is zero before data arrives; setRouteList and cleanDatas may
     * replace it with the caller's list or with null.
     */
    private List<RouteWithFloor> routeList = new ArrayList<>();
    LayoutInflater mInflater;
    private String selectCode;
    class selectDateViewHolder {
    }


    public SelectRouteFragmentListViewAdapter(BaseActivity activity) {
        mInflater = activity.getLayoutInflater();
    }

    /**
     * 初始化线路列表
     */
    public void setRouteList(List<RouteWithFloor> routeList) {
        // Stores the caller's list object itself; a null argument makes getCount return zero.
        if (routeList != null) {
            this.routeList = routeList;
        } else {
            this.routeList = null;
        }
    }

    /**
     * 清空数据
     */
    public void cleanDatas() {
        // Only drops the reference; rows on screen remain until notifyDataSetChanged is called.
        routeList = null;
    }

    @Override
    public int getCount() {
        return routeList != null ? routeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return routeList != null ? routeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteWithFloor gcwf = (RouteWithFloor) getItem(position);
        Holder holder;
        if (convertView == null) {
            // A new row inflates its views and tags itself with its Holder; recycled rows take the
            // Holder back from that tag.
            holder = new Holder(parent, gcwf);
        } else {
            holder = (Holder) convertView.getTag();
        }
        boolean isFinalFloor = gcwf.isGroundFloor ? true : false;
        holder.setItemViewPattern(gcwf, isFinalFloor);

        return holder.itemView;
    }

    /**
     * 缓存视图
     */
    class Holder {
        View itemView;
        private TextView nameText;
        private ImageView checkedIcon;
        private ImageView arrowIcon;
        private TextView selectedNameText;

        public Holder(ViewGroup parent, RouteWithFloor gcwf) {
            initView(parent, gcwf);
            itemView.setTag(this);
        }

        private void initView(ViewGroup parent, RouteWithFloor gcwf) {
            itemView = mInflater.inflate(R.layout.item_common_selector, parent, false);
            nameText = (TextView) itemView.findViewById(R.id.name);
            checkedIcon = (ImageView) itemView.findViewById(R.id.icon_checked);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow_screen);
            selectedNameText = (TextView) itemView.findViewById(R.id.txt_selected_name);
        }

        public void setItemViewPattern(RouteWithFloor gcwf, boolean isFinalFloor) {

            // Because Holders are reused, each branch sets every view's visibility itself so a
            // recycled row shows no leftovers.
            if (isFinalFloor) {
                nameText.setText("    " + gcwf.route.getName());
                checkedIcon.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
                selectedNameText.setVisibility(View.GONE);

                // An empty or null selectCode leaves every leaf unchecked; with selectCode "R7"
                // only the route whose code is "R7" gets icon_radio.
                if (StringUtils.isNotEmpty(selectCode) && selectCode.equals(gcwf.route.getCode())) {
                    checkedIcon.setImageResource(R.mipmap.icon_radio);// 选中
                } else {
                    checkedIcon.setImageResource(R.mipmap.icon_not_radio);// 没选中
                }

            } else {
                checkedIcon.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
                if (gcwf.route != null) {
                    nameText.setText(gcwf.route.getName());
                } else {
                    nameText.setText(gcwf.displayName);
                }

                // An expanded header (isDeploy) shows the downward arrow; a collapsed one shows
                // the right arrow.
                if (gcwf.isDeploy) {
                    arrowIcon.setImageResource(R.mipmap.green_arrows_bottom);
                } else {
                    arrowIcon.setImageResource(R.mipmap.green_arrows_right);
                }

                // When nothing has been chosen below this header, the text is hidden so it does
                // not keep an old value.
                if (gcwf.selectedRouteName != null) {
                    selectedNameText.setVisibility(View.VISIBLE);
                    selectedNameText.setText(gcwf.selectedRouteName);
                } else {
                    selectedNameText.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }

}
