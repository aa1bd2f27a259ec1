/*
 * Follows the path from the save-or-print chooser to the pay screen for both order kinds, plus the
 * address form that the print order depends on. setUp stores a fixed catalogue so that prices and
 * sheet sizes are known. chooser() leaves a cut-out named k1 where the edit screen would, and
 * open() follows each chooser button to the screen it starts. Each order test ends at paid(),
 * which reads the order back from the database by the id the pay screen received and checks what
 * was stored with it.
 */
package cc.idphoto.ai.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cc.idphoto.ai.app.Screens.next;
import static cc.idphoto.ai.app.Screens.text;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.database.IdphotoOrder;
import app.database.IdphotoOrderInfo;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.bean.IdphotoPrintBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.utils.SharedUtils;
import cc.idphoto.ai.app.view.CitySelecterView;
import config.PathConfig;
import com.telririx.photolib.fliter.PersonPhotos;
import image.BitmapUtils;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders made from the save-or-print chooser: the electronic photo order and the print order, each
 * created at the backend stand-in as a guest and handed to the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderCreationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    /**
     * Set in setUp before every test to the app's shared database manager.
     */
    private IdphotoDatabaseManager db;

    /**
     * Parses a JSON array into a List<T>. The parameterized TypeToken keeps the element type that
     * erasure would lose, so Gson builds beans rather than maps.
     */
    private <T> List<T> list(String json, Class<T> type) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    @Before
    public void setUp() {
        db = IdphotoDatabaseManager.getInstance(app);
        // The catalogue the home screen syncs: one-inch spec 1 (print template 1, 8 a sheet), two-inch
        // spec 2 (template 2, 4 a sheet), colours 1 and 2.
        db.syncIdphotos(list("[{id:1,name:'一寸',mw:25,mh:35,pw:295,ph:413,dpi:300,price:2.88,bgcolor:'1,2',pId:1,"
                + "print:1,typesetting:1,updateTime:'2024-01-01 00:00:00'},{id:2,name:'二寸',mw:35,mh:49,pw:413,ph:579,"
                + "dpi:300,price:2.88,bgcolor:'1,2',pId:2,print:1,typesetting:1,updateTime:'2024-01-01 00:00:00'}]", IdphotoBean.class));
        db.syncColors(list("[{id:1,name:'白',val:'#FFFFFF'},{id:2,name:'蓝',val:'#438EDB'}]", IdphotoColorBean.class));
        db.syncPrints(list("[{id:1,num:8,price:9.9},{id:2,num:4,price:9.9}]", IdphotoPrintBean.class));
    }

    /** The chooser as the edit screen leaves it for the spec: the cut-out "k1" in the crop folders, blue chosen. */
    private ActivityController<IdphotoSavePrintActivity> chooser(int spec) {
        // A 295×413 picture, spec 1's pixel size, is used for both specs.
        Bitmap photo = PersonPhotos.draw(295, 413, new float[]{100, 80, 95, 120});
        // The same bitmap is written to both cut-out folders under the name later passed as
        // idphotoName, k1.
        BitmapUtils.saveBitmap(PathConfig.mattingIdphoto + "k1.png", photo);
        BitmapUtils.saveBitmap(PathConfig.mattingWidphoto + "k1.png", photo);
        // The extras carry local ids looked up from cloud ids: the requested spec and colour 2,
        // blue.
        Intent intent = new Intent(app, IdphotoSavePrintActivity.class).putExtra("id", db.getIdphotoByCloudId(spec).getId())
                .putExtra("colorId", db.getColorByCloudId(2).getId()).putExtra("idphotoName", "k1").putExtra("type", 0);
        return Robolectric.buildActivity(IdphotoSavePrintActivity.class, intent).setup();
    }

    /** Taps a chooser button and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen) throws InterruptedException {
        from.findViewById(button).performClick();
        // next(from, screen) waits for the intent the click started for that screen; building the
        // screen from it runs the screen as if Android had launched it.
        return Robolectric.buildActivity(screen, next(from, screen)).setup();
    }

    /** Waits for the pay screen and returns the stored order it was handed. */
    private IdphotoOrder paid(Activity activity) throws InterruptedException {
        Intent pay = next(activity, OrderPayActivity.class);
        // Both order kinds reach the pay screen with type 0, unlike the type 4 that the fixtures'
        // open() uses for the list.
        assertEquals(0, pay.getIntExtra("type", -1));
        return db.getOrderById(pay.getLongExtra("orderId", 0));
    }

    @Test
    public void electronicPhotoOrderIsCreatedAndOpensPayment() throws Exception {
        // Sets to 5 the multi-colour price that the save screen adds once the option is ticked.
        SharedUtils.setBaseMultiPrice(app, 5f);
        IdphotoSaveActivity save = open(chooser(1).get(), R.id.save_layout, IdphotoSaveActivity.class).get();
        assertEquals("一寸", text(save, R.id.tv_title));
        // The size text joins the pixel size pw×ph and the millimetre size mw×mh of spec 1.
        assertEquals("295×413px | 25×35mm", text(save, R.id.tv_size));
        assertEquals("¥2.88", text(save, R.id.tv_total_phone));
        assertEquals("已优惠¥2.0", text(save, R.id.tv_amount));

        // The multi-colour option: one tile per colour, and its price on top of the photo's.
        save.findViewById(R.id.tv_multi_title).performClick();
        // There are two tiles, one for each colour listed in the spec's bgcolor '1,2'.
        assertEquals(2, ((ViewGroup) save.multiView.findViewById(R.id.lay_multi_photo_container)).getChildCount());
        save.multiView.findViewById(R.id.ibtn_close).performClick();
        // The preview is closed before the option is ticked; ticking it adds 5 to the photo's
        // price, 2.88 + 5 = 7.88.
        save.findViewById(R.id.mutil_select).performClick();
        assertEquals("¥7.88", text(save, R.id.tv_total_phone));

        save.findViewById(R.id.tv_order).performClick();
        IdphotoOrder order = paid(save);
        // The stored print count is 8, the same number the fixtures use as the photo-order kind;
        // type 1 and the "T" prefix mark the electronic order.
        assertEquals(8, (int) order.getPrintCount());
        assertEquals(1, (int) order.getType());
        assertTrue(order.getOrderNo().startsWith("T"));
        assertEquals(7.88f, order.getTotalPrice(), 0.001f);
        IdphotoOrderInfo info = order.getOrderInfos().get(0);
        assertEquals("k1", info.getName());
        assertEquals(2L, (long) info.getPayTime());
        // Placing the order writes the cut-out into the order folder under the same name, k1.
        assertTrue(new File(PathConfig.orderPhoto + "k1.png").exists());
    }

    @Test
    public void printOrderNeedsAnAddressAndCarriesCopiesAndAddressWhichCanBeChanged() throws Exception {
        // Signed in: the order and its details go with the user's token.
        Accounts.signIn();
        ActivityController<IdphotoPrintActivity> screen = open(chooser(1).get(), R.id.print_layout, IdphotoPrintActivity.class);
        IdphotoPrintActivity print = screen.get();
        // Spec 1 uses print template 1, at ¥9.9 for a sheet of 8 photos.
        assertEquals("¥9.9", text(print, R.id.tv_unit_price));
        assertEquals("冲印版数（8张/版）:", text(print, R.id.tv_page_count));

        print.findViewById(R.id.btn_submit).performClick();
        // Submitting without a saved address is refused with this toast.
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
        print.findViewById(R.id.layout_no_addr).performClick();
        // The no-address row opens the address screen. The test only waits for that intent and
        // stands in for its result by storing an address through SharedUtils.
        next(print, AddAddrActivity.class);
        // Back from the address screen with an address saved.
        TakeAddrBean addr = new TakeAddrBean();
        addr.setName("张三");
        addr.setMobile("13800138000");
        addr.setArea("北京市北京市海淀区");
        addr.setAddr("中关村1号");
        SharedUtils.setTakeAddr(app, gson.toJson(addr));
        // Pausing and resuming makes the print screen read the stored address again; the line
        // shows name and mobile joined by two spaces.
        screen.pause().resume();
        assertEquals("张三  13800138000", text(print, R.id.tv_address_info));

        // Two copies take 20% off, three 30%; never fewer than one.
        print.findViewById(R.id.btn_plus).performClick();
        print.findViewById(R.id.btn_plus).performClick();
        // Three copies: 9.9 × 3 = 29.7, less 30% = 20.79.
        assertEquals("¥20.79", text(print, R.id.tv_total_price));
        assertEquals("已优惠¥12.79", text(print, R.id.tv_discount));
        print.findViewById(R.id.btn_minus).performClick();
        // Back to two copies: 9.9 × 2 = 19.8, less 20% = 15.84.
        assertEquals("¥15.84", text(print, R.id.tv_total_price));

        print.findViewById(R.id.btn_submit).performClick();
        IdphotoOrder order = paid(print);
        // The stored print count is 9, the fixtures' print-order kind, and the "U" prefix marks a
        // print order; the total is the two-copy price.
        assertEquals(9, (int) order.getPrintCount());
        assertTrue(order.getOrderNo().startsWith("U"));
        assertEquals(15.84f, order.getTotalPrice(), 0.001f);
        IdphotoOrderInfo info = order.getOrderInfos().get(0);
        assertEquals(2, (int) info.getPaperType());
        assertEquals("张三", info.getAddress());
        // The order info keeps the recipient's name in its address field, and area and detail
        // joined by "&039" in its remark.
        assertEquals("北京市北京市海淀区&039中关村1号", info.getRemark());
        assertTrue(new File(PathConfig.orderPhoto + "k1.png").exists());

        // The order's address, changed from its details screen.
        AddAddrActivity edit = Robolectric.buildActivity(AddAddrActivity.class,
                new Intent(app, AddAddrActivity.class).putExtra("orderId", order.getUpdateTime())).setup().get();
        assertEquals("中关村1号", text(edit, R.id.input_detail));
        ((TextView) edit.findViewById(R.id.input_name)).setText("李四");
        edit.findViewById(R.id.save_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("李四", db.getOrderById(order.getId()).getOrderInfos().get(0).getAddress());
    }

    /** Shows whole on the screen. */
    private static boolean shows(View view) {
        // getGlobalVisibleRect returns false when none of the view is on screen; a visible height
        // equal to the full height means no part is cut off above or below.
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void copiesRowShowsBesideTheSheetOfEachSize() throws Exception {
        for (int spec = 1; spec <= 2; spec++) { // 8 and 4 photos per sheet
            IdphotoSavePrintActivity chooser = chooser(spec).get();
            waitFor(() -> chooser.photoSaved); // the sheet composed, as the user sees it
            IdphotoPrintActivity print = open(chooser, R.id.print_layout, IdphotoPrintActivity.class).get();
            waitFor(() -> print.layoutPhoto.getLayoutParams().height > 0); // sized to the sheet
            // Runs pending layout passes so the visible rects reflect the new sheet height.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shows(print.findViewById(R.id.tv_page_count)));
            assertTrue(shows(print.findViewById(R.id.btn_plus)));
            print.findViewById(R.id.btn_plus).performClick();
            assertEquals("2", text(print, R.id.tv_count));
            // Both templates cost 9.9 a sheet, so two copies come to 15.84 for either size.
            assertEquals("¥15.84", text(print, R.id.tv_total_price));
        }
    }

    /** Sets a field of the address form and taps save; returns the message shown. */
    private static String save(AddAddrActivity screen, int field, String value) {
        ((TextView) screen.findViewById(field)).setText(value);
        screen.findViewById(R.id.save_btn).performClick();
        // If the tap shows no toast, this still returns the previous one.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void defaultAddressIsCheckedFieldByFieldThenSaved() throws Exception {
        AddAddrActivity addr = Robolectric.buildActivity(AddAddrActivity.class).setup().get();
        // No city list stored: it comes from the backend.
        waitFor(() -> SharedUtils.getCityData(app) != null);
        // The form checks the name first, then that a mobile is present, then the city; each
        // message appears while only that field is wrong.
        assertEquals("请输入收件人姓名", save(addr, R.id.input_name, ""));
        assertEquals("请输入收件人手机", save(addr, R.id.input_name, "张三"));
        // A 10-digit mobile passes the presence check, because its format is only checked after
        // the address.
        assertEquals("请选择城市地址", save(addr, R.id.input_mobile, "1380013800"));

        // The three pickers are linked: a province lists its cities, a city its areas.
        addr.findViewById(R.id.panl_city).performClick();
        // Lets the city picker open before its pickers are driven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CitySelecterView city = addr.cityPicker;
        city.provincePicker.setValue(2);
        // NumberPicker.setValue does not call the value-change listener, so onValueChange is
        // called by hand after each set. The order is province, city, area, since each list
        // depends on the one before.
        city.onValueChange(city.provincePicker, 0, 2);
        city.cityPicker.setValue(1);
        city.onValueChange(city.cityPicker, 0, 1);
        city.areaPicker.setValue(1);
        city.onValueChange(city.areaPicker, 0, 1);
        city.findViewById(R.id.btn_confirm).performClick();
        assertEquals("广东省深圳市福田区", text(addr, R.id.area_text));

        assertEquals("请输入详细地址", save(addr, R.id.input_detail, ""));
        // With the detail filled in, the 10-digit mobile now fails the format check.
        assertEquals("手机号格式错误", save(addr, R.id.input_detail, "科技园1号"));
        ((TextView) addr.findViewById(R.id.input_mobile)).setText("13800138000");
        // 140 characters exceed the 137 limit.
        assertEquals("详细地址限制137字以内", save(addr, R.id.input_detail, "路".repeat(140)));
        save(addr, R.id.input_detail, "科技园1号");
        // The address is already stored as JSON in SharedUtils once it passes; the screen then
        // finishes and shows the success toast.
        TakeAddrBean stored = gson.fromJson(SharedUtils.getTakeAddr(app), TakeAddrBean.class);
        assertEquals("广东省深圳市福田区", stored.getArea());
        waitFor(addr::isFinishing);
        assertEquals("地址保存成功", ShadowToast.getTextOfLatestToast());
    }
}
