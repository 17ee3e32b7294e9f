/*
 * Static helpers that compare, search, replace, split and parse text held as String or
 * StringBuffer, each returning a new StringBuffer. Null inputs give an empty result, false or 0
 * instead of throwing. unescapeHtml chains replaceAll over a fixed table of entity and line-break
 * pairs.
 */
package ralnetia.kr.alltourmap.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	/**
	 * Types other than String and StringBuffer count as length 0.
	 */
	private static int lengthOf(Object o) {
		if (o instanceof String) {
			return ((String) o).length();
		} else if (o instanceof StringBuffer) {
			return ((StringBuffer) o).length();
		}
		return 0;
	}

	private static char charOf(Object o, int i) {
		if (o instanceof String) {
			return ((String) o).charAt(i);
		} else if (o instanceof StringBuffer) {
			return ((StringBuffer) o).charAt(i);
		}
		return 0;
	}

	public static Boolean contains(CharSequence allchar, String str) {
		if (allchar != null && str != null) {
			StringBuffer sbAll = new StringBuffer(allchar);
			if (sbAll.indexOf(str) == -1) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Compares characters across String and StringBuffer, so "ab" and new StringBuffer("ab") are
	 * equal. The same object of any other type is also equal, since both lengths are 0 and the
	 * loop never runs.
	 */
	public static boolean equalsContent(Object o, Object o2) {
		if (o == null || o2 == null) {
			return false;
		}
		if (o == o2 || (o instanceof String || o instanceof StringBuffer) && (o2 instanceof String || o2 instanceof StringBuffer)) {
			int count = lengthOf(o);
			if (count == lengthOf(o2)) {
				// count runs down to zero, so equal lengths of 0 return true at once.
				for (int j = 0; count != 0; j++) {
					if (charOf(o, j) == charOf(o2, j)) {
						count--;
					} else {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Order matters: "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" and
	 * is not decoded a second time to "<". Null gives an empty buffer.
	 */
	public static StringBuffer unescapeHtml(StringBuffer html) {
		if (html == null) {
			return new StringBuffer();
		}
		// Each replaceAll returns a new buffer, so the caller's buffer is never edited. Example:
		// "a&nbsp;b<br>" becomes "a b\n".
		StringBuffer makeTxt = html;
		String[] apGoodCases = { "&nbsp;", "&lt;", "&gt;", "&amp;", "&quot;", "<br />", "<br/>", "<br>" };
		String[] apGoodCasesReplace = { " ", "<", ">", "&", "\"", "\n", "\n", "\n" };
		for (int i = 0; i < apGoodCases.length; i++) {
			makeTxt = replaceAll(makeTxt, apGoodCases[i], apGoodCasesReplace[i]);
		}
		makeTxt = new StringBuffer(makeTxt);
		return makeTxt;
	}

	/**
	 * Non-digits count as a zero digit rather than stopping the parse: "1-5" gives 105 and ""
	 * gives 0.
	 */
	public static Integer parseInt(StringBuffer keyValue) {
		if (keyValue == null) {
			return 0;
		}
		int retVal = 0;
		for (int i = 0; i < keyValue.length(); i++) {
			retVal *= 10;
			retVal = retVal + (Character.isDigit(keyValue.charAt(i)) ? Character.digit(keyValue.charAt(i), 10) : 0);
		}
		return retVal;
	}

	/**
	 * Edits a copy; with no match the copy is returned unchanged.
	 */
	public static StringBuffer replaceFirst(CharSequence carbuffer, String fromstring, String tostring) {
		if (carbuffer == null || fromstring == null || fromstring == tostring) {
			return new StringBuffer();
		}
		int fromlen = fromstring.length();
		StringBuffer sb = new StringBuffer(carbuffer);
		int position = sb.indexOf(fromstring, 0);
		if (position == -1) {
			return sb;
		}
		sb = sb.replace(position, position + fromlen, tostring);
		return sb;
	}

	public static StringBuffer replaceAll(CharSequence carbuffer, String fromstring, String tostring) {
		// Passing the same String object as both from and to returns an empty buffer, not a copy.
		if (carbuffer == null || fromstring == null || fromstring == tostring) {
			return new StringBuffer();
		}
		int fromlen = fromstring.length();
		int tolen = tostring.length();
		StringBuffer sb = new StringBuffer(carbuffer);
		int position = 0;
		do {
			position = sb.indexOf(fromstring, position);
			if (position == -1) {
				return sb;
			}
			sb = sb.replace(position, position + fromlen, tostring);
			// Searching resumes after the inserted text, so a replacement that contains the
			// searched text is not replaced again.
			position += tolen;
		} while (position != -1);
		return sb;
	}

	public static StringBuffer[] split(CharSequence carbuffer, String divider) {
		if (carbuffer == null || divider == null) {
			return new StringBuffer[0];
		}
		int intlen = divider.length();
		List<Integer> intlist = new ArrayList<Integer>();
		int position = 0;
		StringBuffer sb = new StringBuffer(carbuffer);
		do {
			position = sb.indexOf(divider, position);
			if (position == -1) {
				break;
			}
			intlist.add(position);
			position += intlen;
		} while (position != -1); // never ends if divider is empty
		// There is always one more piece than dividers found: "a,b," split on "," gives "a", "b"
		// and "".
		StringBuffer[] splited = new StringBuffer[intlist.size() + 1];
		int startposition = 0;
		for (int i = 0; i < intlist.size(); i++) {
			splited[i] = new StringBuffer(sb.subSequence(startposition, intlist.get(i)));
			startposition = intlist.get(i) + intlen;
		}
		splited[intlist.size()] = new StringBuffer(sb.subSequence(startposition, sb.length()));
		return splited;
	}
}
