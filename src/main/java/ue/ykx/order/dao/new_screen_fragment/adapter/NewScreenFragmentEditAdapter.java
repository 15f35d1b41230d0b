/*
 * Lists NewScreenBean names in a single-column list and marks one row as chosen. For a new row,
 * getView creates a Holder, which inflates the layout, finds the text view, sets its gray color
 * and tags itself onto the root; recycled rows reuse that tag. initEvent then writes the name and
 * picks the highlight or default background by comparing the row position with the public
 * selectedIndex.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;
import ue.ykx.screen.bean.NewScreenBean;

public class NewScreenFragmentEditAdapter extends BaseAdapter{


    private Context mContext;
    private List<NewScreenBean> screenBeans = new ArrayList<NewScreenBean>();
    private final LayoutInflater mInflater;
    /**
     * Position of the highlighted row; -1 matches no row. Callers change it directly, and nothing
     * here refreshes on that change, so the list redraws only after notifyDataSetChanged.
     */
    public int selectedIndex = -1;

    public NewScreenFragmentEditAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Copies the given beans into the adapter's own list after clearing it; null leaves the list
     * empty.
     */
    public void setDatas(List<NewScreenBean> screenBeans){
        this.screenBeans.clear();
        if(screenBeans != null)
            this.screenBeans.addAll(screenBeans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(screenBeans!=null&&screenBeans.size()>0){
            return screenBeans.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(screenBeans!=null&&screenBeans.size()>0){
            return screenBeans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder ;
        NewScreenBean bean = screenBeans.get(position);
        if(convertView==null){
            holder = new Holder(parent);
        }else{
            holder = (Holder) convertView.getTag();
        }
        // For a null bean the holder is not rebound, so a recycled row keeps the name and
        // background of whatever it showed before.
        if(bean != null){
            holder.initEvent(bean, position);
        }
        return holder.rootView;
    }

    class Holder  {
        View rootView;
        TextView firstCategoryView;
        public Holder(ViewGroup parent) {
            this.rootView = inflateRoot(parent);
            initView();
            rootView.setTag(this);
        }
        private View inflateRoot(ViewGroup parent) {
            return mInflater.inflate(R.layout.item_new_screen_dalei, parent, false);
        }

        private void initView() {
            firstCategoryView = (TextView) rootView.findViewById(R.id.tv_new_screen_goods_first_category);
            // The color is applied once when the row is created, and recycled rows keep it.
            firstCategoryView.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }

        public void initEvent(NewScreenBean bean,int position) {
            firstCategoryView.setText(bean.getName());
            if(position==selectedIndex){
                rootView.setBackgroundColor(Color.rgb(176,247,200));
            }else{
                rootView.setBackgroundColor(Color.rgb(242,242,242));
            }
        }
    }

}
