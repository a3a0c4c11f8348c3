/*
 * Robolectric tests of the two secondary browsers: the sub-page activity opened with a URL bundle,
 * and the third-party activity with its own fixed page. They check what each loads, how page
 * titles reach the screen, and how back, close and up use the WebView's history before finishing
 * the activity.
 */
package com.mall.shxhome;

import static com.mall.shxhome.TestKit.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sub-page browser (AgentWebActivity) and the third-party page (ThirdPartActivity). */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private static final String ITEM = "http://localhost:8089/item";

    /**
     * Builds the sub-page the way pushPage does, with ITEM under "url" in a bundle stored as the
     * "urlBundle" extra.
     */
    private static AgentWebActivity open() {
        Bundle bundle = new Bundle();
        bundle.putString("url", ITEM);
        return Robolectric.buildActivity(AgentWebActivity.class, new Intent().putExtra("urlBundle", bundle)).setup().get();
    }

    @Test
    public void subPageOpensItsUrlShowsItsTitleCutAndCloses() {
        AgentWebActivity activity = open();
        WebView web = page(activity);
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals(ITEM, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "商品详情");
        assertEquals("商品详情", title.getText().toString());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Twelve chars and more");
        // Long titles are cut: this 21-character title becomes its first 12 characters plus three
        // dots.
        assertEquals("Twelve chars...", title.getText().toString());
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subPageBackGoesBackInHistoryThenCloses() {
        AgentWebActivity activity = open();
        WebView web = page(activity);
        // Two pushed history entries allow one step back. The first back returns to ITEM and keeps
        // the activity; the second finds no history and finishes it.
        shadowOf(web).pushEntryToHistory(ITEM);
        shadowOf(web).pushEntryToHistory(ITEM + "/comments");
        activity.findViewById(R.id.tv_back).performClick();
        assertEquals(ITEM, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thirdPartyPageShowsItsTitleAndUpGoesBack() {
        ThirdPartActivity activity = Robolectric.buildActivity(ThirdPartActivity.class).setup().get();
        // The action bar's up arrow must be on, since the home menu item clicked below is how the
        // user goes back.
        assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        WebView web = activity.findViewById(R.id.tutorialView);
        assertEquals("https://baidu.com", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Tutorial");
        assertEquals("Tutorial", activity.getTitle().toString());
        shadowOf(web).pushEntryToHistory("https://baidu.com");
        shadowOf(web).pushEntryToHistory("https://baidu.com/next");
        // Up behaves like the back key: it uses history first, then finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("https://baidu.com", web.getUrl());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
