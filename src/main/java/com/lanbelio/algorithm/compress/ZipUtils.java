/*
 * Builds ZIP archives. One method wraps a byte array as a single in-memory entry. The other walks
 * a directory through IoUtils.foreachFile and writes each file as an entry named by its path below
 * that directory. Errors are printed and not rethrown.
 */
package com.lanbelio.algorithm.compress;

import com.lanbelio.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils 
{
	static public final String TAG = "ZipUtils";
	
	public static byte[] compress(byte[] buf)
	{		
		ByteArrayOutputStream out = new ByteArrayOutputStream(0);
		ZipOutputStream zout = new ZipOutputStream(out);
		
		try
		{
			// The entry name is always "data". If writing fails, the partial archive bytes are
			// still returned.
			zout.putNextEntry(new ZipEntry("data"));
			zout.write(buf);
			zout.closeEntry();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				zout.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// This is read after zout.close(), so the bytes include the archive's central directory.
		return out.toByteArray();
	}
	
	public static void compress(File filesDir, File cDir) 
	{
		FileOutputStream fos = null;
		
		try 
		{
			fos = new FileOutputStream(cDir);
			
			final ZipOutputStream zipOutputStream = new ZipOutputStream(fos);
			final String baseDir = filesDir.getPath();
			
			IoUtils.foreachFile(filesDir, new IoUtils.ForeachFileHandler()
			{
				@Override
				public boolean handle(File file) 
				{
					String path = file.getAbsolutePath();
					
					// Strips the base directory prefix; with base /a/files and file
					// /a/files/x/y.txt the entry is named "/x/y.txt".
					path = path.substring(baseDir.length());
					
					ZipEntry zEntry = new ZipEntry(path);
					
					byte[] buffer = IoUtils.input(file);
					
					try 
					{
						zipOutputStream.putNextEntry(zEntry);
						zipOutputStream.write(buffer);
						zipOutputStream.closeEntry();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
									
					return true;
				}
			});
			
			// Closing the zip stream writes the central directory and closes fos. The finally
			// block closes fos when an exception skips this line.
			zipOutputStream.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fos != null)
				{
					fos.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
