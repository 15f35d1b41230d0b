/*
 * Builds the same activity_navigation screen as the other navigation activity: the map at zoom 14,
 * a title, four mode buttons, a hidden order button and a search button, each wired to this
 * listener. Resume, pause and destroy are forwarded to the map view. onClick wraps its switch in
 * the instrumentation enter and exit calls, and no case in it has any other effect.
 */
package ue.ykx.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class NavigationEvolutionActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;
    private OrderButton driveButton;
    private OrderButton busButton;
    private OrderButton rideButton;
    private OrderButton walkButton;
    private OrderButton orderButton;
    private OrderButton screenButton;
    /**
     * Taken from mapView in initView, and used only to set the starting zoom.
     */
    private BaiduMap baiduMap;
    private EditText searchInput;
    private ImageView locateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // initView must run after setContentView, because every findViewById call it makes depends
        // on the inflated layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Here super.onPause runs before the map view is paused.
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.mv_navigation);
        baiduMap = mapView.getMap();
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
        setTitle("导航");
        initOrderButtons();
        showBackKey();
        searchInput = (EditText) findViewById(R.id.et_find);
        locateButton = (ImageView) findViewById(R.id.iv_get_location);
        // This activity is the click listener for the locate image, but onClick has no case for
        // its id, so the default branch handles it.
        locateButton.setOnClickListener(this);
    }

    private void initOrderButtons() {
        driveButton = (OrderButton) findViewById(R.id.ob_01);
        driveButton.setText("驾车");
        driveButton.setOnClickListener(this);
        busButton = (OrderButton) findViewById(R.id.ob_02);
        busButton.setText("公交");
        busButton.setOnClickListener(this);
        rideButton = (OrderButton) findViewById(R.id.ob_03);
        rideButton.setText("骑车");
        rideButton.setOnClickListener(this);
        walkButton = (OrderButton) findViewById(R.id.ob_04);
        walkButton.setText("步行");
        walkButton.setOnClickListener(this);
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        // The order button found in the shared layout is hidden, as it is on the other navigation
        // screen.
        orderButton.setVisibility(View.GONE);
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setOnClickListener(this);
        screenButton.setText("搜索");
    }

    @Override
    public void onClick(View v) {
        // The enter call here and the exit call after the switch bracket every click, including
        // ids that fall to default.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            case R.id.ob_screen:
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
