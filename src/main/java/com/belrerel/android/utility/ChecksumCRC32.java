/*
 * Computes CRC-32 checksums with java.util.zip. The file methods stream the whole file through a
 * CheckedInputStream, which updates the CRC as bytes are read. On failure they print a stack trace
 * and yield false or an empty string.
 */
package com.belrerel.android.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class ChecksumCRC32 {


	/**
	 * Returns true only when the file's CRC equals old; a missing or unreadable file gives false.
	 * It also prints the checksum, byte length and path to standard output.
	 */
	public static boolean doChecksum(String fn, long old)
	{
		try {   
			CheckedInputStream check = null ;
			try {
				check = new CheckedInputStream( new FileInputStream(fn), new CRC32() );
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			try {
				File file = new File(fn);
				final long size = file.length();
				byte[] buf = new byte[128];
				// Reading to end of stream (-1) is what feeds every byte into the CRC; the buffer
				// contents are discarded.
				while( check.read(buf) >= 0 ){}
				Long sum_new = check.getChecksum().getValue();
				System.out.println(sum_new + " " + size + " " + fn);
				return sum_new == old;
			} catch( FileNotFoundException e ) {
				e.printStackTrace();
			} finally {
				check.close();
			}
		} catch( IOException e ) {
			e.printStackTrace();
		}
		return false;
	}

	public String getCRC32(String fileName){

		return getCRC32( new File(fileName) );

	}

	public static String getCRC32(File file){

		CheckedInputStream check = null ;
		Long sum_new = 0L;
		try {   
			try {
				check = new CheckedInputStream( new FileInputStream(file), new CRC32() );
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "";
			}
			try {
				byte[] buf = new byte[128];
				while( check.read(buf) >= 0 ){}
				sum_new = check.getChecksum().getValue();
				// toHexString drops leading zeros, so a checksum of 0x00ABCDEF returns "abcdef",
				// not "00abcdef".
				return Long.toHexString(sum_new);
			} catch( FileNotFoundException e ) {
				e.printStackTrace();
			} finally {
				check.close();
			}
		} catch( IOException e ) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getCRC32String(String inputstring) {               
		
	    CRC32 crc = new CRC32(); 


	    // Hashes the text's bytes in the platform default charset.
	    crc.update( inputstring.getBytes() );

	    return( Long.toHexString( crc.getValue() ) );

	}

}
