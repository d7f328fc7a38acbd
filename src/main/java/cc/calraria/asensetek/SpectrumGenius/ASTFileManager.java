/*
 * Packages measurement folders as AST archives and reads them back. buildASTHeader writes a JSON
 * .ini header into a measurement folder, and buildAST then zips that folder's files into a .ast
 * file inside the same folder through ZipManager. On import, downloadAST copies a content Uri to a
 * local file, unzipAST or checkDataExist extract it, and parseASTHeader checks the extracted
 * header against the calling app. cleanCacheFile and recursiveDelete remove leftover archives and
 * temporary folders.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONObject;

public class ASTFileManager {
    // ast file
    private static final String STR_AST_VERSION = "ast_version";
    private static final String STR_AST_FORMAT = "ast_format";
    private static final String STR_APP_NAME = "app_name";
    private static final String STR_APP_VERSION = "app_version";
    private static final short AST_VERSION = 3;
    // app code
    private static final short SGM_APP_CODE = 11;
    private static final short SGE_APP_CODE = 12;
    private static final short SGT_APP_CODE = 13;
    private static final short SGAL_APP_CODE = 14;
    /**
     * fileName must contain a slash, because the substring calls run before the try and would
     * throw there; the header is named after the parent folder, so "/cache/run42/work" gives
     * tempfileName "/cache/run42", datetimeStr "run42" and writes "/cache/run42/work/run42.ini".
     */
    public void buildASTHeader(String json_format, String app_name, String app_version, String fileName){
        String tempfileName = fileName.substring(0, fileName.lastIndexOf("/"));
        String datetimeStr = tempfileName.substring(tempfileName.lastIndexOf("/") + 1);
        try {
            // ast header
            JSONObject astDataJson = new JSONObject();
            // AST_VERSION is written here so that parseASTHeader can later accept only headers
            // whose version is at most this value.
            astDataJson.put(STR_AST_VERSION, AST_VERSION);
            astDataJson.put(STR_AST_FORMAT, json_format);
            astDataJson.put(STR_APP_NAME, app_name);
            astDataJson.put(STR_APP_VERSION, app_version);
            // create header ini file
            File iniData = new File(fileName + "/" + datetimeStr + ".ini");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(iniData));
            try (OutputStreamWriter myOutWriter =new OutputStreamWriter(bos)) {
                // write header data
                myOutWriter.write(astDataJson.toString());
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the .ini file was
            // written.
            Log.i("ASTFileManager", "buildASTHeader exception=" + e.getMessage());
        }
    }

    public File buildAST(String fileName)
    {
        // The path is split the same way as in buildASTHeader, so "/cache/run42/work" gives entry
        // prefix "run42/metadata" and archive "/cache/run42/work/run42.ast".
        String tempfileName = fileName.substring(0, fileName.lastIndexOf("/"));
        String datetimeStr = tempfileName.substring(tempfileName.lastIndexOf("/") + 1);
        String zipName = datetimeStr + "/metadata";
        // file to be zip
        File currentfolder = new File(fileName);
        // result zip file
        File result = new File(fileName+"/"+datetimeStr+".ast");
        try {
            // build zip manager
            ZipManager zipManager = new ZipManager();
            // perfore zip to generte AST file
            zipManager.zip(currentfolder.listFiles(), zipName, result.getPath());
            // return AST file
            return result;
        } catch (Exception e) {
            Log.i("ASTFileManager", "buildAST exception=" + e.getMessage());
            // A null return means zipping failed and the cause was only logged.
            return null;
        }
    }

    public File unzipAST(Uri _uri, String directory)
    {
        ZipManager zipManager = new ZipManager();
        // Only the Uri's path is used, so the Uri has to point at a local file, such as the one
        // returned by downloadAST.
        return zipManager.unzip(_uri.getPath(), directory);
    }

    public boolean checkDataExist(Uri _uri, String directory)
    {
        File output;
        ZipManager zipManager = new ZipManager();
        // directory is expected to end with a separator, because "temp/" is appended directly to
        // it.
        String temp_directory = directory +"temp/";
        output = zipManager.unzip(_uri.getPath(), temp_directory);
        // The extracted entry's name is read before the temp tree is deleted, and the check then
        // looks for that name directly under directory.
        String fileName = output.getName();
        File file = new File(directory, fileName);
        recursiveDelete(new File(temp_directory));
        return file.exists();
    }

    // returns 0 when the header matches this app and a supported version, otherwise the header's app code (1 if unknown or unreadable)
    public short parseASTHeader(File folder, String app_name)
    {
        File[] fileList = folder.listFiles();
        if (fileList == null ||  fileList.length <= 0)
            return 1;

        // Only the first entry of the extracted folder is searched, and inside it only the first
        // file with an ".ini" extension is read; the break means a parse failure does not lead to
        // trying another .ini.
        for (File datetimeFile: fileList[0].listFiles()) {
            int indexAt = datetimeFile.getName().lastIndexOf('.');
            if(indexAt >= 0 && datetimeFile.getName().substring(indexAt).contains(".ini")) {
                try {
                    FileInputStream fis = new FileInputStream(datetimeFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    reader.close();
                    JSONObject jsonData = new JSONObject(sb.toString());
                    String appName = jsonData.getString("app_name");
                    short appCode = 1;
                    if(appName.equals("SGM"))
                        appCode = SGM_APP_CODE;
                    else if(appName.equals("SGE"))
                        appCode = SGE_APP_CODE;
                    else if(appName.equals("SGT"))
                        appCode = SGT_APP_CODE;
                    else if(appName.equals("SGAL"))
                        appCode = SGAL_APP_CODE;

                    // A header from "SGE" with ast_version 3 returns 12 when app_name is "SGM" and
                    // returns 0 when app_name is "SGE"; with ast_version 4 it returns 12 even for
                    // "SGE".
                    if( jsonData.getInt("ast_version") <= AST_VERSION
                            && jsonData.getString("app_name").equals(app_name))
                        appCode = 0;
                    return appCode;
                } catch (Exception e) {
                    Log.i("ASTFileManager", "parse exception=" + e.getMessage());
                }
                break;
            }
        }
        return 1;
    }

    public Uri downloadAST(Context context, Uri uri, String destFileName)
    {
        File destFile = new File(destFileName);
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             FileOutputStream fileOutputStream = new FileOutputStream(destFileName)) {
            // The stream is copied in 4 KB chunks until read() returns -1 at end of stream, and
            // both streams are closed by try-with-resources.
            byte[] buffer = new byte[4096];
            int len1 = 0;
            while ((len1 = input.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len1);
            }
            return Uri.fromFile(destFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void cleanCacheFile(String filename)
    {
        File currentfolder = new File(filename);
        File[] fileList = currentfolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // only files with an .ast extension
                int index = s.lastIndexOf('.');
                // index > 0 skips names that only start with a dot; only files directly in the
                // folder are deleted, not files in subfolders.
                if( index > 0)
                    return s.substring(index).contains(".ast");
                else
                    return false;
            }
        });
        if(fileList != null)
        {
            for (File file: fileList
            ) {
                file.delete();
            }
        }
    }

    private void recursiveDelete(File file) {
        // listFiles() returns null for plain files, so those are deleted at once; a directory is
        // emptied first because File.delete() cannot remove a non-empty directory.
        if(file.listFiles() == null){
            file.delete();
        }else{
            for(File files : file.listFiles()){
                recursiveDelete(files);
            }
            file.delete();
        }
    }
}
