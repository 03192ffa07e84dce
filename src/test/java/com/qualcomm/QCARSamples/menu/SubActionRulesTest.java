/*
 * Tests SubActionManager's draws against rows the fixture writes. They cover weighted random picks
 * over the file weights, ordered picks that continue after the latest history row, and the period
 * check behind the hold interval. Every draw is given fx.db, so it reads exactly the relations and
 * files each test inserted.
 */
package com.qualcomm.QCARSamples.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualcomm.QCARSamples.menu.config.SubActionManager;
import com.qualcomm.QCARSamples.model.NoticeInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/** The draws of a sub-action (GraphicContentView, ItemClickHandler) and its hold interval. */
@RunWith(RobolectricTestRunner.class)
public class SubActionRulesTest {
	@Rule
	public ScreenFixture fx = new ScreenFixture();
	/**
	 * This field is set when the test object is built, which happens before the rule's before()
	 * clears SubActionManager.instance. The draws therefore depend only on the database each call
	 * is given.
	 */
	private final SubActionManager draws = SubActionManager.getInstance(null);

	@Test
	public void weightedDrawReachesEveryWeightUnitAndNeverAZeroWeight() {
		// Z has weight 0 and B has weight 1, so every draw for T1 must give B.
		NoticeInfo single = fx.subAction("T1", "SA_1", 0, 0, fx.file("Z", 1, 0, "/z.png"), fx.file("B", 2, 1, "/b.png"));
		NoticeInfo even = fx.subAction("T2", "SA_2", 0, 0, fx.file("C", 1, 1, "/c.png"), fx.file("D", 2, 1, "/d.png"));
		NoticeInfo unweighted = fx.subAction("T3", "SA_3", 0, 0, fx.file("E", 1, 0, "/e.png"));
		NoticeInfo middle = fx.subAction("T4", "SA_4", 0, 0, fx.file("G", 1, 1, "/g.png"), fx.file("H", 2, 0, "/h.png"),
				fx.file("I", 3, 1, "/i.png"), fx.file("J", 4, 1, "/j.png"));
		Set<String> drawn = new TreeSet<String>();
		for (int i = 0; i < 200; i++) {
			assertEquals("B", draws.pickRandomWeighted(single, fx.db).objectId);
			drawn.add(draws.pickRandomWeighted(even, fx.db).objectId);
			drawn.add(draws.pickRandomWeighted(middle, fx.db).objectId);
		}
		// Across 200 draws, a weight-1 file is missed with a chance of at most (2/3)^200, while H
		// (weight 0) must never appear. The set therefore has to be exactly these five.
		assertEquals("[C, D, G, I, J]", drawn.toString());
		assertEquals("E", draws.pickRandomWeighted(unweighted, fx.db).objectId); // all weights 0: uniform
		// Pointing the relation at a sub-action with no files makes the draw return null.
		unweighted.subActionId = "SA_none";
		assertNull(draws.pickRandomWeighted(unweighted, fx.db));
	}

	@Test
	public void orderedDrawsFollowTheLastDrawAndWrapAround() {
		// The files are inserted as F2, F1, F3, so the ordered draw cannot rely on insertion
		// order.
		NoticeInfo relation = fx.subAction("T1", "SA_1", 1, 0, fx.file("F2", 2, 1, "/2.png"),
				fx.file("F1", 1, 1, "/1.png"), fx.file("F3", 3, 1, "/3.png"));
		assertEquals("F1", draws.pickNextOrdered(relation, fx.db).objectId);
		assertEquals("F3", draws.pickNextUnordered(relation, fx.db).objectId);

		// The history row marks F2 as the last draw, so the ordered draw moves on to the next
		// order, F3.
		fx.history("T1", "SA_1", "F2", 1000000000000L);
		assertEquals("F3", draws.pickNextOrdered(relation, fx.db).objectId);
		assertEquals("F1", draws.pickNextUnordered(relation, fx.db).objectId);

		// This row is later than the F2 row, so F3 counts as the last draw and the ordered draw
		// wraps back to F1.
		fx.history("T1", "SA_1", "F3", 1100000000000L);
		assertEquals("F1", draws.pickNextOrdered(relation, fx.db).objectId);
	}

	@Test
	public void holdIntervalEndsWithTheHourDayMonthOrYear() {
		Calendar c = Calendar.getInstance();
		// The Calendar uses the default time zone, so the hour, day and month edges fall where the
		// test builds them.
		c.set(2024, Calendar.JANUARY, 31, 23, 59, 0);
		Date lastMinute = c.getTime();
		// Two minutes after 23:59 on 31 January is 00:01 on 1 February: a new hour, day and month,
		// but the same year.
		c.add(Calendar.MINUTE, 2);
		Date nextDay = c.getTime();
		// c is now 00:31, in the same hour as nextDay, which is why the interval-1 check at 408
		// reports no change.
		c.add(Calendar.MINUTE, 30);

		// With interval 0, even the same instant counts as a different period.
		assertTrue(draws.isDifferentPeriod(lastMinute, lastMinute, 0));
		assertFalse(draws.isDifferentPeriod(nextDay, c.getTime(), 1));
		assertTrue(draws.isDifferentPeriod(lastMinute, nextDay, 1));
		assertTrue(draws.isDifferentPeriod(lastMinute, nextDay, 2));
		assertTrue(draws.isDifferentPeriod(lastMinute, nextDay, 3)); // January to February
		assertFalse(draws.isDifferentPeriod(lastMinute, nextDay, 4));
		// An interval of 9 reports no change even though the day and month differ.
		assertFalse(draws.isDifferentPeriod(lastMinute, nextDay, 9));
	}
}
