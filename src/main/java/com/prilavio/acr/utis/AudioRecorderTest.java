/*
 * Records microphone audio as a series of segment files that pause and resume split, then on stop
 * merges them into one WAV at filePath, cleans that with gain control and noise suppression, and
 * encodes it. Each startRecord launches a RecordThread that creates a new temp file, adds its path
 * to filesName and appends buffers until status leaves STATUS_START; pauseRecord closes the
 * current segment by switching status and stopping capture. stop sets STATUS_STOP and starts a
 * MergeThread that joins the newest worker, merges the list through PcmToWav, then runs
 * makeDestFile or, on failure, deletes everything and still calls back. The volatile status is the
 * only signal between these threads.
 */
package com.prilavio.acr.utis;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioRecorderTest {


    //音频输入-麦克风
    private int audioInput  = MediaRecorder.AudioSource.MIC;
    //采样率
    private int           audioSampleRate = 8000;
    //声道 单声道
    private int           audioChannel    = AudioFormat.CHANNEL_IN_MONO;
    //量化的精度
    private int           audioEncode     = AudioFormat.ENCODING_PCM_16BIT;
    //缓存的大小
    private int           bufferSizeInBytes   = 0;
    //录音的对象
    private AudioRecord   audioRecord;
    /**
     * Shared with the worker, which reads PAUSE to name a resumed segment, sets START itself and
     * loops while START holds.
     */
    private volatile Status status            = Status.STATUS_NO_READY;
    //录音文件
    private List<String>  filesName           = new ArrayList<>();
    protected String        destfilename;
    private int             currentPosition     = 0;
    private int             lastVolumn          = 0;
    private AmrEncoder      encoder;
    protected String        filePath;
    /**
     * Invoked from MergeThread on both the success and the failure path.
     */
    private RecorderFinishCallback callback;
    //写入当前分段的线程
    private Thread          recordThread;
    protected String        pcmFileName;
    /**
     * Receives the gain-controlled, noise-suppressed copy of the merged WAV, which the encoder
     * then reads.
     */
    protected String        pcmAgcNsFileName;

    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    public interface RecorderFinishCallback {
        void finish();
    }

    /*
     * 创建音频文件
     */
    public AudioRecorderTest(AmrEncoder encoder, String destfilename, String filePath, int audioInput) {
        // The empty-string prefix turns a null name into "null", so paths are still produced.
        pcmFileName = AudioFileUtils.getPcmFileAbsolutePath("" + destfilename);
        pcmAgcNsFileName = AudioFileUtils.getPcmAgcNsFileAbsolutePath("" + destfilename);

        this.destfilename = destfilename;
        this.encoder = encoder;
        this.filePath = filePath;
        this.audioInput = audioInput;
        // Leftover files with the same names are removed before any take starts.
        File file = new File(pcmFileName);
        if (file.exists()) {
            file.delete();
        }
        File fileAgcNsFile = new File(pcmAgcNsFileName);
        if (fileAgcNsFile.exists()) {
            fileAgcNsFile.delete();
        }

        status = Status.STATUS_READY;
    }

    /**
     * 采集音频
     */
    public void startRecord() {
        // Queried on every start, including resumes, and reused as the worker's read size.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(this.audioSampleRate, this.audioChannel, this.audioEncode);
        if (audioRecord == null) {
            audioRecord = new AudioRecord(this.audioInput, this.audioSampleRate, this.audioChannel, this.audioEncode, bufferSizeInBytes);
        }
        // Only NO_READY and START are rejected, so this serves both as the first start and as
        // resume from PAUSE.
        if (status == Status.STATUS_NO_READY) {
            throw new IllegalStateException("not init");
        }
        if (status == Status.STATUS_START) {
            throw new IllegalStateException("is recording ");
        }
        if (LogE.isLog) LogE.e("lyy", "===startRecord===" + audioRecord.getState());
        if (audioRecord != null) {
            audioRecord.startRecording();
        } else {
            audioRecord = new AudioRecord(audioInput, audioSampleRate, audioChannel, audioEncode, bufferSizeInBytes);
            audioRecord.startRecording();
        }
        // Every start or resume gets a new worker and so a new segment file; the field then points
        // at the newest worker, the one MergeThread joins.
        recordThread = new RecordThread(AudioRecorderTest.this);
        recordThread.start();
    }

    /**
     * Holds the recorder weakly, so the worker does not by itself keep it reachable; if it has
     * been collected, run does nothing.
     */
    private static class RecordThread extends Thread {

        WeakReference<AudioRecorderTest> mRecorderRef;

        RecordThread(AudioRecorderTest recorder) {
            mRecorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void run() {
            super.run();
            if (mRecorderRef != null) {
                AudioRecorderTest recorder = mRecorderRef.get();
                if (recorder != null) {
                    recorder.recordToFile();
                }
            }
        }
    }

    /*
     * 关闭录音终止录音
     */
    public void stop(RecorderFinishCallback callback) {
        // There is no state check here, so stop also runs from PAUSE, when the last worker has
        // already closed its segment.
        this.callback = callback;
        // The worker loop ends on this status; the merge waits for it to close the last segment.
        status = Status.STATUS_STOP;
        stopRecorder();
        mergePCMFilesToOne(filesName);
        // READY is set while the merge is still running on its own thread; results arrive only
        // through the callback.
        status = Status.STATUS_READY;
    }

    /*
     * 暂停录音
     */
    public void pauseRecord() {
        Log.d("wbb", "===pauseRecord===");
        // Only a recording in progress can be paused; switching to PAUSE ends the worker loop,
        // which closes the current segment.
        if (status != Status.STATUS_START) {
            throw new IllegalStateException("没有在录音");
        } else {
            status = Status.STATUS_PAUSE;
            // The AudioRecord object is kept, so the next startRecord restarts it instead of
            // creating another.
            audioRecord.stop();
        }
    }

    /*
     * 合成目标文件
     */
    private void makeDestFile() {
        // Runs on MergeThread after a successful merge, so filePath holds the merged WAV and its
        // processed copy goes to pcmAgcNsFileName.
        if (encoder != null) {
            doAgcAndNs(filePath, pcmAgcNsFileName);

            // Encoder setup is skipped when audioRecord is null, e.g. after release has already
            // run.
            if (audioRecord != null)
                encoder.init(audioSampleRate, audioSampleRate * 16 * audioRecord.getChannelCount(), audioRecord
                                .getChannelCount());

            // The encoder output name is filePath, the same path the merged WAV was written to.
            encoder.setFileName(filePath);
            encoder.encode(pcmAgcNsFileName);
            // Frees the recorder and deletes the working files; segment files in filesName are
            // deleted only by release.
            releaseRecorder();
            if (callback != null) {
                callback.finish();
            }
        }
    }

    /**
     * Runs the merge off the caller's thread; mFilePaths is the recorder's own filesName list,
     * assigned rather than copied.
     */
    private static class MergeThread extends Thread {

        WeakReference<AudioRecorderTest> mRecorderRef;
        List<String>                     mFilePaths;

        MergeThread(AudioRecorderTest recorder, List<String> paths) {
            mRecorderRef = new WeakReference<>(recorder);
            mFilePaths = paths;
        }

        @Override
        public void run() {
            super.run();
            if (mRecorderRef != null) {
                AudioRecorderTest recorder = mRecorderRef.get();
                if (recorder != null) {
                    try {
                        // Waiting for the newest worker ensures its segment is closed before
                        // PcmToWav reads it.
                        if (recorder.recordThread != null) recorder.recordThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A failed merge drops the take's file and segments, then still calls back, so
                    // the caller finds nothing to save.
                    if (PcmToWav.mergePCMFilesToWAVFile(mFilePaths, recorder.filePath)) {
                        if (LogE.isLog) LogE.e("lyy", "操作成功");
                        recorder.makeDestFile();
                    } else {
                        if (LogE.isLog) LogE.e("lyy", "mergePCMFilesToWAVFile fail");
                        new File(recorder.filePath).delete();
                        recorder.release();
                        if (recorder.callback != null) recorder.callback.finish();
                    }
                }

            }
        }
    }

    private void mergePCMFilesToOne(List<String> filePaths) {
        if (LogE.isLog) LogE.e("lyy", "合并多个pcm文件");
        new MergeThread(AudioRecorderTest.this, filePaths).start();
    }

    /*
     * 将音频信息写入文件,边录制边写入文件中
     */
    private void recordToFile() {

        try {
            byte[] audiodata = new byte[bufferSizeInBytes];
            FileOutputStream dos = null;
            // Prefix for createTempFile, which adds a unique part so segments never collide; a
            // resumed segment uses the list size, e.g. "test2" when two segments exist.
            String filename = "test";
            try {
                if (status == Status.STATUS_PAUSE) {
                    filename = "test" + filesName.size();
                }
                if (LogE.isLog)
                    LogE.e("lyy", "写入文件：status:" + status + ", filename: " + filename + "-->list:" + filesName
                                    .size());
                // Segments go in the app files directory, with the configured recording format as
                // extension.
                File filesDirectory = AppPreferences.getFilesDirectory();
                File tempFile = File.createTempFile(filename, "." + AppPreferences.getRecordingFormat(), filesDirectory);
                // createTempFile has already created the file, so its path is listed even if
                // opening the stream below fails.
                filesName.add(tempFile.getAbsolutePath());
                dos = new FileOutputStream(tempFile);
            } catch (FileNotFoundException e) {
                if (LogE.isLog) LogE.e("lyy", e.getMessage());
            }
            // Set only now, after the segment name is chosen, so the PAUSE test above still sees
            // what pauseRecord left.
            status = Status.STATUS_START;
            int readsize = 0;
            while (status == Status.STATUS_START && audioRecord != null) {
                readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
                if (AudioRecord.ERROR_INVALID_OPERATION != readsize && dos != null) {
                    int allSize = 0;
                    try {
                        for (int j = 0; j < readsize; j++) {
                            // Level is the mean absolute byte value minus 32, floored at zero:
                            // e.g. a mean of 50 stores 18, a mean of 30 stores 0.
                            allSize += Math.abs(audiodata[j]);
                        }
                        if (readsize > 0) {
                            allSize = allSize / readsize;
                            allSize = (allSize > 32) ? (allSize - 32) : 0;
                            lastVolumn = allSize;
                        }
                        if (readsize > 0 && readsize <= audiodata.length) {
                            dos.write(audiodata, 0, readsize);
                        }
                    } catch (IOException e) {
                        if (LogE.isLog) Log.e("wbb", e.getMessage());
                    }
                }
            }
            // Closing the stream finishes the segment that MergeThread waits on through join.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    if (LogE.isLog) Log.e("wbb", e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 停止录音
     */
    private void stopRecorder() {
        // Stop failures are printed and ignored so stop and release carry on.
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*
     * 释放资源
     */
    public void release() {
        // Unlike stop, this discards the whole take: besides the working files, every segment
        // listed in filesName is deleted.
        stopRecorder();
        releaseRecorder();
        for (String name : filesName) new File(name).delete();
        status = Status.STATUS_READY;
    }

    /**
     * 释放audioRecord资源
     */
    private void releaseRecorder() {
        // Nulling the field makes the next startRecord create a new instance.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = Status.STATUS_READY;
        clearFiles();
    }

    /**
     * Errors are printed, not thrown, so cleanup never aborts its caller; empty PCM directories
     * are removed last.
     */
    private void clearFiles() {
        try {
            File pcmFile = new File(pcmFileName);
            if (pcmFile.exists()) {
                pcmFile.delete();
            }
            File agcNsFile = new File(pcmAgcNsFileName);
            if (agcNsFile.exists()) {
                agcNsFile.delete();
            }
            AudioFileUtils.deleteEmptyPcmDirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Status getStatus() {
        return status;
    }

    /**
     * short 转byte数组
     */
    private byte[] shortArrayToByteArry(short[] s) {
        // Little-endian, low byte first: 0x0102 becomes 0x02, 0x01, and the output is twice the
        // input length.
        byte[] buf = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            buf[i * 2] = (byte) (s[i] & 0x00FF);
            buf[(i * 2) + 1] = (byte) ((s[i] & 0xFF00) >> 8);
        }
        return buf;
    }

    /**
     * Works in frames of 160 bytes, i.e. 80 16-bit samples or 10 ms at 8000 Hz, read
     * little-endian, passed through AGC then noise suppression, and written back in the same byte
     * order.
     */
    private void doAgcAndNs(String pcmFileName, String pcmAgcNsFileName) {
        try {
            AgcNsUtils agcNsUtils = new AgcNsUtils();
            agcNsUtils.setAgcConfig(3, 50, 1).prepare();
            // nsJni is the handle created per call and passed to each nsProcess; AGC and NS
            // settings are fixed values here.
            int nsJni = agcNsUtils.nsCreate();
            agcNsUtils.nsInit(nsJni, 8000);
            agcNsUtils.nsSetPolicy(nsJni, 2);
            FileInputStream fis = new FileInputStream(pcmFileName);
            FileOutputStream fos = new FileOutputStream(pcmAgcNsFileName);
            byte[] pcmBytes = new byte[160];
            int readSize;
            while ((readSize = fis.read(pcmBytes)) != -1) {
                // A short last frame is padded with silence, and only its own bytes are written.
                Arrays.fill(pcmBytes, readSize, 160, (byte) 0);
                short[] inAudio = new short[80];
                short[] outAgcAudio = new short[80];
                short[] outNsAudio = new short[80];
                ByteBuffer.wrap(pcmBytes)
                                        .order(ByteOrder.LITTLE_ENDIAN)
                                        .asShortBuffer()
                                        .get(inAudio);
                agcNsUtils.agcProcess(inAudio, 0, 80, outAgcAudio, 0, 0, 0, 0);
                agcNsUtils.nsProcess(nsJni, outAgcAudio, null, outNsAudio, null);
                // A 400-byte input, for example, gives two full frames and an 80-byte tail, padded
                // to 160 for processing but written as 80 bytes.
                fos.write(shortArrayToByteArry(outNsAudio), 0, readSize);
            }
            // Both streams are closed only when the loop ends without an exception; any exception
            // is printed instead.
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
