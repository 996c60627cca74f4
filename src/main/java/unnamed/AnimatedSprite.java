/*
 * Loads a binary sprite description and draws it with MIDP Graphics. The description holds frame
 * rectangles within one sheet image, sequences that place frames at offsets, and timelines that
 * pick a sequence for a duration. Both constructors run loadData, then loadSheet, then
 * computeSizes, and computeSizes depends on the regions and sequences already being loaded.
 * paintAnimated maps a time to a timeline step and draws that step's sequence region by region.
 * getWidth and getHeight also overwrite the public min and max fields on each call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// sprite paint class
public final class AnimatedSprite {
	// minimal X coord
	public int minX;
	
	// maximal X coord
	public int maxX;
	
	// minimal Y coord
	public int minY;
	
	// maximal Y coord
	public int maxY;

	// sprite data
	private short[] regions;
	
	// count of sequences
	private int sequenceCount;
	
	// count of frames (image regions) in the sheet
	private int framesCount;
	
	// array of animation frames
	private short[][] sequence;
	
	// our pictures
	private Image sheet;
	
	// count of animations
	private int timelineCount;
	
	// steps of each animation
	private short[][] timeline;
	
	// width in pixels of sequence
	private short[] width;
	
	// height in pixels of sequence
	private short[] height;

	// creates our sprite from path
	public AnimatedSprite( String fileName, String sheetName ) {
		try {
			DataInputStream stream;

			// The leading slash makes getResourceAsStream look the name up from the classpath root
			// instead of relative to this class's package.
			fileName = "/" + fileName;

			stream = new DataInputStream( getClass().getResourceAsStream( fileName ) );
			
			try {
				// A parse failure is only printed and loading goes on to the sheet, but
				// computeSizes may then fail on the half-filled arrays and land in the outer
				// catch.
				loadData( stream );
			} catch (Exception e) {
				e.printStackTrace();
			}

			stream.close();
			stream = null;
			
			sheetName = "/" + sheetName;
			
			stream = new DataInputStream( getClass().getResourceAsStream( sheetName ) );

			loadSheet( stream, null );
			
			stream.close();
			stream = null;
			
			computeSizes();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// creates our sprite from stream
	public AnimatedSprite( DataInputStream stream ) {
		try {
			// Here one stream carries the data block followed directly by the image bytes, and
			// loadSheet consumes the rest of it and closes it.
			loadData( stream );
			
			loadSheet( stream, null );
			
			computeSizes();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// loads sprite from file
	private void loadData( DataInputStream stream ) throws IOException {
		// read count of frames
		framesCount = stream.readUnsignedByte();
		
		//: count of regions == frames 4x
		regions = new short[ framesCount << 2 ];

		// Each frame takes four slots: x, y, width, height, so frame 2 fills indices 8 to 11;
		// width and height come from single unsigned bytes, so they range 0 to 255.
		for( int i = 0; i < framesCount; i++ ) {
			short _x = stream.readShort();
			short _y = stream.readShort();
			short _width = (short)stream.readUnsignedByte();
			short _height = (short)stream.readUnsignedByte();
			
			regions[ i << 2 ] = _x;
			regions[ ( i << 2 ) + 1 ] = _y;
			regions[ ( i << 2 ) + 2 ] = _width;
			regions[ ( i << 2 ) + 3 ] = _height;
		}
		
		// read sequence count
		sequenceCount = stream.readUnsignedByte();
		
		// read sequence
		sequence = new short[ sequenceCount ][];
		for ( int i = 0; i < sequenceCount; i++ ) {
			int _partCount = stream.readUnsignedByte();
			// Each part of a sequence takes three slots: region index, x offset, y offset.
			sequence[i] = new short[_partCount * 3];
			
			for ( int j = 0; j < _partCount; j++ ) {
				short _num = (short)stream.readUnsignedByte();
				short _offsetX = stream.readShort();
				short _offsetY = stream.readShort();

				sequence[i][j*3] = _num;
				sequence[i][j*3+1] = _offsetX;
				sequence[i][j*3+2] = _offsetY;
			}
		}
		
		// read animation count
		timelineCount = stream.readUnsignedByte();
		
		// read animation
		timeline = new short[ timelineCount ][];
		
		for ( int i = 0; i < timelineCount; i++ ) {
			short length = 0;
			int _stepCount = stream.readUnsignedByte();
			
			// Slot 0 keeps the total duration and step j sits at 1+2j (sequence index) and 2+2j
			// (duration), so steps of 100 and 150 give {250, s0, 100, s1, 150}; the total is a
			// short and wraps past 32767.
			timeline[i] = new short[_stepCount * 2 + 1];
			
			for( int j = 0; j < _stepCount; j++ ) {
				short _sequence = (short)stream.readUnsignedByte();
				short _time = stream.readShort();
				
				timeline[i][1 + ( j << 1 )] = _sequence;
				timeline[i][1 + ( j << 1 ) + 1] = _time;
				
				length += _time;
			}
			
			timeline[i][0] = length;
		}
	}

	// loads picture
	private void loadSheet( DataInputStream stream, int [] usedRegions ) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		byte [] buffer = new byte[128];
		
		// Everything left in the stream is buffered because Image.createImage here takes a
		// complete byte array.
		for ( int n = stream.read(buffer); n != -1; n = stream.read(buffer) ) {
			output.write( buffer, 0, n );
		}
		
		buffer = output.toByteArray();
		
		sheet = Image.createImage( buffer, 0 ,buffer.length );
		
		output.close();
		
		output = null;
		buffer = null;
		
		stream.close();
	}

	// calculates sizes
	private void computeSizes() {
		width = new short[ sequenceCount ];
		height = new short[ sequenceCount ];

		for( int n = 0; n < sequenceCount; n++ ) {
			// Because getWidth and getHeight write minX, maxX, minY and maxY, after construction
			// those fields describe the last sequence.
			width[ n ] = (short) getWidth( n, 0 );
			height[ n ] = (short) getHeight( n );
		}
	}

	// draws sprite sequence
	public final void paintFrame( Graphics graphics, int seq, int x, int y ) {
		short [] _sequence = sequence[seq];
		
		for( int i = 0; i < _sequence.length/3; i++ ) {
			short _region = _sequence[ i*3 ];
			int _x = _sequence[ i*3+1 ];
			int _y = _sequence[ i*3+2 ];
			
			_y += y;
			_x += x;
			
			// The clip is the frame's size at the target spot, and the whole sheet is drawn
			// shifted back by the frame's origin. A frame at (32,16) drawn at (100,50) puts the
			// sheet at (68,34), so only that frame shows.
			graphics.setClip( _x, _y, regions[(_region<<2)+2]&0xFF, regions[(_region<<2)+3]&0xFF );
			
			_y -= regions[ (_region << 2) + 1 ];
			_x -= regions[ _region << 2 ];
			
			graphics.drawImage( sheet, _x, _y, Graphics.LEFT | Graphics.TOP);
		}
	}

	// draws sprite sequence region by region with a transform; mirrored sequences flip their X offsets
	private void paintTransformedSequence( Graphics graphics, int seq, int x, int y, int transform ) {
		short [] _sequence = sequence[seq];
		
		for( int i = 0; i < _sequence.length/3; i++ ) {
			short _region = _sequence[ i*3 ];
			short _x = _sequence[ i*3+1 ];
			short _y = _sequence[ i*3+2 ];
			
			// Mirroring negates the part's x offset so the sequence flips around the anchor x.
			if ( transform == Sprite.TRANS_MIRROR ) {
				paintRegion( graphics, _region, x - _x, y + _y, transform );
			} else {
				paintRegion( graphics, _region, x + _x, y + _y, transform );
			}
		}
	}

	// draws sprite region
	private void paintRegion ( Graphics graphics, int region, int x, int y, int transform ) {
		int _x = regions[ region << 2 ];
		int _y = regions[ ( region << 2 ) + 1 ];
		int _width = regions[ ( region << 2 ) + 2 ] & 0xFF;
		int _height = regions[ ( region << 2 ) + 3 ] & 0xFF;
		
		if ( transform == Sprite.TRANS_MIRROR ) {
			// A mirrored region is moved left by its width so it lies to the left of the flipped
			// point; offset 10 and width 20 at anchor 100 span 70 to 90.
			x -= _width;
		}

		graphics.setClip( x, y, _width, _height );
		graphics.drawRegion(sheet, _x, _y, _width, _height, transform, x, y, Graphics.LEFT | Graphics.TOP);
	}

	// paints sprite
	public final void paintAnimated( Graphics graphics, int seq, long time, int x, int y, boolean loop, int transform ) {
		try {
			long elapsed = Math.abs(time);
			
			// handle looping of animation
			if ( loop ) {
				// Only loop mode wraps time by the total length; otherwise time past the end
				// keeps the last step.
				elapsed = elapsed % timeline[seq][0];
			}
	
			int i;
			long _time;
			
			// The running sum grows until it passes elapsed, leaving i one past the active step.
			// With durations 100 and 150, elapsed 120 stops at i=2 (step 1) and elapsed 50 at i=1
			// (step 0). Without looping, a later time ends at the last step.
			for( i = 0, _time = 0; _time <= elapsed && i < (timeline[seq].length - 1) >> 1; i ++ ) {
				_time += timeline[seq][ 1 + ( i << 1 ) + 1 ];
			}

			short _sequence = timeline[seq][ 1 + ( (i - 1) << 1 )];
			
			this.paintTransformedSequence( graphics, _sequence, x, y, transform );
		}
		catch(Exception e)
		{
			// Any failure, such as an empty timeline giving step index -1, is printed with the
			// time and nothing is drawn.
			System.out.println(new StringBuffer("Time = ").append(time).toString());
			e.printStackTrace();
		}
	}

	// gets sequence width
	public final int getWidth( int seq, int tr ) {
		short [] _sequence = sequence[seq];
		
		// The result is the horizontal extent of all parts: x=-5 width 10 and x=8 width 4 give min
		// -5, max 15, width 20.
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		
		for( int i = 0; i < _sequence.length/3; i++ )
		{
			short _region = _sequence[ i*3 ];
			short _x = _sequence[ i*3+1 ];
			
			int _width = regions[ (_region << 2) + 2 ] & 0xFF;
			
			minX = Math.min( minX, _x );
			maxX = Math.max( maxX, _x + _width );
		}

		return Math.abs(maxX-minX);
	}

	// gets sequence height
	public final int getHeight( int seq ) {
		short [] _sequence = sequence[seq];
		
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		
		for( int i = 0; i < _sequence.length/3; i++ )
		{
			short _region = _sequence[ i*3 ];
			short _y = _sequence[ i*3+2 ];
			
			int _height = regions[ (_region << 2) + 3 ] & 0xFF;
			
			minY = Math.min( minY, _y );
			maxY = Math.max( maxY, _y + _height );
		}

		return Math.abs(maxY-minY);
	}

	// gets sequence offset
	public final int getOffsetY( int seq ) {
		// This is the y offset of the sequence's first part, so an empty sequence throws here.
		return ( sequence[seq][2] );
	}
}
