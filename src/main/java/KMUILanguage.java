/*
 * Loads one language's texts from an XML resource into a static key-to-text table and answers
 * lookups from it, with a canvas as fallback. readTextFile decodes the resource byte by byte with
 * getNextCharacter, parses it, and copies the attributes of the element for the current language
 * into hashTexts. getText and getImage serve keys from that table or, for keys starting with a
 * backslash or slash, from the canvas set by init.
 */
import com.exploringxml.xml.Node;
import com.exploringxml.xml.Xparse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class KMUILanguage
{
	static final String S_TEXTS = "texts";

    static Hashtable hashTexts = new Hashtable();
    
    static KMUICanvas canvas;

    /**
     * Selects the element texts/texts+language that readTextFile reads, for example texts/textsen
     * for the default; it must be set before reading.
     */
    static String language = "en";

    static final void init( KMUICanvas newCanvas )
    {
    	// Until init runs, canvas is null, and getText and getImage never delegate.
    	canvas = newCanvas;
    }    

    static final void readTextFile( String fileName, Class clazz ) throws Exception
    {
        // The table is cleared first, so keys from a previous language are gone even if the read
        // later fails.
        hashTexts.clear();
        InputStream input = clazz.getResourceAsStream( fileName );        
        StringBuffer builder = new StringBuffer();
        int ch;
        int[] occur = new int[2];
        occur[0] = 1;
        occur[1] = 1;
        while ((ch = getNextCharacter(input)) != -1) 
        {
            builder.append( (char)ch );
        }
        input.close();
        
        input = null;
        
        Xparse xparse = new Xparse();
        Node root = xparse.parse( builder.toString() );
    	Node node = root.find( S_TEXTS + '/' + S_TEXTS + language, occur );
    	
    	Enumeration keys = null;
    	// Each attribute of the language element becomes one entry, with its name as the key and
    	// its trimmed value as the text.
    	if(node.attributes != null)
    	{
	        keys = node.attributes.keys();
	        while(keys.hasMoreElements())
	        {
	            Object k = keys.nextElement();
	            
	            String res = (String)node.attributes.get(k);
	            
	            res = res.trim();
	            
	            String key = k.toString();
	
	        	hashTexts.put( key, res );
	        }
	        keys = null;
    	}
    	root = null;
    	node = null;
        System.gc();      
    }

    public static int getNextCharacter(InputStream inpStream) throws IOException 
    {
       // Decodes one UTF-8 character of one to three bytes; lead bytes below 0xC0 are returned
       // unchanged.
       int firstByte = inpStream.read();
       
        // check for eof
        if(firstByte == -1) 
        {
            return -1;
        }
        
        int result = firstByte;
        // check if we have a 2-byte character as UTF
        if ((result | 0xC0) == result) 
        {
            // A lead byte with its top two bits set (0xC0 or more) starts a multi-byte sequence.
            int secondByte = inpStream.read();
            if(secondByte == 0xFF) 
            {
                result = -1;
            } 
            else 
            {     
             // should be of form 10xxxxxx   
                if (secondByte < 128) 
                {
                    // A continuation byte must have its high bit set; a stream that ends early
                    // gives -1 from read, which also reaches this exception.
                    throw new IOException("Bad UTF-8 Encoding encountered");
                }
                // check if we have a 3 byte char
                if ((result | 0xE0) == result) 
                {
                    int thirdByte = inpStream.read();
                    if(thirdByte == 0xFF) 
                    {
                        result = -1;
                    } 
                    else 
                    {
                    // should be of form 10xxxxxx   
                        if (thirdByte < 128) 
                        {
                            throw new IOException("Bad UTF-8 Encoding encountered");
                        }
                        int byte1 = firstByte & 0x0F;
                        int byte2 = secondByte & 0x3F;
                        int byte3 = thirdByte & 0x3F;
                        // For example, 0xE2 0x82 0xAC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
                        result = (byte1 << 12) | (byte2 << 6) | byte3;
                    }
                } 
                else 
                {
                    int byte1 = firstByte & 0x1F;
                    int byte2 = secondByte & 0x3F;
                    // For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
                    result = (byte1 << 6) | byte2;
                }
            }
        }
        return result;
    } 
    
    static final String getImage( String key )
    {
    	// Only keys starting with a backslash are resolved by the canvas; any other key, including
    	// null, is returned unchanged.
    	if( key == null || canvas == null || key.indexOf( "\\" )!=0 ) return key;

    	return canvas.getImage( key );
    }
    
    static final String getText( String key )
    {
    	String text = ( String )hashTexts.get( key );
    	
    	// On a miss with a canvas set, a backslash key returns the canvas text directly, a slash
    	// key is turned by the canvas into another table key (which can still miss and give null),
    	// and any other key gives an empty string; without a canvas a miss returns null.
    	if( text == null && canvas!= null )
    	{
        	if( key.indexOf( "\\" )==0 )
        	{
        		return canvas.getText( key );
        	}
        	else if( key.indexOf( "/" )==0 )
        	{
        		String st = canvas.getText( key );
        		text = ( String )hashTexts.get( st );
        	}
        	else
        	{
        		text = "";
        	}
    	}
    	
    	return text;
    }
}
