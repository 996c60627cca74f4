/*
 * Opens classpath resources by name with a leading slash, as an Image that is null on IOException
 * or as a DataInputStream that is null on any exception.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
	public static Image loadImage(String fileName) {
		try {
		    fileName = "/" + fileName;

			return Image.createImage(fileName);

		} catch (IOException e) {
			return null;
		}
	}
  
	public final DataInputStream open(String fileName) {
		try {
		    fileName = "/" + fileName;
			
			return new DataInputStream( getClass().getResourceAsStream(fileName) );
		} catch (Exception e) {

		}
		
		return null;
	}
}
