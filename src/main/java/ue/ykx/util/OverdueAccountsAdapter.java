/*
 * Shows rows of an overdue-receivables hierarchy from the adapter's own list, which reloadData
 * replaces before refreshing the view. getView builds a prefix of space blanks followed by a
 * marker: two blanks for rows without an id, ∨ for unfolded rows and ＞ for folded ones. It then
 * fills the name, or "[无部门]" when the name is empty, and the arrears, overdue amount and overdue
 * count texts.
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

/**
 * 逾期应收的层级列表：每行按 space 缩进，有 id 的行用箭头标出展开状态。
 */
public class OverdueAccountsAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected List<OverdueAccountsModel> items;

    public OverdueAccountsAdapter(Context context, List<OverdueAccountsModel> models) {
        mInflater = LayoutInflater.from(context);
        // A separate list, so later changes to the caller's list appear only after reloadData.
        items = new ArrayList<>();
        reloadData(models);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row position and changes when rows are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given; every text field is set on each call, so a reused
        // row keeps no stale text.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_overdue_accounts_hierarchy, parent, false);
        OverdueAccountsModel model = items.get(position);
        StringBuilder blank = new StringBuilder();
        // E.g. space 4 on an unfolded row gives four blanks followed by ∨.
        for (int i = 0; i < model.space; i++) {
            blank.append(" ");
        }
        // 没有 id 的行不能展开，只留空白
        if (model.getId() == null) {
            blank.append("  ");
        } else if (model.isUnfold()) {
            blank.append("∨");
        } else {
            blank.append("＞");
        }
        ((TextView) view.findViewById(R.id.items_textView1)).setText(blank.toString());
        ((TextView) view.findViewById(R.id.txt_name)).setText(StringUtils.isNotEmpty(model.getName()) ? model.getName() : "[无部门]");
        ((TextView) view.findViewById(R.id.txt_now_arrears)).setText(model.now_arrears);
        ((TextView) view.findViewById(R.id.txt_overdue_receivable)).setText(model.overdue_receivable);
        ((TextView) view.findViewById(R.id.txt_overdue_num)).setText(model.txt_overdue_num);
        return view;
    }

    public void reloadData(List<OverdueAccountsModel> models) {
        items.clear();
        // A null list leaves the adapter empty instead of failing.
        if (models != null) {
            items.addAll(models);
        }
        notifyDataSetChanged();
    }
}
