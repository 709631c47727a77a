/*
 * Tests the recommend tab that MainActivity opens on. It checks that the banner pager
 * auto-advances with its dots and opens each banner's page, sending the tracking events, and that
 * the hot list shows every field. It also covers a failed load, remaking the fragment's view, and
 * leaving before slow responses arrive. SlowNetwork is a local proxy that holds each request until
 * release is called, so responses can be made to land after the activity is destroyed. Tests that
 * change http.proxyPort restore it afterwards so later tests reach the backend again.
 */
package com.zenvotra.nineapps.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvotra.nineapps.AppCase;
import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.CustomWebview;
import com.zenvotra.nineapps.app.MainActivity;
import com.zenvotra.nineapps.app.SearchProduct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendFragmentTest extends AppCase {
    /**
     * Common prefix of the banner page URLs. The part after it names the page in the banner event.
     */
    private static final String PAGES = "http://h5.example/daichao2Toyinni/products/";

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void bannersAdvanceWithTheirDotsAndOpenTheirPage() throws Exception {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vpager_main_header_ad);
        LinearLayout dots = activity.findViewById(R.id.live_indicator);
        // Three dots mean three banners, and the pager only counts as ready once its adapter is
        // set.
        await("the banners", () -> pager.getAdapter() != null && dots.getChildCount() == 3);
        int first = pager.getCurrentItem();
        await("the pager to advance", () -> pager.getCurrentItem() > first);
        for (int i = 0; i < 3; i++) {
            int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // The selected dot is the current item modulo 3, so item 4, for example, must light
            // dot 1.
            assertEquals(i == pager.getCurrentItem() % 3 ? R.drawable.indicator_select : R.drawable.indicator_no_select, dot);
        }
        // Jumping 10 items ahead without animation must not pile up page views.
        for (int i = 0; i < 10; i++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }
        // With the default limit of one off-screen page on each side, a pager keeps at most three
        // views.
        assertTrue(pager.getChildCount() + " pages kept", pager.getChildCount() <= 3);

        // Child 0 may be any of the three banners, so the check below accepts any matching title
        // and URL pair.
        ImageView banner = (ImageView) pager.getChildAt(0);
        await("a banner picture", () -> banner.getDrawable() != null);
        banner.performClick();
        Intent page = nextStarted();
        assertEquals(CustomWebview.class.getName(), page.getComponent().getClassName());
        String title = page.getStringExtra("productName");
        String url = page.getStringExtra("url");
        assertTrue(title + " " + url, "Promo Bunga 0%".equals(title) && url.equals(PAGES + "promo-bunga.html")
                || "Pinjaman Pertama".equals(title) && url.equals(PAGES + "pinjaman-pertama.html")
                || "Ajak Teman".equals(title) && url.equals(PAGES + "ajak-teman.html"));
        assertTrue(logged("TCAgent", "onEvent 推荐页-" + title));
        // The banner event carries the page's file name, for example "promo-bunga.html" from PAGES
        // + "promo-bunga.html".
        await("the banner event", () -> appsFlyerEvent("\"eventName\":\"横幅点击\"", url.substring(PAGES.length())));
        await("the store event", () -> appsFlyerEvent("\"eventName\":\"" + title + "\""));
    }

    @Test
    public void hotListShowsEveryFieldAndPicture() throws Exception {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.recommend_list_view);
        android.view.View row = row(list, "Pinjam Cepat");
        for (String field : new String[]{"Rp 1jt - 8jt", "91 - 365 hari", "0,04%/hari", "98.500", "orang sudah meminjam"}) {
            assertNotNull(field, textView(row, field));
        }
        ImageView icon = row.findViewById(R.id.recommend_list_view_image);
        await("the product picture", () -> icon.getDrawable() != null);
        // The adapter count includes the list's header views, so three products give the header
        // count plus 3.
        assertEquals(list.getHeaderViewsCount() + 3, list.getAdapter().getCount());
    }

    @Test
    public void failedLoadShowsNetworkError() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Sending the proxy to port 9 makes every load fail, which should show the network error
        // toast.
        System.setProperty("http.proxyPort", "9");
        try {
            start();
            await("the network error", () -> string(R.string.network_error_text).equals(latestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void viewMadeAgainShowsEachBannerOnceAndStopsTheOldAutoAdvance() throws Exception {
        // Threads left from earlier tests are snapshotted first so only the one started here is
        // counted.
        Set<Thread> before = autoAdvanceThreads();
        MainActivity activity = start();
        await("the banners", () -> ((LinearLayout) activity.findViewById(R.id.live_indicator)).getChildCount() == 3);
        Set<Thread> first = autoAdvanceThreads();
        first.removeAll(before);
        // Exactly one new thread means the first view started a single auto-advance.
        assertEquals(1, first.size());

        FragmentManager fragments = activity.getSupportFragmentManager();
        // Index 0 is taken to be the recommend fragment, the first one added.
        RecommendFragment recommend = (RecommendFragment) fragments.getFragments().get(0);
        // Detaching destroys the fragment's view, and the auto-advance thread tied to it must end.
        fragments.beginTransaction().detach(recommend).commitNow();
        await("the old auto-advance to stop", () -> !first.iterator().next().isAlive());
        fragments.beginTransaction().attach(recommend).commitNow();
        ViewPager pager = activity.findViewById(R.id.vpager_main_header_ad);
        LinearLayout dots = activity.findViewById(R.id.live_indicator);
        await("the banners again", () -> pager.getAdapter() != null && dots.getChildCount() > 0);
        // The wait only needs some dots, and the exact count of 3 then catches dots added twice
        // when the view is made again.
        assertEquals(3, dots.getChildCount());
    }

    /**
     * Matches threads whose class is nested in RecommendFragment. A plain Thread running a lambda
     * has Thread as its class and is not counted.
     */
    private static Set<Thread> autoAdvanceThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == RecommendFragment.class && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void leavingBeforeTheListsArriveDropsThem() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads are collected here instead of being lost, so the
        // test can see late crashes.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try (SlowNetwork network = new SlowNetwork()) {
            // The activity is destroyed while all its requests are still held by the proxy.
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
            network.release();
            // At least four answers must start flowing back before the test stops waiting.
            await("the lists to arrive", () -> network.answered.get() >= 4);
            // The extra second lets the callbacks for the late responses run against the destroyed
            // activity.
            pause(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    /** A network that holds each request until released, then passes it on to the stand-in. */
    private static class SlowNetwork implements AutoCloseable {
        /**
         * Counts the connections whose response has begun to arrive, once each.
         */
        final AtomicInteger answered = new AtomicInteger();
        /**
         * Port 0 picks any free port, with a backlog of 50 and bound to loopback only.
         */
        private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        private final CountDownLatch released = new CountDownLatch(1);
        /**
         * Field initializers run before the constructor body, so this keeps the proxy port in use
         * before it is replaced below.
         */
        private final String port = System.getProperty("http.proxyPort");

        SlowNetwork() throws IOException {
            // Accepts connections until close() closes the socket, giving each connection its own
            // relay thread.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket app = server.accept();
                        new Thread(() -> relay(app)).start();
                    }
                } catch (IOException closed) {
                    // close()
                }
            }).start();
            // From here on the app's HTTP requests go through this proxy.
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        }

        private void relay(Socket app) {
            // The onward connection uses the original proxy port, and both sockets are closed when
            // the relay ends.
            try (Socket client = app; Socket stub = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port))) {
                // The request is held here until release() or close() opens the latch.
                released.await();
                // The request is copied on its own thread while this thread copies the response
                // back.
                new Thread(() -> copy(client, stub)).start();
                InputStream in = stub.getInputStream();
                OutputStream out = client.getOutputStream();
                byte[] buffer = new byte[8192];
                for (int n, chunks = 0; (n = in.read(buffer)) != -1; chunks++) {
                    out.write(buffer, 0, n);
                    out.flush();
                    // Only the first chunk of each response counts, so a reply spread over many
                    // reads is counted once.
                    if (chunks == 0) {
                        answered.incrementAndGet();
                    }
                }
            } catch (IOException | InterruptedException e) {
                // one side closed
            }
        }

        private static void copy(Socket from, Socket to) {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // one side closed
            }
        }

        void release() {
            // Once opened the latch stays open, so any later connections pass straight through.
            released.countDown();
        }

        @Override
        public void close() throws IOException {
            // The port is restored before anything else, then held relays are released so none
            // wait forever, and closing the server ends the accept loop.
            System.setProperty("http.proxyPort", port);
            release();
            server.close();
        }
    }

    @Test
    public void categoryTabsOpenSearchOnTheirCategory() throws Exception {
        MainActivity activity = start();
        int[] tabs = {R.id.recommend_tab_phone, R.id.recommend_tab_sfz, R.id.recommend_tab_heihu, R.id.recommend_tab_xinpin};
        // The tabs and names arrays are parallel, each tab paired with the category name its
        // search page must receive.
        int[] names = {R.string.home_phone_text, R.string.home_sfz_text, R.string.home_hehu_text, R.string.home_xinpin_text};
        for (int i = 0; i < tabs.length; i++) {
            click(activity, tabs[i]);
            Intent search = nextStarted();
            assertEquals(SearchProduct.class.getName(), search.getComponent().getClassName());
            assertEquals(string(names[i]), search.getStringExtra("productName"));
        }
    }
}
