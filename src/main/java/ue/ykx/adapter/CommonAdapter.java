/*
 * Base for list adapters that keep their own ArrayList of rows and let subclasses fill each row
 * through convert. getView gets a ViewHolder for the position from the fixed layout id, passes it
 * with the row item to convert, and returns the holder's view. Every mutator changes the internal
 * list and then calls notifyDataSetChanged, so the list redraws after each call.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected int layoutId;
    protected List<T> items;
    protected Context mContext;

    public CommonAdapter(Context context) {
        this(context, null, 0);
    }

    public CommonAdapter(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.layoutId = layoutId;
        // The caller's list is copied in, not kept, so later changes to it do not reach the
        // adapter.
        this.items = new ArrayList<T>();
        addItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // positions past the end wrap around the list
        if(items.size() > 0){
            // Example: with 3 items, position 4 gives 4 % 3 = 1, which is the second item.
            return items.get(position % items.size());
        }else{
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = createViewHolder(position, convertView, parent);
        convert(position, holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(int position, ViewHolder holder, T item);

    /**
     * The list is cleared before adding. Passing the list returned by getItems therefore empties
     * the adapter, because it is the same list and is already empty when added back.
     */
    public void notifyDataSetChanged(List<T> items) {
        this.items.clear();
        addItems(items);
    }

    public void addItems(List<T> items) {
        // Null or empty input adds nothing but still notifies, so a redraw always follows.
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it need a manual notifyDataSetChanged.
     */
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
     * When T is Integer, a plain int argument selects removeItem(int position), so pass an Integer
     * object to remove by value.
     */
    public void removeItem(T item){
        this.items.remove(item);
        notifyDataSetChanged();
    }

    private ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(mContext, mInflater, convertView, parent, layoutId, position);
    }
}
