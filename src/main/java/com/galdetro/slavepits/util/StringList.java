package com.galdetro.slavepits.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers that keep a list as one delimited string in a StringBuilder. Positions are zero-based,
 * and an empty string is an empty list.
 */
public class StringList {

	private static String delimiterList = "-:;#&$@|";
	
	/**
	 * Create a simple string list 
	 * 
	 * @param stringList string separate by delimiter
	 * @param delimiter delimiter
	 * @return string list
	 */
	public static StringBuilder create(String stringList,String delimiter) {		
		return new StringBuilder(stringList == null ? "" : stringList);
	}

	/**
	 * Get new delimiter
	 * 
	 * @param stringList string separate by delimiter
	 * @return new delimiter
	 */
	public static String getNewDelimiter(StringBuilder stringList) {
		// An empty or null list takes the first candidate delimiter. Otherwise the first candidate
		// that does not occur in the text is returned, or "" when every candidate occurs.
		if (stringList == null || stringList.length() == 0) {
			return delimiterList.substring(0,1);
		} else {
			for (int i=0;i < delimiterList.length();i++) {
				if (stringList.indexOf(delimiterList.substring(i, i+1)) < 0) {
					return delimiterList.substring(i, i+1);
				}
			}
		}
		return "";
	}

	
	/**
	 * Get list of string to String Separate by delimiter
	 * 
	 * @param item list of string
	 * @param delimiter delimiter
	 * @return String separate by delimiter
	 */
	public static StringBuilder listToStringList(List<String> item,String delimiter) {
		return new StringBuilder(StringUtils.join(item,delimiter));
	}

	public static ArrayList<String> stringListToList(StringBuilder stringList,String delimiter) {
		// Pattern.quote makes delimiters such as "|" or "$" match literally rather than as regex.
		// String.split drops trailing empty items, so "a-b-" gives [a, b], and "" gives one empty
		// item.
		return new ArrayList<String>(Arrays.asList(stringList.toString().split(Pattern.quote(delimiter))));
	}
		
	
	/**
	 * Get item size of String list
	 * 
	 * @param stringList string separate by delimiter
	 * @param delimiter delimiter
	 * @return collection's size
	 */
	public static int size(StringBuilder stringList,String delimiter) {
		// The count is delimiters + 1, so "a-b-c" with "-" gives 3 and "a-" gives 2, because a
		// trailing empty item counts.
		return (stringList == null || stringList.toString().equals("") ? 0 : StringUtils.countMatches(stringList.toString(), delimiter)+1);
	}

	
	/**
	 * Append object in string list
	 * 
	 * @param stringList string separate by delimiter
	 * @param element object to be appended to this list
	 * @param delimiter delimiter
	 * @return string list after append
	 */
	public static StringBuilder append(StringBuilder stringList,String element,String delimiter) {
		// A null list becomes a new builder, so callers must use the returned value. An empty list
		// gets no leading delimiter.
		if (stringList == null) {
			stringList = new StringBuilder(); 
		} else {
			if (stringList.length() > 0) {
				stringList.append(delimiter);
			}
		}
		stringList.append(element);
		return stringList;		
	}
	
	/**
	 * Get element in string list
	 * 
	 * @param stringList string separate by delimiter
	 * @param position position of element in string
	 * @param delimiter delimiter
	 * @return element in string
	 */
	public static String get(StringBuilder stringList,int position,String delimiter) {
		int sizeList = size(stringList, delimiter);
		if (sizeList == 0 || sizeList <= position || position < 0) {
			return "";
		} else {
			if (sizeList == 1 && position == 0) {
				return stringList.toString();
			} else if (sizeList - 1 == position) { 
				// ordinalIndexOf is 1-based, so ordinal n finds the delimiter that precedes the
				// item at position n. For "a-b-c", position 1 has start 1 and end 3, which gives
				// "b".
				int startPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, position);
				return stringList.substring((startPosition + delimiter.length()), stringList.length());
			} else {
				if (position == 0) { 
					int endPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, 1);
					return stringList.substring(0, endPosition);
				} else {
					int startPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, position);
					int endPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, (position + 1));
					return stringList.substring((startPosition + delimiter.length()), endPosition);
				}
			}
		}
	}

	/**
	 * Set element in string list
	 * 
	 * @param stringList string separate by delimiter
	 * @param position position of element in string
	 * @param element element to be stored at the specified position
	 * @param delimiter delimiter
	 * @return return string list after set	 
	 */
	public static StringBuilder set(StringBuilder stringList, int position, String element, String delimiter) {
		if (position < 0) {
			return stringList;
		} else {
			int sizeList = size(stringList, delimiter);
			// A position at or beyond the size appends rather than failing. That branch changes
			// the passed builder, while the others return a new one.
			if (sizeList == 0 || sizeList <= position) {
				return append(stringList, element, delimiter);
			} else {
				if (sizeList == 1 && position == 0) {
					return new StringBuilder(element);
				} else if (sizeList - 1 == position) {
					int startPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, position);
					return new StringBuilder(stringList.substring(0, (startPosition + delimiter.length()))).append(element);
				} else {
					if (position == 0) { 
						int endPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, 1);
						// The slice from endPosition keeps the delimiter that follows, so only the
						// item text is replaced.
						return new StringBuilder().append(element).append(stringList.substring(endPosition, stringList.length()));
					} else {
						int startPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, position);
						int endPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, (position + 1));				
						return new StringBuilder().append(stringList.substring(0, (startPosition + delimiter.length()))).append(element).append(stringList.substring(endPosition, stringList.length()));
					}
				}
			}
		}
	}

	/**
	 * Insert element in string list
	 * 
	 * @param stringList string separate by delimiter
	 * @param position position of element in string
	 * @param element element to be inserted at the specified position
	 * @param delimiter delimiter
	 * @return return string list after insert element
	 */
	public static StringBuilder insert(StringBuilder stringList, int position, String element, String delimiter) {
		if (position < 0) {
			return stringList;
		} else {
			int sizeList = size(stringList, delimiter);
			// Positions past the end append, and the two insert branches change the passed builder
			// in place.
			if (sizeList == 0 || sizeList <= position) {
				return append(stringList, element, delimiter);
			} else {
				if (position == 0) { 
					return stringList.insert(0, new StringBuilder(element).append(delimiter).toString());
				} else {
					int startPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, position);
					// The insert goes right after the delimiter that precedes the current item.
					// Inserting "x" at 1 in "a-b" gives "a-x-b".
					return stringList.insert((startPosition + delimiter.length()), new StringBuilder(element).append(delimiter).toString());
				}
			}
		}
	}

	/**
	 * Remove element in string list
	 * 
	 * @param stringList string separate by delimiter
	 * @param position position of element in string
	 * @param delimiter delimiter
	 * @return string list after the element at the specified position was removed
	 */
	public static StringBuilder remove(StringBuilder stringList, int position, String delimiter) {
		if (position < 0) {
			return stringList;
		} else {		
			int sizeList = size(stringList, delimiter);
			if (sizeList == 0 || sizeList <= position) {
				return stringList;
			} else {
				if (sizeList == 1 && position == 0) {
					return new StringBuilder();
				} else if (sizeList - 1 == position) { 
					int startPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, position);
					return new StringBuilder(stringList.substring(0, startPosition));
				} else {
					if (position == 0) { 
						int endPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, 1);
						return new StringBuilder(stringList.substring(endPosition + delimiter.length(), stringList.length()));
					} else {
						int startPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, position);
						int endPosition = StringUtils.ordinalIndexOf(stringList.toString(), delimiter, (position + 1));
						// For "a-b-c" at position 1, "a" + "-c" gives "a-c".
						return new StringBuilder().append(stringList.substring(0, startPosition)).append( stringList.substring(endPosition, stringList.length()));
					}
				}
			}
		}
	}
	
	/**
	 * Get index of element in string separate by delimiter
	 * 
	 * @param stringList string separate by delimiter
	 * @param element element
	 * @param fromIndex index that start find. 
	 * @param delimiter delimiter
	 * @return index of element if found, -1 if it's not found.
	 */
	public static int indexOf(StringBuilder stringList,String element,int fromIndex,String delimiter) {
		// The result is the character offset where the item starts, not its position.
		int result = -1;
		
		if (stringList == null || stringList.toString().equals("")) {
			return result;
		} else {			
			//search delim+value+delim in the middle, with a delimiter put before the list so the
			//first item is found too, and before the others. The match offset in "-a-b-c" is the
			//item's own offset in "a-b-c": "-b-" found at 2 gives 2.
			StringBuilder searchElement = new StringBuilder().append(delimiter).append(element).append(delimiter);
			result = new StringBuilder(delimiter).append(stringList).indexOf(searchElement.toString(),fromIndex);
			if (result < 0) {				
				//search delim+value in last
				searchElement = new StringBuilder().append(delimiter).append(element);
				result = stringList.indexOf(searchElement.toString(),Math.max(fromIndex, stringList.length() - searchElement.length()));
				// A match of delimiter+item only counts if it ends the list, meaning it is the
				// final item.
				result = (result >= stringList.lastIndexOf(delimiter) ? result :  -1);
				if (result < 0) {
					result = new StringBuilder(stringList).append(delimiter).indexOf(element + delimiter, fromIndex);
					// The last fallback accepts only a match at offset 0, which is a list of this
					// one item.
					result = (result == 0 ? result:-1);					
				} else {
					result += delimiter.length();
				}
			}
		}
		return result;
	}
	/**
	 * Get last index of element in String separate by delimiter
	 * 
	 * @param stringList string separate by delimiter
	 * @param element element
	 * @param delimiter delimiter
	 * @return last index of element if found, -1 if it's not found.
	 */
	public static int lastIndexOf(StringBuilder stringList,String element,String delimiter) {
		int result = -1;

		if (stringList == null || stringList.toString().equals("")) {
			return result;
		} else {
			//search delim+value+delim in the middle, with a delimiter put after the list so the
			//last item is found too, and before the others
			StringBuilder searchElement = new StringBuilder().append(delimiter).append(element).append(delimiter);
			result = new StringBuilder(stringList).append(delimiter).lastIndexOf(searchElement.toString());
			if (result < 0) {				
				//search value+delim in first
				result = new StringBuilder(stringList).append(delimiter).indexOf(element + delimiter);
				result = (result == 0 ? result : -1);					
			} else {
				result += delimiter.length();
			}
		}
		return result;

	}

	/**
	 * Get Position of element in string list
	 * 
	 * @param stringList string separate by delimiter
	 * @param element element
	 * @param delimiter delimiter
	 * @return position of element if found, -1 if it's not found.
	 */
	public static int getPosition(StringBuilder stringList,String element,String delimiter) {
		int result = indexOf(stringList, element, 0 , delimiter);
		if (result >= 0) {
			// This converts the offset to a position by counting the delimiters from it to the
			// end. For "a-b-c" and "b", that is 3 - 1 - 1 = 1.
			result = size(stringList, delimiter)  - StringUtils.countMatches(stringList.substring(result), delimiter) - 1;
		}
		return result;
	}

}
