/*
 * Packs a set of files into a zip archive under one top-level folder entry, and unpacks zip
 * archives into a destination directory. zip writes a directory entry "zippedName/" and then one
 * entry per input file, named by its last path segment. It streams the data through a byte buffer
 * of BUFFER bytes. unzip reads the entries in order and skips any whose canonical path falls
 * outside destDir. It recreates directories and files, and returns a folder derived from the
 * directories it created. Both methods catch every exception and log its message. On failure zip
 * still returns a File for zippedPath, while unzip returns null.
 */
package cc.calraria.asensetek.SpectrumGenius.migration;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ASZipManager
{
	private static ASZipManager instance;
    private static final int BUFFER = 80000;
	static final String STRING_SLASH = "/";



    private ASZipManager()
    {

    }

	public static ASZipManager getInstance()
	{
		if (instance == null)
		{
			instance = new ASZipManager();
		}

		return instance;
	}

    public File zip(File[] files, String zippedName, String zippedPath)
    {
        ZipEntry entry;
        byte[] data;
        int count;



        try (FileOutputStream fos = new FileOutputStream (zippedPath);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos)))
        {
            data = new byte[BUFFER];

            // The explicit directory entry makes every following entry sit under one folder named
            // zippedName when the archive is extracted.
            entry = new ZipEntry(zippedName + STRING_SLASH);

            out.putNextEntry(entry);

            for (int srcIndex = 0; srcIndex < files.length; srcIndex++)
            {
                String originFilePath = files[srcIndex].getPath();
                // Keeps the text after the last '/', so "/a/b/product.png" becomes "product.png".
                // Two inputs with the same file name give a duplicate entry, which ZipOutputStream
                // rejects by throwing; that ends the archive at that point.
                String originFileName = originFilePath.substring(originFilePath.lastIndexOf("/") + 1);
                FileInputStream fi = new FileInputStream(files[srcIndex]);
                try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER))
                {
                    entry = new ZipEntry(zippedName + STRING_SLASH + originFileName);

                    out.putNextEntry(entry);

                    while ((count = origin.read(data, 0, BUFFER)) != -1)
                    {
                        out.write(data, 0, count);
                    }
                }
            }
        }
        catch(Exception e)
        {
            Log.i("zip", "exception: " + e.getMessage());
        }

        // Returned whether or not writing succeeded, so this value alone doesn't show that the
        // archive is complete.
        return new File(zippedPath);
    }

    /**
     * destDir is joined to entry names by plain concatenation, so it must end with a separator.
     * With "/x/out/" and entry "pkg/a.txt" the file lands at "/x/out/pkg/a.txt", and the check
     * below compares it against "/x/out/".
     */
    public File unzip(String zipFilePath, String destDir)
    {
        File extractedFolder = null;

        dirChecker(destDir);

        try
        {
            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze;
            String destCanonicalPath = new File(destDir).getCanonicalPath();

            byte data[] = new byte[BUFFER];

            while ((ze = zis.getNextEntry()) != null)
            {
                File parentFile;

                // Skip entries that would resolve outside the destination folder. The separator
                // keeps a sibling such as "/x/out2" from passing as inside "/x/out".
                if(!new File(destDir + ze.getName()).getCanonicalPath().startsWith(destCanonicalPath + File.separator))
                {
                    continue;
                }

                if(ze.isDirectory())
                {
                    File fmd = new File(destDir + ze.getName());

                    if(fmd.exists())
                    {
                        // Leaves the whole loop, not just this entry, so entries after an already
                        // existing directory are not extracted; extractedFolder keeps its earlier
                        // value.
                        break;
                    }

                    dirChecker(destDir + ze.getName());
                    // For entry "pkg/" under "/x/out/", the new directory is "/x/out/pkg", so the
                    // recorded folder is destDir itself.
                    extractedFolder = fmd.getParentFile();
                }
                else
                {
                    File targetFile = new File(destDir + ze.getName());

                    parentFile = targetFile.getParentFile();

                    if(parentFile != null)
                    {
                        if(!parentFile.exists())
                        {
                            parentFile.mkdirs();
                            // Set only when this call created the parent. For "pkg/a.txt" under
                            // "/x/out/" that gives "/x/out"; later entries overwrite it, so the
                            // last directory created decides the result.
                            extractedFolder = parentFile.getParentFile();
                        }
                    }

                    FileOutputStream fout = new FileOutputStream(destDir + ze.getName());

                    int count;

                    while ((count = zis.read(data, 0, BUFFER)) != -1)
                    {
                        fout.write(data, 0, count);
                    }

                    zis.closeEntry();
                    fout.close();

                }

            }

            zis.close();
        }
        catch(Exception e)
        {
            Log.i("unzip", "exception: " + e.getMessage());

            // Any failure part-way discards the folder found so far, even if some entries were
            // already written.
            extractedFolder = null;
        }

        return extractedFolder;
    }

    /**
     * mkdirs runs only when the path is not already a directory, and its result is unchecked; if a
     * regular file sits at that path, creation fails and later writes into it fail too.
     */
    private void dirChecker(String dirPath)
    {
        File f = new File(dirPath);

        if(!f.isDirectory())
        {
            f.mkdirs();
        }
    }
}
