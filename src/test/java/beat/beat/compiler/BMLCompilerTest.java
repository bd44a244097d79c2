/*
 * Drives a real BMLCompiler inside an unopened SWT shell. Its senders record every message before
 * passing it on to VHMsg. The tests check the compiled BML of the example file, the sentence
 * cache, the SSML timing, the back-channel nods and the line filters.
 */
package beat.beat.compiler;

import static org.junit.Assert.*;

import beat.beat.gui.BMLWindow;
import beat.vhmsg.main.VhmsgSender;

import edu.usc.ict.vhmsg.VHMsg;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BMLCompilerTest
{
	/**
	 * Keeps each message in order for the assertions, then still sends it through the parent, so
	 * the output is unchanged.
	 */
	private static class RecordingSender extends VhmsgSender
	{
		private List<String> messages = new ArrayList<String>();

		RecordingSender(VHMsg vhmsg, String messageType)
		{
			super(vhmsg, messageType);
		}

		@Override
		public void sendMessage(String message)
		{
			messages.add(message);
			super.sendMessage(message);
		}
	}

	private Shell shell;
	private StyledText text;
	private BMLCompiler compiler;
	private RecordingSender vrSpeakSender;
	private RecordingSender vrSSMLSender;
	private RecordingSender vrBEATSender;

	/**
	 * A fresh shell, compiler and set of senders per test keeps one test's recordings out of
	 * another.
	 */
	@Before
	public void setUp() throws Exception
	{
		shell = new Shell(Display.getDefault());
		text = new StyledText(shell, SWT.MULTI | SWT.READ_ONLY);
		VHMsg vhmsg = new VHMsg();
		compiler = new BMLCompiler(text);
		compiler.setVHMsg(vhmsg);
		vrSpeakSender = new RecordingSender(vhmsg, "vrSpeak");
		vrSSMLSender = new RecordingSender(vhmsg, "vrSSML");
		vrBEATSender = new RecordingSender(vhmsg, "vrBEAT");
		compiler.setVrSpeakSender(vrSpeakSender);
		compiler.setVrSSMLSender(vrSSMLSender);
		compiler.setVrBEATSender(vrBEATSender);
	}

	@After
	public void tearDown()
	{
		// Disposing the shell frees its StyledText too.
		shell.dispose();
	}

	@Test
	public void compilesTheExampleIntoTimedBML() throws Exception
	{
		// The path is relative, so the test has to run from the directory that holds BML.
		String content = new String(Files.readAllBytes(Paths.get("BML/example.xml")), StandardCharsets.UTF_8);
		assertTrue(BMLWindow.compile(compiler, content, "greeting", "SD"));

		String bml = compiler.getBML();
		String[] words = {"hello", "it", "is", "nice", "to", "meet", "you"};
		String spoken = "";
		for (int i = 0; i < words.length; i++)
		{
			spoken += words[i] + " ";
			// Word i is expected between marks T(i+1) and T(i+2): "hello" sits between T1 and T2,
			// and "it" between T2 and T3.
			assertTrue(words[i], bml.contains("<mark name=\"T" + (i + 1) + "\" />" + words[i] + " <mark name=\"T" + (i + 2) + "\" />"));
			// Each stroke follows the words spoken so far. For i = 1 the expected text is " T2
			// hello it " followed by stroke="sp1:T2".
			assertTrue(words[i], bml.contains(" T" + (i + 1) + " " + spoken + "\" stroke=\"sp1:T" + (i + 1) + "\""));
		}
		// the HEADNOD starts at WI 1, the GAZE at WI 4
		assertTrue(bml.matches("(?s).*<head type=\"NOD\" amount=\"[0-9.]+\" repeats=\"1\" relax=\"sp1:T1\".*"));
		// [^\n]* keeps the attributes of the gaze tag on one line.
		assertTrue(bml.matches("(?s).*<gaze [^\n]* start=\"sp1:T4\" openSetItem=\"HEAD\"/>.*"));
		assertTrue(bml.contains("<face type=\"FACS\" stroke=\"sp1:T0\" au=\"105\""));
		assertTrue(bml.matches("(?s).*<animation start=\"sp1:T0\" priority=\"1\" name=\"beat_(middle|low)_right_Sara\"/>.*"));
		assertEquals(1, vrSpeakSender.messages.size());
		assertEquals(1, vrSSMLSender.messages.size());
		// Each sender is expected to get exactly one message from a compile.
		assertEquals(List.of("0 true false true"), vrBEATSender.messages);

		// The empty loop runs pending SWT events until none is left, and the widget is read only
		// after that.
		while (Display.getDefault().readAndDispatch())
		{
		}
		assertEquals(bml, text.getText());
		assertTrue(text.getStyleRanges().length > 0);
	}

	@Test
	public void answersFromTheSentenceCache()
	{
		String greeting = "<head type=\"NOD\" amount=\"0.1\" repeats=\"1\" relax=\"sp1:T1\" priority=\"1\" />";
		// Sentence lookups are expected to ignore the comma and the final period, and misses
		// return "none" rather than null.
		assertTrue(compiler.hitCacheByKey("greeting_1"));
		assertFalse(compiler.hitCacheByKey("greeting_2"));
		assertTrue(compiler.hitCacheBySentence("Hello it is nice to meet you"));
		assertFalse(compiler.hitCacheBySentence("Hello there."));
		assertEquals("greeting_1", compiler.getKeyBySentence("Hello, it is nice to meet you."));
		assertEquals("none", compiler.getKeyBySentence("Hello there."));
		assertEquals(greeting, compiler.getBMLByKey("greeting_1"));
		assertEquals("none", compiler.getBMLByKey("greeting_2"));
		assertEquals(greeting, compiler.getBMLBySentence("Hello, it is nice to meet you."));
		assertEquals("none", compiler.getBMLBySentence("Hello there."));
	}

	@Test
	public void timesEachSSMLWordBetweenTwoMarks()
	{
		// Each word is expected between consecutive marks, with the <speak> tags and the final
		// period dropped and the comma kept. Input without <speak> is expected to work the same.
		assertEquals("<speech>\n<mark name=\"T0\" />Hello <mark name=\"T1\" />\n<mark name=\"T1\" />there, <mark name=\"T2\" />\n"
				+ "<mark name=\"T2\" />friend <mark name=\"T3\" />\n</speech>\n", compiler.getTimedSSML("<speak>Hello there, friend.</speak>"));
		assertEquals("<speech>\n<mark name=\"T0\" />Hi <mark name=\"T1\" />\n<mark name=\"T1\" />you <mark name=\"T2\" />\n</speech>\n", compiler.getTimedSSML("Hi you"));
	}

	@Test
	public void nodsWhenTheUserEndsTheTurnOnlyWhileEliciting()
	{
		// A nod is expected only when eliciting is already on as the user ends the turn, so the
		// order of the two setters matters.
		compiler.setEliciting(false);
		compiler.setEndingTurnUser(true);
		assertTrue(vrSpeakSender.messages.isEmpty());
		compiler.setEliciting(true);
		compiler.setEndingTurnUser(true);
		assertEquals(1, vrSpeakSender.messages.size());
		assertTrue(vrSpeakSender.messages.get(0).contains("<head id=\"behavior1\" type = \"NOD\""));
	}

	@Test
	public void dropsGazeLinesAndDuplicatedLines()
	{
		assertEquals("<head/>\n<face/>\n", compiler.cancelGaze("<head/>\n<gaze target=\"Front\"/>\n<face/>"));
		// Each kept line is expected to end with a newline. Duplicates are expected to drop after
		// their first appearance: "b\na\nb\na" gives "b\na\n".
		assertEquals("b\na\n", compiler.removeDuplicatedItems("b\na\nb\na"));
	}
}
