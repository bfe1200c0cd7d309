/*
 * Reads a packed archive: file baseName + "0" maps names to entries, and each entry points to a
 * group file, baseName plus the group number, and to an offset inside that file. Only one group's
 * bytes are held at a time; lookupOffset switches groups when needed, and openStream and loadImage
 * read a 4-byte big-endian length at the offset, followed by the data. Static helpers build
 * gradient images, blend ARGB colors and open or read class-path resources.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import app.core.AppBase;
import app.core.Marker;

/**
 * Работает с архивом графических данных - картинок и шрифтов.
 */
public class ResourceArchive {

	/**
	 * Maps a name to an Integer entry with the group in the top 8 bits and the offset in the low
	 * 24; null when nothing was loaded.
	 */
	private Hashtable index;
	
	/**
	 * Bytes of the current group file, replaced when a lookup needs another group.
	 */
	private byte[] cachedData;
	
	private int cachedGroup;
	

	private String baseName;

	/**
	 * Загружает данные об архиве.
	 */
	public ResourceArchive( String baseName ) {
		this.baseName = baseName;
		
		InputStream is = null;
		DataInputStream dis = null;
		
		try {
			is = new ByteArrayInputStream( readResourceBytes( baseName + "0" ) );
			dis = new DataInputStream( is );
			// Index layout: an int count, then count pairs of a UTF name and an int entry.
			int size = dis.readInt();
			index = new Hashtable( size );
			while ( size > 0 ) {
				String name = dis.readUTF();
				int offset = dis.readInt();
				index.put( name, new Integer( offset ) );
				size--;
			} // while
		} catch ( Exception e ) {
			AnimatedValue.logError( "RR.RR", e );
		} finally {
			try { is.close(); } catch ( Exception e ) { AnimatedValue.logError( "RR.RR2", e ); }
			try { dis.close(); } catch ( Exception e ) { AnimatedValue.logError( "RR.RR3", e ); }
		} // try
	}

	/**
	 * Возвращает true, если ресурс содержится в архиве.
	 * 
	 * @param resourceName
	 */
	public final boolean contains( String resourceName ) {
		if ( index.get( resourceName ) != null ) {
			return true;
		}
		return false;
	} // contains()

	/**
	 * Возвращает смещение ресурса в массиве байтов.
	 * 
	 * @param resourceName
	 *            - имя ресурса
	 */
	private int lookupOffset( String resourceName ) {
		if ( index == null ) {
			return -1;
		}
		
		int entry;
		
		try {
			Integer offset = (Integer) index.get( resourceName );
			
			entry = offset;
			
			// Example: entry 0x02000010 loads baseName + "2" unless it is already cached, then
			// returns offset 0x10.
			if ( cachedGroup != ( entry >>> 24 ) ) {
				// Both fields are cleared first, so a failed load does not leave the old group
				// marked as current.
				cachedData = null;
				cachedGroup = 0;
				cachedData = readResourceBytes( baseName + ( entry >>> 24 ) );
				cachedGroup = ( entry >>> 24 );
			}
		} catch ( Exception e ) {
			// An unknown name gives a null entry, which ends up here just as a failed load does,
			// and both report -1.
			cachedData = null;
			cachedGroup = 0;
			AnimatedValue.logError( "RR.gRI@" + resourceName, e );
			return -1;
		} // try
		
		return entry & 0xffffff;
		
	}

	
	private int readIntAt( int at ) {
		// Big-endian: the bytes 00 00 01 2C give 300.
		return ( ( cachedData[ at ] & 0xff ) << 24 ) + ( ( cachedData[ at + 1 ] & 0xff ) << 16 ) + ( ( cachedData[ at + 2 ] & 0xff ) << 8 ) + ( ( cachedData[ at + 3 ] & 0xff ) << 0 );
	}

	
	/**
	 * Извлекает данные ресурса из массива.
	 */
	public final InputStream openStream( String resourceName ) {
		InputStream is = null;
		int source;
		
		try {
			// The stream covers picSize bytes after the length prefix and reads the group array
			// itself, so it still works after the cache moves to another group.
			if ( ( source = lookupOffset( resourceName ) ) != -1 ) {
				// определим длину картинки
				int picSize = readIntAt( source );
				
				try {
					is = new ByteArrayInputStream( cachedData, source + 4, picSize );
				} catch ( Exception e ) {}
			} // try
		} catch ( Exception e ) {
			AnimatedValue.logError( "RR.gRS", e );
		} // try
		
		return is;
	} // openStream()
	

	/**
	 * Извлекает данные ресурса из массива.
	 */
	public final Image loadImage( String resourceName ) {
		int source;
		Image img;
		
		try {
			if ( ( source = lookupOffset( resourceName ) ) != -1 ) {
				// определим длину картинки
				int picSize = readIntAt( source );
				
				try {
					// Decodes straight from the cached group; a decode failure is logged and gives
					// null.
					img = Image.createImage( cachedData, source + 4, picSize );
				} catch ( Exception e ) {
					AnimatedValue.logError("RR.gRI", e );
					return null;
				} // try
			} else {
				return null;
			} // if
		} catch ( Exception e ) {
			return null;
		}
		
		return img;
	} // loadImage()


	/**
	 * The next lookup in a nonzero group reads its file again.
	 */
	public final void clearCache() {
		cachedData = null;
		cachedGroup = 0;
	}

	
	/**
	 * index stays null, so lookupOffset reports -1 for every name.
	 */
	public ResourceArchive()
	{
	}


	/**
	 * Создает картинку с вертикальным градиентом.
	 */
	public static Image createGradientImage( int width, int height, int colorTop, int colorBot ) {
		Image image = null;
		try {
			int[] data = new int[ width * height ];
			int lineSize = width;

			for ( int i = 0; i < height; i++ ) {
				// Weight 256 * (i + 1) / height: with height 4 the rows get 64, 128, 192 and 256,
				// so the last row is exactly colorBot.
				int color = blendColor( colorTop, colorBot, 256 * ( i + 1 ) / height );
				int endPos = lineSize * i + width;
				for ( int x = lineSize * i; x < endPos; ) {
					data[ x++ ] = color;
				}
			} // for

			// Alpha is processed unless both colors are fully opaque.
			image = Image.createRGBImage( data, width, height, ( colorTop & colorBot ) >>> 24 != 255 );
		} catch ( Throwable e ) {
			AnimatedValue.logError( "cIGH", e );
		} // try
		
		System.gc();
		
		// After any failure, including an Error, a blank mutable image of the same size is
		// returned.
		if ( image == null ) {
			image = Image.createImage( width, height );
		}
		
		return image;
	}


	/**
	 * Смешивает два "пикселя" для сглаживания.
	 */
	public static int blendColor( int colorTop, int colorBot, int weight ) {
		int aTop = colorTop >>> 24;
		int aBot = colorBot >>> 24;
		
		int rTop = colorTop >> 16 & 0xff;
		int rBot = colorBot >> 16 & 0xff;
		
		int gTop = colorTop >> 8 & 0xff;
		int gBot = colorBot >> 8 & 0xff;
		
		int bTop = colorTop & 0xff;
		int bBot = colorBot & 0xff;

		// Среди всего 256 шагов
		if ( weight < 0 ) weight = 0;
		// Weight is clamped to 0..256; at 256 the result is colorBot.
		if ( weight > 256 ) weight = 256;
		int inverse = 256 - weight;
		
		// Example: a red channel from 0 to 255 at weight 128 gives (0 * 128 + 255 * 128) >> 8 =
		// 127.
		int aRes = ( aTop * inverse + aBot * weight ) >> 8;
		int rRes = ( rTop * inverse + rBot * weight ) >> 8;
		int gRes = ( gTop * inverse + gBot * weight ) >> 8;
		int bRes = ( bTop * inverse + bBot * weight ) >> 8;
		
		if ( aRes < 0 ) aRes = 0;
		if ( aRes > 255 ) aRes = 255;
		if ( rRes < 0 ) rRes = 0;
		if ( rRes > 255 ) rRes = 255;
		if ( gRes < 0 ) gRes = 0;
		if ( gRes > 255 ) gRes = 255;
		if ( bRes < 0 ) bRes = 0;
		if ( bRes > 255 ) bRes = 255;

		return ( aRes << 24 ) | ( rRes << 16 ) | ( gRes << 8 ) | bRes;
	}


	/**
	 * Возвращает true, если такой класс существует. J2ME.
	 */
	public static boolean classExists( String className ) {
		try {
			Class.forName( className );
			return true;
		} catch ( ClassNotFoundException e ) {
			return false;
		} // try
	}

	
	/**
	 * Стандартный метод однокомандного открытия потока как ресурса.
	 */
	public static InputStream openResource( String name ) {
		InputStream is = null;
		
		try {
			// The name is resolved relative to the platform object's class; a missing resource
			// gives null.
			Marker platform = AppBase.getPlatform();
			is = platform.getClass().getResourceAsStream( name );
		} catch ( Exception e ) {
			AnimatedValue.logError( "lTF:" + name, e );
		}
		
		return is;
	} // openResource()

	
	/**
	 * Загружает простейший архив из ресурсов.
	 * 
	 * @param name
	 */
	private static byte[] readResourceBytes( String name ) {
		byte[] bytes = null;
		InputStream is = null;

		try {
			is = openResource( name );
			DataInputStream dis = new DataInputStream( is );

			// Each file starts with its own int length, which sizes the returned array.
			int size = dis.readInt();
			bytes = new byte[ size ];

			// Loops because one read may return fewer bytes than asked.
			for ( int i = 0; i < size; ) {
				i += dis.read( bytes, i, size - i );
			}

			dis.close();
		} catch ( Exception e ) {
			// Any failure, such as a null stream, is logged and gives null.
			bytes = null;
			AnimatedValue.logError( "rWD: " + name, e );
		} //try

		try {
			if ( is != null ) {
				is.close();
			}
		} catch ( Exception e2 ) { } //try

		return bytes;
	}

}
