/*
 * A regex finds each tag and colours its name. The text after the name is then searched for
 * name=value pairs, and each name and quoted value gets its own colour. Offsets found inside that
 * text are shifted by the start of its group to map back to the full text.
 */
package beat.beat.gui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

/**
 * Colours the XML held in a StyledText: tag names, attribute names and quoted attribute values,
 * each in its own colour.
 */
public class XMLColorAnalyzer
{
	/**
	 * An optional "/" or "?" is skipped. Group 1 is the name, and group 2 is everything up to ">",
	 * including the "/" of a self-closing tag.
	 */
	private static final Pattern TAG = Pattern.compile("<[/?]?([\\w:.-]+)([^>]*)>");
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*')");

	public StyledText analyzeColor(StyledText text)
	{
		Color tagColor = text.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
		Color nameColor = text.getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
		Color valueColor = text.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
		Matcher tag = TAG.matcher(text.getText());
		while (tag.find())
		{
			color(text, tag.start(1), tag.end(1), tagColor);
			Matcher attribute = ATTRIBUTE.matcher(tag.group(2));
			while (attribute.find())
			{
				// In <head type="NOD"/>, group 2 starts at 5. The attribute name, at 1 within it,
				// lands at 6 with length 4, and the value, quotes included, lands at 11 with
				// length 5.
				color(text, tag.start(2) + attribute.start(1), tag.start(2) + attribute.end(1), nameColor);
				color(text, tag.start(2) + attribute.start(2), tag.start(2) + attribute.end(2), valueColor);
			}
		}
		return text;
	}

	private void color(StyledText text, int start, int end, Color color)
	{
		// The background is null, so only the foreground is set on each range.
		text.setStyleRange(new StyleRange(start, end - start, color, null));
	}
}
