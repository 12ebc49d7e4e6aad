/*
 * Checks PBFlowMenu's choice rules by feeding its update method points around a menu centred on
 * the origin, read from the shipped post-it menu file. Points come from Boards.square, so each
 * step lands inside one square, and update answers null, "redraw", "end" or an item's action. Two
 * tests load altered copies of the shipped file to check how attribute quotes and XML comments are
 * read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * PBFlowMenu's choice rules, on the shipped post-it menu: the first square left into is the
 * menu, the item is counted from it, and coming back without an item cancels.
 */
public class FlowMenuTest
{
    static File shipped = new File(System.getProperty("basedir"), "flowMenus/postItFM.xml");
    /**
     * JUnit builds a new instance for each test method, so every test starts with a fresh menu
     * even though update keeps its choices between calls.
     */
    PBFlowMenu menu = new PBFlowMenu(shipped.getPath());

    /** The shipped menu with each from replaced by to, read from a file of its own. */
    static PBFlowMenu edited(String from, String to) throws IOException
    {
        // The altered text goes to a temp file of its own, so the shipped menu is never changed,
        // and the file is removed when the JVM exits.
        File file = File.createTempFile("menu", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(),
                new String(Files.readAllBytes(shipped.toPath())).replace(from, to).getBytes());
        return new PBFlowMenu(file.getPath());
    }

    String to(int square)
    {
        int[] p = Boards.square(menu, 0, 0, square);
        return menu.update(p[0], p[1]);
    }

    @Test
    public void itemIsCountedFromTheFirstChoiceAndRunsOnReturn()
    {
        assertNull(menu.update(3, 3));
        assertEquals("redraw", to(2));
        assertNull(to(2));
        assertEquals("redraw", to(3));
        // From first square 2, going round back to square 0 gives an item count of 6, because (2 +
        // 6) % 8 = 0 with the menu's eight squares.
        assertEquals("redraw", to(0));
        assertEquals(2, menu.firstChoice);
        assertEquals(6, menu.secondChoice);
        assertEquals("postit-color_toggle-glass", menu.update(0, 0));
    }

    @Test
    public void returningWithoutAnItemCancels()
    {
        to(0);
        assertEquals("end", menu.update(0, 0));

        menu.reset();
        to(0);
        to(4);
        assertEquals("end", menu.update(0, 0));

        menu.reset();
        to(1);
        to(2);
        assertEquals("end", menu.update(0, 0));
    }

    @Test
    public void singleQuotedAttributesReadAsDoubleQuotedOnes() throws IOException
    {
        PBFlowMenu single = edited("\"", "'");
        assertEquals(25, single.radius);
        assertEquals(8, single.numRegions);
        assertEquals("postit-color_toggle-glass", single.regions[2].regions[6].data);
    }

    @Test
    public void commentedOutItemStaysOutThoughTheCommentHasASlash() throws IOException
    {
        PBFlowMenu commented = edited("<item position=\"7\"",
                "<!-- and/or <item position=\"5\" action=\"postit_move\" /> -->\n<item position=\"7\"");
        assertNull(commented.regions[0].regions[5]);
        assertEquals("postit_delete", commented.regions[0].regions[7].data);
    }
}
