import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XMLElement {

	String name	= "";
	String value = "";
	HashMap attributes = new HashMap(); //MAP de atributos
	ArrayList elements = new ArrayList(); //lista de sub-elementos (XMLElements)
		
	public XMLElement()
	{
	}
			
     
    public void LoadFromFile( String fileName )
    { 
		try
		{
				BufferedReader br = new BufferedReader( new FileReader(fileName) );
				LoadFromBufferedReader( br );
				br.close();
		}
		catch( Exception e )
		{ 
			System.out.println( e.getMessage() );
		}
    }
	
	public void LoadFromURL( URL url )
	{
		try	
		{
			BufferedReader br = new BufferedReader( new InputStreamReader( url.openStream() ) );
			LoadFromBufferedReader( br );
			br.close();
		}
		catch ( Exception e )
		{
			System.out.println( e.getMessage() );
		}
	}

	
	public void LoadFromBufferedReader( BufferedReader br ) //Método para leitura do arquivo
	{
		try
		{
				int c = 0;  //cria variável para ler caracter por caracter
				
				// Every top-level tag is read into this same object. The name ends up as the last
				// tag's, while attributes, text and children accumulate.
				while ( ( ( c = read( br )  )>= 0 ) ) //lê o arquivo enquanto existirem caractéres
				{
					
					if  ( ( c == '<' ) && ( Character.isLetter((char) peek(br) )  ) )  //caso encontre o caractér '<'
					{
						ReadFromTag(br); //lê a tag
                    } 
                }	
		}
		catch( Exception e )
		{ 
			System.out.println( e.getMessage() );
		}
	}

	protected void ReadFromTag( BufferedReader br ) //Método para leitura de tags
    {
		int c = 0;
		
			name = GetTag( br, attributes ); //passa o br e o MAP de atributos

			// GetTag stops before '/' or '>' without consuming it. A '/' here means a self-closing
			// tag, so only the '>' remains. Otherwise the '>' was just read and the content
			// follows.
			if ( read( br )  == '/' )
			{
				read( br ); //skip '>''
			}
			else
			{
					while ( ( c = read( br ) ) >= 0 )
					{
						if ( c == '<' )
					    {
						  if ( peek( br ) == '/' )
						  {
							  read( br ); //skip '/'

							  String endTagName = GetTag( br, null );

							  // A mismatched end tag is only reported. It still closes the current
							  // element.
							  if ( ! name.equals( endTagName ) )
								  System.out.println( "Invalid end tag: " + endTagName );

							  read( br ); //skip '>'
							  // Text is trimmed only when the end tag is reached. If input ends
							  // first, the surrounding whitespace is kept.
							  value = value.trim();
							  return;
						  }
						  else if ( Character.isLetter( (char) peek( br ) )  ) //Verifica se o próximo caractere é uma letra, se for, lê ele
						  {
							 XMLElement child = new XMLElement(); //cria um novo objeto para ler os caracteres a partir dele
							 // Nesting is handled by recursion, so depth is limited by the call
							 // stack.
							 child.ReadFromTag( br ); //lê a tag a partir daquele objeto
							 elements.add( child );
						  }
						  else
						  {
							//COMMENTS
							GetTag( br, null );

							//CDDATA //ignorar essa tag/linha
							// GetTag stops at a '/' as well, so skip on through the closing '>'
							while ( ( c = read( br ) ) >= 0 && c != '>' );
						  }
					    }
					    else
					    {
						  // read text
						  value += (char)c;
					    }   
					}
			}
	}
		
    protected boolean IsNameChar( char c )
    {
        return ( Character.isLetterOrDigit( c ) || 
			c == '.' || c == '-' || 
			c == '_' || c == ':' );
    }
	
    protected String GetTag( BufferedReader br, HashMap attributes )
    {
		int c;
	    String name = GetName( br );		
		
		// With a null map, attribute text is skipped character by character, which is how end tags
		// and comments are read.
		while ( (c = peek( br )  ) >= 0 )
		{
			if ( ( c == '/' ) || ( c == '>' ) )
			{
				// end of tag
				return name;
			}
	            
			else if ( ( attributes != null ) && ( IsNameChar( (char) c ) ) )
			{
				// is in attribute region
				String attrName = GetName( br );
            
				// skip '=' and the opening quote, '"' or '\''
				while ( ( c = read( br )  ) >= 0 && c != '"' && c != '\'' );

				attributes.put( attrName, GetString( br, c ) ); 
            }
			else
			{
				read( br ); //skip            
			}        
		}    

	return name;
    }
	
    protected String GetName( BufferedReader br )
    {
		int c;
		String name = "";
		
		while ( ( c = peek( br ) ) >= 0 && IsNameChar( (char) c ) )
		{
			name += (char)read( br ); 
		}

		return name;
    }
	
    protected String GetString( BufferedReader br, int quote )
    {
		String s = "";
		int c;

		// The closing quote is consumed and not included, so "a" or 'a' gives a.
		while ( ( c = read( br ) ) >= 0 && c != quote )
		{
			// get string delimited by the quote
			s += (char)c; //obtem o proximo caractere
		}
    
		return s;
    }
	
    protected int read( BufferedReader br ) 
    {
		try
		{
			return br.read();
		} 
		catch ( Exception e ) 
		{
			System.out.println( e.getMessage() );
			// Read errors return -1 like end of input, so every reading loop stops instead of
			// failing.
			return -1;
		}
	}
	
	protected int peek( BufferedReader br )
	{
		try
		{
			// A mark of 1 is enough because only one character is read before reset, so the next
			// read returns the same character.
			br.mark( 1 );
			int b = br.read();
			br.reset();
			return b;
		}
		catch ( Exception e ) 
		{
			System.out.println( e.getMessage() );
			return -1;
		}
	}

	 //GRAVAÇÃO DE TEXT
		
	public void writeTo( Writer w ) throws Exception
	{
		w.write( "<" + name );
		
		if ( attributes != null )
		{
			// Attributes come out in HashMap order, not source order.
			Set attrSet = attributes.entrySet();
			Iterator iter = attrSet.iterator();
			
			while (iter.hasNext())
			{
				Map.Entry attr = (Map.Entry)iter.next();	        
					
				w.write( " " + attr.getKey() + "=\"" + attr.getValue() + "\"" );
			} 
		}
		
		// An element with no text and no children is written self-closing.
		if ( value.length() == 0 && elements.isEmpty() )
		{
			w.write( " />\n" );
		}
		else
		{	
			w.write( ">\n" );

			if ( value.length() > 0 )
				w.write( value + "\n" );

			if ( ! elements.isEmpty() )
			{
				Iterator iter = elements.iterator();
				
				while ( iter.hasNext() )
				{
					XMLElement element = (XMLElement) iter.next(); 
					element.writeTo(w);
				}
		    }

			w.write( "</" + name + ">\n" );
		}	
		
	}
		
		
// to String method

	public String toString()
	{
		String s = "<" + name;
		
		if ( attributes != null )
		{
			Set attrSet = attributes.entrySet();
			Iterator iter = attrSet.iterator();
			
			while (iter.hasNext())
			{
				Map.Entry attr = (Map.Entry)iter.next();
				s += " " + attr.getKey() + "=\"" + attr.getValue() + "\"";
			} 
		}
		
		if ( value.length() == 0 && elements.isEmpty() )
		{
			s += " />\n";
		}
		else
		{	
			s += ">\n";

			if ( value.length() > 0 )
				s += value + "\n";

			if ( ! elements.isEmpty() )
			{
				Iterator iter = elements.iterator();
				
				while ( iter.hasNext() )
				{
					XMLElement element = (XMLElement) iter.next(); 
					s += element.toString();
				}
		    }

			s += "</" + name + ">\n";
		}
		
		return s;
	}

	public String getAttribute( String attrName )
	{
		if ( attributes.containsKey( attrName ) )
			 return (String) attributes.get( attrName );
		
		return null;
	}
	
	public int getAttributeAsInt( String attrName )
	{
		// A missing attribute gives 0. Text that is not a number makes parseInt throw.
		String as = getAttribute( attrName );
		
		if ( as != null )
			return Integer.parseInt( as );
		else
			return 0;
	}
	
	public float getAttributeAsFloat( String attrName )
	{
		String as = getAttribute( attrName );
		
		if ( as != null )
			return Float.parseFloat( as );
		else
			return 0.0f;
	}
	
	public Iterator iterator()
	{
		return elements.iterator();
	}
}
