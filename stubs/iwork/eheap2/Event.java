/*
 * Stand-in for the Event Heap library's event (package iwork.eheap2, served by no registry),
 * written from the board's own calls: an event of a type holding named string fields.
 */
package iwork.eheap2;

import java.util.HashMap;

public class Event
{
    String type;
    HashMap fields = new HashMap();

    public
    Event(String type)
    {
        this.type = type;
    }

    public boolean
    fieldExists(String name)
    {
        return fields.containsKey(name);
    }

    public String
    getPostValueString(String name)
    {
        return (String)fields.get(name);
    }

    /*
     * Reads an event written as one line: its type, then name=value fields, separated by spaces.
     */
    static Event
    parse(String line)
    {
        String[] words = line.trim().split("\\s+");
        Event e = new Event(words[0]);
        for(int i = 1; i < words.length; i++)
        {
            int eq = words[i].indexOf('=');
            if(eq > 0)
                e.fields.put(words[i].substring(0, eq), words[i].substring(eq + 1));
        }
        return e;
    }
}
