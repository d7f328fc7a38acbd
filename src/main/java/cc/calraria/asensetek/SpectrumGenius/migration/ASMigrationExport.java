/*
 * Prepares per-trial export folders under the public Documents directory, in a subfolder named by
 * MIGRATION_SGM_FOLDER, and deletes them again. createMigrationFile gives each trial a fresh
 * random-UUID folder. The folder holds product.png, a copy of the trial image, and json.txt, a
 * copy of the trial's raw data file. When that data file is missing, the trial is first asked to
 * write it. cleanMigrationFiles deletes the files inside each subfolder, then each subfolder, then
 * the root folder. Both methods reach the root through getMigrationFolder, which creates it on
 * demand; the shared instance holds no state.
 */
package cc.calraria.asensetek.SpectrumGenius.migration;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cc.calraria.asensetek.SpectrumGenius.Trial;
import cc.calraria.asensetek.SpectrumGenius.UtilImageProcess;

import java.io.File;
import java.util.UUID;

public class ASMigrationExport
{
	private static final String TAG = ASMigrationExport.class.getSimpleName();
	public static final String MIGRATION_SGM_FOLDER = "SGMMigration";
	public static final String STRING_SLASH = "/";
	static final String TXT_SUFFIX = ".txt";
	private static ASMigrationExport instance;



	private ASMigrationExport()
	{

	}

	/**
	 * Lazy and unsynchronized, so two threads calling at once could each build an instance; the
	 * class has no instance fields, so any instance behaves the same.
	 */
	public static ASMigrationExport getInstance()
	{
		if (instance == null)
		{
			instance = new ASMigrationExport();
		}

		return instance;
	}

    /**
     * Clears only two levels: the files inside each UUID folder, then that folder. A directory
     * nested deeper stays non-empty, so its delete returns false, and that result goes unchecked.
     */
    public void cleanMigrationFiles()
    {
        File[] subFiles = getMigrationFolder().listFiles();


        for (File subFile : subFiles)
        {
            if (subFile.isDirectory())
            {
                File[] childs = subFile.listFiles();

                for (File childFile : childs)
                {
                    childFile.delete();
                }
            }

            subFile.delete();
        }

        // getMigrationFolder recreates the root if it is missing before this delete, and the
        // delete succeeds only once the root is empty.
        getMigrationFolder().delete();
    }

	public void createMigrationFile(Context context, Trial trial)
	{
		String sgmFlexFolderPath = getMigrationFolder().getPath();
		// A random name per call means exporting the same trial twice yields two separate folders.
		File sgmFlexFolder = new File(sgmFlexFolderPath + STRING_SLASH + UUID.randomUUID().toString());
		boolean isSuccess = true;



		if(!sgmFlexFolder.exists())
			isSuccess = sgmFlexFolder.mkdirs();

		if(isSuccess)
		{
			File imageFile = new File(sgmFlexFolder.getPath() + STRING_SLASH + "product.png");
			File resultFilePath;

			UtilImageProcess.saveImageFileToRecordFolder(context, imageFile.getPath(), trial.getImagePath());

			try
			{
				File rawDataFile = trial.getRawDataFile();

				// Generates the raw data file when it is absent. Agent and manufacturer names fall
				// back to empty strings when their lookup throws or returns null, so a trial with
				// no agent or product can still be written.
				if(!rawDataFile.exists())
				{
					String agentName = "";
					String manufacturerName = "";

					try
					{
						agentName = trial.getAgent().getName();

						if(agentName == null)
						{
							agentName = "";
						}
					}
					catch (Exception e) {}

					try
					{
						manufacturerName = trial.getProduct().getManufacturer().getName();

						if(manufacturerName == null)
						{
							manufacturerName = "";
						}
					}
					catch (Exception e) {}

					trial.writeToFile(context, null, agentName, manufacturerName, "", Build.VERSION.RELEASE, true);
				}

				resultFilePath = new File(sgmFlexFolder.getPath() + STRING_SLASH + "json.txt");

				// Copies from the File obtained before writeToFile, so this relies on writeToFile
				// creating the data at that same path; any failure only prints a stack trace and
				// the caller is not told.
				trial.copyfile(rawDataFile, resultFilePath);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private File getMigrationFolder()
	{
		File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		File destinationDir = new File(externalDir, MIGRATION_SGM_FOLDER);


		if (!destinationDir.exists())
		{
			destinationDir.mkdirs();
		}

		return destinationDir;
	}
}
