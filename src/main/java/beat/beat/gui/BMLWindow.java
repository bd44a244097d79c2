/*
 * Reads a behaviour XML file as UTF-8 and builds an SWT window whose StyledText is handed to a
 * BMLCompiler. One VHMsg client is shared by three typed senders. The window then compiles once
 * and runs the SWT event loop until it is closed. The senders are wired before compiling, because
 * a compile sends messages, as BMLCompilerTest records. compile is public and static, and that
 * test drives it without any window loop.
 */
package beat.beat.gui;

import beat.beat.compiler.BMLCompiler;
import beat.beat.compiler.SentenceFrame;
import beat.vhmsg.main.VhmsgSender;

import edu.usc.ict.vhmsg.VHMsg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;

/**
 * The program's start: compiles one behaviour XML file into BML, shows the BML in a window and
 * sends it over VHMsg.
 */
public class BMLWindow
{
	public static void main(String[] args) throws Exception
	{
		// With fewer than three arguments the program exits with status 1 before any window is
		// built.
		if (args.length < 3)
		{
			System.out.println("usage: BMLWindow <behaviour XML file> <intention> <strategy>");
			System.exit(1);
		}
		String content = null;
		try
		{
			content = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			System.out.println("cannot read " + args[0] + ": " + e);
			// Exiting here keeps a null content from reaching the compiler.
			System.exit(1);
		}

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("BML");
		shell.setLayout(new FillLayout());
		StyledText text = new StyledText(shell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);

		VHMsg vhmsg = new VHMsg();
		BMLCompiler compiler = new BMLCompiler(text);
		compiler.setVHMsg(vhmsg);
		compiler.setVrSpeakSender(new VhmsgSender(vhmsg, "vrSpeak"));
		compiler.setVrSSMLSender(new VhmsgSender(vhmsg, "vrSSML"));
		compiler.setVrBEATSender(new VhmsgSender(vhmsg, "vrBEAT"));

		// Compiling happens before the shell opens, so the BML is already in the text when the
		// window first shows.
		if (!compile(compiler, content, args[1], args[2]))
		{
			System.out.println(args[0] + " is not well-formed XML");
			System.exit(1);
		}

		shell.setSize(900, 600);
		shell.open();
		// This is the usual SWT loop: it sleeps while no event is pending and ends once the window
		// is disposed.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Hands the sentence of a behaviour XML document, with its intention and strategy, to the
	 * compiler and compiles the document; false when it is not well-formed XML.
	 */
	public static boolean compile(BMLCompiler compiler, String content, String intention, String strategy) throws Exception
	{
		// The speech text is the content with its tags stripped. The plain-text and SSML setters
		// each get their own cleaned copy of it.
		String sentence = compiler.removeXMLTags(content);
		compiler.setPlainText(compiler.removeSpecialCharactersForSmartBody(sentence));
		compiler.setSsml(compiler.removeSpecialCasesForSmartBody(sentence));
		compiler.getSentenceFrameList().add(new SentenceFrame(sentence, intention, strategy));
		Document xml = compiler.convertStringToDocument(content);
		// The setters and the frame above have already run, so a document that fails to parse
		// still leaves them set on the compiler.
		if (xml == null)
			return false;
		compiler.compile(xml);
		return true;
	}
}
