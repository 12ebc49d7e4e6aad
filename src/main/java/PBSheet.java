import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;

import javax.imageio.ImageIO;

public class PBSheet
{
    /**
     * Screen rectangle. The image and all drawing coordinates are offset from it by transform().
     */
    Rectangle bounds;
    
    BufferedImage image;
    Image background;
    
    Graphics2D currentGraphics;
    
    public
    PBSheet(int x, int y, int w, int h)
    {
        this.bounds = new Rectangle(x, y, w, h);
        // ARGB is needed so erased pixels become transparent and the background shows through.
        this.image = new BufferedImage(w, h,
                                       BufferedImage.TYPE_INT_ARGB);
        this.background = null;
        init();
    }

    /*
     * This doesn't read in the history, if a history even exists.
     */

    public
    PBSheet(XMLElement element)
    {
        int x = element.getAttributeAsInt("x");
        int y = element.getAttributeAsInt("y");
        int w = element.getAttributeAsInt("width");
        int h = element.getAttributeAsInt("height");
            
        String foreground = element.getAttribute("foreground");
        String background = element.getAttribute("background");

        bounds = new Rectangle(x, y, w, h);

        try
        {
            this.image = ImageIO.read(new File(foreground));
            if(background != null)
                this.background = ImageIO.read(new File(background));
        } catch(Exception e)
        {
            System.out.println(e.getMessage());
        }
        // A missing or unreadable foreground gives a blank sheet of the saved size.
        if(image == null)
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        init();
    }

    /*
     * Returns an XML element describing this sheet; the images
     * are written out to the save directory.
     */
    public XMLElement
    toXML(int index)
    {
        XMLElement e = new XMLElement();
        e.name = "whiteboard";

        e.attributes.put("x", String.valueOf(bounds.x));
        e.attributes.put("y", String.valueOf(bounds.y));
        e.attributes.put("width", String.valueOf(bounds.width));
        e.attributes.put("height", String.valueOf(bounds.height));

        // Files are named by index under a "save" directory relative to the working directory, so
        // equal indexes overwrite each other.
        String fgp = "save" + File.separator + "fg" + index + ".png";
        String bgp = "save" + File.separator + "bg" + index + ".png";
        
        try
        {
            // The attribute is set before writing, so the element names the file even if the write
            // fails and only the message is printed.
            e.attributes.put("foreground", fgp);
            File f = new File(fgp);
            ImageIO.write(image, "png", f);
            if(background != null)
            {
                e.attributes.put("background", bgp);
                f = new File(bgp);
                ImageIO.write(getBackground(), "png", f);
            }
        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        
        return e;
    }
    
    public void
    init()
    {
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0f, 0f, 0f, 0f));
        g.fillRect(0, 0, bounds.width, bounds.height);
        g.dispose();
        this.currentGraphics = null;
    }

    public Rectangle
    getBounds()
    {
        return bounds;
    }

    public Point
    getCenter()
    {
        return new Point(bounds.x + bounds.width/2,
                         bounds.y + bounds.height/2);
    }
    
    /**
     * Only the position changes; the image moves with it unchanged.
     */
    public void
    translate(int dx, int dy)
    {
        bounds.x += dx;
        bounds.y += dy;
    }

    public void
    draw(Graphics2D g, ImageObserver o)
    {
        draw(g, o, false);
    }
    
    public void
    draw(Graphics2D g, ImageObserver o, boolean drawOutline)
    {
        // The background is stretched to bounds, while the image is drawn at its own size.
        // drawOutline has no effect here.
        if(background != null)
            g.drawImage(background,
                        bounds.x, bounds.y,
                        bounds.width, bounds.height,
                        o);
        
        g.drawImage(image, bounds.x, bounds.y, o);
    }

    /*
     * Transforms the coordinates of the graphics so that we can
     * now send the stuff in without worrying about the bounding box.
     * This should be called every time the graphics is
     * re-initialized.
     */
    public void
    transform()
    {
        if(currentGraphics != null)
        {
            // After this, callers pass screen coordinates. With bounds.x 200, screen x 250 lands
            // on image x 50.
            currentGraphics.translate(-bounds.x, -bounds.y);
        }
    }

    /*
     * Opens a graphics context on the sheet's image for drawing
     * with a pen, or with a wide eraser when eraser is set.
     */
    public void
    startDrawing(Color color, boolean eraser)
    {
        // Must be paired with stopDrawing, which throws if no graphics is open.
        currentGraphics = image.createGraphics();
        if(eraser)
        {
            // Antialiasing is off so erased edges are fully cleared rather than left
            // half-transparent.
            currentGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                             RenderingHints.VALUE_ANTIALIAS_OFF);
            // SRC_IN with extra alpha 0 makes every painted pixel fully transparent, whatever the
            // colour.
            currentGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN,
                                                             0f));
        }
        else
        {
            currentGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                             RenderingHints.VALUE_ANTIALIAS_ON);
        }

            currentGraphics.setColor(color);
        currentGraphics.setStroke(new BasicStroke(eraser ? 20.0f : 2.0f,
                                                 BasicStroke.CAP_ROUND,
                                                 BasicStroke.JOIN_ROUND));
        // Called last so the offset applies on top of the fresh graphics' identity transform.
        transform();
    }

    public void
    stopDrawing()
    {
        currentGraphics.dispose();
        currentGraphics = null;
    }

    /*
     * Returns the width of the current stroke, or 0 when not drawing.
     */
    public float
    getLineWidth()
    {
        float lw;
        if(currentGraphics != null)
            lw = ((BasicStroke)currentGraphics.getStroke()).getLineWidth();
        else
            lw = 0.0f;
        return lw;
    }

    public void
    drawLine(Point p1, Point p2)
    {
        drawLine(p1.x, p1.y, p2.x, p2.y);
    }
    
    public void
    drawLine(int x1, int y1, int x2, int y2)
    {
        if(currentGraphics != null)
            currentGraphics.drawLine(x1, y1, x2, y2);
    }

    /*
     * This sets pixels in the region to be transparent.
     */
    public void
    clearRect(Rectangle r)
    {
        // Does nothing unless drawing has started.
        if(currentGraphics != null)
        {
            Composite composite = currentGraphics.getComposite();
            currentGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN,
                                                             0f));
            currentGraphics.setColor(new Color(0f, 0f, 0f));
            currentGraphics.fillRect(r.x, r.y, r.width, r.height);
           // The composite startDrawing chose is put back.
           currentGraphics.setComposite(composite);
        }
    }
    

    public void
    drawImage(Image image, int x, int y)
    {
        if(currentGraphics != null)
            currentGraphics.drawImage(image, x, y, null);
    }

    /*
     * Draws an image which has been warped to fit the specified rectangle
     * in user space.
     * @param image the image to be desplayed in the rectangle
     * @param r (user space) the bounding box of the texture
     */
    public void
    drawImage(Image image,
              Rectangle r)
    {
        if(currentGraphics != null)
            currentGraphics.drawImage(image,
                                      r.x,
                                      r.y,
                                      r.width,
                                      r.height,
                                      null);
    }
    
    public void
    drawSheet(PBSheet ws)
    {
        if(currentGraphics != null)
        {
            // Draws the other sheet in this sheet's transformed coordinates. true suppresses a
            // PBPostIt's fill.
            ws.draw(currentGraphics, null, true);
        }
        else
        {
            System.out.println("null graphics in drawSheet");
        }
    }

    /*
     * returns just a subimage covering the specified rectangle.
     */
    public BufferedImage
    getSubImage(Rectangle r)
    {
        // r is in screen coordinates and is clipped to bounds first. An empty overlap throws, and
        // the result shares pixels with image.
        r = bounds.intersection(r);
        return image.getSubimage(
                                 r.x - bounds.x,
                                 r.y - bounds.y,
                                 r.width,
                                 r.height);
    }

    public void
    setBackground(Image background)
    {
        this.background = background;
    }

    /*
     * return me a copy of the background as a BufferedImage
     */
    public BufferedImage
    getBackground()
    {
        BufferedImage ret = null;
        if(background != null)
        {
            // Sized to the background image, not to bounds. It must already be loaded, since an
            // unknown size gives -1.
            ret = new BufferedImage(background.getWidth(null),
                                    background.getHeight(null),
                                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = ret.createGraphics();
            g.drawImage(background, 0, 0, null);
            g.dispose();
        }
        return ret;
    }
}
