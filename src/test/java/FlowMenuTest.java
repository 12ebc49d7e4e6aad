import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

/**
 * PBFlowMenu's choice rules, on the shipped post-it menu: the first square left into is the
 * menu, the item is counted from it, and coming back without an item cancels.
 */
public class FlowMenuTest
{
    PBFlowMenu menu = new PBFlowMenu(
            new File(System.getProperty("basedir"), "flowMenus/postItFM.xml").getPath());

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
}
