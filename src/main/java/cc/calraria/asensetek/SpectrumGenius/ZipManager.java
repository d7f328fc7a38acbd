/*
 * Packs files into a zip and extracts zips into a folder. zip puts every file flat under a single
 * folder entry named srcFolder. unzip writes every entry below location, and a path check rejects
 * entries that resolve outside it. When a directory entry already exists, unzip finds a free
 * numbered prefix, and that entry and all later ones are written under it. Both methods catch and
 * log any exception rather than throwing.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager {
  /**
   * Size of the copy buffer, also used as the BufferedInputStream size.
   */
  private static final int  BUFFER  = 80000;

  public File zip(File[] files, String srcFolder, String destZipFile) {
    try  {
      FileOutputStream fos = new FileOutputStream(destZipFile);
      ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(fos));
      byte data[] = new byte[BUFFER];

      // The trailing slash makes this a directory entry that holds all the files.
      ZipEntry entry = new ZipEntry(srcFolder+"/");        
      zip.putNextEntry(entry);

      for (int i=0; i<files.length; i++) {

        String orgPath = files[i].getPath();
        // Only the last path segment is kept, so two input files with the same name give a
        // duplicate entry. putNextEntry then throws and the catch below ends the zip.
        String filename = orgPath.substring(orgPath.lastIndexOf("/")+1);
        
        FileInputStream fi = new FileInputStream(files[i]);
        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

        entry = new ZipEntry(srcFolder + "/" + filename);
        zip.putNextEntry(entry);
        int count;

        while ((count = origin.read(data, 0, BUFFER)) != -1) {
          zip.write(data, 0, count);
        }
        origin.close();
      }

      zip.close();
    }
    catch(Exception e)
    {
      Log.i("zip", "exception: " + e.getMessage());
    }
    // The File is returned whether or not zipping succeeded.
    return new File(destZipFile);
  }

  public File unzip(String zipFile, String location) { //解壓縮
    File f = null; 
    int size;
    // 0 means no prefix; otherwise its decimal digits go between location and each entry name.
    int firstDirFlag=0;
    
    dirChecker(location);
    
    try (FileInputStream fin = new FileInputStream(zipFile);
         ZipInputStream zin = new ZipInputStream(fin)) {
      ZipEntry ze = null;
      byte[] buffer = new byte[BUFFER];
      while ((ze = zin.getNextEntry()) != null) {

        File unzipFile=null;
        
        if ( firstDirFlag == 0 ) {
	        // location, prefix and name are joined as plain strings, so location should end with a
	        // separator.
	        unzipFile = entryFile(location, "", ze.getName());
        } else {
        	unzipFile = entryFile(location, String.valueOf(firstDirFlag), ze.getName());
        }
        
        if(ze.isDirectory())  { //確認是目錄或檔案
          // For location "/x/" and an existing "data/", the next candidate is "/x/1data/", then
          // "/x/2data/", and so on.
          if(unzipFile.exists()) {
            // Find a free numbered prefix; later entries use the same prefix
            for ( firstDirFlag=1 ; firstDirFlag<10 ; firstDirFlag++ ) {
            	unzipFile = entryFile(location, String.valueOf(firstDirFlag), ze.getName());
            	if ( !unzipFile.exists() ) {
            		break;
            	}
            }
            
       		dirChecker(unzipFile.toString());
          } else {
        	dirChecker(entryFile(location, "", ze.getName()).getPath());
          }
          
          // The method's result is the parent of the last directory entry, or of a folder made for
          // a file entry below.
          f = unzipFile.getParentFile();
        } else {
          File parentFile = unzipFile.getParentFile();
          
          // Parent folders are created here for file entries whose directory entry has not
          // appeared yet.
          if ( parentFile != null ) {
	          if ( !parentFile.exists() ) {
	        	  parentFile.mkdirs();
	        	  f = parentFile.getParentFile();
	          }
          }

          FileOutputStream fout = null;
          
          // The file goes under the same prefix chosen for the directory, so it lands inside the
          // renamed folder.
          if ( firstDirFlag == 0 ) {
        	  fout = new FileOutputStream(entryFile(location, "", ze.getName()));
          } else {
        	  fout = new FileOutputStream(entryFile(location, String.valueOf(firstDirFlag), ze.getName()));
          }
          
          try {
            while ((size = zin.read(buffer, 0, BUFFER)) != -1) {
              fout.write(buffer, 0, size);
            }
          } finally {
            fout.close();
          }

          zin.closeEntry();
        }
      }

      return f;
    } catch(Exception e) {
      Log.i("unzip", "exception: " + e.getMessage());
      return null;
    }
  }
  /**
   * Compares canonical paths to keep entries inside location. With location "/x/" the name "../y"
   * resolves to "/y" and throws, which makes unzip return null.
   */
  private File entryFile(String location, String prefix, String name) throws IOException {
    File file = new File(location + prefix + name);
    String base = new File(location).getCanonicalPath();
    String path = file.getCanonicalPath();
    if (!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
      throw new IOException("Entry is outside of the target folder: " + name);
    }
    return file;
  }

  /**
   * Creates the whole directory chain unless the path is already a directory.
   */
  private void dirChecker(String dir) {
    File f = new File(dir);
    if(!f.isDirectory()) {
      f.mkdirs();
    }
  }
}
