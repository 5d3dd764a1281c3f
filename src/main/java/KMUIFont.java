/*
 * Draws text either with a device font or by cutting glyphs out of a bitmap font sheet, and
 * measures and word-wraps that text. init must run first, because it sets the shared static state
 * that print_Text, text_get_height and text_string_width all read: the system flag with a device
 * font and colour, or the sheet image with cell size, space width and trim table for one of three
 * sizes. A character's index in CHARACTERS locates its cell in the sheet, 26 cells per row, and
 * picks a pair of trim values that narrow the cell to the glyph. drawWrappedString splits text on
 * spaces into lines that fit a width and prints them through print_Text. getHeightWrappedString
 * runs the same layout without drawing and reports where it would end.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KMUIFont {
	//Defining the characters, in the order of the font image, for medium, large and small font with their sizes to cut every character
	static String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + 
							   "ÀÁÂÃÄÅÆÇÈÉÊ©ÌÍÎÏÐÑÒÓÔÕÖÙÚÛÜÝàáâãäåæçèéêëìíîïðñòóôõöùúûüý" +
							   "!\"#$%&\'()*+,-./0123456789:;<=>?\u00BF\u00A1" +
						 	   "АБВГДЕ\u00CBЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгде\u00EBжзийклмнопрстуфхцчшщъыьэюяß" +
							   "ĄĆĘŁŃŚŹŻąćęłńśźż";
						 
	/**
	 * Holds two entries per character of CHARACTERS, in the same order: index 2*pos is the left
	 * trim and 2*pos+1 the right trim, in pixels taken off the WCHARS_MEDIUM-wide cell. For 'A'
	 * (pos 0) these are 3 and 2, so its glyph is 12-3-2 = 7 pixels wide.
	 */
	static int[] SIZE_CHARS_MEDIUM = {3, 2, 3, 2, 3, 2, 3, 2, 3, 3, 3, 3, 3, 2, 3, 2, 5, 4, 3, 4, 3, 2, 3, 3, 2, 1, 3,
			2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 2, 1, 3, 2, 3, 2, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4,
			4, 3, 3, 3, 3, 5, 4, 4, 4, 3, 3, 5, 4, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 3, 4, 4, 3, 3, 3, 3, 3, 2, 3,
			3, 3, 3, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 1, 1, 3, 2, 3, 3, 3, 3, 3, 3, 1, 0, 4, 4, 4, 4, 4, 3, 4,
			3, 1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 1, 3, 2, 3, 2, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3,
			3, 1, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 3, 4, 3, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
			2, 3, 3, 3, 3, 3, 3, 3, 3, 5, 4, 3, 3, 3, 2, 3, 2, 2, 1, 3, 2, 4, 4, 4, 3, 4, 3, 3, 2, 3, 2, 4, 4, 4, 3, 5,
			4, 4, 3, 3, 3, 4, 4, 4, 3, 4, 3, 3, 3, 4, 3, 3, 2, 3, 3, 3, 3, 3, 3, 5, 4, 4, 4, 3, 3, 4, 3, 3, 3, 3, 3, 3,
			3, 5, 4, 3, 2, 3, 2, 3, 2, 3, 3, 2, 1, 3, 3, 3, 3, 2, 1, 3, 2, 3, 2, 3, 2, 3, 2, 2, 2, 2, 1, 3, 1, 3, 2, 3,
			2, 3, 2, 3, 2, 3, 2, 3, 2, 2, 1, 3, 2, 2, 2, 3, 2, 3, 2, 2, 2, 2, 2, 2, 1, 3, 2, 3, 2, 2, 1, 3, 3, 3, 3, 3,
			3, 3, 3, 4, 3, 3, 2, 3, 3, 3, 3, 3, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4,
			3, 3, 3, 3, 2, 3, 3, 3, 3, 3, 3, 3, 2, 3, 2, 3, 2, 2, 2, 3, 3, 3, 3, 2, 2, 3, 3, 3, 2, 3, 0, 3, 2, 3, 1, 1,
			3, 3, 2, 3, 2, 3, 3, 3, 3, 3, 2, 3, 3, 3, 2, 4, 3, 3, 3, 4, 3, 3, 3, 3, 3, 3, 3};

	//CONSTANTES
	static final int WCHARS_MEDIUM   = 12;					//ANCHO de cada letra
	static final int HCHARS_MEDIUM   = 14;					//ALTO de cada letra
	static final int WCHARBLANK_MEDIUM   = 4;				//TAMAÑO fijo del espacio
	
	/**
	 * Uses the same pair-per-character layout as the medium table, trimming cells that are
	 * WCHARS_LARGE = 13 pixels wide.
	 */
	static int[] SIZE_CHARS_LARGE = {2, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 3, 3, 2, 3, 2, 5, 4, 3, 2, 2, 2, 3, 3, 2, 2, 3, 2,
			3, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3, 2, 3, 2, 2, 2, 1, 1, 2, 2, 2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 3,
			3, 3, 3, 3, 5, 4, 4, 4, 3, 3, 5, 4, 2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 4, 3, 4, 3, 4, 3, 3, 3, 3, 3, 1, 1, 3, 3,
			3, 3, 4, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 0, 3, 2, 3, 3, 3, 3, 3, 3, 1, 0, 4, 4, 4, 4, 3, 3, 4, 4,
			3, 2, 2, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
			2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
			3, 3, 3, 3, 3, 3, 3, 3, 5, 4, 3, 3, 3, 2, 3, 3, 2, 1, 2, 1, 5, 4, 4, 4, 4, 4, 4, 4, 3, 2, 5, 4, 4, 4, 5, 4,
			4, 4, 3, 3, 4, 3, 3, 3, 3, 3, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 4, 5, 4, 3, 3, 3, 3, 3, 3, 3, 2, 3, 2,
			5, 4, 2, 2, 3, 2, 3, 2, 3, 3, 2, 1, 3, 2, 3, 3, 1, 0, 3, 3, 3, 2, 3, 2, 3, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 2,
			3, 3, 3, 3, 3, 2, 2, 2, 2, 1, 2, 2, 2, 1, 3, 2, 1, 0, 0, 0, 1, 1, 1, 1, 3, 2, 3, 2, 0, 1, 3, 2, 3, 3, 3, 3,
			3, 3, 4, 3, 2, 2, 3, 3, 3, 3, 2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 2,
			3, 3, 1, 0, 3, 3, 3, 2, 3, 3, 2, 1, 1, 1, 2, 2, 2, 1, 3, 3, 3, 3, 2, 1, 3, 3, 3, 2, 2, 0, 3, 2, 3, 1, 3, 3,
			3, 2, 3, 3, 3, 3, 3, 3, 3, 1, 3, 3, 3, 1, 4, 3, 3, 3, 4, 3, 4, 3, 4, 3, 4, 3};
											
	//CONSTANTES		
	static final int WCHARS_LARGE  = 13;
	static final int HCHARS_LARGE   = 15;
	static final int WCHARBLANK_LARGE   = 6;

	/**
	 * Uses the same pair-per-character layout, trimming cells that are WCHARS_SMALL = 10 pixels
	 * wide.
	 */
	static int[] SIZE_CHARS_SMALL = {3, 2, 3, 3, 3, 3, 3, 3, 4, 3, 4, 3, 3, 3, 3, 3, 5, 4, 3, 3, 3, 3, 4, 3, 3, 2, 3, 3,
			3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3, 2, 2, 1, 3, 3, 3, 2, 3, 3, 4, 3, 4, 3, 4, 4, 4, 3, 4, 3, 4, 4,
			4, 3, 4, 3, 5, 4, 4, 4, 4, 3, 5, 4, 3, 2, 4, 3, 4, 3, 4, 3, 4, 3, 4, 4, 4, 4, 4, 4, 4, 3, 4, 3, 3, 2, 4, 3,
			4, 3, 4, 4, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 2, 1, 3, 3, 4, 3, 4, 3, 4, 3, 2, 1, 4, 4, 4, 4, 4, 3, 4, 3,
			3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 4, 3, 4, 3, 4, 3, 3, 3, 4, 3, 4, 3,
			2, 2, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 4, 4, 4, 4, 3, 4, 3, 3, 2, 3, 3, 4, 3, 4, 3, 4, 3, 4, 2, 4, 3, 4, 3,
			4, 3, 4, 3, 4, 3, 4, 3, 5, 4, 3, 2, 3, 2, 4, 3, 2, 1, 2, 2, 4, 4, 4, 4, 4, 4, 3, 2, 4, 3, 5, 4, 4, 3, 5, 4,
			4, 3, 4, 3, 4, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 5, 4, 5, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3,
			5, 4, 3, 2, 3, 3, 3, 3, 4, 3, 3, 3, 4, 3, 4, 3, 3, 2, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3, 3, 3, 3,
			3, 3, 3, 3, 3, 2, 3, 2, 3, 2, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 3, 2, 2, 2, 3, 3, 3, 3, 2, 2, 3, 3, 4, 3, 4, 3,
			4, 4, 4, 3, 3, 2, 4, 3, 4, 3, 3, 2, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 3, 2, 4, 3, 4, 3, 4, 3, 4, 3, 4, 4, 4, 3,
			4, 3, 3, 2, 4, 3, 4, 3, 4, 3, 3, 2, 2, 2, 4, 2, 3, 2, 4, 3, 4, 3, 3, 2, 4, 3, 4, 3, 2, 2, 3, 3, 4, 2, 3, 3,
			3, 3, 3, 3, 3, 3, 3, 3, 4, 2, 4, 3, 4, 2, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3};
	//CONSTANTES
	static final int WCHARS_SMALL  = 10;
	static final int HCHARS_SMALL  = 14;
	static final int WCHARBLANK_SMALL   = 2;

	//TAMAÑO DE LA FUENTE
	static final int SIZE_LARGE  = 0;	//FUENTE GRANDE
	static final int SIZE_MEDIUM = 1;	//FUENTE MEDIANA
	/**
	 * init takes -1 as SIZE_LARGE and treats any other value outside these three as small.
	 */
	static final int SIZE_SMALL  = 2;	//FUENTE PEQUEÑA
	
	/**
	 * Holds the active metrics, which init copies from one size set when a font file is given;
	 * init leaves them unchanged when it picks the device font.
	 */
	static int[] SIZE_CHARS;
	static int WCHARS;
	static int HCHARS;
	static int WCHARBLANK;
	/**
	 * True when init chose the device font; the drawing and measuring methods then use font and
	 * color instead of the sheet.
	 */
	static boolean system = false;

	/**
	 * Set only in device-font mode; print_Text applies color to the Graphics, while sheet glyphs
	 * are drawn with the image's own pixels.
	 */
	static Font font;
	static int color;
	static Image image;

	//VARIABLE DE CONTROL
	static int s;
   
	//MÉTODO PARA INICIAR LA CLASE KMUIFONT
	public static void init (int size, String file, int col) throws Exception { 
		// s keeps the size exactly as passed, including -1, because it is stored before the -1
		// mapping below.
		s = size;
		// Dropping the reference to the old sheet before System.gc lets that image be collected
		// before a new one is created.
		image  = null;
		// Reset so that a call with a file after a device-font call switches drawing back to the
		// sheet.
		system = false;
		System.gc();		//GARBAGE COLECTOR
		if(size==-1) size=SIZE_LARGE;

		//FUENTE DEL DISPOSITIVO SI NO HAY IMAGEN DE FUENTE
        if (file == null || file.trim().length() == 0){
            // An empty or whitespace-only file name counts as no file; a col of -1 gives 16777215
            // (0xFFFFFF).
            system = true;
            //SIZE
            if (size ==  SIZE_LARGE || size == SIZE_MEDIUM)
            {
            	// The device font has only two sizes here: large and medium both map to the medium
            	// system font.
            	font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            }
            else
            {
            	font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            }      
            //COLOR
            if (col != -1) color = col; 
            else color = 16777215; //BLANCO
        }
        else
        { 
        	//CREA LA IMAGEN DE FUENTE
            image = Image.createImage(file);
            //DETERMINA TAMAÑO DE FUENTE
            if (size == SIZE_LARGE){
                // These sizes must match the cell grid of the loaded sheet; an exception from
                // Image.createImage propagates before any of them change.
                WCHARS  = WCHARS_LARGE;
                HCHARS  = HCHARS_LARGE;
                WCHARBLANK  = WCHARBLANK_LARGE;
                SIZE_CHARS = SIZE_CHARS_LARGE;
            }   
            else
            {
            	if (size == SIZE_MEDIUM){
                    WCHARS  = WCHARS_MEDIUM;
                    HCHARS  = HCHARS_MEDIUM;
                    WCHARBLANK = WCHARBLANK_MEDIUM;
                    SIZE_CHARS = SIZE_CHARS_MEDIUM;
                }
                else{
                    // Any size other than SIZE_LARGE and SIZE_MEDIUM, such as 2 or 5, ends up
                    // here.
                    WCHARS  = WCHARS_SMALL;
                    HCHARS  = HCHARS_SMALL;
                    WCHARBLANK  = WCHARBLANK_SMALL;
                    SIZE_CHARS = SIZE_CHARS_SMALL;
                }
            }
        }
        //TERMINA CREACIÓN DE FUENTE
    }

	//MÉTODO PARA DIBUJAR UN TEXTO
    public static void print_Text (Graphics g, String text, int x, int y) {
        // If system, we use the device font to display the string.
        if (system) {
            // MIDP treats anchor 0 as TOP|LEFT, so (x, y) is the top-left corner of the text, as
            // it is in the sheet path.
            g.setFont(font);
            g.setColor(color); //COLOR
            g.drawString(text, x, y, 0);
            return;
        }
        // Characters that are neither in CHARACTERS nor a space are skipped without moving x.
        int l = text.length();
        for (int i=0; i < l; i++) { 
       		char c = text.charAt(i);
            int pos = CHARACTERS.indexOf(c);
            if (pos > -1)
            {
                // The sheet has 26 cells per row: pos 27 is row 1, column 1, so in the medium size
                // its cell starts at (12, 14).
                int row = pos/26;
                int column = pos%26;

                // pos<<1 equals pos*2, the index of this character's trim pair.
                int leftTrim = SIZE_CHARS[pos<<1];
                int rightTrim = SIZE_CHARS[(pos<<1)+1];

                // Copies only the trimmed strip of the cell to (x, y), with transform 0 (no
                // rotation or mirroring).
                g.drawRegion (image, column*WCHARS + leftTrim, row*HCHARS, WCHARS - leftTrim - rightTrim, HCHARS, 0, x, y, 0);
                // The advance is the glyph width plus a one-pixel gap; text_string_width uses the
                // same rule, so measurements match drawing.
                x += WCHARS - leftTrim - rightTrim + 1;
            }
            else if (c == ' '){
                // A space has no glyph and only advances by the fixed blank width.
                x += WCHARBLANK;
            }
        }
    }

    //OBTENIENDO EL ALTO DE UNA LETRA
    public static int text_get_height() {
        // Device mode returns the font's line height and sheet mode the full cell height; the
        // wrapping methods use this value as line spacing.
        if (system){
            return font.getHeight();
        }
        return HCHARS;
    }

	//OBTENIENDO EL ANCHO DE UNA CADENA
    public static int text_string_width (String text){
        if (system) return font.stringWidth(text);
        int l = text.length();
        int x = 0;
		for(int i=0; i < l; i++)
        {
       		char c = text.charAt(i);
            int pos = CHARACTERS.indexOf(c);
            if (pos > -1)
            {
                int leftTrim = SIZE_CHARS[pos<<1];
                int rightTrim = SIZE_CHARS[(pos<<1)+1];
                // The advance matches print_Text, so the total includes the gap after the last
                // glyph: in the medium size 'AB' measures (7+1)+(7+1) = 16.
                x = x + (WCHARS - leftTrim - rightTrim + 1);
            }
            else if (c == ' ')
            {
                x = x + WCHARBLANK;
            }
        }
        return x;
    }
    
    //IMPRIME SOBRE COORDENADAS Y PERMITE SALTO DE LINEA EN LA CADENA
    //NOTA: TOMAR EN CUENTA QUE TAMBIÉN SALTO DE LINEA CUANDO DETECTA ESPACIO ENTRE PALABRAS
    private static StringBuffer m_auxStringBuffer = new StringBuffer();
    /**
     * m_auxStringBuffer collects the current word and m_auxStringBuffer2 the line being built;
     * both wrapping methods share and reset them, so their calls must not overlap.
     */
    private static StringBuffer m_auxStringBuffer2 = new StringBuffer();
    /**
     * Returns the y just below the last printed line: three lines of height 14 starting at y = 10
     * give 52.
     */
    public static int drawWrappedString( Graphics g, String string, int x, int y, int width, boolean centered )
    {
        int h, w;
        char c;
        boolean nextLine;
        int size, finalX;
        int destX, destY;
        int i;
        String auxString;

        h = KMUIFont.text_get_height();
        
        destX = x;
        destY = y;
        int length = string.length();
        
        m_auxStringBuffer.setLength(0);
        m_auxStringBuffer2.setLength(0);

        // Only text containing a space is wrapped; a string without spaces skips the loop and is
        // printed below as one line, however wide.
        if( string.indexOf( ' ' ) != -1 )
        {
            for( i = 0 ; i < length ; i++ )
            {
                nextLine = false;

                // Reads one word: i advances past each character and also past the space that ends
                // the word, which leaves nextLine false; if the word ends at the end of the
                // string, nextLine stays true.
                do
                {
                    c = string.charAt(i++);
                    nextLine = c != ' ';

                    if( nextLine )
                    {
                        m_auxStringBuffer.append(c);
                    }
                }while( nextLine && i < length );
                
                size = m_auxStringBuffer.length();

                if( size > 0 )
                {
                    auxString = m_auxStringBuffer.toString();
                    w = KMUIFont.text_string_width(auxString);
                    // If the word would pass the right edge, the line built so far is printed,
                    // trimmed of its trailing space, and a new line starts at x before the word is
                    // added.
                    if( destX + w > x + width )
                    {
                        destX = x;


                        finalX = x;

                        auxString = m_auxStringBuffer2.toString().trim();
                        if(centered)
                        {
                            // Centring offset is half the width minus half the text width: a width
                            // of 100 and text of 40 give x + 30.
                            finalX += (width >> 1) - (KMUIFont.text_string_width(auxString)>>1);
                        }
                
                        KMUIFont.print_Text(g, auxString, finalX, destY);
                        
                        destY += h;
                        m_auxStringBuffer2.setLength(0);
                    }

                    m_auxStringBuffer2.append(m_auxStringBuffer);

                    destX += w;
                }

                // When a space ended the word, it is added only if it fits and the line is not
                // empty, so a line never starts with a space.
                if( !nextLine )
                {
                    w = KMUIFont.text_string_width(" ");
                    // If the space would overflow, the line is printed as it stands and the space
                    // is dropped, because destX is back at x.
                    if( destX + w > x + width )
                    {
                        destX = x;

                        finalX = x;
                
                        auxString = m_auxStringBuffer2.toString();
                        if(centered)
                        {
                            finalX += (width >> 1) - (KMUIFont.text_string_width(auxString)>>1);
                        }
                        
                        KMUIFont.print_Text( g, auxString, finalX, destY );
                        
                        destY += h;
                        m_auxStringBuffer2.setLength(0);
                    }

                    if( destX != x )
                    {
                        destX += w;
                        m_auxStringBuffer2.append(' ');
                    }
                    
                    // Steps back one because the do-while already moved i past the space and the
                    // for loop increments it again.
                    i--;
                }
                
                m_auxStringBuffer.setLength(0);
            }
        }

        finalX = x;

        // The last line comes from the line buffer when wrapping ran, otherwise it is the whole
        // string.
        if( string.indexOf(' ' )!=-1 )
        {
            auxString = m_auxStringBuffer2.toString();
        }
        else
        {
            auxString = string;
        }
        
        if(centered)
        {
            finalX += (width >> 1) - (KMUIFont.text_string_width(auxString)>>1);
        }
        
        KMUIFont.print_Text( g, auxString, finalX, destY );
        
        // Counts the last line, so the result is the top of the following line.
        destY += h;

        return destY;
    }
	
    /**
     * Runs the same layout as drawWrappedString without printing and returns the y that drawing
     * would end at; subtract y to get the block height. A change to the wrapping rules must be
     * made in both methods to keep them in step.
     */
    public static int getHeightWrappedString( Graphics g, String string, int x, int y, int width, boolean centered )
    {
        int h, w;
        char c;
        boolean nextLine;
        int size, finalX;
        int destX, destY;
        int i;
        String auxString;

        h = KMUIFont.text_get_height();
        
        destX = x;
        destY = y;
        int length = string.length();
        
        m_auxStringBuffer.setLength(0);
        m_auxStringBuffer2.setLength(0);

        if( string.indexOf( ' ' ) != -1 )
        {
            for( i = 0 ; i < length ; i++ )
            {
                nextLine = false;

                do
                {
                    c = string.charAt(i++);
                    nextLine = c != ' ';

                    if( nextLine )
                    {
                        m_auxStringBuffer.append(c);
                    }
                }while( nextLine && i < length );
                
                size = m_auxStringBuffer.length();

                if( size > 0 )
                {
                    auxString = m_auxStringBuffer.toString();
                    w = KMUIFont.text_string_width(auxString);
                    if( destX + w > x + width )
                    {
                        destX = x;


                        finalX = x;

                        auxString = m_auxStringBuffer2.toString().trim();
                        if(centered)
                        {
                            finalX += (width >> 1) - (KMUIFont.text_string_width(auxString)>>1);
                        }
                        
                        // Only the line count matters here; each break moves down by h, as it does
                        // when drawing.
                        destY += h;
                        m_auxStringBuffer2.setLength(0);
                    }

                    m_auxStringBuffer2.append(m_auxStringBuffer);

                    destX += w;
                }

                if( !nextLine )
                {
                    w = KMUIFont.text_string_width(" ");
                    if( destX + w > x + width )
                    {
                        destX = x;

                        finalX = x;
                
                        auxString = m_auxStringBuffer2.toString();
                        if(centered)
                        {
                            finalX += (width >> 1) - (KMUIFont.text_string_width(auxString)>>1);
                        }
                        
                        destY += h;
                        m_auxStringBuffer2.setLength(0);
                    }

                    if( destX != x )
                    {
                        destX += w;
                        m_auxStringBuffer2.append(' ');
                    }
                    
                    i--;
                }
                
                m_auxStringBuffer.setLength(0);
            }
        }

        finalX = x;

        if( string.indexOf(' ' )!=-1 )
        {
            auxString = m_auxStringBuffer2.toString();
        }
        else
        {
            auxString = string;
        }
        
        if(centered)
        {
            finalX += (width >> 1) - (KMUIFont.text_string_width(auxString)>>1);
        }
        
        // The final line is always counted, so even an empty string gives y + h.
        destY += h;

        return destY;
    }
}
