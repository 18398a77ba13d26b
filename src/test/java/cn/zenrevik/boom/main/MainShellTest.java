package cn.zenrevik.boom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.event.ChangeMainPagerEvent;

/** The main shell: the pager, its home page with the feed and the tabs, the user page, back. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private static boolean shows(AppDriver app, String text) {
        return app.waitUntil(() -> app.texts().stream().anyMatch(t -> t.contains(text)));
    }

    @Test
    public void startShowsTheHomeTabsWithTheFeedOnPageZero() throws Exception {
        AppDriver app = new AppDriver().start();
        assertEquals(0, ((ViewPager) app.find("view_pager")).getCurrentItem());
        assertTrue(app.texts().containsAll(Arrays.asList("推荐", "发现", "音乐")));
        assertTrue("the feed shows the first clip", shows(app, "海边的傍晚，配上这首刚刚好"));
    }

    @Test
    public void changeMainPagerEventShowsTheUsersPage() throws Exception {
        AppDriver app = new AppDriver().start();
        shows(app, "海边的傍晚");
        EventBus.getDefault().post(new ChangeMainPagerEvent("1002", 1));
        app.settle();
        assertEquals(1, ((ViewPager) app.find("view_pager")).getCurrentItem());
        assertTrue("the user page loads that user", shows(app, "阿飞"));
    }

    @Test
    public void backOnAnotherTabGoesBackToTheFeedTab() throws Exception {
        AppDriver app = new AppDriver().start();
        TabLayout tabs = (TabLayout) app.find("main_tab_layout");
        app.tap("发现");
        assertEquals(1, tabs.getSelectedTabPosition());
        app.back();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(app.current().isFinishing());
    }
}
