/*
 * Gives each app installation a random UUID string that stays the same across runs. The first call
 * creates an INSTALLATION file in the app's files directory if it is absent, then reads it back
 * and caches the value in a static field, so later calls skip the disk. The method is synchronized
 * so that concurrent first calls do not both create the file, and any I/O failure is rethrown as a
 * RuntimeException.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 工具，用途，用来唯一标识本次安装
 *
 */
public class Installation {
    private static  String installationId;

    public static synchronized String getInstallationId(Context param){
        if(installationId==null){
            File file =new File(param.getFilesDir(),"INSTALLATION");
            try{
                if(!file.exists()){
                    writeId(file);
                }
                installationId=readId(file);
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readId(File file) throws IOException {
       RandomAccessFile accessFile=new RandomAccessFile(file,"r");
        byte[] bytes=new byte[(int)accessFile.length()];
        accessFile.readFully(bytes);
        accessFile.close();
        return new String(bytes);
    }

    private static void writeId(File file) throws IOException {
        FileOutputStream out=new FileOutputStream(file);
        String id= UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();

    }
}
