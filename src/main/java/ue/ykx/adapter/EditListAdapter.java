/*
 * Base for list adapters that hold their own ArrayList of rows, each row filled by a subclass's
 * convert. getView builds a fresh ViewHolder from the layout id on each call and never uses
 * convertView, then hands it and the item to convert. Each mutator edits the internal list and
 * then calls notifyDataSetChanged.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class EditListAdapter<T>  extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected int layoutId;
    protected List<T> items;
    protected Context mContext;

    public EditListAdapter(Context context) {
        this(context, null, 0);
    }

    public EditListAdapter(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public EditListAdapter(Context context, List<T> items, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.layoutId = layoutId;
        // Items are copied into this list; the caller's list is not kept.
        this.items = new ArrayList<T>();
        addItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // There is no wrap-around here: an index outside 0 to size-1 throws from List.get.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1 as its id, so ids cannot tell rows apart.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = createViewHolder(position, parent);
        convert(position, holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(int position, ViewHolder holder, T item);

    /**
     * The clear runs first, so passing getItems() itself leaves the adapter empty.
     */
    public void notifyDataSetChanged(List<T> items) {
        this.items.clear();
        addItems(items);
    }

    public void addItems(List<T> items) {
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setItem(int position, T item) {
        this.items.set(position, item);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        this.items.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        this.items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal to item. When T is Integer, an int argument picks
     * removeItem(int) instead.
     */
    public void removeItem(T item){
        this.items.remove(item);
        notifyDataSetChanged();
    }

    private ViewHolder createViewHolder(int position, ViewGroup parent) {
        return new ViewHolder(mContext, mInflater, parent, layoutId, position);
    }
}
