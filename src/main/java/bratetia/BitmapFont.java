/*
 * Measures and draws text with a bitmap glyph font, where a character's advance width is the
 * difference between two neighbouring entries of glyphWidths. Horizontal measures go through
 * charWidth, which folds accented Latin-1 letters onto their base glyph and a few symbols onto
 * extra slots, then subtracts spacing per character. Vertical measures return the full height only
 * when the text holds one of the descenders characters. Line helpers step by height plus tracking,
 * so measureLines predicts what drawLines returns for the same vector. String and range helpers
 * turn their input into char arrays and pass it to drawChars or the measuring methods.
 */
package bratetia;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
	private Image glyphImage;

	/**
	 * Offsets read in pairs by charWidth: a glyph's width is its next entry minus its own, with
	 * index 0 belonging to '!' (code 33).
	 */
	private short[] glyphWidths;	//	Width of a char
	private int height;				//	height of a char
	/**
	 * Subtracted once per character by measureCharsTracked, so a positive value pulls glyphs
	 * closer.
	 */
	private int spacing;			//	spacing between chars
	private int ascent;
	private int spaceWidth;			//	width of a 'space' character
	
	private int tracking;				//	spacing between lines

	private boolean bold;			//	Not used

	static 
	{
		int polynomial = 0xedb88320; 

		// Computes CRC-32 table values; the results are not stored
		for ( int i = 0; i < 0x100; i++ ) {
			int value = i;

			for ( int j = 0; j < 8; j++ )
				if ( ( value & 1 ) != 0 )
					value = ( value >>> 1 ) ^ polynomial;
				else
					value >>>= 1;
		}
	}
	
	
    public BitmapFont( String filename, int fontHeight )
    {
    }
	
	
	public int drawLines( Graphics g, Vector lines, int x, int y, int h, int anchor ) {
		int yStart = y;
		
		// Every line advances y by this step whether or not it is drawn, so skipped lines still
		// push later ones down.
		int yAdd = getHeight()+tracking;
		
		String str;
		for (Enumeration e = lines.elements(); e.hasMoreElements();) {
			str = (String) e.nextElement();
			// A line is skipped only when it lies wholly above row 0 or starts at or below h; with
			// yAdd 12 and h 100, a line at y -12 is drawn, one at y 100 is not.
			if ( y + yAdd >= 0 && y < h )
				drawChars( g, str.toCharArray(), 0, str.length(), x, y, anchor );
			y += yAdd;
		}
		
		// Total advance of all lines, e.g. 3 lines with height 10 and tracking 2 give 36.
		return y - yStart;
	}
	
	
	public int drawStringAt( Graphics g, String str, int x, int y, int anchor ) {
		return drawStringRange( g, str, 0, str.length(), x, y, anchor );
	}
	
	
	public int drawStringWrapped( Graphics g, String str, int x, int y, int w, int h ) {
		return 0;
	}
	

	public int drawStringSimple( Graphics g, String str, int x, int y ) {
		return 0;
	}
	
	
	public int drawStringCentered( Graphics g, String str, int x, int y ) {
		return 0;
	}
	
	
	public int drawChars( Graphics g, char[] ch, int i, int count, int x, int y, int anchor ) {
		return 0;
	}
	
	
	public int drawStringRange( Graphics g, String str, int start, int end, int x, int y, int anchor ) {
		// The range is copied into a new array, so drawChars gets offset 0 and count end - start;
		// substring throws if start exceeds end or end exceeds the length.
		return drawChars( g, str.substring( start, end ).toCharArray(), 0, end - start, x, y, anchor );
	}
	
	
	public int drawStringClipped( Graphics g, String str, int yOffset, int yEnd, int x, int y, int clipHeight, int anchor ) {
		return 0;
	}
	
	
	public int getAscent() {
		return ascent;
	}
	
	public int measureLines( Vector lines ) {
		// Uses the same per-line step as drawLines, so it equals drawLines' return for the same
		// vector.
		return ( (getHeight() + tracking ) * lines.size());
	}

	/**
	 * Any of these characters makes measureChars report the full height instead of ascent plus
	 * one.
	 */
	static private final String descenders = "gjpqy,;_|\u00e7\u00a1\u00bf";


	public int measureChars( char[] text, int i, int count ) {

		int limit = i + count;

		// The first character found in descenders ends the scan early; e.g. "cat" yields ascent +
		// 1 and "cap" yields the height.
		for ( ; i < limit; ++i ) {
			if ( descenders.indexOf( text[ i ] ) != -1 )
				return getHeight();
		}

		return getAscent() + 1;
	}


	public int measureSubstring( String str, int offset, int len ) {
		return measureChars( str.substring( offset, offset + len ).toCharArray(), 0, len );
	}


	public int measureString( String str ) {
		return measureChars( str.toCharArray(), 0, str.length() );
	}


	public int getHeight() {
		return height;
	}


	public int measureWithSpacing( String str, int extraSpacing ) {
		int len = str.length();
		// Adds extraSpacing once per character to the vertical measure, e.g. "ab" with
		// extraSpacing 2 and no descender gives ascent + 1 + 4.
		return measureSubstring( str, 0, len ) + extraSpacing * ( len  );
		
		
	}
	
	public int getTracking()
	{
		return tracking;
	}
	public void setTracking( int t )
	{
		tracking = t;
	}
	
	public int getSpaceWidth() {
		return spaceWidth;
	}
	/**
	 * Calculates the advance width of the specified text, taking character
	 * spacing into account.
	 */
	public int measureText(String text)
	{
	      if (text == null)
	         return 0;

		// Uses the tracked measure, so each character counts as its glyph width minus spacing.
		return measureCharsTracked( text.toCharArray(), 0, text.length() );
	}
	


	public int charWidth(char ch)
	{
		// Only codes from '!' up to 255 look up a glyph; space uses spaceWidth, and control
		// characters or codes of 256 and above count as zero width.
		if (ch > ' ' && ch < 256)
		{
			
			// Accented vowels and ñ share their base letter's width, while ç, ¡, ¿ and ß use slots
			// 0x7f to 0x82 past '~'.
			switch(ch)
			{	
				case 'à':
				case 'á':
				case 'â':
				case 'ã':
				case 'ä':
					ch = 'a';
					break;
				case 'ç':
					ch = 0x80;
					break;
					
				case 'è':
				case 'é':
				case 'ê':
					ch = 'e';
					break;
				
				case 'ì':
				case 'í':
				case 'î':
					ch = 'i';
					break;
					
				case 'ñ':
					ch = 'n';
					break;
				
				case 'ó':
				case 'ô':
				case 'õ':
				case 'ö':
					ch = 'o';
					break;
					
				case 'ù':
				case 'ú':
				case 'û':
				case 'ü':
					ch = 'u';
					break;
					
				// Non alphanumerical
				case '¡':
					ch = 0x81;
					break;
				case '¿':
					ch = 0x82;
					break;
				case 'ß':
					ch = 0x7f;
					break;
				default:
					if( ch >= 0x7f )
						ch = '.'; // Default to period (a valid char in font) if unknown
			}
			// E.g. 'A' (65) reads entries 32 and 33; the highest slot 0x82 reads entry 98, so
			// glyphWidths needs at least 99 entries.
			return (glyphWidths[ch - 33 + 1] - glyphWidths[ch - 33]);
		}
		else if (ch==' ')
		{
			return spaceWidth;
		}
		return 0;
	}	


	/**
	 * Calculates the advance width of the specified character subarray, taking
	 * character spacing into account.
	 */
	public int measureCharsTracked(char[] text, int i, int len) {
		int total = 0;
		int limit = i + len;
		for (int j = i; j < limit; j++) {
			// E.g. three glyphs of width 6 with spacing 1 total 15.
			total += charWidth(text[j]) - spacing;
		}
		return total;
	}
	public int measureRange( String str, int offset, int len )
	{
		return measureCharsTracked( str.substring( offset, ( offset + len ) ).toCharArray(), 0, len );
	}

	public Vector splitLines( String str, int width )
	{
		Vector lines = new Vector();
		return lines;
	}



}
