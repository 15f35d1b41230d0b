/*
 * Drives a code scan from the goods list through to the goods it finds. A salesman is saved as the
 * signed-in user and the database is emptied and seeded before the goods list is built, and
 * tearDown logs that user out again. The scan icon must start OpenScanActivity for a result with
 * request code 0x40. Preview frames are then fed straight into onPreviewFrame: a blank one must
 * leave the scan screen open, and a QR frame must finish it with the code. That result is handed
 * back to the goods list, which the test polls until it starts GoodsDetailsActivity for g1.
 */
package ue.ykx.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.goods.GoodsDetailsActivity;
import ue.ykx.other.goods.GoodsListActivity;

/**
 * Code scanning: a code shown to the scan screen's camera comes back to the screen that asked for
 * it, which uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {

    /**
     * Preview size set on the camera and used to size every frame, so the two always agree: 320 *
     * 240 * 3 / 2 = 115200 bytes per NV21 frame.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final String BARCODE = "6901234567892";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the user saved by the test, so no test inherits a signed-in salesman.
        PrincipalUtils.logout(app);
    }

    @Test
    public void aCodeShownToTheScannerComesBackToTheGoodsSearchWhichOpensTheGoods() throws Exception {
        EnterpriseUserVo user = new EnterpriseUserVo();
        user.setId("e1000000000000000000000000000001");
        user.setEnterprise("e0000000000000000000000000000001");
        user.setRole(EnterpriseUser.Role.salesman);
        user.setName("张业务");
        user.setAppAccessToken("0123456789abcdef0123456789abcdef");
        user.setAppLoginAuthorization(LoginAuthorization.salesmanApp);
        PrincipalUtils.save(app, user, false);
        SQLiteOpenHelper.getInstance(app);
        SQLiteOpenHelper.cleanDb();
        // The single goods row carries BARCODE, so the scanned code has exactly one match, g1.
        SQLiteOpenHelper.getDb().execSQL("insert into bas_goods ( id, is_deleted, code, name, barcode, unit, status )"
                + " values ( 'g1', 0, 'G01', '矿泉水', ?, '瓶', 'enabled' )", new Object[]{BARCODE});
        // Camera permission is granted before the scan screen is built and started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, new Intent(app, GoodsListActivity.class)).setup().get();
        settle(10);
        goods.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult scanRequest = shadowOf(goods).getNextStartedActivityForResult();
        assertEquals(OpenScanActivity.class.getName(), scanRequest.intent.getComponent().getClassName());
        assertEquals(0x40, scanRequest.requestCode);
        OpenScanActivity scan = Robolectric.buildActivity(OpenScanActivity.class, scanRequest.intent).setup().get();

        // The camera delivers preview frames (NV21: the brightness plane first).
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        // Every byte is 0xFF, so the brightness plane is uniformly white and holds no code; the
        // scanner must keep running.
        byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(blank, (byte) 0xFF);
        scan.onPreviewFrame(blank, camera);
        assertFalse(scan.isFinishing());

        scan.onPreviewFrame(frameShowing(BARCODE), camera);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(BARCODE, shadowOf(scan).getResultIntent().getStringExtra("result"));

        // The goods list looks the code up and opens the one goods it finds.
        shadowOf(goods).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        ShadowActivity.IntentForResult opened = null;
        // The lookup finishes at an unknown later round, so this settles one round at a time, up
        // to 100 rounds, until an activity start appears.
        for (int i = 0; i < 100 && opened == null; i++) {
            settle(1);
            opened = shadowOf(goods).getNextStartedActivityForResult();
        }
        assertNotNull("the scanned code opened nothing", opened);
        assertEquals(GoodsDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("g1", opened.intent.getStringExtra("id"));
    }

    /** A preview frame whose brightness plane shows the code as a QR picture. */
    private static byte[] frameShowing(String text) throws Exception {
        // The matrix is 320 by 240, the same as the frame; a true cell is a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // 0x80 leaves the chroma plane neutral; only the brightness plane is overwritten below.
        Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // The brightness plane is row-major, so pixel (5, 2) sits at 2 * 320 + 5 = 645; a
                // dark module becomes 0 (black) and a light one 0xFF (white).
                frame[y * WIDTH + x] = matrix.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return frame;
    }

    private static void settle(int rounds) throws InterruptedException {
        RootApp.settle(rounds);
    }
}
