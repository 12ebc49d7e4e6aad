/*
 * Runs a full-screen whiteboard where the mouse draws ink on a background sheet or on movable note
 * sheets, and a right-click or control-click opens a flow menu whose chosen command changes what
 * the next drag does. Press, drag and release handlers drive a small state machine (idle, drawing,
 * flow menu, moving, boxing) kept in shared fields. A press only acts from idle, and every release
 * returns to idle. Changes are painted through a two-buffer strategy with clipped redraws. Board
 * contents are read from an XML save file at start and written back when Escape quits. Picture
 * URLs arriving through the event heap become new notes.
 */
import iwork.eheap2.Event;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

public class PostBoard extends Frame implements MouseListener, MouseMotionListener, KeyListener, EventHeapHandler {

    /**
     * Relative to the working directory, so the save folder and the flow menu files below are
     * looked up wherever the program is started.
     */
    static String SAVE_FILE = "save" + File.separator + "pb_save.xml";

    static String WHITEBOARD_FLOWMENU_FILE = "flowMenus" + File.separator + "whiteBoardFM.xml";

    static String POSTIT_FLOWMENU_FILE = "flowMenus" + File.separator + "postItFM.xml";

    /**
     * Smallest width and height, in pixels, that a boxed note gets on release, so a tiny drag
     * still yields a usable note.
     */
    static final int MIN_POSTIT_SIZE = 30;

    GraphicsDevice device;

    // Post It elements
    PBSheet whiteBoard;
    /**
     * Notes in paint order: later entries are drawn over earlier ones and win hit tests, so the
     * last element is the frontmost note.
     */
    LinkedList postIts;
    /**
     * Menu currently open, either whiteBoardFM or postItFM depending on what was under the press;
     * null when no menu is shown.
     */
    PBFlowMenu flowMenu;
    PBFlowMenu whiteBoardFM;
    PBFlowMenu postItFM;

    // states
    int state;
    /**
     * Only one state is active at a time; mousePressed leaves IDLE_STATE and mouseReleased always
     * sets it back.
     */
    static int IDLE_STATE = 0;
    static int DRAWING_STATE = 1;
    static int FLOWMENU_STATE = 2;
    static int MOVING_STATE = 3;
    static int BOXING_STATE = 4;

    // modes
    int drawMode;
    /**
     * ERASE_MODE is only entered through the erase_freehand menu command, and release resets
     * drawMode to INK_MODE.
     */
    static int INK_MODE = 0;
    static int ERASE_MODE = 1;

    /**
     * Chosen by the grab and erase commands, it decides what mouseReleased does with the dragged
     * box.
     */
    int boxMode;
    static int OVERLAY_MODE = 0;
    static int COPY_MODE = 1;
    static int CUT_MODE = 2;
    static int CLEAR_MODE = 3;

    // working objects
    PBSheet currentSheet;
    /**
     * Pen colour for new strokes. It stays in effect across presses until a pen-color command
     * replaces it.
     */
    Color currentColor;
    /**
     * Point where the current press began. Menu offsets, box corners and the menu's drawing
     * position are all measured from it.
     */
    Point startPoint;
    Point dragPoint;
    /**
     * Drag position before dragPoint, kept so the repaint area of a stroke covers the last two
     * segments.
     */
    Point prevDragPoint;
    /**
     * Box being dragged out in BOXING_STATE, always normalised to a non-negative size by
     * Rectangle.add.
     */
    Rectangle boxBounds;
    /**
     * Area painted in the previous drag step, either the last box outline or the last note
     * position. It is merged into the next repaint so the old image gets erased.
     */
    Rectangle prevBounds;

    public PostBoard(String host, GraphicsDevice device) {
        super(device.getDefaultConfiguration());
        this.device = device;

        setResizable(false);
        setLayout(null);
        setUndecorated(true);
        setIgnoreRepaint(true);
        // The frame must be displayable before createBufferStrategy can be called, and entering
        // full-screen mode makes it so. This call therefore has to come first.
        this.device.setFullScreenWindow(this);
        this.createBufferStrategy(2);
        // init needs the full-screen size from getWidth and getHeight to size a fresh whiteboard.
        init(host);
        // Drawn twice, once for each of the two buffers, so that later clipped redraws start from
        // a complete picture in both. The same double call recurs after each change below.
        draw();
        draw();

    }

    public void init(String host) {

        // Created before load, because load appends saved notes to this list.
        postIts = new LinkedList();

        // post it elements
        load();
        // load leaves whiteBoard null when the save file is missing or holds no whiteboard
        // element. A blank screen-sized sheet is used then.
        if (whiteBoard == null) {
            whiteBoard = new PBSheet(0, 0, getWidth(), getHeight());
        }
        whiteBoardFM = new PBFlowMenu(WHITEBOARD_FLOWMENU_FILE);
        postItFM = new PBFlowMenu(POSTIT_FLOWMENU_FILE);

        // states
        flowMenu = null;
        state = IDLE_STATE;
        currentSheet = null;
        currentColor = Color.black;

        // working objects
        prevDragPoint = new Point();
        prevBounds = new Rectangle();

        // listen for window events
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);

        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));

        // Registers this frame as the handler for events matching a PostBoardEvent template on the
        // given host. On failure only the message is printed, and the board still works locally.
        try {
            new EventHeapListener(host, this, new Event("PostBoardEvent"));
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
        }
    }

    public void draw() {
        draw(new Rectangle(0, 0, getWidth(), getHeight()));
    }

    public void draw(Rectangle bounds) {
        // The clip limits real painting to the damaged area. draw(Graphics2D) still runs over
        // everything but skips notes outside it.
        Graphics2D g = (Graphics2D)getBufferStrategy().getDrawGraphics();
        g.setClip(bounds);
        draw(g);
        getBufferStrategy().show();
        g.dispose();
    }

    /**
     * Paints back to front: white background, whiteboard ink, the two zoom guide lines, notes in
     * list order, then any open menu, box outline or eraser ring on top.
     */
    public void draw(Graphics2D g) {

        // background, whiteboard, postits
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        whiteBoard.draw(g, this);
        g.setColor(Color.gray);
        // The lines at y 100 and 200 mark the bands used when a moved note is auto-zoomed in
        // mouseDragged.
        g.drawLine(0, 100, getWidth(), 100);
        g.drawLine(0, 200, getWidth(), 200);
        for (Iterator i = postIts.iterator(); i.hasNext();) {
            PBPostIt postIt = (PBPostIt)i.next();
            Rectangle r = postIt.getBounds();
            if (g.hitClip(r.x, r.y, r.width, r.height)) {
                postIt.draw(g, this);
            }
        }

        // draw flow menu and current boxes
        if (state == FLOWMENU_STATE && flowMenu != null) {
            flowMenu.draw(g, startPoint);
        }
        if (state == BOXING_STATE) {
            g.setColor(Color.gray);
            // prevBounds is drawn rather than boxBounds, because mouseDragged copies boxBounds
            // into prevBounds before repainting. Both hold the same box once the drag step
            // finishes.
            g.drawRect(prevBounds.x, prevBounds.y, prevBounds.width,
                    prevBounds.height);
        }
        // draw ink cursors
        if (state == DRAWING_STATE && drawMode == ERASE_MODE) {
            g.setColor(Color.gray);
            // Eraser ring of radius 10 centred on the pointer. The 10-pixel growth of repaint
            // areas in erase mode exists to cover it.
            g.drawOval(dragPoint.x - 10,
                       dragPoint.y - 10,
                       20,
                       20);
        }
    }

    public void quit() {
        // Saved before leaving full-screen mode and exiting, so quitting always writes the board
        // first.
        save();
        device.setFullScreenWindow(null);
        System.exit(0);
    }


    /**
     * Returns the frontmost note containing the point, because the scan keeps the last match in
     * paint order; null when only the whiteboard is there.
     */
    public PBPostIt getPostItAt(Point location) {
        PBPostIt topmost = null;
        for (Iterator i = postIts.iterator(); i.hasNext();) {
            PBPostIt postIt = (PBPostIt)i.next();
            if (postIt.getBounds().contains(location)) {
                topmost = postIt;
            }
        }
        return topmost;
    }

    /**
     * Button 3, or any button with Control held, counts as a menu click, which also serves
     * one-button mice.
     */
    public boolean rightClick(MouseEvent event) {
        return ((event.getModifiers() & MouseEvent.BUTTON3_MASK) > 0 ||
                event.isControlDown());
    }

    /**
     * Copies the srcRect area of one sheet and draws it into dstRect of another. Drawing on the
     * destination is wrapped in startDrawing and stopDrawing, as every sheet edit here is.
     */
    public void blit(PBSheet srcSheet, PBSheet dstSheet, Rectangle srcRect,
                     Rectangle dstRect) {
        BufferedImage img = srcSheet.getSubImage(srcRect);
        dstSheet.startDrawing(currentColor, false);
        dstSheet.drawImage(img, dstRect);
        dstSheet.stopDrawing();
    }

    // ---
    // event handlers
    // ---
    public void mousePressed(MouseEvent event) {
        // A press while another action is still running is ignored, so a second button can't
        // restart state mid-gesture.
        if (state != IDLE_STATE) {
            return;
        }
        startPoint = event.getPoint();
        dragPoint = event.getPoint();
        prevDragPoint.setLocation(dragPoint);
        // The target sheet is chosen once per press and stays fixed until release, even if the
        // stroke leaves the note.
        currentSheet = getPostItAt(dragPoint);
        if (currentSheet == null) {
            currentSheet = whiteBoard;
        }

        // start drawing or pop up flow menu
        if (rightClick(event)) {
            state = FLOWMENU_STATE;
        } else {
            state = DRAWING_STATE;
        }

        // state specific initializations
        if (state == DRAWING_STATE) {
            drawMode = INK_MODE;
            currentSheet.startDrawing(currentColor, false);
        } else if (state == FLOWMENU_STATE) {
            if (currentSheet == whiteBoard) {
                flowMenu = whiteBoardFM;
            } else {
                flowMenu = postItFM;
            }
            // Clears the menu's previous selection before it is shown at the new startPoint.
            flowMenu.reset();
            draw();
        }
    }

    public void mouseReleased(MouseEvent event) {
        if (state == DRAWING_STATE) {
            currentSheet.stopDrawing();
        } else if (state == BOXING_STATE) {
            if (boxMode == OVERLAY_MODE) {
                // Example: a 10 by 50 drag becomes a 30 by 50 note. The same clamp is repeated in
                // the cut and copy branches, before the box is used as a source area.
                if (boxBounds.width < MIN_POSTIT_SIZE) {
                    boxBounds.width = MIN_POSTIT_SIZE;
                }
                if (boxBounds.height < MIN_POSTIT_SIZE) {
                    boxBounds.height = MIN_POSTIT_SIZE;
                }
                PBPostIt postIt = new PBPostIt(boxBounds.x, boxBounds.y,
                        boxBounds.width, boxBounds.height);
                postIts.add(postIt);
                draw(postIt.getBounds());
                draw(postIt.getBounds());
            } else if (boxMode == CUT_MODE) {
                if (boxBounds.width < MIN_POSTIT_SIZE) {
                    boxBounds.width = MIN_POSTIT_SIZE;
                }
                if (boxBounds.height < MIN_POSTIT_SIZE) {
                    boxBounds.height = MIN_POSTIT_SIZE;
                }
                PBPostIt postIt = new PBPostIt(boxBounds.x, boxBounds.y,
                        boxBounds.width, boxBounds.height);
                // The note is created at the box position, so source and destination use the same
                // screen rectangle. The whiteboard area is then cleared, leaving the ink only on
                // the note.
                blit(whiteBoard, postIt, boxBounds, boxBounds);
                whiteBoard.startDrawing(currentColor, false);
                whiteBoard.clearRect(boxBounds);
                whiteBoard.stopDrawing();
                postIts.add(postIt);
                draw(postIt.getBounds());
                draw(postIt.getBounds());
            } else if (boxMode == COPY_MODE) {
                if (boxBounds.width < MIN_POSTIT_SIZE) {
                    boxBounds.width = MIN_POSTIT_SIZE;
                }
                if (boxBounds.height < MIN_POSTIT_SIZE) {
                    boxBounds.height = MIN_POSTIT_SIZE;
                }
                PBPostIt postIt = new PBPostIt(boxBounds.x, boxBounds.y,
                        boxBounds.width, boxBounds.height);
                // Same as cut but the whiteboard keeps its ink, so the note is a duplicate laid
                // over it.
                blit(whiteBoard, postIt, boxBounds, boxBounds);
                postIts.add(postIt);
                draw(postIt.getBounds());
                draw(postIt.getBounds());
            } else if (boxMode == CLEAR_MODE) {
                // Clears the box on whichever sheet was pressed, either the whiteboard or a note.
                currentSheet.startDrawing(currentColor, false);
                currentSheet.clearRect(boxBounds);
                currentSheet.stopDrawing();
                draw(boxBounds);
                draw(boxBounds);
            }
        } else if (state == FLOWMENU_STATE) {
            // Releasing the button without choosing a command closes the menu.
            flowMenu = null;
            draw();
            draw();
        }
        // Every release, whatever the state, drops the target sheet and returns to idle ink mode.
        currentSheet = null;
        state = IDLE_STATE;
        drawMode = INK_MODE;
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void startBoxing(Point point) {
        // Starts a zero-size box at the press point and stretches it to the pointer. Rectangle.add
        // normalises, so dragging up or left also gives a positive size.
        boxBounds = new Rectangle(startPoint);
        boxBounds.setSize(0, 0);
        boxBounds.add(point);
        prevBounds.setBounds(boxBounds);
        state = BOXING_STATE;
    }

    public void mouseDragged(MouseEvent event) {
        if (state == DRAWING_STATE) {

            // check if we need to expand the bounds if it is a post it
            Rectangle oldBounds = new Rectangle(currentSheet.getBounds());
            Rectangle drawRect = new Rectangle(event.getPoint());
            drawRect.setSize(0, 0);
            // A 20 by 20 square around the pointer, so an ink note grows before a stroke reaches
            // its edge. Example: a point at 50,60 gives the square 40,50 to 60,70.
            drawRect.grow(10, 10);
            if (!currentSheet.getBounds().contains(drawRect) &&
                    drawMode == INK_MODE &&
                    currentSheet instanceof PBPostIt &&
                    ((PBPostIt)currentSheet).growToAccommodate(drawRect)) {
                // After the note has grown, drawing is stopped and started again so the stroke
                // continues on the enlarged sheet.
                currentSheet.stopDrawing();
                currentSheet.startDrawing(currentColor, false);
            }

            // draw the new line segment
            currentSheet.drawLine(dragPoint.x, dragPoint.y, event.getX(),
                                  event.getY());

            // update the new drawing quickly
            if (currentSheet.getBounds().equals(oldBounds)) {
                Rectangle bounds = new Rectangle(prevDragPoint);
                bounds.setSize(0, 0);
                bounds.add(dragPoint);
                bounds.add(event.getPoint());
                // Margin is half the line width plus 2, and 10 more when erasing to cover the
                // ring. Example: width 4 gives 2 + 2 = 4 pixels each side.
                bounds.grow((int)currentSheet.getLineWidth() / 2,
                        (int)currentSheet.getLineWidth() / 2);
                if (drawMode == ERASE_MODE) {
                    bounds.grow(10, 10);
                }
                bounds.grow(2, 2);
                draw(bounds);
                draw(bounds);
            } else {
                Rectangle bounds =
                        new Rectangle(currentSheet.getBounds());
                if (drawMode == ERASE_MODE) {
                    bounds.grow(10, 10);
                }
                bounds.grow(2, 2);
                draw(bounds);
                draw(bounds);
            }

        } else if (state == FLOWMENU_STATE) {
            if (flowMenu != null) {
                // The menu is fed the pointer offset from where it opened and returns a command
                // string once one is selected, otherwise null.
                String command =
                        flowMenu.update(event.getX() - startPoint.x,
                                        event.getY() - startPoint.y);
                if (command != null) {

                    boolean close = true;

                    // perform command
                    if (command.equals("redraw")) {
                        // Repaints a 200 by 200 square centred on the press point and leaves the
                        // menu open, unlike every other command.
                        draw(new Rectangle(startPoint.x - 100, startPoint.y - 100, 200, 200));
                        close = false;
                    } else if (command.startsWith("grab_")) {
                        if (command.startsWith("grab_box")) {
                            boxMode = OVERLAY_MODE;
                            if (command.equals("grab_box_cut")) {
                                boxMode = CUT_MODE;
                            } else if (command.equals("grab_box_copy")) {
                                boxMode = COPY_MODE;
                            }

                            // start boxing action
                            startBoxing(event.getPoint());
                        }
                    } else if (command.startsWith("postit_")) {
                        if (command.equals("postit_move")) {
                            // move to front and move along
                            if (postIts.contains(currentSheet)) {
                                postIts.remove(currentSheet);
                                postIts.add(currentSheet);
                                prevBounds.setBounds(currentSheet.getBounds());
                                state = MOVING_STATE;
                            }
                        } else if (command.equals("postit_merge")) {
                            whiteBoard.startDrawing(currentColor, false);
                            // Merge paints the note into the whiteboard and removes it. Stamp
                            // below does the same but keeps the note.
                            whiteBoard.drawSheet(currentSheet);
                            whiteBoard.stopDrawing();
                            postIts.remove(currentSheet);
                        } else if (command.equals("postit_stamp")) {
                            whiteBoard.startDrawing(currentColor, false);
                            whiteBoard.drawSheet(currentSheet);
                            whiteBoard.stopDrawing();
                        } else if (command.equals("postit_delete")) {
                            postIts.remove(currentSheet);
                        }
                    } else if (command.startsWith("postit-color_")) {
                        // Color commands treat the pressed sheet as a note.
                        PBPostIt postIt = (PBPostIt)currentSheet;
                        if (command.equals("postit-color_yellow")) {
                            postIt.setColor(new Color(1.0f, 1.0f, 0.5f));
                        } else if (command.equals("postit-color_pink")) {
                            postIt.setColor(new Color(1.0f, 0.8f, 0.8f));
                        } else if (command.equals("postit-color_green")) {
                            postIt.setColor(new Color(0.7f, 1.0f, 0.7f));
                        } else if (command.equals("postit-color_blue")) {
                            postIt.setColor(new Color(0.5f, 0.7f, 1.0f));
                        } else if (command.equals("postit-color_gray")) {
                            postIt.setColor(new Color(0.7f, 0.7f, 0.7f));
                        } else if (command.equals("postit-color_toggle-glass")) {
                            postIt.toggleTransparent();
                        }
                    } else if (command.startsWith("pen-color_")) {
                        if (command.equals("pen-color_black")) {
                            currentColor = Color.black;
                        } else if (command.equals("pen-color_red")) {
                            currentColor = Color.red;
                        } else if (command.equals("pen-color_orange")) {
                            currentColor = new Color(1.0f, 0.5f, 0.0f);
                        } else if (command.equals("pen-color_green")) {
                            currentColor = Color.green;
                        } else if (command.equals("pen-color_blue")) {
                            currentColor = Color.blue;
                        } else if (command.equals("pen-color_purple")) {
                            currentColor = new Color(0.5f, 0.0f, 1.0f);
                        }
                    } else if (command.startsWith("erase_")) {
                        if (command.equals("erase_freehand")) {
                            // start erasing action
                            state = DRAWING_STATE;
                            drawMode = ERASE_MODE;
                            // Erase strokes start with the boolean argument true, unlike ink
                            // strokes, and the state switches straight to drawing, so the rest of
                            // this drag erases.
                            currentSheet.startDrawing(Color.black, true);
                        } else if (command.equals("erase_box")) {
                            boxMode = CLEAR_MODE;

                            // start boxing action
                            startBoxing(event.getPoint());
                        } else if (command.equals("erase_all")) {
                            currentSheet.startDrawing(currentColor, false);
                            // Clears the whole pressed sheet, using its own bounds.
                            currentSheet.clearRect(currentSheet.getBounds());
                            currentSheet.stopDrawing();
                        }
                    } else if (command.equals("end")) {
                        // noop
                    } else {
                        System.out.println("Unimplemented action: " + command);
                    }

                    // close down
                    if (close) {
                        flowMenu = null;
                        draw();
                        draw();
                    }
                }
            }
        } else if (state == MOVING_STATE) {
            if (currentSheet != null) {
                PBPostIt postIt = (PBPostIt)currentSheet;

                // update position
                Rectangle bounds = new Rectangle();
                // The repaint area joins the previous position, the position before this step and
                // the new position. This clears trails even when the pointer moves fast.
                bounds.setBounds(prevBounds);
                prevBounds.setBounds(postIt.getBounds());
                bounds.add(postIt.getBounds());
                // Moves by the pointer change since the last drag event. dragPoint is updated at
                // the end of the method.
                postIt.translate(event.getX() - dragPoint.x,
                                 event.getY() - dragPoint.y);

                // auto-resize
                int y = postIt.getCenter().y;
                // Zoom follows the note centre: 0.25 above y 100, 1.0 below y 200, and linear
                // between. Example: y 150 gives 0.25 + 0.75 × 0.5 = 0.625.
                if (y < 100) {
                    postIt.setZoom(0.25);
                } else if (y < 200) {
                    postIt.setZoom(0.25 + 0.75 * (y - 100.0) / 100.0);
                } else {
                    postIt.setZoom(1.0);
                }

                // update visuals
                bounds.add(postIt.getBounds());
                bounds.grow(2, 2);
                draw(bounds);
                draw(bounds);
            }

        } else if (state == BOXING_STATE) {
            // update box
            Rectangle bounds = new Rectangle();
            // Same trail handling as moving: the old outline, the previous box and the new box are
            // all repainted.
            bounds.setBounds(prevBounds);
            prevBounds.setBounds(boxBounds);
            bounds.add(boxBounds);
            // The box is rebuilt from the fixed start point to the pointer on each step instead of
            // being extended, so it can also shrink.
            boxBounds.setLocation(startPoint);
            boxBounds.setSize(0, 0);
            boxBounds.add(event.getPoint());
            bounds.add(boxBounds);

            // update visuals
            bounds.grow(2, 2);
            draw(bounds);
            draw(bounds);
        }
        // Shifted last in each state, so every branch above sees the previous pointer position in
        // dragPoint.
        prevDragPoint.setLocation(dragPoint);
        dragPoint = event.getPoint();
    }

    public void mouseMoved(MouseEvent event) {
    }

    // ---
    // key handlers
    // ---
    public void keyTyped(KeyEvent event) {
    }

    public void keyPressed(KeyEvent event) {
        // Escape is the only way out of full-screen mode, and it saves the board first.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            quit();
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    // ---
    // eheap updates
    // ---
    public void handleEHeapEvent(Event e) {
        // Events without a PostPicture field are ignored.
        if (e.fieldExists("PostPicture")) {
            try {
                String picStr = e.getPostValueString("PostPicture");
                // The field value is read as a URL and loaded through the AWT toolkit, with this
                // frame as the image observer.
                Image img = getToolkit().createImage(new URL(picStr));
                // wait until the image size is known
                while (img.getWidth(this) < 0) {
                }
                // Notes start at 100,100 at half the image size plus a 10-pixel margin. Example: a
                // 400 by 300 picture gives a 210 by 160 note.
                final PBPostIt postIt = new PBPostIt(100, 100, img.getWidth(this) / 2 + 10, img.getHeight(this) / 2 + 10);

                postIt.setBackground(img);

                // The list change and repaint are moved onto the AWT event thread, where the mouse
                // handlers also use postIts.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        postIts.add(postIt);
                        draw(postIt.getBounds());
                        draw(postIt.getBounds());
                    }
                });
            } catch (Exception e1) {
                System.out.println(e1.getMessage());
            }
        }
    }

    /**
     * ImageObserver callback for pictures drawn with this frame as observer. A full repaint is
     * done once all bits have arrived, and false is returned to stop further updates.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y,
                               int width, int height) {
        if ((infoflags & ALLBITS) > 0) {
            draw();
            draw();
            return false;
        }
        return true;
    }

    // ---
    // xml functions
    // ---

    public void save() {
        try {
            // Creates the save folder when it is missing, before the file is opened.
            new File(SAVE_FILE).getParentFile().mkdirs();
            // create root xml object
            XMLElement xml = new XMLElement();
            xml.name = "postboard";
            xml.attributes.put("date", new Date().toString());

            // put stuff into it
            int id = 0;
            // The whiteboard gets id 0 and notes follow in list order, so the file keeps their
            // stacking order for load to rebuild.
            xml.elements.add(whiteBoard.toXML(id++));
            for (Iterator i = postIts.iterator(); i.hasNext();) {
                PBPostIt postIt = (PBPostIt)i.next();
                xml.elements.add(postIt.toXML(id++));
            }

            // save to file
            Writer writer = new BufferedWriter(new FileWriter(SAVE_FILE));
            // The declaration line is written by hand, then the element tree follows.
            writer.write("<?xml version='1.0'?>\n");
            xml.writeTo(writer);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void load() {
        try {

            // create root element
            XMLElement xml = new XMLElement();
            // A missing or unreadable file lands in the catch below with only a printed message.
            // init then falls back to a blank whiteboard.
            xml.LoadFromFile(SAVE_FILE);

            // extract data
            for (Iterator i = xml.iterator(); i.hasNext();) {
                XMLElement ele = (XMLElement)i.next();
                if (ele.name.equals("whiteboard")) {
                    whiteBoard = new PBSheet(ele);
                } else if (ele.name.equals("postit")) {
                    PBPostIt postIt = new PBPostIt(ele);
                    postIts.add(postIt);
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    // ---
    // main function
    // ---
    public static void main(String[] args) {

        // The event heap host defaults to the local machine unless given as the first argument.
        String host = "localhost";
        if (args.length > 0)
            host = args[0];


        GraphicsDevice gd =
            GraphicsEnvironment.getLocalGraphicsEnvironment().
            getDefaultScreenDevice();
        // The constructor sets up full-screen mode and listeners. After it returns, the program is
        // driven by AWT events.
        new PostBoard(host, gd);
    }
}
