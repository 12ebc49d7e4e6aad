/*
 * Shows a sticky note as a zoomed window onto its sheet image. bounds is sourceBounds scaled by
 * zoom around a kept centre, and bgBounds places the background relative to bounds in image units.
 * transform and getSubImage share one screen-to-image mapping, so strokes and copies land where
 * they are seen. growToAccommodate widens both rectangles and reallocates a padded image when
 * needed, and toXML writes the attributes the XML constructor reads.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class PBPostIt extends PBSheet
{
    double zoom;
    public boolean transparent;
    Rectangle sourceBounds;
    Rectangle bgBounds;
    Color color;

    static final int BUFFER_PADDING = 100;
    
    public
    PBPostIt(int x, int y, int w, int h)
    {
        super(x, y, w, h);

        this.sourceBounds = new Rectangle(0, 0, w, h);
        this.bgBounds = new Rectangle(5, 5, w-10, h-10);
        this.color = new Color(1f, 1f, 0.5f);
        this.transparent = false;
        this.zoom = 1.0;
        
        updateBounds();
    }

    public
    PBPostIt(XMLElement element)
    {
        super(element);

        int x = element.getAttributeAsInt("source_x");
        int y = element.getAttributeAsInt("source_y");
        int w = element.getAttributeAsInt("source_width");
        int h = element.getAttributeAsInt("source_height");
        this.sourceBounds = new Rectangle(x, y, w, h);

        x = element.getAttributeAsInt("bg_x");
        y = element.getAttributeAsInt("bg_y");
        w = element.getAttributeAsInt("bg_width");
        h = element.getAttributeAsInt("bg_height");
        this.bgBounds = new Rectangle(x, y, w, h);

        int r = element.getAttributeAsInt("red");
        int g = element.getAttributeAsInt("green");
        int b = element.getAttributeAsInt("blue");
        this.color = new Color(r, g, b);

        this.transparent = (element.getAttributeAsInt("transparent") == 1);
        this.zoom = element.getAttributeAsFloat("zoom");
        
        updateBounds();
    }

    public XMLElement
    toXML(int index)
    {
        XMLElement e = super.toXML(index);
        // The superclass call saves the image files and base geometry; only the tag name and note
        // fields are set here.
        e.name = "postit";

        e.attributes.put("source_x", String.valueOf(sourceBounds.x));
        e.attributes.put("source_y", String.valueOf(sourceBounds.y));
        e.attributes.put("source_width", String.valueOf(sourceBounds.width));
        e.attributes.put("source_height", String.valueOf(sourceBounds.height));

        e.attributes.put("bg_x",  String.valueOf(bgBounds.x));
        e.attributes.put("bg_y",  String.valueOf(bgBounds.y));
        e.attributes.put("bg_width",  String.valueOf(bgBounds.width));
        e.attributes.put("bg_height",  String.valueOf(bgBounds.height));

        e.attributes.put("red", String.valueOf(color.getRed()));
        e.attributes.put("green", String.valueOf(color.getGreen()));
        e.attributes.put("blue", String.valueOf(color.getBlue()));
        
        String s = transparent ? "1" : "0";
        e.attributes.put("transparent", s);
        e.attributes.put("zoom", String.valueOf(zoom));
        
        return e;
    }
    public void
    draw(Graphics2D g, ImageObserver o, boolean drawOutline)
    {
        // The coloured fill is painted only when the flag is false. drawSheet passes true, so a
        // note drawn into another sheet leaves out the fill.
        if(! drawOutline)
            drawOutline(g);
        drawBG(g, o);
        drawFG(g, o);
    }

    public void
    drawBG(Graphics2D g, ImageObserver o)
    {
        // Example: zoom 2, bounds.x 100 and bgBounds x 5, width 90 draw the background at x 110,
        // 180 pixels wide.
        if(background != null)
            g.drawImage(background,
                        (int)(bounds.x + bgBounds.x*zoom),
                        (int)(bounds.y + bgBounds.y*zoom),
                        (int)(bgBounds.width*zoom),
                        (int)(bgBounds.height*zoom),
                        o);
    }
    
    public void
    drawFG(Graphics2D g, ImageObserver o)
    {
        // Scales the sourceBounds region of the image onto bounds, which updateBounds keeps at
        // zoom times that size.
        g.drawImage(image,
                    bounds.x, bounds.y,
                    bounds.x + bounds.width, bounds.y + bounds.height,
                    sourceBounds.x, sourceBounds.y,
                    sourceBounds.x + sourceBounds.width,
                    sourceBounds.y + sourceBounds.height,
                    o);
    }

    public void
    drawOutline(Graphics2D g)
    {
        // The fill is 30% opaque when transparent, and the composite is reset to SrcOver before
        // the faint border.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                  transparent ? 0.3f : 1.0f));
        g.setColor(color);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(new Color(0f, 0f, 0f, 0.2f));
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void
    transform()
    {
        if(currentGraphics != null)
        {
            // Graphics2D applies these steps to incoming points in reverse order, giving image =
            // (screen - bounds)/zoom + sourceBounds. Example: zoom 2, bounds.x 100 and
            // sourceBounds.x 10 map screen x 140 to image x 30.
            double m = 1.0/zoom;
            currentGraphics.translate(sourceBounds.x, sourceBounds.y);
            currentGraphics.scale(m, m);
            currentGraphics.translate(-bounds.x, -bounds.y);
        }
    }

    public BufferedImage
    getSubImage(Rectangle r)
    {
        double m = 1.0/zoom;
        Rectangle src;
        src = new Rectangle(sourceBounds.x + (int)((r.x - bounds.x)*m),
                            sourceBounds.y + (int)((r.y - bounds.y)*m),
                            (int)(r.width*m), (int)(r.height*m));
        src = sourceBounds.intersection(src);
        return image.getSubimage(src.x, src.y, src.width, src.height);
    }

    public double
    getZoom()
    {
        return zoom;
    }
    
    public void
    setZoom(double z)
    {
        if(z > 0.0)
            zoom = z;
        updateBounds();
    }

    private void
    updateBounds()
    {
        // The centre stays fixed while the size follows sourceBounds times zoom. Example: bounds
        // (100,100,200,100) with a 200x100 source at zoom 1.5 becomes (50,75,300,150).
        int cx = bounds.x + bounds.width/2;
        int cy = bounds.y + bounds.height/2;
        bounds.width = (int)(sourceBounds.width*zoom);
        bounds.height = (int)(sourceBounds.height*zoom);
        bounds.x = cx - bounds.width/2;
        bounds.y = cy - bounds.height/2;
    }

    public void
    setColor(Color c)
    {
        color = c;
    }
    
    public void
    toggleTransparent()
    {
        transparent = ! transparent;
    }

    public boolean
    getTransparent()
    {
        return transparent;
    }
    public void
    setTransparent(boolean t)
    {
        transparent = t;
    }

    /*
     * This method returns true if the bounds also changes
     * as a result
     */
    public boolean
    growToAccommodate(Rectangle r)
    {
        boolean ret = false;
        
        Rectangle bb = new Rectangle(bounds);
        bb.add(r);
        
        // dx and dy are how far the union reaches left of or above the old bounds; growth right or
        // down leaves them at 0.
        int dx = bounds.x - bb.x;
        int dy = bounds.y - bb.y;
        if(dx != 0 || dy != 0) ret = true;

        // Screen offsets become image pixels. bgBounds shifts by the same amount so the background
        // keeps its place on screen as the origin of bounds moves.
        dx = (int)(dx/zoom);
        dy = (int)(dy/zoom);
        bgBounds.x += dx;
        bgBounds.y += dy;
        
        int w = (int)(bb.width/zoom);
        int h = (int)(bb.height/zoom);
        
        Rectangle sb = new Rectangle(sourceBounds);
        sb.x -= dx;
        sb.y -= dy;
        sb.width = w;
        sb.height = h;

        Rectangle ib = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        // Reallocation is needed when the grown source region reaches past the image. Padding on
        // all sides lets later small growth reuse the image.
        if(! ib.contains(sb))
        {
            ret = true;
            BufferedImage ni = new BufferedImage(sb.width + 2*BUFFER_PADDING,
                                                 sb.height + 2*BUFFER_PADDING,
                                                 BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = ni.createGraphics();

            g.setColor(new Color(0f, 0f, 0f, 0f));
            g.fillRect(0, 0, ni.getWidth(), ni.getHeight());
            
            // The old visible region is copied dx, dy pixels inside the new source origin,
            // mirroring how far the screen origin moved.
            int x = BUFFER_PADDING + dx;
            int y = BUFFER_PADDING + dy;
            
            g.drawImage(image, 
                        x, y, x + sourceBounds.width, y + sourceBounds.height,
                        sourceBounds.x, sourceBounds.y,
                        sourceBounds.x + sourceBounds.width,
                        sourceBounds.y + sourceBounds.height, null);

            // Example at zoom 1: bounds (100,100,200,200) grown to cover (80,150,10,10) gives dx
            // 20. With source x 0, sb.x is -20, so a 420x400 image is made, the old content lands
            // at x 120, and sb becomes (100,100,220,200).
            sb.translate(BUFFER_PADDING - sb.x, BUFFER_PADDING - sb.y);
            image = ni;

            g.dispose();
        }
        
        bounds = bb;
        sourceBounds = sb;

        // True when the origin moved or the image was replaced; growth only to the right or down
        // within the image returns false.
        return ret;
    }
    

}
