/*
 * Checks that a self-closing tag gets three ranges, for its name, attribute name and value, each
 * in a different colour.
 */
package beat.beat.gui;

import static org.junit.Assert.*;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class XMLColorAnalyzerTest
{
	@Test
	public void coloursTagNamesAttributeNamesAndValuesApart()
	{
		Shell shell = new Shell(Display.getDefault());
		try
		{
			StyledText text = new StyledText(shell, 0);
			text.setText("<head type=\"NOD\"/> nod");
			new XMLColorAnalyzer().analyzeColor(text);
			StyleRange[] ranges = text.getStyleRanges();
			assertEquals(3, ranges.length);
			// The ranges are expected as "head" at 1 with length 4, "type" at 6 with length 4, and
			// "NOD" at 11 with length 5 including its quotes; " nod", outside any tag, gets none.
			int[][] spans = {{1, 4}, {6, 4}, {11, 5}};
			for (int i = 0; i < spans.length; i++)
			{
				assertEquals(spans[i][0], ranges[i].start);
				assertEquals(spans[i][1], ranges[i].length);
			}
			assertNotEquals(ranges[0].foreground, ranges[1].foreground);
			assertNotEquals(ranges[1].foreground, ranges[2].foreground);
		}
		finally
		{
			shell.dispose();
		}
	}
}
