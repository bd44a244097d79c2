/*
 * Builds a BML act from a sentence, its SSML and a DOM of START/STOP action elements, shows the
 * act in an SWT text widget and sends it over VHMsg. Callers first set the plain text, SSML,
 * sentence frames, senders and VHMsg handle. compile then gives each word time marks and ties
 * faces, nods, gazes, animations and intonation to those marks, using strategy and intention
 * keywords and the action elements; it then removes duplicate lines and sends the act, the marked
 * SSML and a flag line. Flags and the nod amount live in fields and carry over between calls. A
 * tab-separated table loaded at construction maps keys to sentence and BML columns for cache
 * lookups.
 */
package beat.beat.compiler;

import beat.Config;
import beat.beat.gui.XMLColorAnalyzer;
import beat.vhmsg.main.VhmsgSender;

import edu.usc.ict.vhmsg.VHMsg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps per-call output state (flags, last BML) beside longer-lived settings (senders, table,
 * gesture list), so one instance carries state across compile calls.
 */
public class BMLCompiler extends Compiler
{
	/**
	 * Receives the full act from compile and the standalone act from nod; must be set before
	 * either runs while Config.isConnectVHMsg is true.
	 */
	private VhmsgSender vrSpeakSender;
	/**
	 * Receives the flag line built at the end of compile.
	 */
	private VhmsgSender vrBEATSender;
	/**
	 * Receives the marked SSML text built by compile.
	 */
	private VhmsgSender vrSSMLSender;
	/**
	 * Used by gazeIn and gazeOut, which send at once, outside the act; set through setVHMsg.
	 */
	private VHMsg vhmsg;

	/**
	 * Display target for the generated BML; setBMLText replaces this field with what the color
	 * analyzer returns.
	 */
	public StyledText text;
	private XMLColorAnalyzer xmlColorAnalyzer;
	private String ssml;
	private String plainText;
	/**
	 * Frames in sentence order; compile gives each frame's intention and strategy the word offset
	 * where its sentence starts.
	 */
	private List<SentenceFrame> sentenceFrameList;

	/**
	 * Reported in the flag line; compile sets isSmiling, isNodding and isGazing to true and
	 * nothing here resets them after construction, so they stay true for later calls.
	 */
	private boolean isSmiling;
	private boolean isNodding;
	private boolean isGazing;
	private boolean isEndingTurn;
	private boolean isEndingTurnUser;
	private boolean isEliciting;
	/**
	 * True between gazeOut and gazeIn; when true at the end of compile, every gaze line is dropped
	 * from the act.
	 */
	private boolean cancelGaze;
	/**
	 * Maps column 0 to the row's columns; index 0 is left null, index 1 holds the sentence with
	 * punctuation and spaces removed, and index 2 onward are copied as is.
	 */
	private HashMap<String, String[]> BML_database;
	private List<String> beatGestureList;
	private List<String[]> intentionStrategyList;
	/**
	 * The act from the last compile, before duplicate lines are removed.
	 */
	private String generatedBML;

	// parameters
	private double nodAmount = 0.1;
	/**
	 * nodRepeat is used by every nod compile emits, eyeBrowAmount by EYEBROWS actions, and
	 * gazeAngle is overwritten with 3 to 5 for each GAZE action.
	 */
	private int nodRepeat = 1;
	private float eyeBrowAmount = 5;
	private int gazeAngle = 0;

	/**
	 * Loads the TSV table and gesture names right away; a missing table file leaves the table
	 * empty rather than failing construction.
	 */
	public BMLCompiler(StyledText text) throws Exception
	{
		this.text = text;
		xmlColorAnalyzer = new XMLColorAnalyzer();
		isSmiling = false;
		isNodding = false;
		isGazing = false;
		isEndingTurn = false;
		isEndingTurnUser = false;
		cancelGaze = false;
		BML_database = new HashMap<String, String[]>();
		beatGestureList = new ArrayList<String>();
		setSentenceFrameList(new ArrayList<SentenceFrame>());
		loadBMLFile();
		loadBeatGesture();
	}

	/**
	 * Needs plain text, SSML, senders and the VHMsg handle set beforehand. The xml argument must
	 * hold at least one more START element than STOP elements, since action i reads START i+1. The
	 * act goes to generatedBML, the widget and vrSpeakSender; the method itself returns null.
	 */
	@Override
	public String compile(Document xml) throws Exception
	{
		String vrSpeakMessage = "";
		String vrSSMLMessage = "";
		// One generator serves the random nod amounts, gaze directions and gesture choices below.
		Random r = new Random();
		cancelGaze = false;
		Map<String, Integer> intentionIdMap = new HashMap<String, Integer>();
		Map<String, Integer> strategyIdMap = new HashMap<String, Integer>();
		vrSpeakMessage += "<?xml version=\"1.0\" encoding=\"utf-16\"?>\n";
		vrSpeakMessage += "<act>\n<participant id=\"brad\" role=\"actor\" />\n";
		vrSpeakMessage += "<bml>\n";
		vrSpeakMessage += "<speech id=\"sp1\" ref=\"voice_defaultTTS\" type=\"application/ssml+xml\">\n";

		// A null plain text or SSML fails here or in the split below.
		String plainText = getPlainText();
		String ssml = getSsml();

		// Periods are dropped and words split on single spaces; token i later gets marks T(i+1)
		// and T(i+2). An empty text still gives one empty token.
		String[] tokens = plainText.replaceAll("\\.", "").split(" ");
		setEliciting(false);

		// Splits the SSML into whole tags and words, e.g. "Hi, <break/> you" becomes "Hi,",
		// "<break/>" and "you".
		List<String> ssmlElementList = getSSMLElementList(ssml);
		int time = 1; // T0 reserved for nonverbal behavior
		int time2 = 0;
		// Builds the marked SSML: tags pass through unchanged, and words get a pair of marks only
		// when they match a token.
		for (int i = 0; i < ssmlElementList.size(); i++)
		{
			System.out.println("element: " + ssmlElementList.get(i));
			time2 = time + 1;
			if (ssmlElementList.get(i).contains("<"))
			{
				vrSSMLMessage += ssmlElementList.get(i);
			}
			else
			{
				boolean isMatched = false;
				String ssmlElement = ssmlElementList.get(i).toLowerCase();
				// Letter-apostrophe-letter runs are swapped for a placeholder so the punctuation
				// passes below keep contractions; each pass re-matches until none is left.
				Pattern temp = Pattern.compile("(\\w)\\'(\\w)");
				for (Matcher m = temp.matcher(ssmlElement); m.find(); m = temp.matcher(ssmlElement))
				{
					ssmlElement = ssmlElement.replaceAll(m.group(0), m.group(1) + "b1b1b1b1b1b1b1b1" + m.group(2));
				}
				// Example: "Hello." becomes "hello", which matches the token "Hello" from the
				// plain text, whose period was already removed.
				ssmlElement = ssmlElement.replaceAll("[\\.\\?\\-\\t\\n\\!\\_]", " ");
				ssmlElement = ssmlElement.replaceAll("[^\\w ]", " ");

				ssmlElement = ssmlElement.replaceAll("b1b1b1b1b1b1b1b1", "'");
				ssmlElement = ssmlElement.trim();

				// Any equal token counts, whatever its position, so a repeated word matches every
				// time it appears.
				for (int j = 0; j < tokens.length; j++)
				{
					if (tokens[j].toLowerCase().equals(ssmlElement))
					{
						isMatched = true;
					}
				}
				if (isMatched)
				{
					// Consecutive matched words share marks: the first gets T1 and T2, the next T2
					// and T3.
					String message = "<mark name=\"T" + time + "\" />" + ssmlElementList.get(i) + " <mark name=\"T" + time2 + "\" />\n";
					vrSSMLMessage += message;
					time++;
				}

			}
		}

		// add timemark to each intention and strategy item
		int totalWord = 0;
		// Example: frames "Hi there" and "How are you" give their keys offsets 0 and 2. A key
		// repeated across frames keeps the later offset.
		if (sentenceFrameList.size() > 0)
		{
			for (SentenceFrame f : sentenceFrameList)
			{
				StringTokenizer st = new StringTokenizer(f.getSentence());
				intentionIdMap.put(f.getIntention(), totalWord);
				strategyIdMap.put(f.getStrategy(), totalWord);
				System.out.println("T" + totalWord + ": " + f.getIntention() + " " + f.getStrategy());

				totalWord += st.countTokens();
			}
		}

		int finalMarkId = 0;
		time = 1;
		time2 = 0;
		// Example: three tokens get T1..T2, T2..T3 and T3..T4, leaving finalMarkId at 4.
		for (int i = 0; i < tokens.length; i++)
		{
			time = i + 1; // reserve T0 for nonverbal behavior
			time2 = time + 1;
			String message = "<mark name=\"T" + time + "\" />" + tokens[i] + " <mark name=\"T" + time2 + "\" />\n";
			vrSpeakMessage += message;
			finalMarkId = time2;
		}

		vrSpeakMessage += "</speech>\n";

		// gernerate SmartBody events for BEAT
		String tempUt = "";
		for (int i = 0; i < tokens.length; i++)
		{
			tempUt += tokens[i];
			// Word i's progress event strokes at T(i+1), the mark in front of it in the speech. The
			// text carries every word up to and including word i.
			int markId = i + 1;
			vrSpeakMessage += "<event message=\"vrAgentSpeech partial " + System.currentTimeMillis() + " T" + markId + " " + tempUt + " \" stroke=\"sp1:T" + markId + "\" />\n";
			tempUt += " ";
		}

		// Announces the whole plain text at the speech's relax point with a fixed id string.
		vrSpeakMessage += "<sbm:event message=\"vrSpoke brad user 1337363228078-9-1 " + plainText + "\"" + " stroke=\"sp1:relax\" xmlns:xml=\"http://www.w3.org/XML/1998/namespace\" xmlns:sbm=\"http://ict.usc.edu\" />\n";

		// smile strategy
		float amount_smile_full = 1.0f;
		float amount_smile_slight = 0.5f;
		float amount_au6 = 0.6f;
		float amount_au12 = 0.6f;
		// Two marks before the last: with five words finalMarkId is 6, and T4 is where the fourth
		// word starts, so the closing face change lands there.
		int faceMarkId = finalMarkId - 2;
		// Each strategy key takes only the first branch whose substring it contains; HashMap order
		// decides which key's lines come first.
		for (String key : strategyIdMap.keySet())
		{
			if (key.contains("ASN") || key.contains("NONE"))
			{
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T0\" au=\"101\" amount=\"" + amount_smile_slight + "\"  priority=\"1\"  />\n";
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T" + faceMarkId + "\" au=\"101\" amount=\"" + amount_smile_slight + "\"  priority=\"1\"  />\n";
			}
			else if (key.contains("SD"))
			{
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T0\" au=\"105\" amount=\"" + amount_smile_full + "\"  priority=\"1\"  />\n";
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T" + faceMarkId + "\" au=\"105\" amount=\"" + amount_smile_slight + "\"  priority=\"1\"  />\n";

			}
			else if (key.contains("PR"))
			{
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T0\" au=\"101\" amount=\"" + amount_smile_slight + "\"  priority=\"1\"  />\n";
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T" + faceMarkId + "\" au=\"101\" amount=\"" + amount_smile_slight + "\"  priority=\"1\"  />\n";
			}
			else if (key.contains("VSN"))
			{
				// Holds the full smile from T0 to the final mark instead of setting two points.
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T0\" end=\"sp1:T" + finalMarkId + "\" au=\"107\" amount=\"" + amount_smile_full + "\"  priority=\"1\"  />\n";
			}
			else if (key.contains("ACK"))
			{
				// The nod amount becomes 0.3 and stays on the field for later nods.
				nodAmount = 0.3;
				String startId = "0";
				vrSpeakMessage += "<head type=\"NOD\" amount=\"" + nodAmount + "\" repeats=\"" + nodRepeat + "\" relax=\"sp1:T" + startId + "\" priority=\"1\" />" + "\n";
				isNodding = true;
			}
			else if (key.contains("QE"))
			{
				// The head tilt is framed by a fade-out and fade-in sent straight over VHMsg
				// during compile, so cancelGaze is false again after this branch.
				gazeOut();
				String taskAction = "cock_head_left2"; 
				vrSpeakMessage += "<animation "+"stroke_start=\"sp1:T3\"  priority=\"5\" name=\"" + taskAction + "\"/>\n";
				gazeIn();
			}

		}

		// WI = word index
		int endId = 0;
		int startId = 0;
		// The START and STOP lists are fetched again from the document for every read.
		int actionNum = xml.getElementsByTagName("STOP").getLength();
		// Each pass overwrites the ids. After the loop, startId and endId hold only the last pair,
		// which the elicit nod below uses; the action loop reads each action's own pair.
		for (int i = 0; i < actionNum; i++)
		{
			startId = Integer.valueOf(xml.getElementsByTagName("START").item(i + 1).getAttributes().getNamedItem("WI").getNodeValue());
			endId = Integer.valueOf(xml.getElementsByTagName("STOP").item(i).getAttributes().getNamedItem("WI").getNodeValue());
		}

		int taskActionId = 0;

		String taskAction = "";
		// The chain below tests substrings in order. The "elicit" nod leaves the interest
		// elicitation keys to their own branches after it.
		for (String key : intentionIdMap.keySet())
		{
			if (key.contains("introduce"))
			{
				taskAction = "world_economic_forum";
				// Offsets count words from the frame start: for a frame at offset 0, T15 is the
				// mark before its fifteenth word.
				taskActionId = intentionIdMap.get(key) + 15;
				vrSpeakMessage += "<animation start=\"sp1:T" + taskActionId + "\" priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}
			else if (key.contains("outcome"))
			{
				taskAction = "indicate_whole_figures_right_Sara";
				taskActionId = intentionIdMap.get(key) + 5;
				vrSpeakMessage += "<animation start=\"sp1:T" + taskActionId + "\" priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}
			else if (key.contains("do_person_recommendation") || key.contains("do_session_recommendation") || key.contains("do_talk_recommendation") || key.contains("do_demo_recommendation")
					|| key.contains("do_food_recommendation"))
			{
				taskAction = "tap_glass_look";
				taskActionId = intentionIdMap.get(key) + 2;
				// The timestamp keeps each call's handle name distinct; the two gaze lines follow
				// the animation's start and end through its id "look".
				String handleName = "mygaze" + System.currentTimeMillis();
				vrSpeakMessage += "<animation id = \"look\" start=\"sp1:T" + taskActionId + "\" priority=\"1\" sbm:handle=\"" + handleName + "\"" + " name=\"" + taskAction + "\" "
						+ " xmlns:sbm=\"http://ict.usc.edu\"/>\n";
				vrSpeakMessage += "<gaze target=\"Glasses\" start = \"look:start\" sbm:joint-range=\"EYES\" xmlns:sbm=\"http://ict.usc.edu\"/>\n";
				vrSpeakMessage += "<gaze target=\"Front\" start = \"look:end\" sbm:joint-range=\"EYES\" xmlns:sbm=\"http://ict.usc.edu\"/>\n";
			}
			else if (key.contains("feedback") && !key.contains("elicit") && !key.contains("elicitation"))
			{
				// Feedback keys that mention elicitation are kept out of this branch so they reach
				// the nod branch below.
				taskAction = "beat_middle_right_Sara";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation start=\"sp1:T" + taskActionId + "\" priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}
			else if (key.contains("elicit") && !key.contains("interest_elicitation"))
			{
				// Relaxes at startId, the START word index of the last action pair read above, or
				// T0 when there are no STOP elements; like the ACK branch, it leaves nodAmount at
				// 0.3.
				nodAmount = 0.3;
				vrSpeakMessage += "<head type=\"NOD\" amount=\"" + nodAmount + "\" repeats=\"" + nodRepeat + "\" relax=\"sp1:T" + startId + "\" priority=\"1\" />" + "\n";
				isNodding = true;

			}
			else if (key.contains("feedback_interest_elicitation"))
			{
			}
			else if (key.contains("do_interest_elicitation"))
			{
				taskAction = "present_right";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation start=\"sp1:T" + taskActionId + "\" priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}
			else if (key.contains("start_interest_elicitation"))
			{
				// A coin flip picks one of two presenting gestures, so repeated compiles of the
				// same text can differ.
				int rand = r.nextInt(2);
				if (rand == 0)
					taskAction = "present_right";
				else
					taskAction = "Both_hands_COND2";

				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation start=\"sp1:T" + taskActionId + "\" priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("greeting"))
			{
				int rand = r.nextInt(2);
				if (rand == 0)
					taskAction = "beat_middle_right_Sara";
				else
					taskAction = "beat_low_right_Sara";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation start=\"sp1:T" + taskActionId + "\" priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("_no"))
			{
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T0\" au=\"104\" amount=\"1.0\"  priority=\"1\"  />\n";
			}

			else if (key.contains("apologize"))
			{
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T0\" au=\"102\" amount=\"1.0\"  priority=\"1\"  />\n";
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T0\" au=\"104\" amount=\"1.0\"  priority=\"1\"  />\n";

				vrSpeakMessage += "<animation start=\"sp1:T0\" priority=\"1\" name=\"meet_person\"/>\n";
			}

			else if (key.contains("farewell"))
			{
				// Same mark as faceMarkId, two before the final one.
				vrSpeakMessage += "<animation start=\"sp1:T" + (finalMarkId - 2) + "\" priority=\"1\" name=\"indicate_whole_figures_right_Sara\"/>\n";
			}

			// A second, independent chain: each key is tested again here, whatever matched above.
			if (key.contains("quick_response_recovery"))
			{
				vrSpeakMessage += "<face type=\"FACS\" stroke=\"sp1:T0\" au=\"103\" amount=\"" + amount_smile_slight + "\"  priority=\"1\"  />\n";
			}

			else if (key.contains("lunch"))
			{
				// Without a start or stroke attribute, these animations carry no time mark.
				taskAction = "lean_foward_Sara_baked";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation priority=\"5\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("do_party"))
			{
				taskAction = "lean_foward_Sara_baked";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation priority=\"5\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("out_of_domain"))
			{
				taskAction = "shrug_leftright_Sara2";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("out_of_domain"))
			{
				taskAction = "shrug_leftright_Sara2";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("elicit_feedback_person_recommendation_1st_time"))
			{
				taskAction = "point_you_sara";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("ask_met_before"))
			{
				taskAction = "point_you_sara";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("do_attendance_elicitation"))
			{
				taskAction = "beat_middle_right_Sara";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}

			else if (key.contains("pleasure_coming_together"))
			{
				gazeOut();
				taskAction = "cock_head_left2";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation "+"stroke_start=\"sp1:T3\"  priority=\"5\" name=\"" + taskAction + "\"/>\n";
				gazeIn();

			}

			else if (key.contains("do_goal_elicitation"))
			{

				taskAction = "me_sara";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation start=\"sp1:T0\" priority=\"1\" name=\"" + taskAction + "\"/>\n";
				gazeOut();
				taskAction = "cock_head_left2";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation "+"stroke_start=\"sp1:T3\"  priority=\"5\" name=\"" + taskAction + "\"/>\n";
				gazeIn();

			}

			// keyword-triggered animation
			if (plainText.contains("world economic forum"))
			{
				// Checked once per intention key and case-sensitive, so a text naming the forum
				// gets one animation per intention at each key's own offset; identical lines are
				// merged later.
				taskAction = "world_economic_forum";
				taskActionId = intentionIdMap.get(key);
				vrSpeakMessage += "<animation start=\"sp1:T" + taskActionId + "\" priority=\"1\" name=\"" + taskAction + "\"/>\n";
			}

			// set eliciting flags
			if (key.contains("do_goal_elicitation"))
				setEliciting(true);
			else if (key.contains("do_interest_elicitation"))
				setEliciting(true);
		}

		// Reads each pair again so every action uses its own ids: startId from its START element,
		// endId from its STOP element.
		for (int i = 0; i < actionNum; i++)
		{
			startId = Integer.valueOf(xml.getElementsByTagName("START").item(i + 1).getAttributes().getNamedItem("WI").getNodeValue());
			endId = Integer.valueOf(xml.getElementsByTagName("STOP").item(i).getAttributes().getNamedItem("WI").getNodeValue());
			// The action name is read from the same START offset (i + 1) as the timing ids.
			String actionName = xml.getElementsByTagName("START").item(i + 1).getAttributes().getNamedItem("ACTION").getNodeValue();

			if (actionName.equals("HEADNOD"))
			{
				int n = r.nextInt(2) + 1; // 0.1 or 0.2
				// Overwrites the field, so the last nod amount set here or above carries into
				// later calls.
				nodAmount = n * 0.1;
				vrSpeakMessage += "<head type=\"NOD\" amount=\"" + nodAmount + "\" repeats=\"" + nodRepeat + "\" relax=\"sp1:T" + startId + "\" priority=\"1\" />" + "\n";
				isNodding = true;
			}
			else if (actionName.equals("GAZE"))
			{
				// Skipped while a gaze fade-out is in effect.
				if (!cancelGaze)
				{

					int ir = r.nextInt(3);
					String direction = "UP";
					switch (ir)
					{
					case 0:
						direction = "UPRIGHT";
						break;
					case 1:
						direction = "UPLEFT";
						break;
					case 2:
						direction = "UP";
						break;
					}

					// Angle 3, 4 or 5; the random direction and angle are used only for gazes away
					// from the hearer.
					gazeAngle = r.nextInt(3) + 3;
					// A missing DIRECTION attribute fails here; directions other than the two
					// tested produce no line.
					if (xml.getElementsByTagName("START").item(i + 1).getAttributes().getNamedItem("DIRECTION").getNodeValue().equals("AWAY_FROM_HEARER"))
					{
						vrSpeakMessage += "<gaze participant = \"Brad\" target=\"Front\" direction=\"" + direction + "\" angle=\"" + gazeAngle + "\" start=\"sp1:T" + startId
								+ "\" openSetItem=\"HEAD\"/>\n";
					}
					else if (xml.getElementsByTagName("START").item(i + 1).getAttributes().getNamedItem("DIRECTION").getNodeValue().equals("TOWARDS_HEARER"))
					{
						// Facing the hearer resets the gaze to angle 0 and marks isGazing for the
						// flag line.
						vrSpeakMessage += "<gaze participant = \"Brad\" target=\"Front\" direction=\"" + "UP" + "\" angle=\"" + "0" + "\" start=\"sp1:T" + startId
								+ "\" openSetItem=\"HEAD\"/>\n";
						isGazing = true;
					}

				}

			}
			else if (actionName.equals("EYEBROWS"))
			{
				// Carries no time attribute and no trailing newline, so the next line is appended
				// onto it.
				vrSpeakMessage += "<face type=\"FACS\" au=\"2\" amount=\"" + eyeBrowAmount + "\"/>";
			}
			else if (actionName.equals("GESTURE_BOTH"))
			{
				// <animation stroke="sp1:T5" priority="1" name="Beat_ES_SelfAdaptor"/>
				String gesture = getBeatGesture();
				// getBeatGesture returns a name one time in three and an empty string otherwise.
				vrSpeakMessage += "<animation stroke=\"sp1:T" + startId + "\" priority=\"1\" name=\"" + gesture + "\"/>\n";
			}
			else if (actionName.equals("GESTURE_RIGHT"))
			{
				String gesture = getBeatGesture();
				vrSpeakMessage += "<animation stroke=\"sp1:T" + startId + "\" priority=\"1\" name=\"" + gesture + "\"/>\n";
			}

			else if (actionName.equals("GESTURE_LEFT"))
			{
				String gesture = getBeatGesture();
				vrSpeakMessage += "<animation stroke=\"sp1:T" + startId + "\" priority=\"1\" name=\"" + gesture + "\"/>\n";
			}


			// INTONATION_TONE requires ENDTONE to work
			else if (actionName.equals("INTONATION_TONE"))
			{
				String endtone_symbol = xml.getElementsByTagName("START").item(i + 1).getAttributes().getNamedItem("ENDTONE").getNodeValue();
				vrSpeakMessage += "<intonation_tone endtone=\"" + endtone_symbol + "\" start=\"sp1:T" + startId + "\" end=\"sp1:T" + endId + "\"/>\n";
			}

			else if (actionName.equals("INTONATION_BREAK"))
			{
				vrSpeakMessage += "<intonation_break start=\"sp1:T" + startId + "\" end=\"sp1:T" + endId + "\"/>\n";
			}

		}

		vrSpeakMessage += "</bml>\n</act>\n";

		// Always true once compile reaches this point, whatever the strategy.
		isSmiling = true;

		System.out.println("generated vrSpeak: " + vrSpeakMessage);
		// Stored and displayed before deduplication, so the widget can show repeated lines that
		// are not sent.
		generatedBML = vrSpeakMessage;
		setBMLText(vrSpeakMessage);

		// Keeps the first copy of each line, in order.
		vrSpeakMessage = removeDuplicatedItems(vrSpeakMessage);
		if (cancelGaze)
			vrSpeakMessage = cancelGaze(vrSpeakMessage);

		// The sender gets the agent name, a lower-case user field and a timestamp id ahead of the
		// XML.
		String messagePrefix = "Brad user " + System.currentTimeMillis() + " ";
		String messageStr = messagePrefix + vrSpeakMessage;
		if (Config.isConnectVHMsg)
			vrSpeakSender.sendMessage(messageStr);

		// generate BEAT timed SSML
		if (Config.isConnectVHMsg)
		{
			// The marked SSML goes out without a wrapper; the flag line is "0" then the smiling,
			// gazing and nodding flags, e.g. "0 true false true".
			vrSSMLSender.sendMessage(vrSSMLMessage);

			// generate BEAT sync info
			vrBEATSender.sendMessage("0 " + isSmiling + " " + isGazing + " " + isNodding);
		}

		return null;

	}

	/**
	 * Sends the fade-in at once over VHMsg, independent of the act; requires setVHMsg first.
	 */
	public void gazeIn()
	{
		cancelGaze = false;
		vhmsg.sendMessage("sbm char * gazefade in 0.5");
	}

	/**
	 * Sets cancelGaze, so compile skips GAZE actions and strips gaze lines until gazeIn runs.
	 */
	public void gazeOut()
	{
		cancelGaze = true;
		vhmsg.sendMessage("sbm char * gazefade out 0.5");
	}

	/**
	 * Works line by line, so it expects each gaze element on one line, as compile writes them.
	 */
	public String cancelGaze(String originalMessage)
	{

		String result = originalMessage;
		String[] split = result.split("\n");
		result = "";
		for (int i = 0; i < split.length; i++)
		{
			if (split[i].contains("<gaze"))
			{

			}
			else
			{
				result += split[i] + "\n";
			}
		}

		return result;
	}

	/**
	 * Tags are collected whole, from '<' to '>'; outside tags, spaces, commas and newlines end a
	 * word, and a comma stays on its word, e.g. "Hi, there" gives "Hi," and "there".
	 */
	private List<String> getSSMLElementList(String ssml)
	{
		List<String> ssmlElements = new ArrayList<String>();

		char[] charArray = ssml.toCharArray();
		String temp = "";
		boolean insideTag = false;
		// temp holds the tag or word being built; insideTag sends characters into the tag.
		for (int i = 0; i < charArray.length; i++)
		{
			// A word running straight into a tag is flushed before the tag starts.
			if (charArray[i] == '<')
			{
				if (temp.length() > 0)
				{
					ssmlElements.add(temp);
				}
				temp = "";
				System.out.println("detect <");
				insideTag = true;
			}
			else if (charArray[i] == '>')
			{
				// The closing bracket completes and emits the tag; the separator branch then sees
				// '>' with an empty temp and only resets it.
				System.out.println("detect >");
				temp += ">";
				ssmlElements.add(temp);
				insideTag = false;
				temp = "";
			}

			if (insideTag)
			{
				temp += charArray[i];
			}
			else if (charArray[i] == ' ' || charArray[i] == ',' || charArray[i] == '\n' || charArray[i] == '>' || charArray.length == i + 1)
			{
				// A letter or digit that ends the input is the last word's own last character.
				if (Character.isLetterOrDigit(charArray[i]))
					temp += charArray[i];
				// At the last character, a non-letter such as a final period is dropped, so "you."
				// at the very end yields "you".
				if (temp.length() > 0)
				{
					if (charArray[i] == ',')
						temp += ",";
					ssmlElements.add(temp);
					temp = "";
				}
				else
				{
					temp = "";
				}
			}
			else
			{
				temp += charArray[i];
			}
		}

		return ssmlElements;
	}

	/**
	 * Returns null when the parser cannot be configured or the string cannot be parsed; the stack
	 * trace is printed.
	 */
	public Document convertStringToDocument(String xmlStr)
	{
		Document doc = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are switched off before the builder is made,
			// so the builder picks up these settings.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlStr));
			doc = db.parse(is);
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return doc;
	}

	public void setVHMsg(VHMsg vhmsg)
	{
		this.vhmsg = vhmsg;
	}

	public void setVrSpeakSender(VhmsgSender vrSpeakSender)
	{
		this.vrSpeakSender = vrSpeakSender;
	}

	public void setBMLText(final String bml)
	{
		// Runs on the SWT UI thread through asyncExec, so the widget updates after this method
		// returns.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{

				text.setText(bml);
				// The analyzer's returned widget replaces the field, which later calls then use.
				text = xmlColorAnalyzer.analyzeColor(text);
			}
		});
	}

	public String getSsml()
	{
		return ssml;
	}

	public void setSsml(String ssml)
	{
		this.ssml = ssml;
	}

	public void setPlainText(String text)
	{
		this.plainText = text;
	}

	public String getPlainText()
	{
		return this.plainText;
	}

	public void setEndingTurn(Boolean isEndingTurn)
	{
		this.isEndingTurn = isEndingTurn;
	}

	public Boolean getEndingTurn()
	{
		return isEndingTurn;
	}

	public VhmsgSender getVrBEATSender()
	{
		return vrBEATSender;
	}

	public void setVrBEATSender(VhmsgSender vrBEATSender)
	{
		this.vrBEATSender = vrBEATSender;
	}

	public HashMap<String, String[]> getBmlDatabase()
	{
		return BML_database;
	}

	public void setBmlDatabase(HashMap<String, String[]> bml_database)
	{
		this.BML_database = bml_database;
	}

	/**
	 * Appends rather than replaces, so calling it again duplicates the names and raises their
	 * odds.
	 */
	public void loadBeatGesture()
	{
		beatGestureList.add("beat_low_right_Sara");
		beatGestureList.add("beat_middle_right_Sara");
		beatGestureList.add("Both_hands_COND2");
	}

	public void loadBMLFile()
	{
		// The path is relative to the working directory; a missing file or read error prints a
		// stack trace and keeps whatever rows were loaded.
		File file = new File("BML/sentence-bml.tsv");
		try (BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			String line = "";
			while ((line = br.readLine()) != null)
			{
				// Lines with fewer than two columns are skipped; a key seen twice keeps its last
				// row.
				String[] split = line.split("\t");
				if (split.length > 1)
				{
					// Index 0 stays null because the key is stored as the map key.
					String[] s = new String[split.length];
					for (int i = 1; i < split.length; i++)
					{
						if (i == 1)
						{
							// Only column 1, the sentence, is normalized, so sentence lookups
							// compare stripped text on both sides.
							String replaced = removePanctuationMarks(split[i]);
							s[i] = replaced;
						}
						else
							s[i] = split[i];
					}
					BML_database.put(split[0], s);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * a TSV database. if input key matches the key in the database, return true, otherwise, return false.
	 * 
	 * @param key
	 */
	public boolean hitCacheByKey(String key)
	{
		// Scans every key; the result equals a direct containsKey check.
		boolean hasHit = false;
		Set<String> keySet = BML_database.keySet();
		for (String s : keySet)
		{
			if (s.equals(key))
				hasHit = true;
		}
		return hasHit;
	}

	/**
	 * a TSV database. if input sentence matches the value in the database, return true, otherwise, return false.
	 * 
	 * @param sentence
	 */
	public boolean hitCacheBySentence(String sentence)
	{
		boolean hasHit = false;
		Set<String> keySet = BML_database.keySet();

		// Both sides lose periods, commas, spaces and quotes, so "Hi, there." matches a row
		// sentence "Hi there" but not "hi there".
		String combinedSentence = sentence;
		combinedSentence = removePanctuationMarks(combinedSentence);

		for (String key : keySet)
		{
			// Prints the comparison for every row, not only the hit.
			String replaced = removePanctuationMarks(BML_database.get(key)[1]);
			if (replaced.equals(combinedSentence))
				hasHit = true;
			System.out.println("Input sentence:" + sentence);
			System.out.println("hitCacheBySentence:" + replaced);
			System.out.println("hasHit: " + hasHit);
			System.out.println();

		}
		return hasHit;
	}

	/**
	 * if input sentence matches the value of the database, return the key string, otherwise, return "none".
	 * 
	 * @param sentence
	 */
	public String getKeyBySentence(String sentence)
	{
		// If several rows match, the last one in HashMap iteration order wins.
		String result = "none";

		String replaced = removePanctuationMarks(sentence);

		Set<String> set = BML_database.keySet();
		for (String key : set)
		{
			String s = BML_database.get(key)[1];
			s = removePanctuationMarks(s);
			if (s.equals(replaced))
				result = key;
		}
		return result;
	}

	public String getBMLByKey(String key)
	{
		String bml = "none";
		if (hitCacheByKey(key))
		{
			// Column 2 holds the BML; a row with fewer than three columns throws here.
			bml = BML_database.get(key)[2];
		}
		return bml;
	}

	public String getBMLBySentence(String sentence)
	{
		String bml = "none";
		// A sentence with no row yields the key "none", which then returns "none" unless a row is
		// keyed "none".
		String key = getKeyBySentence(sentence);
		bml = getBMLByKey(key);
		return bml;
	}

	public String removePanctuationMarks(String input)
	{

		// Example: "Hi, there." becomes "Hithere". Case is kept, so comparisons stay
		// case-sensitive.
		String replaced = input;
		replaced = replaced.replaceAll("\\.", "");
		replaced = replaced.replaceAll(",", "");
		replaced = replaced.replaceAll("  ", "");
		replaced = replaced.replaceAll(" ", "");
		replaced = replaced.replaceAll("\"", "");

		return replaced.trim();
	}

	public String removeXMLTags(String xml)
	{
		String result = "";
		// Tag removal can leave runs of spaces, which the next passes collapse before newlines are
		// deleted, e.g. "<b>Hi</b>  there\n" gives "Hi there".
		result = xml.replaceAll("<[^>]+>", "");
		result = result.replaceAll("   ", " ");
		result = result.replaceAll("  ", " ");
		result = result.replaceAll("\n", "");
		result = result.trim();
		return result;
	}

	public String getBeatGesture()
	{
		Random r = new Random();
		String gesture = "";
		// 0 1 2 => 33 %
		int rand = r.nextInt(3);
		// Only the one-in-three case picks a name, uniformly from the list; otherwise the empty
		// string is returned.
		if (rand == 0)
		{
			int id = r.nextInt(beatGestureList.size());
			gesture = beatGestureList.get(id);
		}
		return gesture;
	}

	public VhmsgSender getVrSSMLSender()
	{
		return vrSSMLSender;
	}

	public void setVrSSMLSender(VhmsgSender vrSSMLSender)
	{
		this.vrSSMLSender = vrSSMLSender;
	}

	public List<String[]> getIntentionStrategyList()
	{
		return intentionStrategyList;
	}

	public void setIntentionStrategyList(List<String[]> intentionStrategyList)
	{
		this.intentionStrategyList = intentionStrategyList;
	}

	public String getBML()
	{
		return generatedBML;
	}

	public String removeSpecialCasesForSmartBody(String ssml)
	{
		// Strips every comma and nothing else.
		String output = ssml;
		output = output.replaceAll(",", "");
		return output;
	}

	public String getTimedSSML(String ssml)
	{

		// Unlike compile, tags are removed first and marks start at T0: "Hi there" gives T0 Hi T1
		// and T1 there T2.
		ssml = ssml.replaceAll("<[^>]+>", "");
		String timedSSML = "<speech>\n";
		List<String> ssmlElementList = getSSMLElementList(ssml);
		System.out.println("ssml: " + ssml);
		for (String e : ssmlElementList)
		{
			System.out.println(e);
		}

		for (int i = 0; i < ssmlElementList.size(); i++)
		{
			int markId = i;
			int nextMarkId = markId + 1;
			String message = "<mark name=\"T" + markId + "\" />" + ssmlElementList.get(i) + " <mark name=\"T" + nextMarkId + "\" />\n";
			timedSSML += message;
		}
		timedSSML += "</speech>\n";

		return timedSSML;
	}

	public List<SentenceFrame> getSentenceFrameList()
	{
		return sentenceFrameList;
	}

	public void setSentenceFrameList(List<SentenceFrame> sentenceFrameList)
	{
		this.sentenceFrameList = sentenceFrameList;
	}

	public void clearSentenceFrameList()
	{
		// Empties the shared list in place; until frames are added again, compile emits no
		// intention or strategy behaviors.
		this.sentenceFrameList.clear();
	}

	public String removeSpecialCharactersForSmartBody(String input)
	{
		// Same normalization as compile's word matching but without trim: "Don't stop!" becomes
		// "don't stop " with its trailing space.
		String output = input.toLowerCase();
		Pattern temp = Pattern.compile("(\\w)\\'(\\w)");
		for (Matcher m = temp.matcher(output); m.find(); m = temp.matcher(output))
		{
			output = output.replaceAll(m.group(0), m.group(1) + "b1b1b1b1b1b1b1b1" + m.group(2));
		}
		output = output.replaceAll("[\\.\\?\\-\\t\\n\\!\\_]", " ");
		output = output.replaceAll("[^\\w ]", " ");

		output = output.replaceAll("b1b1b1b1b1b1b1b1", "'");
		while (output.contains(" ."))
		{
			output = output.replaceAll(" \\.", ".");
		}
		// remove two or more spaces
		while (output.contains("  "))
		{
			// Repeats until no double space is left, so any run shrinks to one space.
			output = output.replaceAll("  ", " ");
		}
		return output;
	}

	public boolean isEndingTurnUser()
	{
		return isEndingTurnUser;
	}

	public void setEndingTurnUser(boolean isEndingTurnUser)
	{
		// Any call, true or false, sends a nod while the last compile flagged elicitation.
		this.isEndingTurnUser = isEndingTurnUser;
		if (isEliciting)
			nod();
	}

	public boolean isEliciting()
	{
		return isEliciting;
	}

	public void setEliciting(boolean isEliciting)
	{
		// compile clears this at its start and sets it for goal or interest elicitation
		// intentions.
		this.isEliciting = isEliciting;
	}

	// sends a standalone head nod to the agent
	public void nod()
	{
		// Builds a one-line act with its own timestamp id, separate from compile's act, and sends
		// it only when VHMsg is enabled; its 0.3 amount leaves the nodAmount field alone.
		int repeatTime = 1;
		float amount = 0.3f;
		String agentName = "Brad";
		String headType = "NOD";
		long bmlId = System.currentTimeMillis();
		String message = agentName + " User " + bmlId + " " + "<?xml version=\"1.0\" encoding=\"utf-16\"?>" + "<act>" + "<participant id=\"" +
		agentName + "\" role=\"actor\" />"
				+ "<bml>" +
				"<head id=\"behavior1\" type = \""+headType+"\" repetition= \""+repeatTime+"\" amount = \""+amount+"\" />"
				+ "</bml>" + "</act>";
				
			if(Config.isConnectVHMsg)
					vrSpeakSender.sendMessage(message);
		}
	/**
	 * remove duplicated lines, keeping the first occurrence of each.
	 * 
	 * @param input
	 *            BML string
	 * @return unique lines of the input BML
	 */
	public String removeDuplicatedItems(String input)
	{

		String result = "";
		String[] split = input.split("\n");
		// A LinkedHashSet keeps insertion order, so the first copy of each line stays in place;
		// repeated blank lines collapse to one.
		Set<String> itemSet = new LinkedHashSet<String>();
		for (int i = 0; i < split.length; i++)
		{
			itemSet.add(split[i]);
		}
		for (String item : itemSet)
		{
			result += item + "\n";
		}
		return result;
	}
}
