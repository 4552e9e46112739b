/*
 * Builds streaming presentations from SDP text and checks the notifications each sends to its
 * procedure: their types, order and payloads, the errors for bad or unsupported media, and which
 * streams a settings dialog accepts.
 */
package quicktime.streaming;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;

public class PresentationTest {
	@BeforeClass
	public static void open() throws Exception {
		QTSession.open();
	}

	/* writes down each notification as type:what */
	static class Recorder extends StreamNotifyProc {
		/**
		 * Each overload writes its type in hex and its payload in one shared format, so the whole
		 * history compares as a single list; new streams are also kept for later use.
		 */
		final List<String> heard = new ArrayList<String>();
		final List<Stream> streams = new ArrayList<Stream>();

		public int execute(int type, Stream s) {
			if (type == QTSConstants.kQTSNewStreamNotification)
				streams.add(s);
			heard.add(Integer.toHexString(type) + ":" + QTObject.ID(s));
			return 0;
		}
		public int execute(int type, Presentation p) {
			heard.add(Integer.toHexString(type) + ":" + QTObject.ID(p));
			return 0;
		}
		public int execute(int type, StatusParams status) {
			heard.add(Integer.toHexString(type) + ":" + status.getStatus() + " " + status.getStatusString());
			return 0;
		}
		public int execute(int type, String url) {
			heard.add(Integer.toHexString(type) + ":" + url);
			return 0;
		}
		public int execute(int inRefCon, int type, String errorString, int errorCode) {
			heard.add(Integer.toHexString(type) + ":" + errorString + " " + errorCode);
			return 0;
		}
		public int execute(int type, int bufferSize, int bufferFrees, long duration) {
			heard.add(Integer.toHexString(type) + ":" + duration);
			return 0;
		}
	}

	/**
	 * Builds an entry in the Recorder's format for the expected lists.
	 */
	private static String heard(int type, Object what) {
		return Integer.toHexString(type) + ":" + what;
	}

	@Test
	public void presentationNotifiesItsProc() throws Exception {
		Recorder proc = new Recorder();
		// The range 0-30.5 must be reported as a duration of 30500, and the u= line as the URL
		// notification.
		Presentation p = Presentation.fromSDP("v=0\r\ns=Test\r\nu=http://localhost/movie\r\na=range:npt=0-30.5\r\n"
				+ "m=audio 0 RTP/AVP 96\r\nm=video 0 RTP/AVP 97\r\n", proc);
		assertEquals(2, proc.streams.size());
		int audio = QTObject.ID(proc.streams.get(0)), video = QTObject.ID(proc.streams.get(1));
		p.preroll();
		p.start();
		p.stop();
		// Expected order: the presentation, its URL and duration, each stream in media-line order,
		// one status, then preroll, start and stop acknowledged for each stream, audio before
		// video.
		assertEquals(Arrays.asList(heard(QTSConstants.kQTSNewPresentationNotification, QTObject.ID(p)),
				heard(QTSConstants.kQTSURLNotification, "http://localhost/movie"),
				heard(QTSConstants.kQTSDurationNotification, 30500),
				heard(QTSConstants.kQTSNewStreamNotification, audio), heard(QTSConstants.kQTSNewStreamNotification, video),
				heard(QTSConstants.kQTSStatusNotification, "1 Prerolling 2 streams"),
				heard(QTSConstants.kQTSPrerollAckNotification, audio), heard(QTSConstants.kQTSPrerollAckNotification, video),
				heard(QTSConstants.kQTSStartAckNotification, audio), heard(QTSConstants.kQTSStartAckNotification, video),
				heard(QTSConstants.kQTSStopAckNotification, audio), heard(QTSConstants.kQTSStopAckNotification, video)), proc.heard);
		// A settings dialog must accept the presentation on its own and together with one of its
		// own streams.
		new SettingsDialog(p);
		new SettingsDialog(p, proc.streams.get(1));
	}

	@Test
	public void errorsOfSdpMediaAndSettings() throws Exception {
		Recorder proc = new Recorder();
		// Lines ending in a bare newline are accepted; the application media has no handler, so
		// entry 1 is an error and only the audio stream is made.
		Presentation p = Presentation.fromSDP("v=0\nm=application 0 RTP/AVP 98\nm=audio 0 RTP/AVP 96\n", proc);
		assertEquals(heard(QTSConstants.kQTSErrorNotification, "No media handler for application -2006"), proc.heard.get(1));
		assertEquals(1, proc.streams.size());
		try {
			// SDP without a v= line must fail with -50.
			Presentation.fromSDP("s=No version\nm=audio 0 RTP/AVP 96\n", new Recorder());
			fail();
		} catch (QTException e) {
			assertEquals(-50, e.errorCode());
		}
		Recorder other = new Recorder();
		Presentation.fromSDP("v=0\nm=video 0 RTP/AVP 97\n", other);
		try {
			// A stream that belongs to another presentation must be refused with -50.
			new SettingsDialog(p, other.streams.get(0));
			fail();
		} catch (QTException e) {
			assertEquals(-50, e.errorCode());
		}
	}
}
