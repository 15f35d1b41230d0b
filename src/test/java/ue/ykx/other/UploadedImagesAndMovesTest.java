package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.common.constant.Urls;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.EditPatrolPhotographActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;

/**
 * What the stand-in makes of what the app sends, from the login screen: a synced photo's row keeps
 * the address of the file uploaded for it, and a car-stock request that the page
 * saves gets its number and operator.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadedImagesAndMovesTest {

    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** A synced patrol photo comes back with the stand-in's path; the salesman's and the boss's screens load it from there. */
    @Test
    public void aSyncedPatrolPhotoIsLoadedFromTheStandIn() throws Exception {
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        Activity photos = RootApp.takePatrolPhoto();
        photos.findViewById(R.id.tv_sync).performClick();
        assertTrue(RootApp.await(() -> photos.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast())));
        JSONObject photo = RootApp.rowsOnServer("inspection_image_dtl").getJSONObject(0);
        String address = photo.getString("imageUrl");
        assertTrue(address, address.startsWith(Urls.SCHEME_AUTHORITY + "/upload/"));

        // the salesman's photo, as the pull handed it back, and the boss's (Me -> 巡店拍照): loaded from the stand-in
        assertEquals(address, photoShown(photos));
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        assertEquals(address, photoShown(RootApp.openFrom(me, R.id.layout_patrol_photograph, PatrolPhotographActivity.class)));
    }

    /** A request saved on the car-request page gets the app's move number and the salesman as its operator, which the boss's 新车销在途单 shows. */
    @Test
    public void aCarRequestFromThePageGetsItsNumberAndOperator() throws Exception {
        Activity other = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);
        RootApp.requestCarStock(other);

        JSONObject saved = RootApp.rowsOnServer("move").getJSONObject(0);
        String code = "S" + new SimpleDateFormat("yyMMdd").format(new Date()) + "001" + "001";
        assertEquals(code, saved.getString("code"));
        assertEquals(SALESMAN_ID, saved.getString("operator"));
        assertEquals("张业务", saved.getString("operatorName"));
        assertEquals("张业务", saved.getString("handlersName"));

        // the boss: Me -> 新车销在途单 shows its number and 张业务
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity moves = RootApp.openFrom(me, R.id.layout_new_car_require_goods, MoveOrderListActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(moves).contains(code)));
        View row = RootApp.row(RootApp.list(moves, R.id.lv_move_order_list), code);
        assertTrue(RootApp.texts(row).toString(), RootApp.texts(row).contains("张业务"));
    }

    /** Opens the first patrol photo of the list; the address of its 门头照, once the picture is shown. */
    private static String photoShown(Activity list) throws Exception {
        ListView rows = RootApp.list(list, R.id.lv_patrol_photograph);
        assertTrue(RootApp.await(() -> rows.getChildCount() > rows.getHeaderViewsCount()));
        Activity edit = RootApp.openRow(rows, rows.getHeaderViewsCount(), EditPatrolPhotographActivity.class);
        ListView categories = edit.findViewById(R.id.lv_edit_pp);
        assertTrue(RootApp.await(() -> RootApp.row(categories, "门头照") != null));
        GridView grid = RootApp.row(categories, "门头照").findViewById(R.id.gv_images);
        ImageView image = grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image);
        assertTrue(RootApp.await(() -> image.getDrawable() != null));
        return ((InspectionImageDtlVo) grid.getAdapter().getItem(0)).getImageUrl();
    }
}
