/*
 * Checks that the parameter dialog returns a new container rather than the offered one, leaves the
 * offered container's effect speed at 0, and rejects a null container with -50.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.std.StdQTException;

public class ParameterDialogTest {
	@BeforeClass
	public static void open() throws Exception {
		QTSession.open();
	}

	@Test
	public void dialogAnswersACopyOfTheOfferedParameters() throws Exception {
		AtomContainer offered = new AtomContainer();
		AtomContainer modified = ParameterDialog.showParameterDialog(offered, 0);
		assertNotNull(modified);
		// Distinct native IDs show that the answer is a separate container.
		assertNotEquals(QTObject.ID(offered), QTObject.ID(modified));
		assertEquals(0, ParameterDialog.getEffectsSpeed(offered));
		try {
			ParameterDialog.showParameterDialog(null, 0);
			fail();
		} catch (StdQTException e) {
			assertEquals(-50, e.errorCode());
		}
	}
}
