/*
 * Exercises the keyword-value pairs of a KQMLPerformative: adding, replacing, removing, merging in
 * bulk and rejecting arrays of unequal length.
 */
package KQML;

import static org.junit.Assert.*;

import org.junit.Test;

public class KQMLPerformativeTest {
    private static final KQMLWord A = KQMLWord.getWord(":a");
    private static final KQMLWord B = KQMLWord.getWord(":b");
    private static final KQMLWord C = KQMLWord.getWord(":c");

    @Test
    public void setPropertyAddsAndReplacesAndRemovePropertyDrops() {
        KQMLPerformative p = new KQMLPerformative(KQMLWord.TELL);
        KQMLDouble one = new KQMLDouble(1);
        KQMLDouble two = new KQMLDouble(2);
        p.setProperty(A, one);
        p.setProperty(B, one);
        // Replacing :a is expected to keep its first slot, so the order stays A, B.
        p.setProperty(A, two);
        assertArrayEquals(new KQMLWord[] {A, B}, p.allAttributes());
        assertSame(two, p.getProperty(A));
        // ":B" is expected to reach the pair stored under ":b".
        assertSame(one, p.getProperty(KQMLWord.getWord(":B")));
        p.removeProperty(A);
        assertArrayEquals(new KQMLWord[] {B}, p.allAttributes());
        assertNull(p.getProperty(A));
        // The two-argument getProperty is expected to return its default when the key is absent.
        assertSame(two, p.getProperty(A, two));
        p.removeProperty(B);
        // Once the last pair is removed, allAttributes is expected to give null rather than an
        // empty array.
        assertNull(p.allAttributes());
        assertSame(one, p.getProperty(B, one));
    }

    @Test
    public void setPropertiesMergesIntoExistingPairs() throws Exception {
        KQMLDouble one = new KQMLDouble(1);
        KQMLDouble two = new KQMLDouble(2);
        KQMLDouble three = new KQMLDouble(3);
        KQMLPerformative p = new KQMLPerformative(KQMLWord.TELL, A, one, B, one);
        // B, which already exists, is expected to change in place, and C is expected to be
        // appended after it.
        p.setProperties(new KQMLWord[] {B, C}, new KQMLExpression[] {two, three});
        assertArrayEquals(new KQMLWord[] {A, B, C}, p.allAttributes());
        assertSame(one, p.getProperty(A));
        assertSame(two, p.getProperty(B));
        assertSame(three, p.getProperty(C));
        // a new key given twice takes one slot and keeps its later value
        KQMLWord d = KQMLWord.getWord(":d");
        p.setProperties(new KQMLWord[] {d, d}, new KQMLExpression[] {one, two});
        assertArrayEquals(new KQMLWord[] {A, B, C, d}, p.allAttributes());
        assertSame(two, p.getProperty(d));
    }

    @Test
    public void setPropertiesThrowsOnUnequalLengths() {
        KQMLPerformative p = new KQMLPerformative(KQMLWord.TELL, A, new KQMLDouble(1));
        try {
            // Two keys with one value must throw before any pair changes, so B is not added
            // either.
            p.setProperties(new KQMLWord[] {B, C}, new KQMLExpression[] {new KQMLDouble(2)});
            fail("unequal lengths were accepted");
        } catch (Exception e) {
            // This check sits in the catch, so it runs only when the exception is thrown.
            assertArrayEquals(new KQMLWord[] {A}, p.allAttributes());
        }
    }
}
