/*
 * Stand-in for the Event Heap library's client (package iwork.eheap2, served by no registry),
 * written from the board's own calls. It talks to EventHeapServer, the heap server stand-in beside
 * it: it sends the template's type on one line and gets back one event line of that type.
 */
package iwork.eheap2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class EventHeap
{
    static final int PORT = 4535;

    String host;

    public
    EventHeap(String host)
    {
        this.host = host;
    }

    /*
     * Blocks until the server hands over an event of the template's type; the event is then gone
     * from the heap. When no server answers, it waits about a second and throws, so a caller that
     * loops does not spin.
     */
    public Event
    waitToRemoveEvent(Event template) throws IOException, InterruptedException
    {
        try
        {
            Socket s = new Socket(host, PORT);
            try
            {
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.println(template.type);
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                if(line != null)
                    return Event.parse(line);
            }
            finally
            {
                s.close();
            }
            throw new IOException("Event heap at " + host + " closed the connection");
        }
        catch(IOException e)
        {
            Thread.sleep(1000);
            throw e;
        }
    }
}
