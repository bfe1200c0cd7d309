/*
 * Loads a language's string table from a resource into two static arrays and decodes single
 * strings from them on demand. load reads an int count followed by that many short offsets, then
 * an int byte count followed by the byte block. If reading fails or either count is zero, it
 * retries once with "en", then refreshes month names, commands and the menu. getString and load
 * are synchronized because they share the static tables, buffer and position.
 */
package unnamed;

import java.io.DataInputStream;

import app.core.CommandBar;
import app.core.MainCanvas;

public final class Localizer {

	/**
	 * Indexed by string id; each entry is a byte offset into stringData, read as unsigned so
	 * values up to 65535 work.
	 */
	private static short[] stringOffsets;
	
	private static byte[] stringData;
	
	/**
	 * Временный буфер для распаковки UTF-8.
	 */
	private static StringBuffer buffer = new StringBuffer( 100 );

	
	/**
	 * Место в массиве (последовательное чтение).
	 */
	private static int position;

	
	/**
	 * Загружает поток данных из файла по заданному языку.
	 * 
	 * @param lang
	 *            код языка
	 */
	public static synchronized void load( String lang ) {
		
		DataInputStream locaFile = null;
		
		{
			if ( "en-AU".equals( lang ) ) {
				lang = "en-NZ";
			}
		}
		
		int succ = 0;

		int offsetCount;
		short[] offsetTable = null;
		byte[] allStrings = null;
		int stringsCount;
		
		for ( int i = 1; i <= 2; i++ ) {
			try {

				// путь к файлу локализации
				locaFile = new DataInputStream( ResourceArchive.openResource( "/" + lang + ".lang" ) );
				
				// итоговые массивы данных
				offsetCount = locaFile.readInt();
				offsetTable = new short[ offsetCount ];

				// таблица смещений строк
				for ( int s = 0; s < offsetCount; s++ ) {
					offsetTable[ s ] = locaFile.readShort();
				}
				
				stringsCount = locaFile.readInt();

				allStrings = new byte[ stringsCount ];
				
				// read may return fewer bytes than asked, so loop until the block is full.
				for ( int st = 0; st < stringsCount; ) {
					st += locaFile.read( allStrings, st, stringsCount - st );
				}

				// Empty tables count as failure, so the "en" fallback runs.
				succ = offsetCount > 0 && stringsCount > 0 ? 1 : 0;
			} catch ( Throwable e ) {
				AnimatedValue.logError( "L.iM", e );
			} finally {
				try {
					locaFile.close();
				} catch ( Throwable e ) { }
			}
			
			if ( succ == 0 ) {
				lang = "en";
			}
			
			// At most two attempts: the requested language, then "en".
			if ( succ != 0 || i >= 2 ) {
				break;
			}
		}

		// Otherwise the previously loaded tables stay in use.
		if ( offsetTable != null && allStrings != null ) {
			Localizer.stringData = allStrings;
			Localizer.stringOffsets = offsetTable;
		} // if
		
		DateFormatter.loadMonthNames();
		CommandBar.createCommands();
		MainCanvas.refreshMenu();
	}

	
	public static synchronized String getString( int offset ) {
		
		buffer.setLength( 0 );
		
		try {
			
			// получение смещения строки в массиве и обновление глобальной переменной
			position = stringOffsets[ offset ] & 0xffff;
			
			// загрузка строки, если позиция в пределах массива
			if ( position < stringData.length ) {

				// чтение длины строки
				int msb = stringData[ position++ ] & 0xff;
				int lsb = stringData[ position++ ] & 0xff;
				// Big-endian byte count, e.g. 0x01,0x02 gives 258 bytes.
				int len = ( msb << 8 ) | lsb;
				
				// разбор строки
				for ( int bufferPos = position + len; position < bufferPos; ) {
					
					int c = stringData[ position++ ] & 0xff;
					
					// Below 0x80 is one byte; below 0xE0 takes one continuation byte, e.g.
					// 0xD0,0xB0 gives 0x430; below 0xF0 takes two; otherwise three.
					if ( c >= 0x80 )
						if ( c < 0xe0 )
							c = ( c & 0x1f ) << 6 | ( stringData[ position++ ] & 0xff & 0x3f );
						else if ( c < 0xf0 )
							c = ( c & 0xf ) << 12 | ( stringData[ position++ ] & 0xff & 0x3f ) << 6 | ( stringData[ position++ ] & 0xff & 0x3f );
						else
							c = ( c & 0x07 ) << 18 | ( stringData[ position++ ] & 0xff & 0x3f ) << 12 | ( stringData[ position++ ] & 0xff & 0x3f ) << 6 | ( stringData[ position++ ] & 0xff & 0x3f );
					
					buffer.append( (char) c );
					
				} // for
				
			} // if
		} catch ( Throwable e ) { }
		
		// After an error, returns whatever was decoded so far, possibly empty.
		return buffer.toString();
	} // getString()


}
