/*
 * Walks the address form through every validation toast in order: region first, then receiver,
 * phone and detail. The region comes from a cascading picker dialog whose list is refilled after
 * each choice, so the helpers find that list inside the dialog's window and tap entries by their
 * text. The last step checks what BuyShopActivityTest relies on: result code 10101 and an
 * AddressBean in preferences under "mAddress".
 */
package com.im.yixun.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.AppTestBase;
import com.im.yixun.R;
import com.im.yixun.bean.AddressBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The delivery address form: region from the picker dialog, receiver, phone and detail. */
public class SelectorAddressActivityTest extends AppTestBase {

    /**
     * Depth-first search of the view tree; returns the first ListView met, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the picker's entry with that name. */
    private static void pick(Dialog dialog, String name) {
        // Searching from the decor view keeps the lookup independent of the dialog's layout ids.
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // name.equals is true only for a String item with the same text, so entries of another
            // type never match.
            if (name.equals(list.getAdapter().getItem(i))) {
                // Null view, with position and id both i, reaches the list's item listener as a
                // tap on that row.
                list.performItemClick(null, i, i);
                // Runs posted work so the list holds the next level before the next pick.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    private static String text(SelectorAddressActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachFieldIsCheckedThenTheAddressIsSavedAndReturned() {
        SelectorAddressActivity form = Robolectric.buildActivity(SelectorAddressActivity.class).setup().get();
        assertEquals("填写详细地址", text(form, R.id.tv_title_center));

        click(form, R.id.add_address);
        waitForToast("请先选择地区");

        click(form, R.id.selector_address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        pick(dialog, "广东省");
        pick(dialog, "深圳市");
        pick(dialog, "南山区");
        // Choosing the third level closes the dialog and fills the three region fields.
        assertFalse(dialog.isShowing());
        assertEquals("广东省", text(form, R.id.sheng));
        assertEquals("深圳市", text(form, R.id.shi));
        assertEquals("南山区", text(form, R.id.qu));

        click(form, R.id.add_address);
        waitForToast("请填写收货人");
        setText(form, R.id.et_name, "张三");
        click(form, R.id.add_address);
        waitForToast("请填写联系人手机");
        setText(form, R.id.et_phone, "13900000000");
        click(form, R.id.add_address);
        waitForToast("请填写详细地址");
        setText(form, R.id.et_address, "科技园1号");
        click(form, R.id.add_address);

        assertEquals(10101, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        AddressBean saved = SharePreferenceUtils.getObject(form, "mAddress");
        // The three region parts are joined to check them in one comparison.
        assertEquals("广东省深圳市南山区", saved.getSheng() + saved.getShi() + saved.getQu());
        assertEquals("张三", saved.getName());
        assertEquals("科技园1号", saved.getAddress());
    }
}
