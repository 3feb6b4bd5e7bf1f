/*
 * Checks that a prefix sorts before its own extension and that "王小" precedes "澳" under the ranks
 * loaded from the character file.
 */
package info.privonor.chinese.test;

import info.privonor.chinese.ChineseComparator;

import junit.framework.TestCase;

public class ChineseComparatorTest extends TestCase {
    
    public void testCompare() {
        final ChineseComparator comparator = new ChineseComparator();
        assertTrue(comparator.compare("王小", "王小小") < 0);
        assertTrue(comparator.compare("王小", "澳") < 0);
    }
}
