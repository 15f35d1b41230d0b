/*
 * Shows a flattened hierarchy of HierachModel rows in a list, one row per model, with indentation
 * taken from the model's space count. Each row shows an indented marker, a name and three money
 * texts. Rows with an id get an expanded or collapsed marker chosen by unfold. Rows without an id
 * get a blank marker. addItems appends and reloadData replaces, and both notify the list to
 * redraw. getItem always returns null, so row data is reached only through the protected items
 * list.
 */
package ue.ykx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;

public class HierachAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<HierachModel> items;


    public HierachAdapter(Context context, List<HierachModel> models) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // The adapter keeps its own list and copies the models' elements into it, so later changes
        // to the caller's list show only after addItems or reloadData.
        items = new ArrayList<>();
        addItems(models);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused. Inflating with a
        // null parent drops the layout params of the row's root.
        View view = mInflater.inflate(R.layout.hier_list, null);
        // Positions past the end return the bare inflated row with no text set.
        if (position < items.size()) {
            HierachModel hierachModel = items.get(position);
            TextView tv = (TextView) view.findViewById(R.id.items_textView1);
            TextView txtName = (TextView) view.findViewById(R.id.txt_customer_name);
            TextView txtReturnedMoney = (TextView) view.findViewById(R.id.txt_returned_money);
            TextView txtSaleMoney = (TextView) view.findViewById(R.id.txt_sale_money);
            TextView txtReturnedPr = (TextView) view.findViewById(R.id.txt_returned_pr);
            String blank = "";
            // One space per level. For example, space 3 prefixes "   " to the marker.
            for (int i = 0; i < hierachModel.space; i++) {
                blank += " ";
            }

            // A row with an id gets "∨" when unfold is true and "＞" otherwise. A row without an id
            // gets two spaces in place of the marker, so its text lines up with marked rows.
            if (hierachModel.getId() != null) {
                if (hierachModel.isUnfold() == true) {
                    tv.setText(blank + "∨");
                    // An empty or null name is shown as "[无部门]".
                    if (StringUtils.isNotEmpty(hierachModel.getName())) {
                        txtName.setText(hierachModel.getName());
                    } else {
                        txtName.setText("[无部门]");
                    }
                    txtSaleMoney.setText(hierachModel.getSale_money());
                    txtReturnedMoney.setText(hierachModel.getReturned_money());
                    txtReturnedPr.setText(hierachModel.getReturned_pr());
                } else {
                    tv.setText(blank + "＞");
                    if (StringUtils.isNotEmpty(hierachModel.getName())) {
                        txtName.setText(hierachModel.getName());
                    } else {
                        txtName.setText("[无部门]");
                    }
                    txtSaleMoney.setText(hierachModel.getSale_money());
                    txtReturnedMoney.setText(hierachModel.getReturned_money());
                    txtReturnedPr.setText(hierachModel.getReturned_pr());
                }
            } else {
                tv.setText(blank + "  ");
                if (StringUtils.isNotEmpty(hierachModel.getName())) {
                    txtName.setText(hierachModel.getName());
                } else {
                    txtName.setText("[无部门]");
                }
                txtSaleMoney.setText(hierachModel.getSale_money());
                txtReturnedMoney.setText(hierachModel.getReturned_money());
                txtReturnedPr.setText(hierachModel.getReturned_pr());
            }
        }
        return view;
    }

    public void addItems(List<HierachModel> models) {
        // Null or empty input adds nothing but still notifies.
        if (models != null && models.size() != 0)
            this.items.addAll(models);
        notifyDataSetChanged();
    }

    public void reloadData(List<HierachModel> models) {
        // Clearing first means a null or empty argument leaves the list empty.
        this.items.clear();
        if (models != null && models.size() != 0)
           this.items.addAll(models);
        notifyDataSetChanged();
    }
}
