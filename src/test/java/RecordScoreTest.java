/*
 * Plays level 1 to the submit prompt twice in one launch. The first time it fills and records the
 * Record Score form, then reads the saved record back from the store. The second time it checks
 * that the form opens already filled with the saved name, e-mail and country.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;

import org.junit.Test;

/** Recording a score on the phone: No on "Submit your score", then Record. */
public class RecordScoreTest {
	@Test
	public void noOpensTheFormAndRecordSavesTheScoreAndPrefillsTheNextForm() throws Exception {
		Phone.start();
		Phone.playToSubmitPrompt(3);
		Phone.press(Phone.POUND);
		Form form = Phone.form("Record Score");
		assertEquals("", ((TextField) form.get(0)).getString());
		((TextField) form.get(0)).setString("Ann Lee");
		((TextField) form.get(1)).setString("ann@example.org");
		((TextField) form.get(2)).setString("India");
		Phone.command("recordCommand");

		Phone.waitForMenu();
		RecordEnumeration records = Phone.midlet.enumerateRecords();
		assertEquals(1, records.numRecords());
		ScoreRecord saved = ScoreRecord.fromBytes(records.nextRecord());
		// playToSubmitPrompt forced 3 kills with no time left, so the score is 3 × 10 = 30.
		assertEquals(30, saved.getScore());
		assertEquals("1", saved.getLevel());
		assertArrayEquals(new String[] { "Ann Lee", "ann@example.org", "India" }, saved.parts);

		Phone.playToSubmitPrompt(5);
		Phone.press(Phone.POUND);
		form = Phone.form("Record Score");
		assertEquals("Ann Lee", ((TextField) form.get(0)).getString());
		assertEquals("ann@example.org", ((TextField) form.get(1)).getString());
		assertEquals("India", ((TextField) form.get(2)).getString());
	}
}
