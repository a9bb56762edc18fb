// Stand-in for MP3Recorder (GavinCT AndroidMP3Recorder fork; not served, needs a microphone and native LAME):
// while it records and is not paused it writes silent MPEG-1 Layer III frames (mono, 44.1 kHz, 32 kbit/s,
// 1152 samples each) to the file it was given, in real time, so the file is a playable MP3 of the recorded length.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final int FRAME_BYTES = 104;
    private static final long FRAME_NANOS = 1152L * 1000000000L / 44100;
    private static final byte[] SILENT_FRAME = new byte[FRAME_BYTES];

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x10;
        SILENT_FRAME[3] = (byte) 0xC0;
    }

    private final File mRecordFile;
    private volatile boolean mIsRecording;
    private volatile boolean mIsPausing;
    private Thread mThread;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    public void start() throws IOException {
        if (mIsRecording) {
            mIsPausing = false;
            return;
        }
        final FileOutputStream out = new FileOutputStream(mRecordFile);
        mIsRecording = true;
        mIsPausing = false;
        mThread = new Thread("MP3Recorder") {
            @Override
            public void run() {
                long next = System.nanoTime();
                try {
                    while (mIsRecording) {
                        if (!mIsPausing && System.nanoTime() >= next) {
                            out.write(SILENT_FRAME);
                            next += FRAME_NANOS;
                        } else if (mIsPausing) {
                            next = System.nanoTime();
                        }
                        Thread.sleep(5);
                    }
                } catch (IOException | InterruptedException e) {
                    mIsRecording = false;
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        mThread.start();
    }

    public void pause() {
        mIsPausing = true;
    }

    public void stop() {
        mIsRecording = false;
        mIsPausing = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isPausing() {
        return mIsPausing;
    }
}
