/*
 * Checks, under Robolectric, that a sort order written into an avatar file name reads back as the
 * same number. It also checks that findIconStorePath locates a stored avatar file from its URI
 * alone.
 */
package com.amazon.alta.h2shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The five-digit sort order prefix of stored avatar file names, and finding a stored avatar. */
@RunWith(RobolectricTestRunner.class)
public class AvatarSortOrderUtilsTest {
    private static final String URI = "http://h/avatars/a.png";

    @Test
    public void sortOrderIsAFiveDigitPrefixReadBack() {
        assertEquals("00012a.png", AvatarSortOrderUtils.addSortOrder("a.png", 12));
        assertEquals("99999a.png", AvatarSortOrderUtils.addSortOrder("a.png", 99999));
        assertEquals(12, AvatarSortOrderUtils.getSortOrder("00012a.png"));
        // Works on a whole URI too: order 0 is written as "00000" in front of the URI and read
        // back as 0.
        assertEquals(0, AvatarSortOrderUtils.getSortOrder(AvatarSortOrderUtils.addSortOrder(URI, 0)));

        assertTrue(AvatarSortOrderUtils.hasSortOrder("00003x"));
        // Five digits with nothing after them do not count as a prefixed name, and a null name
        // gives false rather than throwing.
        assertFalse(AvatarSortOrderUtils.hasSortOrder("00003"));
        assertFalse(AvatarSortOrderUtils.hasSortOrder("abcdefg.png"));
        assertFalse(AvatarSortOrderUtils.hasSortOrder(null));
    }

    @Test
    public void storedAvatarIsFoundByItsUriWhateverItsOrder() throws Exception {
        // No avatar file has been created yet, so the lookup finds nothing.
        assertNull(AvatarSortOrderUtils.findIconStorePath(URI));
        assertNull(AvatarSortOrderUtils.findIconStorePath(null));

        final String adult = FileUtilities.getAdultIconStorePath(AvatarSortOrderUtils.addSortOrder(URI, 4));
        // A true result means the file did not exist before, so the lookup that follows can only
        // find this file.
        assertTrue(new File(adult).createNewFile());
        assertEquals(adult, AvatarSortOrderUtils.findIconStorePath(URI));

        // The child store is searched first.
        final String child = FileUtilities.getChildIconStorePath(AvatarSortOrderUtils.addSortOrder(URI, 2));
        assertTrue(new File(child).createNewFile());
        // Both files now exist under different prefixes (4 and 2), so the match is made on the
        // name after the prefix.
        assertEquals(child, AvatarSortOrderUtils.findIconStorePath(URI));
        assertNull(AvatarSortOrderUtils.findIconStorePath("http://h/avatars/other.png"));
    }
}
