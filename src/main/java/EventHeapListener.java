/*
 * Runs a daemon thread that repeatedly removes events matching a template from an event heap and
 * hands each one to a handler.
 */
import iwork.eheap2.Event;
import iwork.eheap2.EventHeap;

public class EventHeapListener extends Thread
{
    EventHeap eheap;
    EventHeapHandler handler;
    Event templateEvent;

    public
    EventHeapListener(String name, EventHeapHandler handler, Event template)
    {
        this.eheap = new EventHeap(name);
        this.handler = handler;
        this.templateEvent = template;
        
        // Daemon status lets the JVM exit despite the endless loop, and start comes after the
        // fields are set so run sees them.
        setDaemon(true);
        start();
    }

    public void
    run()
    {
        while(true)
        {
            try
            {
                Event e = eheap.waitToRemoveEvent(templateEvent);
                handler.handleEHeapEvent(e);                
            }
            catch(Exception e)
            {
                System.out.println(e.getMessage());
            }
        }
    }
    
}
