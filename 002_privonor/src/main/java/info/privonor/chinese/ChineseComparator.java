/*
 * Orders strings by a character ranking read from a classpath text file. The constructor reads the
 * whole file, and each character's index in it becomes its rank. compare walks both strings
 * position by position and maps each character to its rank. A character absent from the file maps
 * to 60000, and a position past a string's end maps to -1. The first position that differs decides
 * the result, so a prefix sorts before its extensions and unlisted characters sort after listed
 * ones.
 */
package info.privonor.chinese;

import com.sun.org.apache.xerces.internal.impl.io.UTF8Reader;

import java.io.BufferedReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.CompareToBuilder;

public class ChineseComparator implements Comparator<String> {
    
    private String CHINESE_CHARS_FILE = "info/privonor/chinese/chinese_chars.txt";
    
    /**
     * Rank for characters not in the file; it is above every index only while the file holds fewer
     * than 60000 characters.
     */
    private Integer MAX_POSITION = new Integer(60000);
    private Map<String, Integer> map = new HashMap<String, Integer>();
    
    public ChineseComparator() {
        String chars = readChineseChars();
        int len = chars.length();
        for (int i = 0; i < len; i++) {
            // A character listed more than once keeps the index of its last occurrence, because
            // put overwrites the earlier entry.
            map.put(getChar(chars, i), new Integer(i));
        }
    }
    
    private String getChar(String s, int index) {
        // Keys are single UTF-16 chars, so a character outside the Basic Multilingual Plane is
        // split into two surrogate keys.
        return new String(new char[] { s.charAt(index) });
    }
    
    public int compare(String s1, String s2) {
        int max = Math.max(s1.length(), s2.length());
        CompareToBuilder builder = new CompareToBuilder();
        for (int i = 0; i < max; i++) {
            // Example "王小" vs "王小小": positions 0 and 1 tie, and at position 2 the first string
            // gives -1 while the second gives a rank of at least 0, so the result is negative.
            // CompareToBuilder keeps the first unequal result and ignores later ones.
            builder.append(getPosition(s1, i), getPosition(s2, i));
        }
        return builder.toComparison();
    }

    private Integer getPosition(String s, int index) {
        if (index < s.length()) {
            Integer position = (Integer) map.get(getChar(s, index));
            return position == null ? MAX_POSITION : position;
        } else {
            return new Integer(-1);
        }
    }
    
    private String readChineseChars() {
        try {
            StringBuffer result = new StringBuffer();
            BufferedReader reader = new BufferedReader(new UTF8Reader(getClass()
                    .getClassLoader().getResourceAsStream(CHINESE_CHARS_FILE)));
            String line = null;
            // Lines are joined without separators, so line breaks take no index and do not shift
            // the ranks.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        }
        catch (Throwable e) {
            // Any read failure becomes an unchecked exception, so the constructor fails instead of
            // building a partial ranking.
            throw new RuntimeException(e);
        }
    }
}
