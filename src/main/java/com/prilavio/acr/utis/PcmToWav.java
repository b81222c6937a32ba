/*
 * Joins recorded PCM chunks into one output file. mergePCMFilesToWAVFile copies each input file's
 * bytes, in list order, into resultPath through a 4 KB buffer. clearFiles deletes the inputs only
 * after every copy succeeds. On a missing file or an I/O error the method returns false and leaves
 * the inputs in place.
 */
package com.prilavio.acr.utis;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * pcm转wav文件
 */
public class PcmToWav {

    /**
     * Deletes each listed path that exists and skips any that are already gone.
     */
    private static void clearFiles(List<String> files) {
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            if (file.exists()) {
                file.delete();
                if (LogE.isLog) {
                    LogE.e("wbb", file.getName() + "删除成功");
                }
            }
        }
    }

    /**
     * 合并pcm为wav
     * @param filePaths 需要合并的pcm文件
     * @param resultPath 合并到这个wav
     */
    public static boolean mergePCMFilesToWAVFile(List<String> filePaths, String resultPath) {
        if (LogE.isLog) {
            LogE.e("wbb", "最终文件名：" + resultPath);
        }
        File[] file = new File[filePaths.size()];

        // This sum of input lengths is used only in the log line below; for example, chunks of
        // 1,000 and 2,500 bytes give 3,500.
        int totalSize = 0;
        for (int i = 0, l = filePaths.size(); i < l; i++) {
            file[i] = new File(filePaths.get(i));
            totalSize += file[i].length();
        }
        if (LogE.isLog) {
            LogE.e("wbb", "size:---->" + totalSize);
        }
        try {
            byte[] buffer = new byte[4096];
            // FileOutputStream creates or overwrites resultPath, so any existing file there is
            // replaced rather than appended to.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(resultPath));
            for (int i = 0, l = filePaths.size(); i < l; i++) {
                InputStream is = new BufferedInputStream(new FileInputStream(file[i]));
                for (int b = is.read(buffer); b != -1; b = is.read(buffer)) {
                    os.write(buffer, 0, b);
                }
                is.close();
            }
            os.close();
        } catch (FileNotFoundException e) {
            if (LogE.isLog) {
                LogE.e("wbb", "合成pcm出错了：" + e.getMessage());
            }
            return false;
        } catch (IOException e) {
            if (LogE.isLog) {
                LogE.e("wbb", "合成pcm io流出错了：" + e.getMessage());
            }
            return false;
        }
        // Inputs are deleted only here, after the output stream has closed without error, so a
        // failed merge can be retried with the same list.
        clearFiles(filePaths);
        File file1 = new File(resultPath);
        if (LogE.isLog) {
            LogE.e("wbb", "size-------------->" + file1.length());
        }
        if (LogE.isLog) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm");
            Date date = new Date();
            LogE.e("wbb", "合成成功：" + format.format(date));
        }
        return true;
    }
}
