/*
 * Runs each board command as a user would: Boards.command right-presses, picks the item in the
 * flow menu the board chose for that spot, and comes back into the circle. The test then drags and
 * releases to finish the job. Post-its are added straight to board.postIts, so presses over them
 * reach post-it commands. The asserts read post-it bounds, zoom and colour, and the ink alpha on
 * the whiteboard and on post-its.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The board's commands, each reached by a right drag through the shipped flow menus.
 */
public class MenuJobsTest
{
    PostBoard board;

    @Before
    public void open()
    {
        board = Boards.open();
    }

    @After
    public void close()
    {
        Boards.close(board);
    }

    PBPostIt postIt(int x, int y)
    {
        PBPostIt postIt = new PBPostIt(x, y, 100, 100);
        board.postIts.add(postIt);
        return postIt;
    }

    /**
     * A box command's rectangle runs from the press point to the release point, and the menu is
     * picked before the drag.
     */
    void box(int x, int y, String action, int toX, int toY)
    {
        Boards.command(board, x, y, action);
        Boards.drag(board, toX, toY);
        Boards.release(board, toX, toY);
    }

    boolean inked(PBSheet sheet, int x, int y)
    {
        return Boards.alpha(Boards.ink(sheet, x, y)) > 128;
    }

    @Test
    public void grabBoxMakesABlankPostItOfAtLeastMinimumSize()
    {
        // A 10 by 5 box is under the minimum, so both sides grow to 30 from the press corner.
        box(300, 300, "grab_box", 310, 305);

        assertEquals(1, board.postIts.size());
        PBPostIt postIt = (PBPostIt)board.postIts.getFirst();
        assertEquals(new Rectangle(300, 300, 30, 30), postIt.getBounds());
        assertFalse(inked(postIt, 310, 310));
    }

    @Test
    public void cutAndCopyTakeTheWhiteboardsInkIntoAPostIt()
    {
        // The line runs along y 350 from x 300 to 700. The copy box covers x 300 to 400 and the
        // cut box x 600 to 700, so x 500 lies in neither and keeps its ink.
        Boards.stroke(board, 300, 350, 700, 350);

        box(300, 300, "grab_box_copy", 400, 400);
        box(600, 300, "grab_box_cut", 700, 400);

        PBPostIt copy = (PBPostIt)board.postIts.get(0);
        PBPostIt cut = (PBPostIt)board.postIts.get(1);
        assertEquals(new Rectangle(300, 300, 100, 100), copy.getBounds());
        assertTrue(inked(copy, 350, 350));
        assertTrue(inked(board.whiteBoard, 350, 350));
        assertTrue(inked(cut, 650, 350));
        assertFalse(inked(board.whiteBoard, 650, 350));
        assertTrue(inked(board.whiteBoard, 500, 350));
    }

    @Test
    public void movedPostItShrinksAboveTheBandAndGrowsBackThroughIt()
    {
        PBPostIt postIt = postIt(400, 400);
        postIt(420, 420);

        Boards.command(board, 410, 410, "postit_move");
        // The press at (410, 410) is inside only the first post-it, and picking move puts that
        // post-it last in the list.
        assertSame(postIt, board.postIts.getLast());
        Boards.drag(board, 410, 10);
        assertEquals(0.25, postIt.getZoom(), 1e-9);
        // At zoom 0.25 the 100-pixel side scales to 25. The drag moves the centre from (450, 450)
        // up 400 to (450, 50), so the corner is 437.5, which comes out as 438.
        assertEquals(new Rectangle(438, 38, 25, 25), postIt.getBounds());
        Boards.drag(board, 410, 110);
        assertEquals(0.25 + 0.75 * 0.5, postIt.getZoom(), 0.02);
        Boards.drag(board, 410, 310);
        Boards.release(board, 410, 310);
        // On release at y 310, 100 above the press, the post-it is back to full size and has moved
        // up 100.
        assertEquals(new Rectangle(400, 300, 100, 100), postIt.getBounds());
    }

    @Test
    public void mergeStampAndDeleteAPostIt()
    {
        PBPostIt merged = postIt(300, 300);
        PBPostIt stamped = postIt(500, 300);
        PBPostIt deleted = postIt(700, 300);
        Boards.stroke(board, 310, 350, 390, 350);
        Boards.stroke(board, 510, 350, 590, 350);
        Boards.stroke(board, 710, 350, 790, 350);

        // Merge removes the post-it and leaves its ink on the whiteboard. Stamp puts the ink there
        // and keeps the post-it. Delete removes both the post-it and its ink.
        Boards.command(board, 350, 320, "postit_merge");
        Boards.release(board, 350, 320);
        Boards.command(board, 550, 320, "postit_stamp");
        Boards.release(board, 550, 320);
        Boards.command(board, 750, 320, "postit_delete");
        Boards.release(board, 750, 320);

        assertEquals(1, board.postIts.size());
        assertSame(stamped, board.postIts.getFirst());
        assertTrue(inked(board.whiteBoard, 350, 350));
        assertTrue(inked(board.whiteBoard, 550, 350));
        assertFalse(inked(board.whiteBoard, 750, 350));
    }

    @Test
    public void postItColourAndGlass()
    {
        PBPostIt postIt = postIt(300, 300);

        Boards.command(board, 350, 350, "postit-color_pink");
        Boards.release(board, 350, 350);
        Boards.command(board, 350, 350, "postit-color_toggle-glass");
        Boards.release(board, 350, 350);

        assertEquals(new Color(1.0f, 0.8f, 0.8f), postIt.color);
        assertTrue(postIt.transparent);
    }

    @Test
    public void penColourIsSetFromEitherMenu()
    {
        Boards.command(board, 300, 300, "pen-color_red");
        Boards.release(board, 300, 300);
        Boards.stroke(board, 300, 300, 400, 300);
        // 0xffff0000 is opaque red, so the colour picked in the whiteboard menu inks the next
        // stroke.
        assertEquals(0xffff0000, Boards.ink(board.whiteBoard, 350, 300));

        postIt(500, 500);
        Boards.command(board, 550, 550, "pen-color_blue");
        Boards.release(board, 550, 550);
        assertEquals(Color.blue, board.currentColor);
    }

    @Test
    public void eraseFreehandBoxAndAllOnTheWhiteboard()
    {
        Boards.stroke(board, 300, 300, 700, 300);
        Boards.stroke(board, 300, 500, 700, 500);

        // Freehand erase starts between the two lines and clears only where the drag passes,
        // around x 400 to 420 on the upper line.
        Boards.command(board, 300, 450, "erase_freehand");
        Boards.drag(board, 400, 300);
        Boards.drag(board, 420, 300);
        Boards.release(board, 420, 300);
        // This box takes the upper line from x 500 to 550, and x 600 lies outside both erasures.
        box(500, 250, "erase_box", 550, 350);

        assertFalse(inked(board.whiteBoard, 410, 300));
        assertFalse(inked(board.whiteBoard, 520, 300));
        assertTrue(inked(board.whiteBoard, 600, 300));

        Boards.command(board, 300, 700, "erase_all");
        Boards.release(board, 300, 700);
        assertFalse(inked(board.whiteBoard, 600, 300));
        assertFalse(inked(board.whiteBoard, 600, 500));
    }

    @Test
    public void eraseOnAPostItLeavesTheWhiteboard()
    {
        Boards.stroke(board, 200, 350, 700, 350);
        PBPostIt postIt = postIt(300, 300);
        Boards.stroke(board, 310, 330, 390, 330);
        Boards.stroke(board, 310, 370, 390, 370);

        // The box covers y 310 to 340, so it takes the post-it's line at 330 but not the one at
        // 370.
        box(320, 310, "erase_box", 390, 340);
        assertFalse(inked(postIt, 350, 330));
        assertTrue(inked(postIt, 350, 370));

        Boards.command(board, 350, 390, "erase_all");
        Boards.release(board, 350, 390);
        assertFalse(inked(postIt, 350, 370));
        assertTrue(inked(board.whiteBoard, 250, 350));
        assertTrue(inked(board.whiteBoard, 350, 350));
    }

    @Test
    public void leavingAndReturningWithoutAnItemCancels()
    {
        // The drag leaves into square 2 and comes back with no item, which closes the menu. The
        // later drag and release must then change nothing.
        Boards.press(board, 300, 300, true);
        int[] p = Boards.square(board.whiteBoardFM, 300, 300, 2);
        Boards.drag(board, p[0], p[1]);
        Boards.drag(board, 300, 300);
        assertEquals(null, board.flowMenu);
        Boards.drag(board, 400, 400);
        Boards.release(board, 400, 400);

        assertEquals(PostBoard.IDLE_STATE, board.state);
        assertEquals(Color.black, board.currentColor);
        assertEquals(0, board.postIts.size());
        assertFalse(inked(board.whiteBoard, 350, 350));
    }
}
