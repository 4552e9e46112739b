/*
 * Records from named sound input devices into host memory, both asynchronously with a completion
 * procedure and synchronously, and checks pausing, stopping, device lookup and a channel's
 * callback command. The recorded bytes are compared with a fixed triangle wave that the input is
 * expected to produce.
 */
package quicktime.sound;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import quicktime.QTSession;
import quicktime.util.QTPointerRef;

public class SoundTest {
	@BeforeClass
	public static void open() throws Exception {
		QTSession.open();
	}

	/* the stand-in's input: a triangle of 50 samples a period */
	private static void assertTone(QTPointerRef buffer, int samples) {
		// Reads the whole buffer. Samples below the count follow a rise of 28 + 8k for k from 0 to
		// 24, which is 28 to 220, then a fall from 228 down to 36 for k from 25 to 49; bytes past
		// the count must still be zero, because the buffer was cleared when it was allocated.
		byte[] data = new byte[buffer.getSize()];
		buffer.copyToArray(0, data, 0, data.length);
		for (int i = 0; i < data.length; i++) {
			int k = i % 50, tone = (k < 25) ? 28 + 8 * k : 228 - 8 * (k - 25);
			assertEquals("sample " + i, (i < samples) ? tone : 0, data[i] & 0xFF);
		}
	}

	@Test
	public void recordsAsynchronouslyAndCallsTheCompletionOnce() throws Exception {
		QTPointerRef buffer = new QTPointerRef(22050, true);
		// A count of 0 and a limit of 600 ms: at 22050 samples a second that makes 600 * 22050 /
		// 1000 = 13230 one-byte samples, which fit in the 22050-byte buffer.
		SPB spb = new SPB(new SPBDevice("Stand-in Input", 1), 0, 600, buffer);
		final AtomicInteger calls = new AtomicInteger(), error = new AtomicInteger(-1);
		final CountDownLatch done = new CountDownLatch(1);
		spb.setCompletionProc(s -> {
			calls.incrementAndGet();
			error.set(s.getError());
			done.countDown();
		});
		spb.record(true);
		Thread.sleep(150);
		assertTrue(spb.isRecording());
		assertTrue(spb.numberOfMsecsRecorded() > 0);
		spb.pauseRecording();
		Thread.sleep(50);
		// The recorded time must not grow across 200 ms of pause.
		int paused = spb.numberOfMsecsRecorded();
		Thread.sleep(200);
		assertEquals(paused, spb.numberOfMsecsRecorded());
		spb.resumeRecording();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Waiting after the completion leaves time for a second, unwanted call to show up in the
		// count.
		Thread.sleep(100);
		assertEquals(1, calls.get());
		assertEquals(0, error.get());
		assertFalse(spb.isRecording());
		assertEquals(600 * 22050 / 1000, spb.numberOfSamplesRecorded());
		assertEquals(600, spb.totalMsecsToRecord());
		assertTone(buffer, 600 * 22050 / 1000);
	}

	@Test
	public void recordsSynchronouslyUpToTheCountAndStopsWhenAsked() throws Exception {
		QTPointerRef buffer = new QTPointerRef(4000, true);
		// A count of 1000 samples and no time limit; recording synchronously returns only once all
		// of them are in.
		SPB spb = new SPB(new SPBDevice(null, 0), 1000, 0, buffer);
		spb.record(false);
		assertFalse(spb.isRecording());
		assertEquals(1000, spb.numberOfSamplesRecorded());
		assertEquals(1000, spb.totalSamplesToRecord());
		assertTone(buffer, 1000);

		final CountDownLatch done = new CountDownLatch(1);
		final AtomicInteger error = new AtomicInteger();
		// After setCount(0), stopping an asynchronous recording must still call the completion,
		// with error -27 and fewer samples than the 4000-byte buffer holds.
		spb.setCount(0);
		spb.setCompletionProc(s -> {
			error.set(s.getError());
			done.countDown();
		});
		spb.record(true);
		spb.stopRecording();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(-27, error.get());
		assertTrue(spb.numberOfSamplesRecorded() < 4000);
	}

	@Test
	public void unknownDeviceIsAnError() {
		try {
			// Naming a device that does not exist must fail at construction with -228.
			new SPBDevice("No Such Device", 0);
			fail();
		} catch (SoundException e) {
			assertEquals(-228, e.errorCode());
		}
	}

	@Test
	public void channelCallsBackForCallBackCmd() throws Exception {
		final CountDownLatch called = new CountDownLatch(1);
		final SndChannel[] heard = new SndChannel[1];
		SndChannel channel = new SndChannel(chan -> {
			heard[0] = chan;
			called.countDown();
		});
		channel.doCommand(new SndCommand(13, 0, 42), false);
		assertTrue(called.await(5, TimeUnit.SECONDS));
		assertSame(channel, heard[0]);
		// After disposal the channel must refuse commands with -205 instead of calling back.
		channel.disposeQTObject();
		try {
			channel.doCommand(new SndCommand(13, 0, 42), false);
			fail();
		} catch (SoundException e) {
			assertEquals(-205, e.errorCode());
		}
	}
}
