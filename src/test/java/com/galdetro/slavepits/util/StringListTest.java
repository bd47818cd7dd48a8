package com.galdetro.slavepits.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StringListTest {

    @Test
    void itemsAreFoundWholeTheFirstOrTheLastOccurrence() {
        // an item that only begins or ends another is not found
        assertEquals(-1, StringList.indexOf(new StringBuilder("ab-c"), "a", 0, "-"));
        assertEquals(-1, StringList.indexOf(new StringBuilder("a-bc"), "b", 0, "-"));
        assertEquals(-1, StringList.lastIndexOf(new StringBuilder("ab-c"), "a", "-"));
        assertEquals(-1, StringList.lastIndexOf(new StringBuilder("a-bc"), "b", "-"));
        // the last item is found after an earlier one that begins with it
        assertEquals(5, StringList.indexOf(new StringBuilder("c-ab-a"), "a", 0, "-"));
        // the first occurrence is the first item, the last one the last item
        assertEquals(0, StringList.getPosition(new StringBuilder("a-b-a-c"), "a", "-"));
        assertEquals(6, StringList.lastIndexOf(new StringBuilder("a-b-c-b"), "b", "-"));
    }

}
