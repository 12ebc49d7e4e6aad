/*
 * Callback that receives each event an EventHeapListener takes from the heap.
 */
import iwork.eheap2.Event;

public interface EventHeapHandler
{
    public void handleEHeapEvent(Event evt);    
}
