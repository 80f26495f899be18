/*
 * Runs MobilePad inside MicroEmulator's headless device and checks each job by pressing commands
 * on its screens, then reading what the app shows and what it wrote to its record stores. Each
 * test begins with launch, start or startNew, which set the midlet field that every later helper
 * reads the display through. The helpers poll the display for up to 200 tries of 25 ms, so a
 * screen or alert has about five seconds to appear before the test fails. Tests on the "file"
 * store share one directory for the whole class and call clearFileStore first, while "memory"
 * tests don't clear anything.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MobilePad in MicroEmulator's headless phone and drives each job through the
 * commands on its screens, as a user would.
 */
public class MobilePadTest {
	
	/* --rms file keeps the record store under user.home, which MicroEmulator reads once */
	private static final File home;
	static {
		// A static initializer can't throw a checked exception, so a failure to create the
		// directory is rethrown unchecked and stops the class from loading.
		try {
			home = Files.createTempDirectory("mobilepad").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// This runs once per class load, so every test that uses the "file" store reads and writes
		// under the same directory unless clearFileStore empties it.
		System.setProperty("user.home", home.getPath());
	}
	
	/**
	 * Replaced on every launch, so a helper called after a restart reaches the new instance, not
	 * the one that was closed.
	 */
	private MobilePad midlet;
	
	/**
	 * Closes any running MobilePad first, then takes whatever midlet the bridge reports as current
	 * once Headless.main returns.
	 */
	private void launch(String rms) {
		closePrevious();
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "MobilePad"});
		midlet = (MobilePad) MIDletBridge.getCurrentMIDlet();
	}
	
	/* Starts the app and skips its splash with a key press */
	private void start(String rms) throws Exception {
		// screen(null) accepts any screen that isn't an alert, so this waits for the splash itself
		// before sending it a key.
		launch(rms);
		((SplashScreen) screen(null)).keyPressed(0);
	}
	
	/* A new phone: empty store, the first-time password set, the notes list shown */
	private void startNew(String rms) throws Exception {
		// Leaves the app unlocked with the password "pw", which later tests type to open
		// confidential notes.
		start(rms);
		dismiss("Please set the password for the first time.");
		fill("Password", "pw");
		fill("Retype Password", "pw");
		press("Save");
		dismiss("Password set successful.");
		screen("Mobile Pad");
	}
	
	/* The phone closes the app that ran before, so that it saves to its own store */
	private static void closePrevious() {
		// instanceof is false for null, so this does nothing when no app is running or the current
		// midlet is some other class.
		if (MIDletBridge.getCurrentMIDlet() instanceof MobilePad) ((MobilePad) MIDletBridge.getCurrentMIDlet()).doExit();
	}
	
	private static void clearFileStore() {
		closePrevious();
		// listFiles gives null when the emulator directory doesn't exist yet, as on a first run.
		// In that case the null check skips deletion, and only files inside "suite-" folders are
		// removed.
		File[] suites = new File(home, ".microemulator").listFiles();
		if (suites != null) for (File suite : suites)
			if (suite.getName().startsWith("suite-")) for (File rs : suite.listFiles()) rs.delete();
	}
	
	/* Waits for the current screen other than an alert, of the given title when one is given */
	private Displayable screen(String title) throws Exception {
		// Alerts are skipped because they appear on top of the screen being waited for. With a
		// title given, a screen with another title keeps the loop waiting until it times out.
		for (int i = 0; i < 200; i++) {
			Displayable d = Display.getDisplay(midlet).getCurrent();
			if (d != null && !(d instanceof Alert) && (title == null || title.equals(d.getTitle()))) return d;
			Thread.sleep(25);
		}
		Displayable d = Display.getDisplay(midlet).getCurrent();
		// fail throws, so the return below is only there to satisfy the compiler.
		fail("expected screen " + title + ", got " + (d == null ? null : d.getTitle()));
		return null;
	}
	
	private void dismiss(String text) throws Exception {
		// The loop stops early as soon as an alert is current; the text is compared only after the
		// wait, so a different alert fails at the assertEquals.
		for (int i = 0; i < 200 && !(Display.getDisplay(midlet).getCurrent() instanceof Alert); i++) Thread.sleep(25);
		Displayable d = Display.getDisplay(midlet).getCurrent();
		assertTrue("expected alert " + text + ", got " + d.getTitle(), d instanceof Alert);
		assertEquals(text, ((Alert) d).getString());
		press("OK");
	}
	
	/* Runs the command of that label on the current screen through its listener, once it is shown */
	private void press(String label) throws Exception {
		// The public MIDP Displayable gives no way to list a screen's commands or read its
		// listener, so the emulator's declared methods are opened by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		// The increment clause sleeps between tries, so a command that appears only after a screen
		// change is still found. The first command whose label matches runs, on the test thread.
		for (int i = 0; i < 200; i++, Thread.sleep(25)) {
			Displayable d = Display.getDisplay(midlet).getCurrent();
			if (d != null) for (Object c : (Vector) commands.invoke(d))
				if (((Command) c).getLabel().equals(label)) {
					((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
					return;
				}
		}
		fail("no command " + label + " on " + Display.getDisplay(midlet).getCurrent().getTitle());
	}
	
	/**
	 * Searches every item on the current Form by label and casts the match to TextField, so a
	 * label used by another item type would throw ClassCastException.
	 */
	private TextField field(String label) throws Exception {
		for (int i = 0; i < 200; i++, Thread.sleep(25)) {
			Displayable d = Display.getDisplay(midlet).getCurrent();
			if (d instanceof Form) for (int j = 0; j < ((Form) d).size(); j++)
				if (label.equals(((Form) d).get(j).getLabel())) return (TextField) ((Form) d).get(j);
		}
		fail("no field " + label + " on " + Display.getDisplay(midlet).getCurrent().getTitle());
		return null;
	}
	
	private void fill(String label, String value) throws Exception {
		// Sets the text directly, with no key events, so the screen sees the new value only when a
		// command later reads it.
		field(label).setString(value);
	}
	
	/**
	 * In the New list, index 0 picks a plain note and 1 a confidential one. The selection must be
	 * set before Ok, because Ok reads it.
	 */
	private void addNote(String title, String content, boolean confi) throws Exception {
		press("New");
		((List) screen("Mobile Pad: New")).setSelectedIndex(confi ? 1 : 0, true);
		press("Ok");
		screen(confi ? "Mobile Pad: New Confidential Note" : "Mobile Pad: New Note");
		fill("Title", title);
		fill("Note", content);
		press("Save");
		dismiss("Save Ok");
		screen("Mobile Pad");
	}
	
	private List list() throws Exception {
		return (List) screen("Mobile Pad");
	}
	
	/**
	 * When several entries share a title, the last one selected wins. When none matches, the
	 * selection stays where it was.
	 */
	private void select(String title) throws Exception {
		List l = list();
		for (int i = 0; i < l.size(); i++)
			if (l.getString(i).equals(title)) l.setSelectedIndex(i, true);
	}
	
	/**
	 * For entries "a" and "b" this gives "a,b"; an empty list gives "".
	 */
	private static String names(List l) {
		String s = "";
		for (int i = 0; i < l.size(); i++) s += (i > 0 ? "," : "") + l.getString(i);
		return s;
	}
	
	/**
	 * Opening without create makes a missing store throw rather than return null. The record id is
	 * passed on so the parsed item knows which record it came from.
	 */
	private static ItemDetail stored(int recordId) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("MobilePadData01", false);
		ItemDetail item = ItemDetail.parseItemDetail(rs.getRecord(recordId), recordId);
		rs.closeRecordStore();
		return item;
	}
	
	private static int storedCount() throws Exception {
		// Opening with create lets a store that was never written count as 0 records.
		RecordStore rs = RecordStore.openRecordStore("MobilePadData01", true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}
	
	/**
	 * The password lives in record 1 of the preferences store; a null record reads as "".
	 */
	private static String storedPassword() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("MobilePadPref01", false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data == null ? "" : new String(data);
	}
	
	@Test
	public void firstStartSetsThePasswordThenShowsTheList() throws Exception {
		start("memory");
		dismiss("Please set the password for the first time.");
		screen("Mobile Pad: Set Password (First Time)");
		fill("Password", "one");
		fill("Retype Password", "two");
		press("Save");
		// After a mismatch the app stays on the first-time screen, and the next try must type both
		// fields again.
		dismiss("Password does not match.");
		screen("Mobile Pad: Set Password (First Time)");
		fill("Password", "secret");
		fill("Retype Password", "secret");
		press("Save");
		dismiss("Password set successful.");
		assertEquals(0, list().size());
		assertEquals("secret", storedPassword());
	}
	
	@Test
	public void trialRemindsOfUsageLeftThenExpires() throws Exception {
		// Clearing gives a fresh trial count. The first run shows 3 left in Check Version, the
		// next three starts show 2, 1 and 0, and the fourth restart is refused.
		clearFileStore();
		startNew("file");
		press("Check Version");
		dismiss("Mobile Pad - Trial Version 1.0 [Copyright 2004]. You have 3 usage left.");
		for (int left = 2; left >= 0; left--) {
			start("file");
			dismiss("Mobile Pad - Trial Version 1.0 [Copyright 2004]. You have " + left + " usage left.");
			list();
		}
		// launch is used, not start, because the expired run is expected to reach the Trial
		// Version screen without a key press on the splash.
		launch("file");
		screen("Trial Version");
		press("Exit");
		// Exit ends the midlet, so the bridge no longer reports this instance as current.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
	
	@Test
	public void newNotesAreStoredAndListedWithTheirIcons() throws Exception {
		startNew("memory");
		press("New");
		assertEquals(2, ((List) screen("Mobile Pad: New")).size());
		press("Ok");
		screen("Mobile Pad: New Note");
		press("Save");
		dismiss("Title cannot be empty.");
		press("Cancel");
		addNote("Shopping", "milk", false);
		addNote("Bank", "1234", true);
		List l = list();
		assertEquals("Shopping,Bank", names(l));
		assertNotNull(l.getImage(0));
		assertNotNull(l.getImage(1));
		// In a fresh store record ids follow the order notes were added, so the first note is 1
		// and the second is 2.
		ItemDetail note = stored(1), confi = stored(2);
		assertEquals("Shopping", note.getItemName());
		assertEquals("milk", note.getItemDetail());
		assertFalse(note.passwd);
		assertEquals("Bank", confi.getItemName());
		assertTrue(confi.passwd);
	}
	
	@Test
	public void listIsReadFromTheStoreSortedByTitle() throws Exception {
		clearFileStore();
		startNew("file");
		addNote("pears", "", false);
		addNote("apples", "", true);
		addNote("figs", "", false);
		// While the app runs, new notes are appended in the order they were added; the sorted
		// order shows only when the list is read back after a restart.
		assertEquals("pears,apples,figs", names(list()));
		// Exit makes the app save and end before the restart reads the file store back, and that
		// restart shows 2 usage left.
		press("Exit");
		start("file");
		dismiss("Mobile Pad - Trial Version 1.0 [Copyright 2004]. You have 2 usage left.");
		assertEquals("apples,figs,pears", names(list()));
	}
	
	@Test
	public void viewEditSavesTheNoteAndShowsWhenItWasUpdated() throws Exception {
		startNew("memory");
		addNote("Todo", "call", false);
		addNote("Alpha", "first", false);
		select("Todo");
		press("View/Edit");
		screen("Mobile Pad: View/Edit");
		assertEquals("Todo", field("Title").getString());
		assertEquals("call", field("Note").getString());
		fill("Title", "Todo today");
		fill("Note", "call home");
		press("Save");
		dismiss("Save Ok");
		ItemDetail saved = stored(1);
		assertEquals("Todo today", saved.getItemName());
		assertEquals("call home", saved.getItemDetail());
		press("Last Updated");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(saved.getLastUpdated());
		// Only the minute is padded, and Calendar months start at 0. Minute 5 gives "05", and
		// MONTH 0 is shown as "1".
		String minute = (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE);
		dismiss(cal.get(Calendar.HOUR_OF_DAY) + ":" + minute + "\n" + cal.get(Calendar.DAY_OF_MONTH) + "-"
				+ (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR));
		press("Back");
		// The edited note keeps its place in the list instead of being sorted again.
		assertEquals("Todo today,Alpha", names(list()));
	}
	
	@Test
	public void confidentialNoteAsksForThePasswordOncePerRun() throws Exception {
		startNew("memory");
		addNote("Pin", "4321", true);
		press("View/Edit");
		screen("Mobile Pad: Enter Password");
		// After Cancel the note stays locked, so Delete asks for the password again. Once the
		// right one is entered, View/Edit opens with no prompt.
		press("Cancel");
		press("Delete");
		fill("Password", "wrong");
		press("Ok");
		dismiss("Password incorrect. Please try again.");
		fill("Password", "pw");
		press("Ok");
		screen("Mobile Pad: Delete");
		press("Cancel");
		press("View/Edit");
		screen("Mobile Pad: View/Edit");
		assertEquals("4321", field("Note").getString());
	}
	
	@Test
	public void deleteAsksThenRemovesTheNote() throws Exception {
		startNew("memory");
		addNote("Keep", "", false);
		addNote("Drop", "", false);
		select("Drop");
		press("Delete");
		Form f = (Form) screen("Mobile Pad: Delete");
		// Item 1 of the confirmation form holds the title of the selected note.
		assertEquals("Drop", ((StringItem) f.get(1)).getText());
		press("Cancel");
		assertEquals(2, list().size());
		press("Delete");
		press("Ok");
		dismiss("Delete Success");
		assertEquals("Keep", names(list()));
		assertEquals(1, storedCount());
	}
	
	@Test
	public void passwordSetupChecksTheOldAndTheRetypedPassword() throws Exception {
		startNew("memory");
		addNote("Pin", "4321", true);
		press("Password Setup");
		screen("Mobile Pad: Set Password");
		// The old password is checked before the retyped one, and fields keep their text across
		// alerts. That is why each retry changes only one field.
		fill("Old Password", "nope");
		fill("Password", "new");
		fill("Retype Password", "new");
		press("Save");
		dismiss("Old Password Incorrect.");
		fill("Old Password", "pw");
		fill("Retype Password", "other");
		press("Save");
		dismiss("Password does not match.");
		fill("Retype Password", "new");
		press("Save");
		dismiss("Password change successful.");
		assertEquals("new", storedPassword());
		// After the change, "pw" no longer opens the confidential note and only "new" does.
		press("View/Edit");
		fill("Password", "pw");
		press("Ok");
		dismiss("Password incorrect. Please try again.");
		fill("Password", "new");
		press("Ok");
		screen("Mobile Pad: View/Edit");
	}
	
	@Test
	public void helpAboutAndCheckVersionShowTheirTexts() throws Exception {
		startNew("memory");
		press("Help");
		assertTrue(((StringItem) ((Form) screen("Mobile Pad: Help")).get(0)).getLabel().startsWith("In Menu screen"));
		press("Back");
		press("About");
		assertTrue(((StringItem) ((Form) screen("Mobile Pad: About Mobile Pad")).get(0)).getLabel().startsWith("Mobile Pad lets you"));
		press("Back");
		press("Check Version");
		dismiss("Mobile Pad - Trial Version 1.0 [Copyright 2004]. You have 3 usage left.");
		list();
	}
	
	@Test
	public void exitSavesThePasswordAndEndsTheMidlet() throws Exception {
		startNew("memory");
		// Removing the preferences store before Exit shows that Exit writes the password again
		// itself.
		RecordStore.deleteRecordStore("MobilePadPref01");
		press("Exit");
		assertEquals("pw", storedPassword());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
	
	@Test
	public void sendDeliversTheNoteAsSms() throws Exception {
		startNew("memory");
		addNote("Lunch", "at noon", false);
		select("Lunch");
		press("View/Edit");
		press("Send");
		screen("Mobile Pad: Enter Number");
		press("Ok");
		// The number entered before Cancel stays in the field, so later sends press Ok without
		// typing it again.
		dismiss("Cannot send a message without a number.");
		fill("Phone Number", "5550123");
		press("Cancel");
		screen("Mobile Pad: View/Edit");
		fill("Title", "");
		press("Send");
		press("Ok");
		dismiss("Cannot send a message when title is empty.");
		press("Cancel");
		fill("Title", "Lunch");
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// The SMS connection prints each text it sends to standard output. Capturing it shows the
		// payload the app built, and finally restores the console even when an assertion fails.
		System.setOut(new PrintStream(sent, true));
		try {
			press("Send");
			press("Ok");
			dismiss("Message Sent Successfully");
			// The SMS connection refuses any address other than digits with an optional leading +,
			// so this number makes the send fail.
			fill("Phone Number", "*100#");
			press("Ok");
			dismiss("Error Sending Message. Error code is : 4");
		} finally {
			System.setOut(out);
		}
		// Only the successful send printed anything; the refused one added no output.
		assertEquals("SMS to 5550123:\nMessage from Mobile Pad\nTitle: Lunch\nContent: at noon\n", sent.toString());
	}
}
