/*
 * Shows a list of goods handed in by the caller and lets the user pick one through a callback. The
 * list is supplied through setGoodsData and passed to the adapter once, when the view is built, so
 * it must be set before the view is created. A tap reports the goods object and leaves the
 * fragment open. A long press opens an info dialog. Back closes the fragment without reporting
 * anything.
 */
package ue.ykx.other.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;

/**
 * 商品选择页面列表
 */
public class SelectGoodsFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_goods, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        setTitle(view, R.string.title_select_goods);
        view.findViewById(R.id.iv_add).setVisibility(View.GONE);
        showBackKey(view,this);
        setSize(view, 0.9f, 0.7f);
        initAdapter();
        initListView(view);
    }

    private void initAdapter() {
        // Binds one GoodsVo per row: icon, name, barcode, bracketed code, brand with spec,
        // quantity and retail price.
        goodsAdapter = new CommonAdapter<GoodsVo>(getActivity(),R.layout.item_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, GoodsVo item) {
                // The default icon is set first and the header image URI is then requested for the
                // same view, keyed by the goods id.
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                holder.setImageUri(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.txt_goods_name, item.getName());
                holder.setText(R.id.txt_goods_barcode, item.getBarcode());
                // 商品编码
                if (StringUtils.isNotEmpty(item.getCode())) {
                    // [商品编号]
                    holder.setText(R.id.txt_goods_code, "[" + ObjectUtils.toString(item.getCode()) + "]");
                } else {
                    // An empty code is written without brackets, so no "[]" appears on the row.
                    holder.setText(R.id.txt_goods_code, ObjectUtils.toString(item.getCode()));
                }
                // Spec is appended after a slash only when present: brand "A" with spec "500g"
                // shows "A/500g", and without a spec only "A".
                String productSpecification = "";
                if (StringUtils.isNotEmpty(item.getSpec())) {
                    productSpecification = "/" + item.getSpec();
                }
                // 型号/品牌/规格
                holder.setText(R.id.txt_type_brand_specification, item.getBrandName() + productSpecification);

                // Quantity is shown without decimal places, while price uses the unit-price scale.
                holder.setText(R.id.txt_goods_qty, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getQty()));
                holder.setText(R.id.txt_goods_selling_price, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getRetailPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));

            }
        };

    }

    private void initListView(View view){
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_goods);
        // The list held at this moment is given to the adapter. Nothing else in this class feeds
        // the adapter, so data set later does not reach it here.
        goodsAdapter.notifyDataSetChanged(goodsList);
        listView.setAdapter(goodsAdapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        // The long-click listener goes on the inner list view returned by getRefreshableView, not
        // on the pull-to-refresh wrapper.
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes without calling the callback; cancel is the path that reports null.
                hideFragment(true);
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The selection is reported and the callback's return value is ignored; the fragment
            // stays open.
            GoodsVo goodsVo = goodsAdapter.getItem(position);
            if(callback != null){
                callback.callback(goodsVo);
            }
        }

    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            GoodsVo goodsVo = goodsAdapter.getItem(position);
            DialogUtils.showGoodsInfoDialog(getActivity(), goodsVo);
            // Returning true consumes the long press, so the item click does not also fire.
            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The reference is stored as given and read only in initListView.
     */
    public void setGoodsData(List<GoodsVo> goodsData) {
        this.goodsList = goodsData;
    }

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<GoodsVo> goodsAdapter; // 相应的数据适配器
    private SelectGoodsCallback callback;
    private List<GoodsVo> goodsList;

    /**
     * Reports null as the result without closing the fragment.
     */
    public void cancel() {
        if (callback != null) {
            callback.callback(null);
        }
    }

    public void setCallback(SelectGoodsCallback callback) {
        this.callback = callback;
    }
    /**
     * 选择商品后回调
     */
    public interface SelectGoodsCallback {
        /**
         * The returned boolean is not read by this class.
         */
        boolean callback(GoodsVo goods);
    }

}
