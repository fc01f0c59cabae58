/*
 * Static helpers for reading, unpacking and locating files in app storage. loadBitmap and
 * readTextOrBase64 first look for the path on the file system, then retry the same string as an
 * asset path through the application context from AppController. Read failures in those helpers
 * are swallowed, so they yield null or an empty string. unzip extracts an archive into a folder
 * and deleteRecursively removes a tree. getFilesFolder and getCacheFolder resolve named subfolders
 * of the app's internal files and cache directories.
 */
package app.calc;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.gallatec.testcentreclient.act.AppController;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class FileUtil
{
    /**
     * Returns null when neither a file nor an asset of that path opens, or when BitmapFactory
     * cannot decode the data as an image.
     */
    public static Bitmap loadBitmap(String path)
    {
        Bitmap bitmap = null;

        AppController instance = AppController.getInstance();

        File file = new File(path);

        if(file.exists())
        {
            bitmap = BitmapFactory.decodeFile(path);
        }
        else
        {
            Context context = instance.getApplicationContext();

            AssetManager assetManager = context.getAssets();

            try
            {
                InputStream inputStream = assetManager.open(path);

                bitmap = BitmapFactory.decodeStream(inputStream);

                inputStream.close();
            }
            catch(IOException ignored)
            {
            }
        }

        return bitmap;
    }

    /**
     * With base64 true the raw bytes come back Base64-encoded with DEFAULT flags, which add line
     * breaks. With false the bytes are decoded with the platform default charset. A missing or
     * unreadable source gives "", the same as an empty file.
     */
    public static String readTextOrBase64(String path,boolean base64)
    {
        String contents = "";

        AppController instance = AppController.getInstance();

        File file = new File(path);

        if(file.exists())
        {
            // Create an input stream
            try(FileInputStream stream = new FileInputStream(file))
            {
                // Create a buffer to store the data
                byte[] buffer = new byte[1024];
                // Create a byte array output stream
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Read the data from the input stream
                int n;
                // The loop ends when read returns -1 at the end of the file.
                while (( n = stream.read(buffer)) > 0)
                {
                    baos.write(buffer, 0, n);
                }

                if(base64)
                {
                    contents = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
                }
                else
                {
                    contents = baos.toString();
                }
            }
            catch(IOException ignored)
            {
            }
        }
        else
        {
            Context context = instance.getApplicationContext();

            AssetManager assetManager = context.getAssets();

            try(InputStream is = assetManager.open(path))
            {
                // size only sets the output buffer's starting capacity; the loop below decides how
                // much is read.
                int size = is.available();

                // Read the entire asset into a local byte buffer; available() and a single read
                // may both fall short of its full size, so reads go on until the end.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                byte[] chunk = new byte[1024];
                int n;
                while((n = is.read(chunk)) > 0)
                {
                    baos.write(chunk,0,n);
                }
                byte[] buffer = baos.toByteArray();

                // Convert the buffer into a string
                if(base64)
                {
                    contents = Base64.encodeToString(buffer,Base64.DEFAULT);
                }
                else
                {
                    contents = new String(buffer);
                }
            }
            catch(IOException ignored)
            {
            }
        }

        return contents;
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. delete results are
     * ignored, and a directory whose listFiles returns null is left with its contents.
     */
    public static void deleteRecursively(File file)
    {
        if(file.isDirectory())
        {
            File[] children = file.listFiles();

            if(children != null)
            {
                for(File child : children)
                {
                    deleteRecursively(child); // Recursively delete
                }
            }
        }

        file.delete();
    }

    /**
     * Files are written as entries stream in, and an existing file of the same name is
     * overwritten. IOExceptions propagate, so a failure partway leaves the entries already
     * written.
     */
    public static void unzip(String zipPath,String targetPath) throws IOException
    {
        byte[] buffer = new byte[1024];
        try(ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath))))
        {
            ZipEntry entry;
            while((entry = zipInputStream.getNextEntry()) != null)
            {
                String entryName = entry.getName();
                File outFile = new File(targetPath, entryName);

                // Skip entries that would be written outside the target folder
                if(!outFile.getCanonicalPath().startsWith(new File(targetPath).getCanonicalPath() + File.separator))
                {
                    continue;
                }

                if(entry.isDirectory())
                {
                    outFile.mkdirs();
                }
                else
                {
                    // Ensure parent directories exist
                    File parent = outFile.getParentFile();
                    if(parent != null && !parent.exists())
                    {
                        parent.mkdirs();
                    }

                    try (FileOutputStream fos = new FileOutputStream(outFile))
                    {
                        int len;
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so each file receives only its own bytes.
                        while((len = zipInputStream.read(buffer)) != -1)
                        {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the folder when absent. The mkdirs result is not checked, so the returned File may
     * still not exist.
     */
    public static File getFilesFolder(String folderName)
    {
        AppController instance = AppController.getInstance();

        Context context = instance.getApplicationContext();

        File filesDir = context.getFilesDir();

        File attachmentsDir = new File(filesDir,folderName);

        if(!attachmentsDir.exists())
        {
            attachmentsDir.mkdirs();
        }

        return attachmentsDir;
    }

    /**
     * With createFolder false the File is only resolved, so callers can test for it without
     * creating anything on disk.
     */
    public static File getCacheFolder(String folderName,boolean createFolder)
    {
        AppController instance = AppController.getInstance();

        Context context = instance.getApplicationContext();

        File cacheDir = context.getCacheDir();

        File attachmentsDir = new File(cacheDir,folderName);

        if(createFolder)
        {
            if(!attachmentsDir.exists())
            {
                attachmentsDir.mkdirs();
            }
        }

        return attachmentsDir;
    }

    /**
     * Gives "" on any read error; decoding uses the platform default charset.
     */
    public static String readFileText(File file)
    {
        String result = "";

        try(FileInputStream fis = new FileInputStream(file))
        {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Bytes are gathered first and decoded once, so a character split across two reads
            // stays whole.
            ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();

            while((bytesRead = fis.read(buffer)) >= 0)
            {
                contentBuilder.write(buffer,0,bytesRead);
            }

            result = contentBuilder.toString();
        }
        catch(IOException ignored)
        {
        }

        return result;
    }
}
