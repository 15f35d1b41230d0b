/*
 * Full-screen viewer that pages through a list of goods image URLs passed in the launching Intent.
 * It starts at a given index and shows a "current / total" counter. onCreate binds the views
 * first, then reads the Intent, which needs those views to fill the counter and attach the
 * adapter, and then registers the page listener. The inner adapter inflates one photo page per URL
 * and loads the image into it, while onPageSelected keeps the counter in step as the user swipes.
 * With no URLs, a toast is shown, the counter is hidden and no adapter is set, so the pager stays
 * empty.
 */
package ue.ykx.other.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.photoview.PhotoView;
import ue.ykx.view.photoview.PhotoViewAttacher;
import ue.ykx.view.photoview.PhotoViewPager;

/**
 * 选择商品图片
 */
@NBSInstrumented
public class SelectGoodsImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        PhotoViewAttacher.OnViewTapListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Image URLs from the "goods_image_url" extra; may be null or empty, which loadIntentData
     * checks before anything reads it.
     */
    private ArrayList<String> imageUrls;
    private PhotoViewPager viewPager;
    /**
     * Zero-based index of the first page to show, from the "position" extra, defaulting to 0.
     */
    private int position;
    private TextView currentNumText;
    private TextView countText;
    /**
     * Reassigned on every instantiateItem call, so it refers to the page most recently built by
     * the adapter; with ViewPager preloading neighbours, that need not be the visible page.
     */
    private PhotoView photoView;
    private PhotoViewAttacher photoViewAttacher;
    private LinearLayout numLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_image);
        initView();
        loadIntentData();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        viewPager = (PhotoViewPager) this.findViewById(R.id.viewPager);
        numLayout = (LinearLayout) this.findViewById(R.id.layout_image_num);
        currentNumText = (TextView) this.findViewById(R.id.txt_this_num);
        countText = (TextView) this.findViewById(R.id.txt_count);
        showBackKey();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("goods_image_url");
        position = intent.getIntExtra("position", 0);

        // CollectionUtils.isEmpty covers both a missing extra (null list) and an empty list.
        if (CollectionUtils.isEmpty(imageUrls)) {
            ToastUtils.showShort(R.string.image_get_fail);
            numLayout.setVisibility(View.GONE);
        } else {
            // The counter is one-based: for 5 URLs and position 2 the texts read 3 and 5.
            countText.setText(ObjectUtils.toString(imageUrls.size()));
            currentNumText.setText(ObjectUtils.toString(position + 1));
            viewPager.setAdapter(new PhotoViewAdapter());
            // Jumping to the requested page has to follow setAdapter, since the pager has no items
            // before the adapter is attached.
            viewPager.setCurrentItem(position);
        }
    }

    private void initEvent() {
        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onViewTap(View view, float x, float y) {
        // Any tap delivered to this listener closes the viewer.
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        // Page indices are zero-based, so page 0 shows 1 in the counter.
        if (0 != imageUrls.size()) {
            currentNumText.setText(ObjectUtils.toString(position + 1));
        }
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    class PhotoViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per URL; the adapter is only created when the list is non-empty.
            return imageUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a freshly inflated item_photo_view layout, and the view itself is
            // returned as the page key, which isViewFromObject relies on.
            View view = View.inflate(SelectGoodsImageActivity.this,
                    R.layout.item_photo_view, null);
            photoView = (PhotoView) view.findViewById(R.id.photo);
            ImageLoaderUtils.loadImage(imageUrls.get(position), photoView, SelectGoodsImageActivity.this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the shared attacher field and detaches the page view that instantiateItem
            // added to the container.
            photoViewAttacher = null;
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key and the page are the same view object, so an identity comparison is enough.
            return view == object;
        }
    }
}
