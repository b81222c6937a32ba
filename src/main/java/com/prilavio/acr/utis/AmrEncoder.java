/*
 * Encodes a raw PCM file into an AMR file by streaming it through a platform MediaCodec encoder.
 * Callers set the output path with setFileName, may change sample rate, bit rate and channel count
 * with init, then call encode with the source path. encode writes the AMR header first. It then
 * alternates between filling every free encoder input buffer from the file and draining every
 * ready output buffer to the destination, until an output buffer carries the end-of-stream flag.
 */
package com.prilavio.acr.utis;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AmrEncoder {

    /**
     * Sample rate in Hz; besides configuring the codec it turns bytes read into presentation
     * timestamps.
     */
    protected int SAMPLE_RATE=8000;
    protected int BIT_RATE=64;
    protected int CHANNEL_COUNT=1;
    /**
     * Stays null until setFileName runs, in which case encode fails when opening the output and
     * only prints the stack trace.
     */
    protected String destinationFile;

    /**
     * Blocks the calling thread until the whole file is encoded; every exception is caught and
     * printed, so the caller gets no failure signal.
     */
    public void encode(String sourceFile) {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createEncoderByType("audio/3gpp");

            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, "audio/3gpp");
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);

            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            FileInputStream source = new FileInputStream(new File(sourceFile));
            FileOutputStream destination = new FileOutputStream(new File(destinationFile));

            // Written before the codec starts, so the header precedes every encoded frame.
            destination.write(header);

            codec.start();

            // Array-based buffer API: the indices returned by dequeueInputBuffer and
            // dequeueOutputBuffer select entries in these arrays.
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
            int totalRawSize = 0;
            // 44100 * 2(16bit) * t = bits,         t=1 for 1second
            byte[] rawData = new byte[88200];
            boolean encodeDone = false;
            int encodeInputSize = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            double presentationTimeUs = 0;
            // Each pass feeds input until no buffer is free or the file ends, then drains output;
            // the loop ends when the last BufferInfo filled by the codec has flags equal to
            // end-of-stream.
            do {


                int inputBufIndex = 0;
                while (!encodeDone && (inputBufIndex != -1)) {


                    // A timeout of 0 makes this non-blocking; -1 means no input buffer is free
                    // right now and ends the feeding loop.
                    inputBufIndex = codec.dequeueInputBuffer(0L);
                    if (inputBufIndex >= 0) {
                        ByteBuffer buffer = codecInputBuffers[inputBufIndex];
                        ((Buffer) buffer).clear();
                        // read a buffer before feeding it to the encoder
                        encodeInputSize = source.read(rawData, 0, buffer.limit());

                        // At end of file an empty buffer flagged end-of-stream is queued once;
                        // encodeDone then stops later passes from reading again.
                        if (encodeInputSize == -1) {
                            encodeDone = true;
                            codec.queueInputBuffer(inputBufIndex,
                                    0,//offset
                                    0,//number of bytes to feed
                                    (long) presentationTimeUs,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            break;
                        } else {
                            totalRawSize += encodeInputSize;
                            buffer.put(rawData, 0, encodeInputSize);
                            codec.queueInputBuffer(inputBufIndex,
                                    0,
                                    encodeInputSize,
                                    (long) presentationTimeUs,
                                    0);
                            // Timestamp for the next buffer, counting every two bytes read as one
                            // sample: 16000 bytes at 8000 Hz give 8000 samples, so 1,000,000 µs.
                            // The first buffer is queued at 0.
                            presentationTimeUs = 1000000L * (totalRawSize / 2) / SAMPLE_RATE;
                        }
                    }
                }


                int outputBufIndex = 0;
                // Only -1 (try again later) ends draining. A buffers change fetches the new output
                // buffers; other negative codes, such as a format change, just dequeue again.
                while (outputBufIndex != -1) {


                    outputBufIndex = codec.dequeueOutputBuffer(info,
                            0L);

                    if (outputBufIndex >= 0) {
                        ByteBuffer outputBuffer = codecOutputBuffers[outputBufIndex];

                        ((Buffer) outputBuffer).position(info.offset);
                        ((Buffer) outputBuffer).limit(info.offset + info.size);

                        byte[] data = new byte[info.size];
                        outputBuffer.get(data,0,info.size);
                        destination.write(data, 0, data.length);

                        // Hands the buffer back to the encoder for reuse; false means nothing is
                        // rendered to a surface.
                        codec.releaseOutputBuffer(outputBufIndex, false);
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        codecOutputBuffers = codec.getOutputBuffers();
                    }
                }
            } while (info.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.flush();
                destination.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The encoder is a scarce device resource, freed after every call.
            if (codec != null) codec.release();
        }
    }


    /**
     * encode reads these fields when it configures the codec, so this must run before encode to
     * take effect.
     */
    public void init(int sample_rate_in,int bit_rate_in,int channel_count_in){
        this.SAMPLE_RATE=sample_rate_in;
        this.BIT_RATE=bit_rate_in;
        this.CHANNEL_COUNT=channel_count_in;
    }


    /**
     * Must be called before encode, which opens this path for writing.
     */
    public void setFileName(String name){
        this.destinationFile=name;
    }

    // AMR file header "#!AMR\n"
    private static byte[] header = new byte[]{
            0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A
    };
}
