/*
 * Records microphone PCM into a file while capture runs, then on stop cleans it with gain control
 * and noise suppression and hands the result to an AmrEncoder. startRecord opens an AudioRecord
 * and starts a worker thread that appends each buffer to pcmFileName and keeps a rough level in
 * lastVolumn. stop changes the shared volatile status so that loop exits, then a second thread
 * joins the worker, writes the processed copy to pcmAgcNsFileName, encodes it to filePath,
 * releases the recorder, deletes both PCM files and calls the callback. The status field is the
 * only signal between caller and worker.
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AudioRecorder {


    //音频输入-麦克风
    private int audioInput = MediaRecorder.AudioSource.MIC;
    //采样率
    private int audioSampleRate = 8000;
    //声道 单声道
    private int audioChannel = AudioFormat.CHANNEL_IN_MONO;
    //量化的精度
    private int audioEncode = AudioFormat.ENCODING_PCM_16BIT;
    //缓存的大小
    private int bufferSizeInBytes = 0;

    //录音的对象
    private AudioRecord audioRecord;

    /**
     * Read by the worker loop and written from caller threads, hence volatile; STATUS_START is set
     * by the worker itself once its stream is open, not by startRecord.
     */
    private volatile Status status     = Status.STATUS_NO_READY;
    //录音文件
    protected String       pcmFileName;
    /**
     * Receives the gain-controlled, noise-suppressed copy of pcmFileName, which is the file the
     * encoder reads.
     */
    protected String       pcmAgcNsFileName;
    private int            currentPosition = 0;
    private int            lastVolumn      = 0;
    private AmrEncoder     encoder;
    protected String       filePath;
    /**
     * Set by stop and invoked from the background encode thread, not from the thread that called
     * stop.
     */
    private RecorderFinishCallback callback;
    //写入pcm文件的线程
    private Thread         recordThread;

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

    /**
     * Takes effect only when startRecord creates a new AudioRecord, since an existing instance is
     * reused until releaseRecorder sets it to null.
     */
    public void setAudioInput(int audioInput) {
        this.audioInput = audioInput;
    }

    public void setAudioChannel(int audioChannel) {
        this.audioChannel = audioChannel;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    /*
     * 创建音频文件
     */
    public AudioRecorder(AmrEncoder encoder, String destfilename, String filePath, int audioInput) {
        // Both paths derive from the same name; the empty-string prefix turns a null name into
        // "null" instead of throwing.
        pcmFileName = AudioFileUtils.getPcmFileAbsolutePath("" + destfilename);
        pcmAgcNsFileName = AudioFileUtils.getPcmAgcNsFileAbsolutePath("" + destfilename);
        this.encoder = encoder;
        this.filePath = filePath;
        this.audioInput = audioInput;
        // Old files are removed because recordToFile opens pcmFileName in append mode and would
        // otherwise extend an earlier take.
        File file = new File(pcmFileName);
        if (file.exists()) {
            file.delete();
        }
        File fileAgcNsFile = new File(pcmAgcNsFileName);
        if (fileAgcNsFile.exists()) {
            fileAgcNsFile.delete();
        }
        // Marks the object usable; startRecord rejects STATUS_NO_READY.
        status = Status.STATUS_READY;
    }

    /*
     * 释放资源
     */
    public void release() {
        // Stops capture, frees the AudioRecord and deletes both PCM files through releaseRecorder;
        // the next startRecord builds a fresh AudioRecord.
        stopRecorder();
        releaseRecorder();
        status = Status.STATUS_READY;
    }

    /*
     * 启动录音
     */
    public void startRecord() {
        // The minimum buffer size is also the chunk size recordToFile reads and writes.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(audioSampleRate, audioChannel, audioEncode);
        if (audioRecord == null) {
            audioRecord = new AudioRecord(audioInput, audioSampleRate, audioChannel, audioEncode, bufferSizeInBytes);
        }
        // The state checks run after the AudioRecord is created, so a rejected call can still
        // leave a new instance in audioRecord.
        if (status == Status.STATUS_NO_READY) {
            throw new IllegalStateException("not init");
        }
        if (status == Status.STATUS_START) {
            throw new IllegalStateException("is recording ");
        }
        if (LogE.isLog) LogE.e("wbb", "===startRecord===" + audioRecord.getState());
        audioRecord.startRecording();
        // The blocking read loop runs off the caller's thread; the Thread is kept so makeDestFile
        // can join it before reading the file.
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecorder.this.recordToFile();
            }
        });
        recordThread.start();
    }

    /*
     * 关闭录音终止录音
     */
    public void stop(RecorderFinishCallback callback) {
        // Requires STATUS_START, which only the worker sets, so a stop issued before the worker
        // has started running throws.
        if (status != Status.STATUS_START) {
            throw new IllegalStateException("not recording");
        }
        this.callback = callback;
        // STOP ends the worker loop at its next check and stopRecorder halts capture; status
        // returns to READY here while encoding still runs in the background.
        status = Status.STATUS_STOP;
        stopRecorder();
        makeDestFile();
        status = Status.STATUS_READY;
    }

    /*
     * 合成目标文件
     */
    private void makeDestFile() {
        // With no encoder nothing is encoded, the PCM file stays on disk and the callback is never
        // called.
        if (encoder != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The PCM file is read only after the worker has written its last bytes.
                    try {
                        recordThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    doAgcAndNs(pcmFileName, pcmAgcNsFileName);
                    // Bit rate is rate times 16 bits times channels, e.g. 8000 * 16 * 1 = 128000
                    // for default mono; audioRecord is still set because this thread releases it
                    // only after encoding.
                    encoder.init(audioSampleRate, audioSampleRate * 16 * audioRecord.getChannelCount(), audioRecord
                            .getChannelCount());
                    encoder.setFileName(filePath);
                    encoder.encode(pcmAgcNsFileName);
                    // releaseRecorder deletes pcmFileName and pcmAgcNsFileName, so encode must
                    // have finished reading before this step.
                    releaseRecorder();
                    if (callback != null) {
                        callback.finish();
                    }
                }
            }).start();
        }
    }

    /*
     * 将音频信息写入文件,边录制边写入文件中
     */
    private void recordToFile() {

        try {
            byte[] audiodata = new byte[bufferSizeInBytes];
            FileOutputStream dos = null;
            try {
                // Opened in append mode; if opening fails dos stays null and the loop still drains
                // the recorder without writing anything.
                dos = new FileOutputStream(pcmFileName, true);
            } catch (FileNotFoundException e) {
                if (LogE.isLog) LogE.e("wbb", e.getMessage());
            }
            status = Status.STATUS_START;
            int readsize = 0;
            while (status == Status.STATUS_START && audioRecord != null) {
                readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
                // Negative error codes other than this one pass the check, but the sum loop and
                // both readsize > 0 guards then do nothing.
                if (AudioRecord.ERROR_INVALID_OPERATION != readsize && dos != null) {
                    int allSize = 0;
                    try {
                        for (int j = 0; j < readsize; j++) {
                            // Level is the mean absolute byte value minus 32, floored at zero:
                            // e.g. 320 bytes summing to 12800 give 40, stored as 8.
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
            // The stream is closed only after status leaves STATUS_START; this is the point
            // makeDestFile's join waits for.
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
    public void stopRecorder() {
        // Exceptions from AudioRecord.stop, such as on an instance that never started, are printed
        // and swallowed so release can continue.
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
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
     * Errors while deleting are printed, not thrown, and empty PCM directories are then removed
     * through AudioFileUtils.
     */
    public void clearFiles() {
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


    public int getCurrentPosition() {
        return currentPosition;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * short 转byte数组
     */
    public byte[] shortArrayToByteArry(short[] s) {
        // Little-endian, low byte first: 0x1234 becomes 0x34, 0x12 and -1 becomes 0xFF, 0xFF; the
        // result is twice the input length.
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
     * order; any exception is printed and ends processing.
     */
    private void doAgcAndNs(String pcmFileName, String pcmAgcNsFileName) {
        try {
            AgcNsUtils agcNsUtils = new AgcNsUtils();
            // AGC settings and the noise-suppression policy are fixed here once per call; nsJni is
            // the handle passed to every nsProcess below.
            agcNsUtils.setAgcConfig(3, 50, 1).prepare();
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
                // A 100-byte tail, for example, is processed as 50 samples plus 30 of silence and
                // written out as 100 bytes, so output length equals input length.
                fos.write(shortArrayToByteArry(outNsAudio), 0, readSize);
            }
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
