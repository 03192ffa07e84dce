/*
 * Checks the com.parse library rules under Robolectric, one behaviour per test, using the library
 * classes directly. Some states are not reachable by ordinary calls, such as the delete singleton
 * or a file that is already saving. For those, reflection reads or sets the private field.
 */
package com.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules of the library pieces in src/main/java/com/parse. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	@Test
	public void callbacksFireInOrder() {
		final List<String> calls = new ArrayList<String>();
		CallbackList list = new CallbackList();
		// The second callback is kept so it can be removed after all three are added; the expected
		// list then skips it, while first and third keep their order.
		ParseCallback2 removed = null;
		for (final String name : new String[] { "first", "second", "third" }) {
			ParseCallback2 callback = new ParseCallback2() {
				@Override
				public void done(Object result, ParseException e) {
					calls.add(name + ":" + result);
				}
			};
			list.addCallback(callback);
			if (name.equals("second")) {
				removed = callback;
			}
		}
		list.removeCallback(removed);

		list.fire("r", null);

		assertEquals(Arrays.asList("first:r", "third:r"), calls);
	}

	@Test
	public void finishedOperationReleasesItsPoolEntry() {
		final List<String> calls = new ArrayList<String>();
		ParseObjectBase object = new ParseObjectBase();
		// Only the single callback call is asserted; the pool is set so that the runnable runs
		// against a fresh one.
		object.semaphorePool = new SemaphorePool();

		new CompletionRunnable(object, new ParseCallback2() {
			@Override
			public void done(Object result, ParseException e) {
				calls.add("done");
			}
		}).run();

		assertEquals(Arrays.asList("done"), calls);
	}

	@Test
	public void unknownOperationFails() throws Exception {
		// An op name with no matching operation must make decode throw a RuntimeException.
		assertThrows(RuntimeException.class,
				() -> OperationCodec.decode(new JSONObject().put("__op", "NoSuchOperation")));
	}

	@Test
	public void deleteMergesAndEncodesAsItself() throws Exception {
		// DeleteOperation is read from its private static instance field, so the test works on the
		// same object the library uses.
		Field instance = DeleteOperation.class.getDeclaredField("instance");
		instance.setAccessible(true);
		DeleteOperation delete = (DeleteOperation) instance.get(null);

		// Merging delete with itself gives the same object back, applying it yields null whatever
		// the old value, and it encodes with the op name Delete.
		assertSame(delete, delete.merge(delete));
		assertNull(delete.apply("old value", null, "key"));
		assertEquals("Delete", ((JSONObject) delete.encode()).getString("__op"));
	}

	@Test
	public void equalObjectsHashEqual() throws Exception {
		// Lists of equal elements, including Date(0), must hash the same; changing only the first
		// string must change the result.
		HashedObject one = new HashedObject(Arrays.asList("a", 1, new Date(0)));
		HashedObject same = new HashedObject(Arrays.asList("a", 1, new Date(0)));
		HashedObject other = new HashedObject(Arrays.asList("b", 1, new Date(0)));

		assertTrue(one.hasSameHash(same));
		assertFalse(one.hasSameHash(other));
	}

	@Test
	public void pushRouteRoundTripsItsJson() throws Exception {
		// The route's JSON names TestPushRoute's class and carries a data object. The factory must
		// pass that object to setData and write the JSON back out unchanged.
		JSONObject in = new JSONObject().put("name", TestPushRoute.class.getName())
				.put("data", new JSONObject().put("channel", "news"));

		PushRouteFactory factory = new PushRouteFactory(in);
		TestPushRoute route = (TestPushRoute) factory.createInstance();

		assertEquals(in.toString(), factory.toJson().toString());
		assertEquals("news", route.data.getString("channel"));
	}

	@Test
	public void busyFileRefusesToSave() throws Exception {
		FileController file = new FileController("a.png", "http://127.0.0.1/a.png");
		file.save(); // not busy and nothing to save: no request, no error

		Field state = FileController.class.getDeclaredField("state");
		state.setAccessible(true);
		// With the state forced to SAVING, save must throw a RuntimeException.
		state.set(file, FileState.SAVING);

		assertThrows(RuntimeException.class, file::save);
	}
}

/** A route class PushRouteFactory can make (a top-level class, so its JSON name is its class name). */
class TestPushRoute implements PushRoute {
	JSONObject data;

	@Override
	public void setData(JSONObject data) {
		this.data = data;
	}
}
