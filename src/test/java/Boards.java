import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

/**
 * Opens a real PostBoard with the shipped flow menus and drives its mouse handlers as a user's
 * mouse would. Tests run in target/board (see pom.xml), so saved boards stay out of the project.
 */
class Boards
{
    static PostBoard open()
    {
        File root = new File(System.getProperty("basedir"));
        PostBoard.WHITEBOARD_FLOWMENU_FILE = new File(root, "flowMenus/whiteBoardFM.xml").getPath();
        PostBoard.POSTIT_FLOWMENU_FILE = new File(root, "flowMenus/postItFM.xml").getPath();
        return new PostBoard("localhost",
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice());
    }

    static void close(PostBoard board)
    {
        board.device.setFullScreenWindow(null);
        board.dispose();
    }

    static MouseEvent mouse(PostBoard board, int id, int x, int y, int modifiers)
    {
        return new MouseEvent(board, id, System.currentTimeMillis(), modifiers, x, y, 1, false);
    }

    static void press(PostBoard board, int x, int y, boolean right)
    {
        board.mousePressed(mouse(board, MouseEvent.MOUSE_PRESSED, x, y,
                right ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK));
    }

    static void drag(PostBoard board, int x, int y)
    {
        board.mouseDragged(mouse(board, MouseEvent.MOUSE_DRAGGED, x, y, 0));
    }

    static void release(PostBoard board, int x, int y)
    {
        board.mouseReleased(mouse(board, MouseEvent.MOUSE_RELEASED, x, y, 0));
    }

    /** A left drag in 10px steps. */
    static void stroke(PostBoard board, int x1, int y1, int x2, int y2)
    {
        press(board, x1, y1, false);
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 10;
        for (int i = 1; i <= steps; i++) {
            drag(board, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        release(board, x2, y2);
    }

    /** The point at the middle of a flow menu's square r, twice its radius from the centre. */
    static int[] square(PBFlowMenu menu, int x, int y, int r)
    {
        double a = -Math.PI / 2 + r * 2 * Math.PI / menu.numRegions;
        return new int[] {x + (int)(2 * menu.radius * Math.cos(a)),
                          y + (int)(2 * menu.radius * Math.sin(a))};
    }

    /**
     * Right-presses at (x, y), leaves the circle into the square of the menu that holds action,
     * goes round to the item's square and comes back into the circle. The button stays down.
     */
    static void command(PostBoard board, int x, int y, String action)
    {
        press(board, x, y, true);
        PBFlowMenu menu = board.flowMenu;
        for (int i = 0; i < menu.numRegions; i++) {
            for (int j = 0; menu.regions[i] != null && j < menu.numRegions; j++) {
                PBFlowMenu.FMRegion item = menu.regions[i].regions[j];
                if (item != null && item.data.equals(action)) {
                    int[] p = square(menu, x, y, i);
                    drag(board, p[0], p[1]);
                    p = square(menu, x, y, (i + j) % menu.numRegions);
                    drag(board, p[0], p[1]);
                    drag(board, x, y);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item runs " + action);
    }

    /** The ARGB pixel of a sheet's ink under a screen point. */
    static int ink(PBSheet sheet, int x, int y)
    {
        return sheet.getSubImage(new Rectangle(x, y, 1, 1)).getRGB(0, 0);
    }

    static int alpha(int argb)
    {
        return argb >>> 24;
    }
}
