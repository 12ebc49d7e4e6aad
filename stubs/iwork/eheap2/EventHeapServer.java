/*
 * Stand-in for the Event Heap server (served by no registry). It listens on port 4535 of this
 * machine, keeps the events typed on its standard input (one a line: the type, then name=value
 * fields, e.g. "PostBoardEvent PostPicture=file:/path/to/picture.png") in order, and hands each
 * one to one waiting client whose template has the same type.
 */
package iwork.eheap2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;

public class EventHeapServer
{
    static LinkedList events = new LinkedList(); // event lines, oldest first
    static LinkedList waiting = new LinkedList(); // clients: {type, socket}, oldest first

    public static void
    main(String[] args) throws IOException
    {
        ServerSocket server = new ServerSocket(EventHeap.PORT, 50, InetAddress.getLoopbackAddress());
        System.out.println("Event heap listening on port " + EventHeap.PORT);

        Thread input = new Thread()
        {
            public void run()
            {
                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String line;
                    while((line = in.readLine()) != null)
                    {
                        if(line.trim().length() > 0)
                            post(line.trim());
                    }
                }
                catch(IOException e)
                {
                    System.out.println(e.getMessage());
                }
            }
        };
        input.setDaemon(true);
        input.start();

        while(true)
        {
            Socket s = server.accept();
            String type = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            if(type == null)
                s.close();
            else
                addWaiting(type.trim(), s);
        }
    }

    static synchronized void
    post(String line)
    {
        events.add(line);
        handOut();
    }

    static synchronized void
    addWaiting(String type, Socket s)
    {
        waiting.add(new Object[] {type, s});
        handOut();
    }

    /*
     * Gives each event, oldest first, to the oldest live client waiting for its type.
     */
    static void
    handOut()
    {
        for(Iterator i = events.iterator(); i.hasNext(); )
        {
            String line = (String)i.next();
            String type = Event.parse(line).type;
            for(Iterator j = waiting.iterator(); j.hasNext(); )
            {
                Object[] client = (Object[])j.next();
                Socket s = (Socket)client[1];
                if(!alive(s))
                {
                    j.remove();
                }
                else if(client[0].equals(type))
                {
                    j.remove();
                    try
                    {
                        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                        out.println(line);
                        boolean sent = !out.checkError();
                        s.close();
                        if(sent)
                        {
                            i.remove();
                            break;
                        }
                    }
                    catch(IOException e)
                    {
                        System.out.println(e.getMessage());
                    }
                }
            }
        }
    }

    /*
     * A client that gave up has closed its end: reading then finds the end of the stream, and
     * the socket is closed here too.
     */
    static boolean
    alive(Socket s)
    {
        try
        {
            s.setSoTimeout(1);
            if(s.getInputStream().read() >= 0)
                return true;
            s.close();
        }
        catch(SocketTimeoutException e)
        {
            return true;
        }
        catch(IOException e)
        {
            System.out.println(e.getMessage());
        }
        return false;
    }
}
