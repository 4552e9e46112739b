/*
 * Arms time, rate, time-jump and extremes callbacks on a TimeBase and checks that each one fires
 * only when its condition is met, once per callMeWhen, carrying the time and rate at the moment it
 * fires. The last test checks that cancelling a callback or closing the session stops pending
 * callbacks.
 */
package quicktime.std.clocks;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import quicktime.QTSession;

public class QTCallBackTest {
	@BeforeClass
	public static void open() throws Exception {
		QTSession.open();
	}

	/**
	 * Polls for up to two seconds until the count is reached, then waits 100 ms more so that a
	 * late extra call is caught too; with a count of 0 the loop ends at once and only the 100 ms
	 * wait remains.
	 */
	private static void waitFor(AtomicInteger calls, int count) throws InterruptedException {
		for (int i = 0; i < 100 && calls.get() < count; i++)
			Thread.sleep(20);
		Thread.sleep(100); // no more than count
		assertEquals(count, calls.get());
	}

	@Test
	public void timeCallBackFiresOnceWhenTheTimeIsReached() throws Exception {
		TimeBase tb = new TimeBase();
		final AtomicInteger calls = new AtomicInteger(), time = new AtomicInteger();
		final float[] rate = new float[1];
		final long start = System.nanoTime();
		final long[] elapsed = new long[1];
		// Scale 1000 and time 300 put the trigger 300 ms into the time base once it runs at rate
		// 1.
		TimeCallBack cb = new TimeCallBack(tb, 1000, 300, 1) {
			public void execute() {
				elapsed[0] = (System.nanoTime() - start) / 1000000;
				time.set(timeWhenCalledMsecs);
				rate[0] = rateWhenCalled;
				calls.incrementAndGet();
			}
		};
		cb.callMeWhen();
		tb.setRate(1);
		waitFor(calls, 1);
		assertTrue(elapsed[0] >= 300);
		assertTrue(time.get() >= 300);
		assertEquals(1f, rate[0], 0f);
		cb.cancelAndCleanup();
	}

	@Test
	public void rateJumpAndExtremesFireOnTheirConditions() throws Exception {
		TimeBase tb = new TimeBase();
		final AtomicInteger rates = new AtomicInteger(), jumps = new AtomicInteger(), stops = new AtomicInteger(), stopTime = new AtomicInteger();
		final float[] stopRate = { -1 };
		RateCallBack rate = new RateCallBack(tb, 2f, 8) { // greater than 2
			public void execute() { rates.incrementAndGet(); }
		};
		rate.callMeWhen();
		// Rate 1 is not greater than 2, so there is no call; rate 3 is, so there is one call; rate
		// 4 adds none until callMeWhen is called again.
		tb.setRate(1);
		waitFor(rates, 0);
		tb.setRate(3);
		waitFor(rates, 1);
		tb.setRate(4); // once per callMeWhen
		waitFor(rates, 1);

		TimeJumpCallBack jump = new TimeJumpCallBack(tb) {
			public void execute() {
				// Re-arming only on the first call lets the second jump fire and leaves nothing
				// armed for the third.
				if (jumps.incrementAndGet() == 1)
					try { callMeWhen(); } catch (Exception e) { throw new RuntimeException(e); }
			}
		};
		jump.callMeWhen();
		tb.setTime(new TimeRecord(600, 60));
		waitFor(jumps, 1);
		tb.setTime(new TimeRecord(600, 30));
		waitFor(jumps, 2);
		tb.setTime(new TimeRecord(600, 0));
		waitFor(jumps, 2);

		tb.setRate(1);
		// The stop time of 200 in scale 1000 is reached 200 ms in; the callback must see that time
		// and rate 0, yet the time base still reports rate 1 afterwards.
		tb.setStopTime(new TimeRecord(1000, 200));
		ExtremesCallBack stop = new ExtremesCallBack(tb, 2) {
			public void execute() {
				stopTime.set(timeWhenCalledMsecs);
				stopRate[0] = rateWhenCalled;
				stops.incrementAndGet();
			}
		};
		stop.callMeWhen();
		waitFor(stops, 1);
		assertEquals(200, stopTime.get());
		assertEquals(0f, stopRate[0], 0f);
		assertEquals(200, tb.getTime(1000));
		assertEquals(1f, tb.getRate(), 0f);
	}

	@Test
	public void nothingRunsAfterCancelOrClose() throws Exception {
		TimeBase tb = new TimeBase();
		final AtomicInteger calls = new AtomicInteger();
		TimeJumpCallBack jump = new TimeJumpCallBack(tb) {
			public void execute() { calls.incrementAndGet(); }
		};
		jump.callMeWhen();
		jump.cancelAndCleanup();
		tb.setTime(new TimeRecord(600, 60));
		waitFor(calls, 0);

		// The jump above left the time at 60/600 s, which is 100 ms, so 200 in scale 1000 lies 100
		// ms ahead.
		TimeCallBack time = new TimeCallBack(tb, 1000, 200, 1) { // 100 ms ahead
			public void execute() { calls.incrementAndGet(); }
		};
		time.callMeWhen();
		tb.setRate(1);
		// Closing the session before the trigger, then sleeping past it, must leave the count at
		// zero.
		QTSession.close();
		try {
			Thread.sleep(300);
			waitFor(calls, 0);
		} finally {
			// Reopening keeps a session for the tests that follow, since the class opens one only
			// once.
			QTSession.open();
		}
	}
}
