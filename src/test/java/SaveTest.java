/*
 * Saves a board holding ink and one post-it, closes it, and checks that a new board opened in the
 * same working directory loads that state back from the save folder. The forget method runs before
 * and after each test. It deletes the files in save and then the folder, so no test sees another
 * test's save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A saved board comes back on the next start. Runs in target/board, so it writes under
 * target/board/save and not into the project's own save/. Each test starts with no save folder, so
 * save() has to make it.
 */
public class SaveTest
{
    @Before
    @After
    public void forget()
    {
        // listFiles returns null when save does not exist, and the loop's null check allows for
        // that. The folder can only be deleted once it is empty.
        File[] saved = new File("save").listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
        new File("save").delete();
    }

    @Test
    public void savedBoardIsLoadedByTheNextStart()
    {
        PostBoard board = Boards.open();
        Boards.stroke(board, 300, 600, 400, 600);
        PBPostIt postIt = new PBPostIt(500, 500, 100, 100);
        board.postIts.add(postIt);
        Boards.stroke(board, 520, 550, 580, 550);
        // At zoom 0.5 around the centre (550, 550), the 100 by 100 post-it shows as 50 by 50 at
        // (525, 525), which are the bounds checked after loading.
        postIt.setZoom(0.5);
        postIt.setColor(new Color(1.0f, 0.8f, 0.8f));
        postIt.toggleTransparent();
        BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        picture.setRGB(0, 0, 0xff0000ff);
        postIt.setBackground(picture);
        board.save();
        Boards.close(board);

        board = Boards.open();
        try {
            assertTrue(Boards.alpha(Boards.ink(board.whiteBoard, 350, 600)) > 128);
            assertEquals(1, board.postIts.size());
            PBPostIt loaded = (PBPostIt)board.postIts.getFirst();
            assertEquals(new Rectangle(525, 525, 50, 50), loaded.getBounds());
            assertEquals(0.5, loaded.getZoom(), 1e-9);
            assertEquals(new Color(1.0f, 0.8f, 0.8f), loaded.color);
            assertTrue(loaded.transparent);
            assertTrue(Boards.alpha(Boards.ink(loaded, 540, 550)) > 128);
            assertEquals(0xff0000ff, loaded.getBackground().getRGB(0, 0));
        } finally {
            Boards.close(board);
        }
    }

    @Test
    public void postItWhoseInkFileIsGoneStillComesBackWithTheRest()
    {
        PostBoard board = Boards.open();
        board.postIts.add(new PBPostIt(500, 500, 100, 100));
        board.postIts.add(new PBPostIt(700, 500, 100, 100));
        board.save();
        Boards.close(board);
        // With one saved ink file gone, the load must still bring back both post-its.
        new File("save", "fg1.png").delete();

        board = Boards.open();
        try {
            assertEquals(2, board.postIts.size());
        } finally {
            Boards.close(board);
        }
    }
}
