/*
 * Runs PbocCard and CardManager against cards issued by StandInCard under Robolectric: a spend and
 * the record it leaves, a balance reply with its top bit set, records read one at a time, and a
 * card read by name or lost before it answers.
 */
package com.nordatec.kssmk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.nordatec.kssmk.card.pboc.PbocCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import standin.CardHost;
import standin.StandInCard;

/**
 * StandInCard is installed as a Robolectric shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.class)
public class PbocCardTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @After
    public void stopHost() throws Exception {
        // Stops the card host after each test; only the spend test starts it.
        CardHost.stop();
    }

    @Test
    public void spendTakesTheAmountOffThroughTheCardHost() throws Exception {
        // Set before CardHost.start, since the spend goes through the card host.
        System.setProperty("kssmk.cardhost", "127.0.0.1");
        CardHost.start();
        StandInCard.Card card = StandInCard.issue("3105000011112222", "20240101", "20291231", 1000);
        // A spend of 250 cents from 1000 leaves 750, which loadye's third item shows as 7.50元; the
        // returned text is 16 characters long.
        String tac = (String) PbocCard.spend(IsoDep.get(card.tag()), res, "250");
        assertEquals(16, tac.length());
        assertEquals("7.50元", CardManager.loadye(card.tag(), res).get(2));
        List<HashMap<String, String>> rows = CardManager.loadjl(card.tag(), res);
        // Row 0 is the newest record, here the spend, as 消费 and 2.50元.
        assertEquals("消费", rows.get(0).get("jylx"));
        assertEquals("2.50元", rows.get(0).get("jyje"));
        // a spend past the balance is refused by the card
        assertNull(PbocCard.spend(IsoDep.get(card.tag()), res, "751"));
        // 751 is one cent past the 750 left, so the spend returns null and the balance stays 750.
        assertEquals(750, card.balance);
    }

    @Test
    public void balanceSentWithItsTopBitSetReadsTheSame() {
        StandInCard.Card card = StandInCard.issue("3105000033334444", "20240101", "20291231", 1234);
        // With topBit set, 1234 cents still reads as 12.34元.
        card.topBit = true;
        assertEquals("12.34元", CardManager.loadye(card.tag(), res).get(2));
    }

    @Test
    public void recordsAreReadOneByOneWhenTheCardGivesThemSo() {
        StandInCard.Card card = StandInCard.issue("3105000055556666", "20240101", "20291231", 0);
        for (int i = 1; i <= 3; i++) {
            // Loads of 100, 200 and 300 cents, with timestamps in yyyyMMddHHmmss form.
            card.record(StandInCard.LOAD, i * 100, "2024010" + i + "120000");
        }
        card.oneByOne = true;
        // Rows come newest first: row 0 is the 300-cent load, and row 2, the first load, shows its
        // timestamp as "yyyy-MM-dd HH:mm " with a trailing space.
        List<HashMap<String, String>> rows = CardManager.loadjl(card.tag(), res);
        assertEquals(3, rows.size());
        assertEquals("3.00元", rows.get(0).get("jyje"));
        assertEquals("2024-01-01 12:00 ", rows.get(2).get("rq"));
    }

    @Test
    public void aCardWithoutTheKunshanFilesIsReadByName() {
        StandInCard.Card card = StandInCard.issue("3105000077778888", "20240101", "20291231", 300);
        // With byNameOnly the list still gives the number, the validity as start and end joined by
        // "-", 300 cents as 3.00元 and the card name.
        card.byNameOnly = true;
        List<String> info = CardManager.loadye(card.tag(), res);
        assertEquals("[3105000077778888, 2024.01.01-2029.12.31, 3.00元, 城市一卡通]", info.toString());
        // a tag that is gone before it answers
        Tag gone = Tag.createMockTag(new byte[] { 9, 9, 9, 9 }, new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0L);
        // A tag with the IsoDep technology but no card behind it makes loadye give null.
        assertNull(CardManager.loadye(gone, res));
    }
}
