/*
 * Imports a data package opened through the starting intent into trial records, running the work
 * on an AsyncTask behind a progress dialog. onCreate reads the count of earlier successful imports
 * from PREF_IMPORT_TIMES. When S.getIsEnableAST() is false and this import would be the sixth or
 * later, it shows a purchase message instead. importData turns the Uri into a local file, unzips
 * it with ASTFileManager and reads its header code, then either imports the first folder's files
 * through ImportTrial or reports which other app the package belongs to. The returned ErrorCode
 * picks the message, and each dialog's OK returns to MainActivity.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportDataActivity extends BaseActivity{
	
	/**
	 * Header codes that mark packages from other apps; only code 0 is imported here.
	 */
	private static final short SGM_APP_CODE = 11;
	private static final short SGE_APP_CODE = 12;
	private static final short SGT_APP_CODE = 13;
	private static final short SGAL_APP_CODE = 14;
	
	private ASTFileManager mAstManager;
	private ImportTrial mImportTrial;
	
	/**
	 * Outcome of importData: None is the only success, and ImportFail is the result of every early
	 * return and of any exception.
	 */
	private enum ErrorCode
	{
		ImportFail,DataExist,ImportSGMFile,ImportSGEFile,ImportSGTFile,ImportSGALFile,None
	}

	private String TAG = "ImportDataActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mAstManager = new ASTFileManager();
		mImportTrial = new ImportTrial();
		
		// The stored count holds successful imports only, and importTimes is the count this import
		// would make. Example: a stored 5 gives 6, which is over 5 and blocked unless AST is
		// enabled.
		int rq_time = S.pref.getInt("PREF_IMPORT_TIMES", 0);
		rq_time++;
		final int importTimes = rq_time;
		
		boolean isEnableAST = S.getIsEnableAST();
		Log.i("importData", "isEnableAST=" + isEnableAST + " importTimes=" + importTimes);
		
		
		if(!isEnableAST && importTimes> 5)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			
			alertDialog.setTitle(R.string.label_attention);
			alertDialog.setMessage(R.string.message_buy_ast);
			alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ImportDataActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			alertDialog.show();
		}
		else{
			final ProgressDialog hud = ProgressDialog.show(this, null, getString(R.string.message_import));
			
			(new AsyncTask<Void, Void, Void>() {
	
				private ErrorCode mErrorCode = ErrorCode.None;
				
				@Override
				protected Void doInBackground(Void... params) {
					Intent intent = getIntent();
					Uri uri = intent.getData();
					
					// Runs on the background thread; onPostExecute reads mErrorCode on the UI
					// thread after this returns.
					mErrorCode = importData(uri);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					hud.dismiss();
					int iMsg = 0;
					if (mErrorCode.equals(ErrorCode.ImportFail)) {
						iMsg = R.string.error_failed_to_import;
					}
					else if(mErrorCode.equals(ErrorCode.DataExist)){
						iMsg = R.string.error_data_exists;
					}
					else if(mErrorCode.equals(ErrorCode.ImportSGMFile)){
						iMsg = R.string.message_Fail_to_import_SGM_file;
					}
					else if(mErrorCode.equals(ErrorCode.ImportSGEFile)){
						iMsg = R.string.message_Fail_to_import_SGE_file;
					}
					else if(mErrorCode.equals(ErrorCode.ImportSGTFile)){
						iMsg = R.string.message_Fail_to_import_SGT_file;
					}
					else if(mErrorCode.equals(ErrorCode.ImportSGALFile)){
						iMsg = R.string.message_Fail_to_import_SGAL_file;
					}
					else {
						// Only success stores the incremented count, so failed or rejected imports
						// don't use up the allowance.
						iMsg = R.string.message_import_success;
						SharedPreferences.Editor editor = S.pref.edit();
						editor.putInt("PREF_IMPORT_TIMES", importTimes);
						editor.commit();
					}
					
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ImportDataActivity.this);
					
					alertDialog.setTitle("");
					alertDialog.setMessage(iMsg);
					alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ImportDataActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
					alertDialog.show();
				}
	
			}).execute();
		}
	}

    private ErrorCode importData(Uri uri)
    {
       
    	// Starts as failure; only the header-code branches below replace it.
    	ErrorCode errCodeResult = ErrorCode.ImportFail;
    	
    	if (uri == null) {
    		return errCodeResult;
    	}
       
        String scheme = uri.getScheme();
        
        File metadata = null;

        // For content URIs, the provider's display name is used to build a file path under
        // external storage.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            String name = null;
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // The provider's display-name column is taken as the file name.
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = nameIndex < 0 ? null : cursor.getString(nameIndex);
                }
            } finally {
                if (cursor != null) { cursor.close(); }
            }

            if (name == null) {
            	
            	return errCodeResult;
            }

            File storageDir = Environment.getExternalStorageDirectory();
            name = storageDir.getAbsolutePath() + "/" + name;
            
            try {
            	String storagePath = storageDir.getCanonicalPath();
            	if (!storagePath.endsWith(File.separator)) {
            		storagePath = storagePath + File.separator;
            	}
            	// Rejects names whose canonical path falls outside the storage directory, such as
            	// names with ../ segments. The added separator stops a sibling like /a/bc from
            	// passing a prefix test against /a/b.
            	if (!new File(name).getCanonicalPath().startsWith(storagePath)) {
            		return errCodeResult;
            	}
            } catch (IOException e) {
            	return errCodeResult;
            }
            
            // Content URIs are first copied to a local file, which is then unzipped
            uri = mAstManager.downloadAST(ImportDataActivity.this, uri, name);
            
            if (uri == null) {
            	
            	return errCodeResult;
            }
        }

        // For content URIs scheme still holds the original value while uri now points at the
        // copied file, so both schemes unzip from uri.
        if (ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme)) {
        	try {
                String targetFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpectrumGenius/metadata/";
                // A package that is already present stops with DataExist before anything is
                // unzipped.
                if (mAstManager.checkDataExist(uri, targetFolder)) {
                    return ErrorCode.DataExist;
                }
                metadata = mAstManager.unzipAST(uri, targetFolder);
                Log.i(TAG, "unzipFolder...");
                
                File[] versionFolders = metadata.listFiles();
                
                if (versionFolders != null && versionFolders.length > 0) {
                	// Code 0 is imported, codes 11 to 14 map to their ErrorCode, and any other
                	// value leaves ImportFail.
                	short appCode = mAstManager.parseASTHeader(metadata, "SGM");
                	
                	if (appCode==0) {
						// Only the first entry that listFiles returns is imported, and that method
						// gives no order guarantee.
						File trial = versionFolders[0];
						
						File[] filesByTrial = trial.listFiles();
			           	
						int iTrialNumber = filesByTrial.length;
						
						File IRFile = null; 
						File imageFile = null; 
						File txtFile = null;
						
						for (int iTN = 0; iTN < iTrialNumber; iTN++) {
							
							File fileByTrial = filesByTrial[iTN];
							// Files are sorted by the text from their last dot; when several share
							// a type the last one listed wins, and a type with no file stays null.
							int iFileType = fileByTrial.getName().lastIndexOf('.');
							String fileType = fileByTrial.getName().substring( iFileType );
							
							if( fileType.contains(".txt") ){
								txtFile = fileByTrial;
							}
							else if( fileType.contains(".png") ){
								imageFile = fileByTrial;
							}
							else if( fileType.contains(".ini") ){
								IRFile = fileByTrial;
							}
						}
						
						if(imageFile != null)
						{
							// The trial is given a copy made in a new file from
							// UtilImageProcess.createImageFile, not the unzipped image.
							File croppedImage = UtilImageProcess.createImageFile(this);
							copyfile(imageFile, croppedImage);
							imageFile = croppedImage;
						}
						
						mImportTrial.ImportTrialByFile(IRFile, txtFile, imageFile);
						
						errCodeResult = ErrorCode.None;
					}
					else if(appCode == SGM_APP_CODE)
					{
						errCodeResult = ErrorCode.ImportSGMFile;
					}
					else if(appCode == SGE_APP_CODE)
					{
						errCodeResult = ErrorCode.ImportSGEFile;
					}
					else if(appCode == SGT_APP_CODE)
					{
						errCodeResult = ErrorCode.ImportSGTFile;
					}
					else if(appCode == SGAL_APP_CODE)
					{
						errCodeResult = ErrorCode.ImportSGALFile;
					}
					
                }
				
            } catch (Exception e) {
            	// Failures in unzipping, header parsing or the trial import are logged and leave
            	// the result at ImportFail.
            	Log.i("importData", "exception=" + e.getMessage());
            }
        }
        return errCodeResult;
    }
    
    
    /**
     * Copies in 1 KB chunks. Errors are printed and thrown on, so the import fails instead of
     * going on with whatever was written.
     */
    private static void copyfile(File srFile, File dtFile) throws IOException {
        // try-with-resources closes both streams even when a read or write throws; read returns -1
        // at end of file, which ends the loop.
        try (InputStream in = new FileInputStream(srFile);
             OutputStream out = new FileOutputStream(dtFile)) {

          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
          }
          System.out.println("File copied.");
        }
        catch(FileNotFoundException ex){
          System.out.println(ex.getMessage());
          throw ex;
        }
        catch(IOException e){
          System.out.println(e.getMessage());
          throw e;
        }
      }
}
