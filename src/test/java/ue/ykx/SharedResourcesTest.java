/*
 * Checks resources whose names, values or positions the app's code depends on, so an edit that
 * would break one of those lookups fails here. Bitmaps are decoded with native graphics and
 * sampled at their centre through opaquePixel. Name lookups go through id, which yields 0 for a
 * missing resource. The tests read the resource table only and start no activity.
 */
package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ue.core.biz.entity.Order;

/**
 * The app's shared resources (values, animations, placeholder art) as the code reads them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedResourcesTest {

    /**
     * The application context; its package name scopes every name lookup in id.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /** Icons shown from code decode to visible pixels, and a control's on and off icons differ. */
    @Test
    public void placeholderArtShowsAndTellsStatesApart() {
        // Only the centre pixels are compared, so on and off art that differ only away from the
        // centre would fail this check.
        int on = opaquePixel(R.mipmap.tab_home_on_gre);
        int off = opaquePixel(R.mipmap.tab_home_off);
        assertNotEquals(on, off);
        assertNotEquals(opaquePixel(R.mipmap.square_checkbox_checked), opaquePixel(R.mipmap.square_checkbox_unchecked));

        // The sync button switches between enabled and disabled: each state shows its own colour.
        Drawable button = res.getDrawable(R.drawable.btn_common_selector);
        // A state set holding only state_enabled selects the enabled item; the empty set on the
        // next call matches the state of a disabled button.
        button.setState(new int[]{android.R.attr.state_enabled});
        // The cast fails unless the selected item is a plain colour drawable.
        int enabled = ((ColorDrawable) button.getCurrent()).getColor();
        button.setState(new int[0]);
        int disabled = ((ColorDrawable) button.getCurrent()).getColor();
        assertNotEquals(enabled, disabled);
    }

    /**
     * BaseFragmentManager hands its animations to android.app.FragmentTransaction, which inflates
     * them as animators; TextSwitcher and overridePendingTransition take view tweens.
     */
    @Test
    public void animationsLoadTheWayTheirCallersInflateThem() {
        // These six are loaded with AnimatorInflater, which fails on a view-tween file; a positive
        // duration shows each one carries timing.
        int[] fragmentAnims = {R.anim.visible_anim, R.anim.gone_anim, R.anim.left_sliding_show_obj,
                R.anim.left_sliding_hide_obj, R.anim.down_sliding_show_obj, R.anim.down_sliding_hide_obj};
        for (int id : fragmentAnims) {
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            assertTrue(animator.getDuration() > 0);
        }
        // These are loaded with AnimationUtils, the loader for view tweens.
        int[] tweens = {R.anim.anim_right_in, R.anim.anim_left_out, R.anim.in_from_left, R.anim.out_to_right};
        for (int id : tweens) {
            assertNotNull(AnimationUtils.loadAnimation(context, id));
        }
    }

    /**
     * Utils looks up status texts and colours by name: the status itself, or the status followed
     * by the suffix held in a tag_* string.
     */
    @Test
    public void statusTextsAndColoursResolveByName() {
        // Every Order.Status constant needs a string and a colour named exactly like the constant;
        // the status name is the failure message, so a missing one is named in the report.
        for (Order.Status status : Order.Status.values()) {
            assertTrue(status.name(), id(status.name(), "string") != 0);
            assertTrue(status.name(), id(status.name(), "color") != 0);
        }
        // Rows come in pairs: a list of status names, then the tag string whose value is appended
        // to each name.
        String[][] tagged = {
                {"created", "paid", "received", "discard"}, {"tag_fee"},
                {"created", "approved", "finished"}, {"tag_inner_fee"},
                {"created", "finished"}, {"tag_receipt"},
                {"created", "approved", "finished", "finishedReceipt"}, {"tag_owe_order_receive"},
                {"handOverAccounts", "deliveryAccounts", "other"}, {"tag_staff_pay_type"},
        };
        // Steps by two so that i is the status row and i + 1 its tag row.
        for (int i = 0; i < tagged.length; i += 2) {
            // The suffix is the tag string's value, not its resource name.
            String suffix = res.getString(id(tagged[i + 1][0], "string"));
            for (String status : tagged[i]) {
                assertTrue(status + suffix, id(status + suffix, "string") != 0);
            }
        }
        // A worked lookup: finishedReceipt followed by the value of tag_owe_order_receive names
        // the string that must read 已收款.
        assertEquals("已收款", res.getString(id("finishedReceipt" + res.getString(R.string.tag_owe_order_receive), "string")));
    }

    /** Screens map a shown label back to a choice by comparing it with these exact texts. */
    @Test
    public void labelsMatchTheTextsTheCodeCompares() {
        assertEquals("全部", res.getString(R.string.all));
        assertEquals("全部品牌", res.getString(R.string.all_goodsbrandname));
        assertEquals("全部厂家", res.getString(R.string.all_manufacturers));
        assertEquals("银行转账", res.getString(R.string.bank_transfer));
        assertEquals("现金", res.getString(R.string.cash_receipt));
        assertEquals("现金支付", res.getString(R.string.cash));
        assertEquals("转账支付", res.getString(R.string.transfer));
        assertEquals("签收未收款", res.getString(R.string.sign_un_collected_funds));
        assertEquals("审核未出库", res.getString(R.string.reviewed_not_stock_removal));
        assertEquals("特价促销", res.getString(R.string.no_sales));
        assertEquals("效期库存", res.getString(R.string.title_available_period_qty));
        assertEquals("万", res.getString(R.string.ten_thousand));
    }

    /** The custom views read their attributes by position in the styleable arrays. */
    @Test
    public void customViewAttributesSitAtTheIndexesTheViewsRead() {
        // The views read attributes by these numbers, so adding, removing or reordering attributes
        // in a styleable can shift them and fail here.
        assertEquals(0, R.styleable.OrderButton_gravity);
        assertEquals(3, R.styleable.OrderButton_rightImage);
        assertEquals(4, R.styleable.OrderButton_text);
        assertEquals(5, R.styleable.OrderButton_textColor);
        assertEquals(6, R.styleable.OrderButton_textSize);
        assertEquals(13, R.styleable.DoubleLineChatView_xAxisMarginBottom);
        assertEquals(0, R.styleable.RoundAngleImage_roundRadius);
        assertEquals(0, R.styleable.RoundCornerImageView_cornerRadius);
    }

    /**
     * Returns 0 when nothing of that name and type exists in the app's package; the callers treat
     * 0 as missing.
     */
    private int id(String name, String type) {
        return res.getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Fails if the image does not decode or its centre is not fully opaque, so a blank or
     * transparent image cannot pass as distinct art.
     */
    private int opaquePixel(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        assertNotNull(bitmap);
        // Integer division picks the centre, e.g. column 24 and row 24 of a 48 by 48 image.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(255, Color.alpha(pixel));
        return pixel;
    }
}
