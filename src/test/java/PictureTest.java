/*
 * Starts iwork.eheap2.EventHeapServer as a child process on the test's own classpath, opens a real
 * board, and types events into the server's standard input. The board takes PostBoardEvent events
 * from the heap and turns posted pictures into post-its. The test watches the board's post-it
 * count, since there is no other signal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Pictures posted to the heap stand-in, started the README's way with events typed on its
 * standard input, arrive on a real board as post-its.
 */
public class PictureTest
{
    static File picture(int w, int h) throws Exception
    {
        // The picture is solid red, written as a PNG to a temp file that is removed when the JVM
        // exits.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, w, h);
        g.dispose();
        File f = File.createTempFile("picture", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    static void waitForPostIts(PostBoard board, int count) throws Exception
    {
        // This polls up to 200 times at 100 ms, about 20 seconds. It then waits 300 ms more, so an
        // extra post-it that arrives late still fails the count.
        for (int i = 0; i < 200 && board.postIts.size() < count; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(count, board.postIts.size());
    }

    @Test
    public void postedPicturesBecomePostItsAndOtherEventsChangeNothing() throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "iwork.eheap2.EventHeapServer").redirectErrorStream(true).start();
        PostBoard board = Boards.open();
        try {
            // Reading the server's first line blocks until it is listening, so no event is typed
            // before the port is open.
            String said = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertEquals("Event heap listening on port 4535", said);
            PrintWriter heap = new PrintWriter(server.getOutputStream(), true);
            // This event has no PostPicture field, so it must not add a post-it, which the count
            // of 1 below checks.
            heap.println("PostBoardEvent Sender=test");
            heap.println("PostBoardEvent PostPicture=" + picture(200, 100).toURI());
            waitForPostIts(board, 1);
            PBPostIt postIt = (PBPostIt)board.postIts.getFirst();
            assertEquals(110, postIt.getBounds().width);
            assertEquals(60, postIt.getBounds().height);
            assertNotNull(postIt.background);

            heap.println("PostBoardEvent PostPicture=" + picture(40, 40).toURI());
            waitForPostIts(board, 2);
        } finally {
            Boards.close(board);
            server.destroy();
        }
    }
}
