/*
 * Holds a radial menu loaded from XML and tracks a two-step pointer gesture over it. The
 * constructor builds top-level menus indexed by angular position, each with a child array of
 * items, and reset clears the gesture state. update takes each pointer move. It picks a menu on
 * the first exit from the inner circle and an item from the angular offset of later exits, and
 * returns "redraw", "end", an item's action or null. draw renders labels and spokes from the same
 * state through drawStringCentered.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.Iterator;

/*
 * The data portion of a flow menu
 *
 * The position of regions are specified in terms of
 * "squares" between the actual positions of the regions.  Square
 * 0 is between 0 and numRegions-1.
 */
public class PBFlowMenu
{
    /**
     * Count of angular sectors and the length of every region array, so positions must lie in
     * 0..numRegions-1.
     */
    int numRegions;
    
    public class FMRegion
    {
        public String text;
        public Color color;
        public String data;
        public FMRegion[] regions; // children
        
        public FMRegion(String text, Color color, String data)
        {
            this.text = text;
            this.color = color;
            this.data = data;
            this.regions = null;
        }
    }
    
    FMRegion[] regions;
    
    int radius;
    int spokeLength;
    
    int currentRegion;
    int firstChoice; // first selected region
    int secondChoice; // second selected region

    public
    PBFlowMenu(String fileName)
    {
        XMLElement e = new XMLElement();
        e.LoadFromFile(fileName);

        this.radius = e.getAttributeAsInt("radius");
        this.spokeLength = e.getAttributeAsInt("spoke_length");
        this.numRegions = e.getAttributeAsInt("regions");
        
        // Positions with no menu element stay null and are skipped by update and draw. A position
        // outside 0..regions-1 throws ArrayIndexOutOfBoundsException.
        regions = new FMRegion[numRegions];
        
        for(Iterator i = e.iterator(); i.hasNext(); )
        {
            XMLElement menu = (XMLElement)i.next();
            // <menu> tag
            if(menu.name.equals("menu"))
            {
                int pos = menu.getAttributeAsInt("position");
                // The float Color constructor takes components in 0..1 and throws
                // IllegalArgumentException outside that range.
                Color color = new Color(menu.getAttributeAsFloat("red"),
                                        menu.getAttributeAsFloat("green"),
                                        menu.getAttributeAsFloat("blue"));
                regions[pos] = new FMRegion(menu.getAttribute("text"),
                                            color,
                                            "menu");
                regions[pos].regions = new FMRegion[numRegions];
                FMRegion[] items = regions[pos].regions;

                for(Iterator j = menu.iterator(); j.hasNext(); )
                {
                    XMLElement item = (XMLElement)j.next();
                    // <item> tag
                    if(item.name.equals("item"))
                    {
                        pos = item.getAttributeAsInt("position");
                        color = new Color(item.getAttributeAsFloat("red"),
                                          item.getAttributeAsFloat("green"),
                                          item.getAttributeAsFloat("blue"));
                        items[pos] = new FMRegion(item.getAttribute("text"),
                                                  color,
                                                  item.getAttribute("action"));
                    }
                }
            }
        }
        reset();
    }

    /*
     * Reset is called whenever the menu is canceled or the action is
     * attained.
     */
    public void
    reset()
    {
        currentRegion = -1;
        firstChoice = -1;
        secondChoice = -1;
    }

    /*
     * Update is called with the position of the mouse relative
     * to the flow menu's center.
     */
    public String
    update(int x, int y)
    {
        String action = null;
        // Inside the circle the pointer commits or cancels; outside, it selects by angle.
        boolean outside = (x*x + y*y > radius*radius);

        if(outside)
        {
            double rs = Math.PI/numRegions;
            // Rotates so sector 0 is centred straight up on screen, where y grows downward, then
            // offsets by half a sector. With 8 regions, x=0, y=-10 gives a = pi/8 and r = 0, while
            // x=10, y=0 gives a = 5pi/8 and r = 2, the sector to the right.
            double a = Math.atan2(y, x) + Math.PI/2.0 + rs;
            // atan2 lies in (-pi, pi], so a can fall to -3pi/8. Wrapping keeps r within
            // 0..numRegions-1.
            if(a < 0)
                a += 2*Math.PI;
            int r = (int)(a/(2*rs));
            if(currentRegion != r)
            {
                // Only the first exit after reset fixes the menu; later sector changes move only
                // the item choice.
                if(currentRegion == -1)
                    firstChoice = r;
                if(firstChoice < 0 || regions[firstChoice] == null)
                {
                    secondChoice = -1;
                }
                else
                {
                    // The item index is the sector offset from the menu. With 8 regions,
                    // firstChoice 2 and r 5 give item 3, and moving back over sector 2 gives item
                    // 0.
                    secondChoice = (r - firstChoice + numRegions) % numRegions;
                    if(regions[firstChoice].regions[secondChoice] == null)
                        secondChoice = -1;
                }
                currentRegion = r;
                action = "redraw";
            }
        }
        else
        {
            // Re-entering after an exit ends the gesture, and a pointer that never left returns
            // null. update clears no state, so without reset the next exit keeps the old
            // firstChoice.
            if(currentRegion != -1)
            {
                if(firstChoice < 0 || secondChoice < 0 ||
                   regions[firstChoice] == null ||
                   regions[firstChoice].regions[secondChoice] == null)
                {
                    action = "end";
                }
                else
                {
                    action = regions[firstChoice].regions[secondChoice].data;
                }
            }
        }
        
        return action;
    }
    
    /*
     * Draw is called to paint the flow menu.  The center is the location
     * of the center of the flow menu on the screen.
     */
    public void
    draw(Graphics2D g, Point center)
    {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        
        g.setColor(Color.gray);
        g.drawArc(center.x - radius, center.y - radius, radius*2, radius*2, 0, 360);

        // Angles step by rs alternately: labels sit at even multiples starting straight up and
        // spokes at odd ones, matching the half-sector shift in update.
        double rs = Math.PI/numRegions;
        double ea = -Math.PI/2;
        
        for(int i = 0; i < numRegions; i++)
        {
            int x = (int)(2.5*Math.round(radius*Math.cos(ea)));
            int y = (int)(2.5*Math.round(radius*Math.sin(ea)));
            // Labels below the centre move 7 pixels down and those above move up. Item labels use
            // the opposite sign so they stack apart from the menu label at the same spoke.
            int offset = (y>0)?7:-7;

            if(firstChoice == -1) // no choices made yet
            {
                if(regions[i] != null)
                {
                    g.setFont(new Font("Helvetica", Font.PLAIN, 12));
                    drawStringCentered(g, regions[i].text,
                                       regions[i].color,
                                       center.x+x, center.y+y+offset);
                }
            }
            else
            {
                // draw the first list
                if(i == firstChoice && regions[i] != null)
                {
                    g.setFont(new Font("Helvetica", Font.PLAIN, 12));
                    drawStringCentered(g, regions[i].text,
                                       null,
                                       center.x+x, center.y+y+offset);
                }
                
                // draw the second list               
                if(regions[firstChoice] != null)
                {
                    // Converts the absolute sector i to the item index used by update, so items
                    // are laid out relative to the chosen menu's sector.
                    int j = (i - firstChoice + numRegions) % numRegions;
                    if(regions[firstChoice].regions[j] != null)
                    {
                        if(i == currentRegion)
                            g.setFont(new Font("Helvetica", Font.BOLD, 12));
                        else
                            g.setFont(new Font("Helvetica", Font.PLAIN, 10));
                        drawStringCentered(g, regions[firstChoice].regions[j].text,
                                           regions[firstChoice].regions[j].color,
                                           center.x+x, center.y+y-offset);
                    }
                }
                else
                {
                    // When the chosen sector has no menu there are no items, so Cancel is shown at
                    // the centre, matching the end result update gives on re-entry.
                    g.setFont(new Font("Helvetica", Font.PLAIN, 12));
                    drawStringCentered(g, "Cancel", null, center.x, center.y);
                }
            }

            // draw the spokes
            ea += rs;
            x = (int)Math.round(radius*Math.cos(ea));
            y = (int)Math.round(radius*Math.sin(ea));
            g.setColor(Color.gray);
            g.drawLine(center.x + x, center.y + y,
                       center.x + (int)(2.5*x), center.y + (int)(2.5*y));
            ea += rs;
        }
    }

    public void
    drawStringCentered(Graphics2D g, String s, Color color,
                       int centerX, int centerY)
    {
        FontMetrics fm = g.getFontMetrics();
        
        // draw the background 
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        g.setColor(Color.white);
        g.fillRect(centerX - fm.stringWidth(s)/2 - 2,
                   centerY - fm.getAscent()/2 - 2,
                   fm.stringWidth(s) + 4, fm.getAscent() + 4);

        // draw the string
        g.setComposite(AlphaComposite.SrcOver);
        if(color == null)
            g.setColor(Color.gray);
        else
            g.setColor(color);
        // A baseline at centerY plus half the ascent centres the glyphs vertically. With ascent 12
        // and centerY 100, the box spans 92 to 108 and the baseline is at 106.
        g.drawString(s, centerX - fm.stringWidth(s)/2,
                     centerY + fm.getAscent()/2);
    }
        
}
