/*
 * Checks the example host end to end: each test feeds steps to one ExampleHost and compares what
 * it printed. capture and release swap System.out for a UTF-8 buffer around every test, and run
 * clears that buffer before its steps, so each assertion sees only the output of those steps. The
 * host keeps its activity, modules and tab bar across run calls within a test, so later steps
 * build on earlier ones.
 */
package com.tellario.lyyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import io.dcloud.common.DHInterface.FeatureMessageDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The jobs of JOBS.md through the example host, and the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The type value and closing brace are left open; tests append "1}" or "2}" to finish the
     * JSON.
     */
    static final String PAY = "call InvokePayModule invokePayAsyncFunc {\"tn\":\"t9\",\"type\":";
    static final String TAB = "call InvokeTabBarModule ";
    static final String SHOW = TAB + "invokeTabBarAsyncFunc {\"size\":2}";

    final ExampleHost host = new ExampleHost();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real console, kept so that release can restore it.
     */
    final PrintStream console = System.out;

    @Before
    public void capture() throws Exception {
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void release() {
        System.setOut(console);
    }

    String run(String... steps) throws Exception {
        out.reset();
        for (String step : steps) {
            host.step(step);
        }
        // Decoded as UTF-8 to match the PrintStream set in capture, which the non-ASCII answers
        // need.
        return out.toString("UTF-8");
    }

    @Test
    public void payOpensWalletAndAnswersUnpaid() throws Exception {
        assertTrue(run("wallet", PAY + "1}").endsWith("tn=t9 mode=00\nInvokePayModule.invokePayAsyncFunc -> {\"returnKey\":\"cancel\"}\n"));
    }

    @Test
    public void payWithoutWalletOtherTypeOrNoData() throws Exception {
        assertTrue(run(PAY + "1}").endsWith(" -> {\"returnKey\":\"没有安装云闪付\"}\n"));
        assertEquals("", run(PAY + "2}"));
        // 10 is the request code that startPay uses; a result with null data must print nothing.
        host.activity.modules.get("InvokePayModule").onActivityResult(10, 0, null);
        assertEquals("", out.toString());
    }

    @Test
    public void weChatPayResultReachesJsOnce() throws Exception {
        String answer = run("wallet", PAY + "1}", "wxpay 0 prepayId=p7");
        assertTrue(answer.contains("'_wxapi_payresp_prepayid':'p7'"));
        assertTrue(answer.endsWith("'}\"}\nWXPayEntryActivity exported=true, closed\n"));
        // A second pay response prints only the screen line, so the JS callback does not run
        // again.
        assertEquals("WXPayEntryActivity exported=true, closed\n", run("wxpay 0"));
    }

    @Test
    public void otherMessagesKeepListenerAndFailureGivesCode() throws Exception {
        run("wxpay 1", "wallet", PAY + "1}");
        // Sent straight to the bus; the listener that the earlier pay call left in place is
        // expected to answer with the message as returnKey.
        FeatureMessageDispatcher.dispatchMessage("ping");
        assertTrue(out.toString().endsWith("{\"returnKey\":\"ping\"}\n"));
        assertTrue(run("wxpay -2").contains(" -> {\"result\":-2}\n"));
    }

    @Test
    public void tabBarShowsSizeTabsAndReportsPresses() throws Exception {
        assertTrue(run("tabs A B C", SHOW, "touch 1").endsWith("{\"code\":\"success\"}\ntab bar: A* B C(gone)\n"
                + "global event whiteListByIndex {\"index\":1}\ntab bar: A* B C(gone)\n"));
    }

    @Test
    public void itemClickSwitchesTabOnlyWhenOn() throws Exception {
        run("tabs A B C", SHOW);
        assertEquals("tab bar: A* B C(gone)\ntab bar: A B* C(gone)\n", run(TAB + "invokeItemClickAsyncFunc {\"index\":1,\"isOn\":false}",
                TAB + "invokeItemClickAsyncFunc {\"index\":1,\"isOn\":true}"));
    }

    @Test
    public void listenersAttachOnceUntilCacheCleaned() throws Exception {
        run("tabs A B", SHOW);
        // The first tab's touch listener shows whether the module attached listeners again.
        Object first = shadowOf(host.tabs.getChildAt(0)).getOnTouchListener();
        run(SHOW);
        assertSame(first, shadowOf(host.tabs.getChildAt(0)).getOnTouchListener());
        run(TAB + "invokeCleanTabCacheAsyncFunc {}", SHOW);
        assertNotSame(first, shadowOf(host.tabs.getChildAt(0)).getOnTouchListener());
    }

    @Test
    public void galleryGivesNewestJpegOrPngOfLast30Seconds() throws Exception {
        String image = TAB + "getImageUrlAsyncFunc {}";
        assertTrue(run("image /a.jpg image/jpeg 40", "image /b.gif image/gif 1", image).endsWith("{\"uri\":\"file://\"}\n"));
        assertTrue(run("image /c.png image/png 20", image).endsWith("{\"uri\":\"file:///c.png\"}\n"));
    }

    @Test
    public void bitmapRoundTripsThroughBase64() throws Exception {
        assertEquals("/9j/... -> 4x3\n", run("bitmap 4 3"));
    }

    @Test
    public void shareScreenClosesAfterResponse() throws Exception {
        assertEquals("WXEntryActivity exported=true, closed\n", run("wxshare 0"));
    }
}
