/*
 * Exercises the index tab's extras against the stub server: the banner at the top of the popular
 * page, and the country picker. For the banner, rows are bound fresh by the list's own adapter,
 * the ConvenientBanner is found inside the row, and its current page is clicked to see which
 * activity starts. The country tests feed the server locations for two peers, pick one country,
 * and check that only its live shows. They also point the API host at a closed port to check the
 * error view and the tap that reloads.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.OtherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IndexExtrasTest {

    /** A row of the list at position, made and bound by the list's own adapter, laid out at phone size. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        // EXACTLY specs at 1080 by 600 give the fresh, unattached row a real size, so nested views
        // such as the banner's pager get laid out.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        row.itemView.layout(0, 0, 1080, 600);
        return row.itemView;
    }

    /**
     * Depth-first search that returns the first ConvenientBanner under v, or null when there is
     * none.
     */
    private static ConvenientBanner banner(View v) {
        if (v instanceof ConvenientBanner) return (ConvenientBanner) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ConvenientBanner b = banner(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The page of the banner on show, as its pager makes it. */
    private static View shownPage(ConvenientBanner banner) {
        ViewPager pager = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The loop keeps the last ViewPager child, and the method assumes the banner has at
            // least one.
            if (banner.getChildAt(i) instanceof ViewPager) pager = (ViewPager) banner.getChildAt(i);
        }
        // instantiateItem for the current position returns the page view the pager's adapter made
        // for it.
        return (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The list of the popular page of the index tab, once its adapter holds rows. */
    private static RecyclerView popularList(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof IndexFragment2) || !tab.isVisible()) continue;
            ViewPager pager = tab.getView().findViewById(R.id.pager);
            // Pager position 1 is taken as the popular page. The method returns from the first
            // visible IndexFragment2 it meets, null when the page or its rows are not there yet.
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
            if (page.getView() == null) return null;
            RecyclerView list = page.getView().findViewById(R.id.recycler_view);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
        }
        return null;
    }

    @Test
    public void theBannerOnThePopularPageShowsTheNewestAdAndOpensWhatItPointsAt() throws Exception {
        ApiServer server = AppHost.start();
        Peer rose = Peer.signUp(server, "13914100001", 2, "BannerRose");
        rose.call("avatar/create", "avatars=rose.png");
        rose.call("room/start-live", "room_type=live");
        Fixtures.postAd(server, "live_banner", "ad/old.png", "Old news", "url", "https://example.org/old");
        // A second live_banner ad posted after the first; the test expects it, the newer one, on
        // show. The dating_banner ad must not appear on this page.
        Fixtures.postAd(server, "live_banner", "ad/rose.png", "Meet Rose", "user/homepage", String.valueOf(rose.uid));
        Fixtures.postAd(server, "dating_banner", "ad/dating.png", "Dating week", "pay", null);
        MainActivity main = AppHost.signUp(server, "13914100002");

        RecyclerView list = waitFor("the popular page", () -> popularList(main));
        // The adapter's view types are ordinals of ViewType, so the banner row is identified by
        // TYPE_BANNER's ordinal.
        int bannerType = IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal();
        assertEquals(bannerType, list.getAdapter().getItemViewType(0));
        ConvenientBanner banner = banner(row(list, 0));
        View page = shownPage(banner);
        assertTrue(IndexListsTest.shows(page, "Meet Rose"));
        assertFalse(IndexListsTest.shows(page, "Dating week"));

        page.performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), opened.getComponent().getClassName());
        // A missing extra reads as the default 0, which cannot equal the peer's uid.
        assertEquals(rose.uid, opened.getIntExtra("uid", 0));
    }

    @Test
    public void aBannerThatLinksOpensTheLinkInTheAppsBrowser() throws Exception {
        ApiServer server = AppHost.start();
        Fixtures.postAd(server, "live_banner", "ad/news.png", "News", "url", "https://example.org/news");
        MainActivity main = AppHost.signUp(server, "13914100003");
        RecyclerView list = waitFor("the popular page", () -> popularList(main));
        shownPage(banner(row(list, 0))).performClick();
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AppChromeActivity.class.getName(), opened.getComponent().getClassName());
        // A url-type ad passes its link as the url extra to AppChromeActivity unchanged.
        assertEquals("https://example.org/news", opened.getStringExtra("url"));
    }

    @Test
    public void theBannerStaysOnThePopularPageWithOneRoomOnceThePageHasSettled() throws Exception {
        ApiServer server = AppHost.start();
        Fixtures.openRoom(server, "13914100021", "Lonely", "live");
        Fixtures.postAd(server, "live_banner", "ad/store.png", "Store", "limo", null);
        MainActivity main = AppHost.signUp(server, "13914100022");
        RecyclerView list = waitFor("the popular page", () -> popularList(main));
        // The page is drawn frame by frame while whatever it asks for comes back.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(list.getChildCount() > 0);
        // With a single room the first row must still be the banner and not be replaced by the
        // room.
        assertEquals(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal(), list.getAdapter().getItemViewType(0));
        assertTrue(IndexListsTest.listShows(list, "Lonely"));
    }

    /** The anchor tells the server where the phone is, as LocHelper does. */
    private static void locate(Peer anchor, String country) throws Exception {
        String x = "10.5", y = "20.5", province = "P", city = "C", address = "A";
        // Seconds since the epoch, not milliseconds.
        long time = System.currentTimeMillis() / 1000L;
        // The hash covers a fixed prefix followed by x, y, province, city, address and time in
        // that order, so the values sent below must be exactly those hashed. Country is not part
        // of it.
        String key = OtherUtils.md5_code("locate!e_e.@—@" + x + y + province + city + address + time);
        anchor.call("user/locate", "x=" + x + "&y=" + y + "&address=" + address + "&time=" + time + "&key=" + key
                + "&country=" + URLEncoder.encode(country, "UTF-8") + "&province=" + province + "&city=" + city);
    }

    @Test
    public void aCountryPickedOpensTheLivesOfThatCountry() throws Exception {
        ApiServer server = AppHost.start();
        Peer priya = Peer.signUp(server, "13914100011", 2, "Priya");
        priya.call("avatar/create", "avatars=priya.png");
        locate(priya, "India");
        priya.call("room/start-live", "room_type=live");
        Peer mei = Peer.signUp(server, "13914100012", 2, "Mei");
        mei.call("avatar/create", "avatars=mei.png");
        locate(mei, "中国");
        mei.call("room/start-live", "room_type=live");
        AppHost.signUp(server, "13914100013");

        CountrySelectedActivity select = Robolectric.buildActivity(CountrySelectedActivity.class,
                new Intent().putExtra("country", "IN")).setup().get();
        RecyclerView countries = select.findViewById(R.id.recycler_view);
        // The list shows its loading state for a second before it asks.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Returns the index of the row showing "India", and null until that row is bound, so
        // waitFor keeps polling.
        int india = waitFor("the countries", () -> {
            for (int i = 0; countries.getAdapter() != null && i < countries.getAdapter().getItemCount(); i++) {
                if (IndexListsTest.shows(row(countries, i), "India")) return i;
            }
            return null;
        });
        row(countries, india).performClick();
        CountryLiveActicity lives = AppHost.next(select, CountryLiveActicity.class);
        RecyclerView list = lives.findViewById(R.id.recycler_view);
        waitFor("her live", () -> IndexListsTest.listShows(list, "Priya"));
        // The peer located in 中国 must not be listed for India.
        assertFalse(IndexListsTest.listShows(list, "Mei"));
    }

    @Test
    public void countriesThatFailToLoadShowTheErrorAndATapLoadsThemAgain() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13914100031");
        // A port nothing listens on once the socket is closed: the request fails at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.host", "http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        }
        CountrySelectedActivity select = Robolectric.buildActivity(CountrySelectedActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        View error = select.findViewById(R.id.iv_status_pic);
        waitFor("the error", error::isShown);
        // The stub server's address is restored before the retry, so the tap on the error image
        // reaches a live server.
        System.setProperty("api.host", server.baseUrl());
        tap(error);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        RecyclerView countries = select.findViewById(R.id.recycler_view);
        waitFor("the countries", () -> countries.isShown() && countries.getAdapter().getItemCount() > 0);
    }
}
