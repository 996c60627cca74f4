/*
 * Draws game text with system fonts chosen by four .syf description files, adding an optional
 * outline and drop shadow, and breaks text into lines that fit a width. loadFonts must run before
 * any drawing: it fills the per-font size, style, color, effect and metric arrays that drawString,
 * getFontHeight and wrapLines read. setLatinMode later swaps the live fonts and metrics, while
 * getFontHeight keeps returning the heights saved at load. Wrapping writes into one shared 32-line
 * buffer, which drawWrappedText draws from directly and wrapText copies out.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.renrolia.offroad.Game;

public final class TextRenderer
{
	/**
	 * The position in this list is the font id passed to every drawing call, and each name gives
	 * the resource /name.syf.
	 */
	private static final String[] FONT_NAMES =
	{
		"fontMenu",
		"fontGame",
		"fontSmall",
		"fontSmall2"
	};
	
	private static final byte FONT_COUNT = (byte)FONT_NAMES.length;
	/**
	 * Indexed by fontInfo[i][0] and fontInfo[i][1], both of which must stay within 0 to 2.
	 */
	private static final int[] FONT_SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE }; 
	private static final int[] FONT_STYLES = { Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC };

	private static Font[] fonts = new Font[ FONT_COUNT ];

/*
 *	0: font size
 *	1: font style
 *	2: font color
 */
	private static int[][] fontInfo = new int[ FONT_COUNT ][3];
	/**
	 * Null means no effect; a shadow array holds its color, an outline array holds color, x offset
	 * and y offset.
	 */
	private static int[][] shadowColors = new int[ FONT_COUNT ][];
	private static int[][] outlineColors = new int[ FONT_COUNT ][];

	private static byte[] lineHeights = new byte[ FONT_COUNT ];
	private static byte[] baselineOffsets = new byte[ FONT_COUNT ];
	private static byte[] fontHeights = new byte[ FONT_COUNT ];

	/**
	 * Copies taken at load; setLatinMode leaves them alone, so getFontHeight reports the loaded
	 * font height whichever mode is active.
	 */
	private static byte[] cachedLineHeights = new byte[ FONT_COUNT ];
	private static byte[] cachedBaselines = new byte[ FONT_COUNT ];
	private static byte[] cachedFontHeights = new byte[ FONT_COUNT ];

	/**
	 * Shared by every wrap call, so each wrap overwrites the last, and text must wrap into at most
	 * 32 lines.
	 */
	private static String[] wrappedLines = new String[ 32 ];
	private static byte lineCount;
	private static short charCount;
	private static int wrappedCharCount;
	private static int startY;

	/**
	 * True when appending one character changes the pixels the default font draws inside a
	 * font-height square, as compared by glyphsMatch.
	 */
	public static final boolean needsArabicShaping = !glyphsMatch("\u0627\u0644\u0645\u0633\u062D", "\u0627\u0644\u0645\u0633");
	/**
	 * Each of these flags is true when the default font gives the two characters different widths.
	 */
	public static final boolean arabicWidthsDiffer = Font.getDefaultFont().stringWidth( "" + '\u0627' ) != Font.getDefaultFont().stringWidth( "" + '\u0628' );
	public static final boolean bengaliWidthsDiffer = Font.getDefaultFont().stringWidth( "" + '\u09F7' ) != Font.getDefaultFont().stringWidth( "" + '\u0985' );

	static
	{
		char[][] accentMarks = { { '`', '\u00b4', '\u02c6', '\u02dc', '\u00a8' }, { '`', '\u00b4', '\u02c6', '\u00a8' } };
		glyphsMatch( "\u0627", "\u0627" );
	}

/**
 *	Load the .syf font description files used by the game
 */
	public static void loadFonts()
	{
		for ( int i = 0; i < FONT_COUNT; ++i )
		{
			try
			{
				DataInputStream dis = new DataInputStream( Game.soundManager.getClass().getResourceAsStream( "/" + FONT_NAMES[ i ] + ".syf" ) );

				short fontSize = dis.readShort();
				// Converts the stored size to a FONT_SIZES index: 20 gives 0 (small), 30 gives 1
				// (medium), and 54 or more is held at 2 (large).
				fontInfo[ i ][ 0 ] = Math.min( 2, fontSize / 27 );

				fontInfo[ i ][ 1 ] = dis.readByte();

				fontInfo[ i ][ 2 ] = dis.readInt();

				byte shadowed = dis.readByte();
				byte outlineDx = dis.readByte();
				byte outlineDy = dis.readByte();

				int shadowColor = dis.readInt();
				int outlineColor = dis.readInt();

				if ( shadowed > 0 )
				{
					shadowColors[ i ] = new int[1];
					shadowColors[ i ][ 0 ] = shadowColor;
				}

				// An outline is only set up when both offsets are nonzero; 0 on either axis
				// disables it.
				if ( outlineDx != 0 && outlineDy != 0 )
				{
					outlineColors[ i ] = new int[3];
					outlineColors[ i ][ 0 ] = outlineColor;
					outlineColors[ i ][ 1 ] = outlineDx;
					outlineColors[ i ][ 2 ] = outlineDy;
				}

				dis.close();
			}
/*
 *	error: not found
 */
			catch ( Exception e )
			{
				// A missing or short file keeps the size and style already read (zeros if none, so
				// small plain) and sets the color to -1, which setColor reads from its low 24 bits
				// as white.
				fontInfo[ i ][ 2 ] = -1;
			}

/*
 *	create our font object
 */
				fonts[ i ] = Font.getFont( Font.FACE_SYSTEM, FONT_STYLES[ fontInfo[ i ][ 1 ] ], FONT_SIZES[ fontInfo[ i ][ 0 ] ] );

				// Metrics are cast to byte, so they only hold for fonts up to 127 pixels high.
				fontHeights[ i ] = (byte)fonts[ i ].getHeight();
				lineHeights[ i ] = (byte)fonts[ i ].getHeight();
				baselineOffsets[ i ] = (byte)fonts[ i ].getBaselinePosition();

			// Repeated on each pass of the loop; after the last pass all four fonts are copied.
			System.arraycopy( lineHeights, 0, cachedLineHeights, 0, lineHeights.length );
			System.arraycopy( baselineOffsets, 0, cachedBaselines, 0, baselineOffsets.length );
			System.arraycopy( fontHeights, 0, cachedFontHeights, 0, fontHeights.length );
		}
	}

/**
 *	1: draw with the .syf fonts; 0 (Arabic, Bengali): with the device's default font, whose
 *	glyphs those scripts need. The loaded metrics stay in the cached copies.
 */
	public static void setLatinMode( int mode )
	{
		for ( int i = 0; i < FONT_COUNT; ++i )
		{
			// Mode 1 rebuilds the .syf-mapped system font; any other mode uses the default font
			// for every id. Colors and effects are kept either way.
			fonts[ i ] = mode == 1 ? Font.getFont( Font.FACE_SYSTEM, FONT_STYLES[ fontInfo[ i ][ 1 ] ], FONT_SIZES[ fontInfo[ i ][ 0 ] ] ) : Font.getDefaultFont();
			fontHeights[ i ] = lineHeights[ i ] = (byte)fonts[ i ].getHeight();
			baselineOffsets[ i ] = (byte)fonts[ i ].getBaselinePosition();
		}
	}

/**
 *	Height of the given font
 */
	public static int getFontHeight( int font )
	{
		return cachedFontHeights[ font ];
	}

/**
 *	String data is in plain language-- up to the calling method to handle localization
 */
	public static void drawString( Graphics g, int font, String s, int x, int y, int align, int nchar )
	{
		if ( s.length() == 0 )
			return;

		// A negative nchar draws the whole string; otherwise it is clamped, so 3 on HELLO draws
		// HEL.
		int nchars = ( nchar >= 0 ? Math.min( nchar, s.length() ) : s.length() );
		g.setFont( fonts[ font ] );

		// Alignment uses the full string's width even when only nchars are drawn, so text revealed
		// a few characters at a time starts where the whole text will sit.
		if ( ( align & Graphics.HCENTER ) != 0 )
		{
			x -= fonts[ font ].stringWidth( s ) >> 1;
		}
		else if ( ( align & Graphics.RIGHT ) != 0 )
		{
			x -= fonts[ font ].stringWidth( s );
		}

		if ( ( align & Graphics.VCENTER ) != 0 )
		{
			y -= lineHeights[ font ] >> 1;
		}

		if ( ( align & Graphics.BASELINE ) != 0 )
		{
			y -= baselineOffsets[ font ];
		}

		// Drawn back to front: outline, then the shadow one pixel down and right, then the main
		// color on top. Anchor 0 means top-left in MIDP.
		if ( outlineColors[ font ] != null )
		{
			g.setColor( outlineColors[ font ][ 0 ] );

					g.drawString( s.substring( 0, nchars ), x + outlineColors[ font ][ 1 ], y + outlineColors[ font ][ 2 ], 0 );
		}

		if ( shadowColors[ font ] != null )
		{
			g.setColor( shadowColors[ font ][ 0 ] );

					g.drawString( s.substring( 0, nchars ), x + 1, y + 1, 0 );
		}

		g.setColor( fontInfo[ font ][ 2 ] );

			g.drawString( s.substring( 0, nchars ), x, y, 0 );
	}

	/**
	 * Lines are centred on x, whatever align says. align only moves the block vertically.
	 */
	public static void drawWrappedText( Graphics g, int font, String[] string, int x, int y, int width, int lineHeight, int stop, int align, int nchar, boolean centerY )
	{
		wrappedCharCount = 0;
		startY = y;
		lineCount = wrapLines( string, width, font );

		// BASELINE lifts the block by its full height so its last line ends at y; VCENTER lifts it
		// by half that height.
		if ( ( align & Graphics.BASELINE ) != 0 )
			startY -= lineHeight * lineCount;
		else if ( ( align & Graphics.VCENTER ) != 0 )
			startY -= ( ( lineHeight * lineCount ) >> 1 );

		if ( wrappedLines == null )
			return;

		int resultY = startY;

		for ( int i = 0; i < wrappedLines.length && wrappedLines[ i ] != null; ++i )
		{
			// Running total that counts each line as its length minus one; the 999 cutoff is
			// tested against this total.
			wrappedCharCount += ( wrappedLines[ i ].length() - 1 );

			// lines past 999 characters are cut off
			if ( 999 >= wrappedCharCount )
			{
				if ( !wrappedLines[ i ].equals( "" ) )
					TextRenderer.drawString( g, font, wrappedLines[ i ], x, resultY, Graphics.HCENTER|Graphics.TOP, -1 );

				resultY += lineHeight;
			}
			else
			{
				// Draws only the part up to the cutoff and stops. Example: 990 counted before a
				// 21-character line makes 1010, so 21 - 1 - 11 = 9 characters are drawn.
				if ( !wrappedLines[ i ].equals( "" ) )
					TextRenderer.drawString( g, font, wrappedLines[ i ], x, resultY, Graphics.HCENTER|Graphics.TOP, wrappedLines[ i ].length() - 1 - ( wrappedCharCount - 999 ));

				return;
			}
		}
	}

/**
 *	Pass in strings, receive back a simple array of strings
 *	 that fit in the specified space.
 */
	public static String[] wrapText( String[] string, int textWidth, int font )
	{
		// The result is a fresh array copied from the shared buffer.
		int lineCount = wrapLines( string, textWidth, font );
		// Copied out because wrappedLines is overwritten by the next wrap or draw call.
		String[] result = new String[lineCount];

		for ( int i = 0; i < lineCount; ++i )
			result[ i ] = wrappedLines[ i ];

		return result;
	}

	/**
	 * Scans each string in turn; a space or '/' is a break point, a '^' forces a break and is
	 * dropped, and each string starts a new line, with null strings giving none. At each break
	 * point, and at the last character, the width from the line start through that character is
	 * measured; while it stays under maxWidth the break point moves past it. Once a break point
	 * measures too wide, or the string ends, the line is emitted up to the last break point that
	 * fitted.
	 */
	private static byte wrapLines( String[] string, int maxWidth, int font )
	{
		int wordEnd = 0;
		int wordStart = 0;
		int lineStart = 0;
		int lineLength = 0;
		byte wrappedLineCount = 0;
		charCount = 0;

		for ( int i = 0; i < wrappedLines.length; i ++ )
		{
			wrappedLines[ i ] = null;
		}

		int l = 0;

		while ( l < string.length )
		{
			String p = string[ l ];

			while ( p != null && wordEnd < p.length() )
			{
				boolean space = ( p.charAt(wordEnd) == ' ' || ( p.charAt(wordEnd) == '/' ) );

				// '^' forces a line break
				if ( p.charAt( wordEnd ) == '^' )
				{
					wordStart = wordEnd;
					wrappedLines[wrappedLineCount] = p.substring( lineStart, wordStart );
					++wordEnd;
					lineStart = wordEnd;
					wrappedLineCount++;
					lineLength = 0;
					continue;
				}

				if ( space || wordEnd + 1 == p.length() )
					lineLength = lineStart < wordEnd ? fonts[ font ].stringWidth(p.substring( lineStart, wordEnd + 1 ) ) : 0;

				if (( space || wordEnd + 1 == p.length() ) && lineLength < maxWidth)
				{
					wordStart = wordEnd + 1;
				}

				// Example with "AB CD" where "AB " fits but "AB CD" does not: at D the width is
				// too wide, so "AB " (0 to 3) is emitted, and the remainder "CD" follows as the
				// next line. Lines keep their trailing separator.
				if ( ( space && lineLength >= maxWidth ) || ( wordEnd + 1 == p.length() ) )
				{
					// With no break point since the line start, the cut falls just before the
					// current character, so a word wider than maxWidth is split.
					if ( lineStart == wordStart )
						wordStart = wordEnd;

					if ( lineStart == wordStart )
						wordStart = wordEnd;

					wrappedLines[wrappedLineCount++] = p.substring( lineStart, wordStart );
					charCount += wordStart - lineStart;

					lineStart = wordStart;
					wordStart = wordEnd + 1;
				}

				++wordEnd;

				// After the last character, any text not yet emitted becomes the final line of
				// this string.
				if ( wordEnd >= p.length() && lineStart < wordEnd )
				{
					wrappedLines[wrappedLineCount++] = p.substring( lineStart, wordEnd );
					charCount += wordEnd - lineStart;
				}
			}

			// Positions reset so the next string starts on a fresh line.
			wordStart = wordEnd = lineStart = lineLength = 0;
			l++;
		}

		lineCount = wrappedLineCount;

		return wrappedLineCount;
	}

	private static boolean glyphsMatch( String a, String b )
	{
		// Both images are square, font height on each side, so only that much of each string is
		// compared; new mutable images start white, so any drawn pixel shows up.
		Image aMap = Image.createImage( Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight() );
		Image bMap = Image.createImage( Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight() );

		aMap.getGraphics().drawString( a, 0, 0, 0 );

		bMap.getGraphics().drawString( b, 0, 0, 0 );

		int[] aBuffer = new int[ aMap.getWidth() * aMap.getHeight() ];
		int[] bBuffer = new int[ bMap.getWidth() * bMap.getHeight() ];

		aMap.getRGB( aBuffer, 0, aMap.getWidth(), 0, 0, aMap.getWidth(), aMap.getHeight() );
		bMap.getRGB( bBuffer, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight() );

		boolean match = true;

		for ( int i = 0; i < aBuffer.length; ++i )
		{
			if ( aBuffer[ i ] != bBuffer[ i ] )
			{
				match = false;
				break;
			}
		}

		return match;
	}
}
