/*
 * A Robolectric test that checks the recommend adapter appends entries. Thirty texts are added and
 * shown in a fixed-size list on a bare FragmentActivity, so not all of them fit on screen. Ten
 * more are then added, and after swiping to the end the last of them must be visible.
 */
package com.pelvonor.chat.modules.room.adapter;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The recommended texts list, entries added after entries. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PreformRecommendAdapterTest {

    /**
     * Builds an inclusive range of texts. For example, texts(1, 30) gives 30 strings, "推荐1"
     * through "推荐30", and the list is empty when from is greater than to.
     */
    private static List<String> texts(int from, int to) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            rows.add("推荐" + i);
        }
        return rows;
    }

    @Test
    public void entriesAddedLaterShowBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreformRecommendAdapter adapter = new PreformRecommendAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // More entries than the screen holds: the last is out of sight.
        adapter.addAll(texts(1, 30));
        // The first batch must be laid out before the second addAll, so the second batch lands in
        // an adapter that is already showing rows.
        AppHost.waitFor("the first entries", () -> AppHost.viewShowing(list, "推荐1"));

        adapter.addAll(texts(31, 40));
        AppHost.swipeToEnd(list, 1);
        // "推荐40" is the last text of the second batch, shown at the end of the list.
        assertNotNull(AppHost.viewShowing(list, "推荐40"));
    }
}
