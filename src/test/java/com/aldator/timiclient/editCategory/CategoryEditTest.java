package com.aldator.timiclient.editCategory;

import static com.aldator.timiclient.AppDriver.idOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.LedgerSteps;
import com.aldator.timiclient.accounting.AccountingActivity;
import com.aldator.timiclient.addCategory.AddCateActivity;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The categories the accounting screen offers, edited from its "编辑" cell: hiding one,
 * moving one up by its sort handle, and adding a custom one in a free icon slot, which then takes
 * a bill.
 */
public class CategoryEditTest extends AppTestBase {

    @Test
    public void categoriesAreHiddenReorderedAndAddedFromTheAccountingScreen() {
        server.addUser("13800000007", "abc123");
        AppDriver app = startToMain();
        LedgerSteps.signIn(app, "13800000007", "abc123");
        app.click("roundProgressBar");
        assertEquals("用餐", names(app).get(1));
        LedgerSteps.clickText(app, "tv_type_name", " 编辑 ");
        assertTrue(app.current() instanceof EditCateActivity);

        // Hide 交通; move 娱乐 to just under the locked 一般 with the sort handle.
        statusOf(app, "交通").performClick();
        app.settle();
        app.click("tv_sort_slide");
        assertEquals("完成", ((TextView) app.find("tv_sort_slide")).getText().toString());
        dragRow(app, "娱乐", "用餐");
        app.click("tv_sort_slide");

        // A custom category: an empty name is refused, then a free icon gets the name 宠物.
        app.click("tv_add_cate");
        assertTrue(app.current() instanceof AddCateActivity);
        app.click("tv_complete_add_cate");
        assertEquals("分类名称不能为空哦", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof AddCateActivity);
        ((RecyclerView) app.find("rv_cate")).getChildAt(1).performClick();
        app.type("et_type_name", "宠物");
        app.click("tv_complete_add_cate");
        assertTrue(app.current() instanceof EditCateActivity);
        assertTrue(rowOf(app, "宠物").findViewById(idOf("tv_custom_tag")).getVisibility() == View.VISIBLE);
        app.back();

        // Back on the accounting screen: the new order, no 交通, and 宠物 takes a bill.
        assertTrue(app.current() instanceof AccountingActivity);
        List<String> names = names(app);
        assertEquals("一般", names.get(0));
        assertEquals("娱乐", names.get(1));
        assertEquals("用餐", names.get(2));
        assertFalse(names.contains("交通"));
        assertTrue(names.contains("宠物"));
        LedgerSteps.clickText(app, "tv_type_name", "宠物");
        app.click("btn_num2").click("btn_num5").click("btn_ok");
        app.run(Duration.ofSeconds(1));
        Item bill = BillManager.getInstance().getBookItems(BookService.getInstance().getCurrentBookId(), true).get(0);
        assertEquals("宠物", bill.getItemTypeName());
        assertEquals(25, bill.getItemMoney(), 0);
        assertTrue(bill.getItemType() > 0);
        assertEquals("宠物", BillManager.getInstance().getCategoryByType(bill.getItemType()).getShownName());
    }

    /** The category names of the accounting screen's pages, in order. */
    private static List<String> names(AppDriver app) {
        List<String> names = new ArrayList<>();
        collect(app.current().getWindow().getDecorView(), idOf("tv_type_name"), names);
        names.remove(names.size() - 1);
        return names;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.getParent() != null
                && ((View) v.getParent()).getId() != idOf("cll_item_info")) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static View rowOf(AppDriver app, String name) {
        RecyclerView rows = (RecyclerView) app.find("rv_cate");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(idOf("tv_type_name"))).getText().toString())) {
                return row;
            }
        }
        throw new IllegalStateException("no row " + name + "\n" + app.dump());
    }

    private static View statusOf(AppDriver app, String name) {
        return rowOf(app, name).findViewById(idOf("iv_cate_status"));
    }

    /** Holds the row's sort handle and moves it, step by step, onto the other row's place. */
    private static void dragRow(AppDriver app, String name, String onto) {
        RecyclerView rows = (RecyclerView) app.find("rv_cate");
        View row = rowOf(app, name);
        View handle = row.findViewById(idOf("iv_sort"));
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        rows.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        float ty = rowOf(app, onto).getTop() + 2;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        app.run(Duration.ofMillis(100));
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (ty - y) * step / 10, 0));
            app.run(Duration.ofMillis(100));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, ty, 0));
        app.settle();
    }
}
