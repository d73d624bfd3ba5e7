/*
 * Static text helpers with no shared state: a dot search that can ignore case, the text after the
 * last dot, and trimming of whitespace and space characters. MainActivity uses the trimming to
 * clean each config string before checking its prefix.
 */
package text;

import ranges.Progression;
import ranges.SteppedRange;

public abstract class StringHelpers extends StringsCore {

	/** Index of the first '.' at or after startIndex, or -1. */
	public static final int indexOfDot(CharSequence sequence, int startIndex, boolean ignoreCase) {
		// A case-sensitive search on a String goes straight to String.indexOf.
		if (!ignoreCase && sequence instanceof String) {
			return ((String) sequence).indexOf(".", startIndex);
		} else {
			int length = sequence.length();
			// A negative start is clamped to 0 and the scan end to the sequence length.
			int index = startIndex < 0 ? 0 : startIndex;
			int sequenceLength = sequence.length();
			Progression intRange = new SteppedRange(index, length > sequenceLength ? sequenceLength : length, 1);
			int last = intRange.last;
			if (sequence instanceof String) {
				if (index <= last) {
					while (true) {
						String string = (String) sequence;
						boolean matches = !ignoreCase
								? ".".regionMatches(0, string, index, 1)
								: ".".regionMatches(ignoreCase, 0, string, index, 1);
						if (matches) {
							return index;
						}
						if (index == last) break;
						++index;
					}
				}
			} else if (index <= last) {
				while (true) {
					int otherLength = ".".length();
					// otherLength is 1, so this only checks that index leaves room for one char.
					if (index >= 0 && ".".length() - otherLength >= 0 && index <= sequence.length() - otherLength) {
						int offset = 0;
						while (true) {
							if (offset >= otherLength) {
								return index;
							}
							char expected = ".".charAt(offset);
							char actual = sequence.charAt(index + offset);
							boolean same;
							if (expected == actual) {
								same = true;
							} else if (ignoreCase) {
								char upperExpected = Character.toUpperCase(expected);
								char upperActual = Character.toUpperCase(actual);
								// Compares upper-case forms, then lower-case forms of those, so
								// chars equal under either folding match.
								same = upperExpected == upperActual
										|| Character.toLowerCase(upperExpected) == Character.toLowerCase(upperActual);
							} else {
								same = false;
							}
							if (!same) break;
							++offset;
						}
					}
					if (index == last) break;
					++index;
				}
			}
			return -1;
		}
	}

	public static String substringAfterLastDot(String string) {
		// For "a.b.c" this gives index 3 and the result "c"; with no dot the string is returned
		// whole, and "a." yields "".
		int index = string.lastIndexOf('.', string.length() - 1);
		if (index == -1) {
			return string;
		}
		return string.substring(index + 1, string.length());
	}

	/**
	 * Walks inward from the front, then from the back, treating both isWhitespace and isSpaceChar
	 * chars as blank. For "  ab \t" start stops at 2 and end at 3, giving "ab"; an all-blank
	 * string drives start past end and returns "".
	 */
	public static CharSequence trimWhitespace(String string) {
		int startIndex = 0;
		int endIndex = string.length() - 1;
		boolean startFound = false;
		while (startIndex <= endIndex) {
			char ch = !startFound ? string.charAt(startIndex) : string.charAt(endIndex);
			boolean blank = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
			if (!startFound) {
				if (!blank) {
					startFound = true;
					continue;
				}
				++startIndex;
				continue;
			}
			if (!blank) break;
			--endIndex;
		}
		return string.subSequence(startIndex, endIndex + 1);
	}
}
