/*
 * Static helpers that turn a character offset into a 1-based line number or into the offset where
 * its line starts, and that match text against a pattern with '?' and '*' wildcards.
 */
package com.alvino.sqlparse;

/**
*   Text helpers for line positions and wildcard matching.
*/
public final class TextUtil
{
    static int lineNumberAt(String src, int offset)
    {
    	// count line breaks up to offset
    	int count = 0;
    	for(int pos = 0;(pos = src.indexOf('\n', pos)) >= 0 && pos <= offset;count++)
    		pos++;
       
    	// line numbers are 1-based
    	return count + 1;
    }
    
    /**
     * offset must be below src.length() for charAt; in "ab\ncd", offset 4 walks back to the
     * newline at 2 and returns 3.
     */
    static int lineStartOffset(String src, int offset)
    {
        int pos = offset;
        
        while(pos > 0 && src.charAt(pos) != '\n')
            pos--;
        
        if(src.charAt(pos) == '\n')
        	pos++;
        return pos;
    }

    // Case-insensitive match of text against src, where src may contain '*' and '?' wildcards.
    static boolean matchWildcard(String src, String text)
    {
        int i = 0;
        int j = 0;
        
        // src is the pattern, and a null src or text counts as empty, so a null pattern matches
        // only empty or null text.
        int srcLength = src == null ? 0 : src.length();
        int patternLength = text == null ? 0 : text.length();
            
        while(i < srcLength){
            char c = Character.toLowerCase(src.charAt(i++));
            switch(c)
            {
	            case '?': 
				    if(j >= patternLength)
				        return false;
				    j++;
				    break;
				
	            case '*': 
	            		if(i == srcLength)
				        return true;
	            		char ic = src.charAt(i++);
				    // skip following wildcards, each '?' consuming one character
				    while(ic == '?' || ic == '*')
				    {
				        if(ic == '?')
				        {
				            if(j >= patternLength)
				                return false;
				            j++;
				        }
				        if(i == srcLength)
				            return true;
				        ic = src.charAt(i++);
				    }
				
				    ic = Character.toLowerCase(ic);
				    // Steps back so the recursive call restarts at this literal, which must then
				    // match text at position j.
				    i--;
		
				    while(j < patternLength)
				    {
				    	// Tries every later position holding the literal; "a*c" against "abC"
				    	// skips b, then recurses on "c" and "C" and succeeds.
				    	if(Character.toLowerCase(text.charAt(j)) == ic && matchWildcard(src.substring(i), text.substring(j)))
				            return true;
				    	
				    	j++;
				    }
				    
				    return false;

	            default:
	            	if(j >= patternLength)
						return false;
				    if(c != Character.toLowerCase(text.charAt(j))){
						return false;
				    }
				    j++;            	
            }
            
        }

        // Fails if text has characters left after the pattern is used up.
        return j >= patternLength;
    	
    }
}
