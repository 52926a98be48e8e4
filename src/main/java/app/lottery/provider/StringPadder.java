/*
 * Left-pads strings to a minimum length, either with a single character or with a repeated
 * pattern. Input that is already long enough comes back unchanged, and null input gives null.
 */
package app.lottery.provider;

public class StringPadder {
	
	public static String padLeft(String str, int size, char padChar) {
		if (str == null) return null;
		
	    int pads = size - str.length();
	    if (pads <= 0) return str;
	    
	    // Large pad counts go through the string variant, whose pattern loop then fills them,
	    // since its single-character shortcut only applies up to 8192.
	    if (pads > 8192) 
	    	return padLeft(str, size, String.valueOf(padChar));

	    return repeatChar(pads, padChar).concat(str);
	}
	
	
	public static String padLeft(String str, int size, String padStr) {
        if (str == null) return null;
        
        // A null or empty pattern falls back to a single space.
        if (isEmpty(padStr)) padStr = " ";
        
        int padLen = padStr.length();
        int strLen = str.length();
        
        int pads = size - strLen;
        if (pads <= 0) 
        	return str;
        else if (padLen == 1 && pads <= 8192)
        	return padLeft(str, size, padStr.charAt(0));
        else if (pads == padLen)
            return padStr.concat(str);
        else if (pads < padLen)
        	return padStr.substring(0, pads).concat(str);
        else {
            char[] padding = new char[pads];
            char[] padChars = padStr.toCharArray();
            // The pattern repeats from its start: "7" padded to width 6 with "ab" gives "ababa7".
            for (int i = 0; i < pads; i++)
                padding[i] = padChars[i % padLen];
            
            return new String(padding).concat(str);
        }
	}


	private static String repeatChar(int repeat, char padChar) {
	    // padLeft calls this only after checking that pads is positive.
	    if (repeat < 0)
	    	throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + repeat);
	    
	    final char[] buf = new char[repeat];
	    for (int i = 0; i < buf.length; i++) 
	    	buf[i] = padChar;
	    return new String(buf);
	}
	
	
	public static boolean isEmpty(String str) {
		return str == null  ||  str.length() == 0;
	}
}
