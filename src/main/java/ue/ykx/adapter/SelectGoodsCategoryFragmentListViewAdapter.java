/*
 * Renders a flat list of goods categories, each wrapped with floor data, as rows of a selector
 * list. getView reuses a row's Holder through the view tag and has it redraw the row for the
 * current item. Ground-floor rows show an indented name and a radio icon that is checked when the
 * category code matches selectCode. Other rows show an arrow pointing down when expanded and right
 * otherwise, plus the name chosen beneath them. None of the setters notifies the list view.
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
import ue.ykx.other.goods.SelectGoodsCategoryFragment.GoodsCategoryWithFloor;

public class SelectGoodsCategoryFragmentListViewAdapter extends BaseAdapter {


    private List<GoodsCategoryWithFloor> goodsCategoryList = new ArrayList<GoodsCategoryWithFloor>();
    LayoutInflater mInflater;
    private String selectCode;


    public SelectGoodsCategoryFragmentListViewAdapter(BaseActivity activity) {
        mInflater = activity.getLayoutInflater();
    }

    /**
     * 初始化类别列表
     */
    public void setGoodsCategoryList(List<GoodsCategoryWithFloor> goodsCategoryList) {
        // The caller's list is kept as the same object, not copied, so later changes to it appear
        // on the next redraw. A null argument leaves the adapter with null, which getCount reports
        // as zero rows.
        if (goodsCategoryList != null) {
            this.goodsCategoryList = goodsCategoryList;
        } else {
            this.goodsCategoryList = null;
        }
    }

    /**
     * 清空数据
     */
    public void cleanDatas() {
        goodsCategoryList = null;
    }

    @Override
    public int getCount() {
        return goodsCategoryList != null ? goodsCategoryList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goodsCategoryList != null ? goodsCategoryList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsCategoryWithFloor gcwf = (GoodsCategoryWithFloor) getItem(position);
        Holder holder;
        if (convertView == null) {
            // A new row inflates its views and stores its Holder in the row's tag, which the else
            // branch reads back when the list view recycles that row.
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

        public Holder(ViewGroup parent, GoodsCategoryWithFloor gcwf) {
            initView(parent, gcwf);
            itemView.setTag(this);
        }

        private void initView(ViewGroup parent, GoodsCategoryWithFloor gcwf) {
            itemView = mInflater.inflate(R.layout.item_common_selector, parent, false);
            nameText = (TextView) itemView.findViewById(R.id.name);
            checkedIcon = (ImageView) itemView.findViewById(R.id.icon_checked);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow_screen);
            selectedNameText = (TextView) itemView.findViewById(R.id.txt_selected_name);
            itemView.findViewById(R.id.remarks).setVisibility(View.GONE);
        }

        public void setItemViewPattern(GoodsCategoryWithFloor gcwf, boolean isFinalFloor) {

            // Holders are reused across positions, so each branch sets the visibility of the icon,
            // arrow and selected name itself rather than relying on the inflated defaults.
            if (isFinalFloor) {
                nameText.setText("    " + gcwf.goodsCategory.getName());
                checkedIcon.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
                selectedNameText.setVisibility(View.GONE);

                // isNotEmpty also rejects null, so an unset selectCode leaves every leaf
                // unchecked. With selectCode "A1", only the leaf whose category code is "A1" gets
                // icon_radio.
                if (StringUtils.isNotEmpty(selectCode) && selectCode.equals(gcwf.goodsCategory.getCode())) {
                    checkedIcon.setImageResource(R.mipmap.icon_radio);// 选中
                } else {
                    checkedIcon.setImageResource(R.mipmap.icon_not_radio);// 没选中
                }

            } else {
                checkedIcon.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
                // A header may have no category; then its displayName is shown.
                if (gcwf.goodsCategory != null) {
                    nameText.setText(gcwf.goodsCategory.getName());
                } else {
                    nameText.setText(gcwf.displayName);
                }

                if (gcwf.isDeploy) {
                    arrowIcon.setImageResource(R.mipmap.green_arrows_bottom);
                } else {
                    arrowIcon.setImageResource(R.mipmap.green_arrows_right);
                }

                if (gcwf.selectedGoodsCategoryName != null) {
                    selectedNameText.setVisibility(View.VISIBLE);
                    selectedNameText.setText(gcwf.selectedGoodsCategoryName);
                } else {
                    selectedNameText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The list is not refreshed here, so rows already drawn keep their icon until the adapter is
     * notified or the rows are rebound.
     */
    public void setSelectCode(String selectCode) {
        this.selectCode = selectCode;
    }

}
