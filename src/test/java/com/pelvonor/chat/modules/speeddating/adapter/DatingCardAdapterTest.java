/*
 * Renders a two-card stack through DatingCardAdapter inside a bare FragmentActivity and checks
 * that the card at position 0 shows the first card's nickname and a combined city-and-age line.
 */
package com.pelvonor.chat.modules.speeddating.adapter;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The speed-dating card stack: the first card names its dater, the cards behind it wait. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DatingCardAdapterTest {

    @Test
    public void theFirstCardShowsItsDater() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<JoinDating> cards = new ArrayList<>();
        // Two cards are built so the first position has a card behind it; only the first card is
        // checked.
        for (String name : new String[]{"小雨", "小雪"}) {
            JoinDating card = new JoinDating();
            card.setNickname(name);
            card.setCity("杭州");
            card.setAge(24);
            cards.add(card);
        }
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, new DatingCardAdapter(host, cards, new SpeedDatingPullHelper()));
        // findViewByPosition gives null until the list has laid out position 0, so waitFor keeps
        // asking until that card's view exists.
        View first = AppHost.waitFor("the first card", () -> list.getLayoutManager().findViewByPosition(0));
        assertNotNull(AppHost.viewShowing(first, "小雨"));
        // City "杭州" and age 24 are expected as one text, "杭州 24岁": the city, a space, the age,
        // then 岁.
        assertNotNull(AppHost.viewShowing(first, "杭州 24岁"));
    }
}
