/*
 * prepare() yields READY or ERROR. From READY, start() streams raw PCM into the file on a worker
 * thread while the shared state stays RECORDING. stop() ends that loop, waits for the thread,
 * overwrites the placeholder header and returns the file, so it needs a successful start() first.
 */
package com.evrovan.nearbylive;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone as a WAV file: 8 kHz, mono, 16-bit PCM. A released recorder is dropped,
 * so the next getInstanse() hands out a fresh one.
 */
public class Recorder {
    public enum State { INITIALIZING, READY, RECORDING, ERROR, STOPPED }

    private static final int SAMPLE_RATE = 8000;
    private static final int HEADER_SIZE = 44;
    private static Recorder instance;

    /**
     * Volatile so the writer thread sees STOPPED and leaves its loop.
     */
    private volatile State state = State.INITIALIZING;
    private AudioRecord audioRecord;
    private int bufferSize;
    private String filePath;
    private RandomAccessFile file;
    private Thread writer;

    public static Recorder getInstanse() {
        if (instance == null)
            instance = new Recorder();
        return instance;
    }

    public State getState() {
        return state;
    }

    public void setOutputFile(String path) {
        filePath = path;
    }

    public void prepare() {
        // A non-positive result is an error code from the platform, not a size.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            state = State.ERROR;
            return;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // The constructor can leave the recorder uninitialized instead of throwing, hence the
        // check.
        state = audioRecord.getState() == AudioRecord.STATE_INITIALIZED ? State.READY : State.ERROR;
    }

    /** Writes an empty header, then appends the samples on a worker thread until stop(). */
    public void start() {
        // Only READY passes, so after stop() the recorder must be prepared again.
        if (state != State.READY)
            return;
        try {
            file = new RandomAccessFile(filePath, "rw");
            // Truncates an older file so leftover bytes cannot inflate the length stop() measures.
            file.setLength(0);
            file.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            e.printStackTrace();
            state = State.ERROR;
            return;
        }
        audioRecord.startRecording();
        state = State.RECORDING;
        writer = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try {
                while (state == State.RECORDING) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0)
                        file.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        writer.start();
    }

    /** Ends the recording, fills in the RIFF header and returns the whole file. */
    public byte[] stop() {
        // STOPPED is set before the source stops so the loop exits after its pending read.
        state = State.STOPPED;
        audioRecord.stop();
        try {
            // Joining first makes sure every sample is written before the length is measured.
            writer.join();
            // For example, a 16,044-byte file gives 16,000 data bytes, one second of 16-bit mono
            // at 8000 Hz.
            int dataSize = (int) file.length() - HEADER_SIZE;
            ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size counts all bytes after its first 8; byte rate is 8000 × 2 = 16,000.
            header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(dataSize);
            file.seek(0);
            file.write(header.array());

            byte[] wav = new byte[(int) file.length()];
            file.seek(0);
            file.readFully(wav);
            file.close();
            return wav;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            state = State.ERROR;
            return new byte[0];
        }
    }

    public void release() {
        if (audioRecord != null)
            audioRecord.release();
        // Clears the shared instance only if it is this one, leaving a newer recorder in place.
        if (instance == this)
            instance = null;
    }
}
