/*
 * Draws with left drags through PostBoard's mouse handlers and reads the ink back one pixel at a
 * time, both on the whiteboard and on a post-it that the stroke runs past.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InkTest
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

    @Test
    public void leftDragInksTheWhiteboardInThePenColour()
    {
        Boards.stroke(board, 300, 300, 400, 300);

        int argb = Boards.ink(board.whiteBoard, 350, 300);
        assertTrue(Boards.alpha(argb) > 128);
        // Masking off the alpha byte leaves the RGB part, and zero there means black ink.
        assertEquals(0, argb & 0xffffff);
        assertEquals(0, Boards.alpha(Boards.ink(board.whiteBoard, 350, 330)));
        assertEquals(PostBoard.IDLE_STATE, board.state);
    }

    @Test
    public void strokeOnAPostItInksItAndGrowsItPastItsEdge()
    {
        PBPostIt postIt = new PBPostIt(500, 500, 100, 100);
        board.postIts.add(postIt);

        Boards.stroke(board, 550, 550, 640, 550);

        assertEquals(500, postIt.getBounds().x);
        // The stroke ends at x 640, which is 40 past the post-it's right edge at 600, and the
        // post-it widens to take it while its left edge stays at 500.
        assertTrue(postIt.getBounds().width >= 150);
        assertTrue(Boards.alpha(Boards.ink(postIt, 560, 550)) > 128);
        assertTrue(Boards.alpha(Boards.ink(postIt, 630, 550)) > 128);
        assertEquals(0, Boards.alpha(Boards.ink(board.whiteBoard, 560, 550)));
    }
}
