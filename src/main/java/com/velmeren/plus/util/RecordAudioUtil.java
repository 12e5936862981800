/*
 * Singleton microphone recorder. startRecord opens a 16 kHz mono 16-bit AudioRecord and starts a
 * thread that appends every read to a timestamped .pcm file in the given folder. stopRecord clears
 * the flag, waits for that thread, releases the recorder, wraps the samples in a 44-byte WAV
 * header, saves a .wav beside the file and deletes the .pcm. It then hands the base64 WAV to the
 * listener on the caller's thread, so calls must alternate start then stop.
 */
package com.velmeren.plus.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

// 录音：单声道 16 位 PCM 录到文件，停止时转成 WAV，以 base64 回调
public class RecordAudioUtil {
    private static final int SAMPLE_RATE = 16000;
    private static final RecordAudioUtil INSTANCE = new RecordAudioUtil();
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Volatile so the recording thread sees stopRecord's false and leaves its loop.
     */
    private volatile boolean isRecording;
    private File pcmFile;
    private OnWavToBase64Listener onWavToBase64Listener;

    public interface OnWavToBase64Listener {
        void onSuccess(String base64);
    }

    public static RecordAudioUtil getInstance() {
        return INSTANCE;
    }

    public void setOnWavToBase64Listener(OnWavToBase64Listener onWavToBase64Listener) {
        this.onWavToBase64Listener = onWavToBase64Listener;
    }

    public void startRecord(String folder) {
        // The platform minimum buffer size also sets the chunk size of each read.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        pcmFile = new File(folder, System.currentTimeMillis() + ".pcm");
        // Set before the thread starts so its loop runs at least once.
        isRecording = true;
        audioRecord.startRecording();
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try (FileOutputStream out = new FileOutputStream(pcmFile)) {
                while (isRecording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // Only positive counts are written; zero or error results are skipped and the
                    // loop reads again.
                    if (read > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        recordThread.start();
    }

    public void stopRecord() {
        isRecording = false;
        try {
            // Joining first guarantees the thread has closed its output stream, so the file read
            // below holds every sample.
            recordThread.join();
            audioRecord.stop();
            audioRecord.release();
            byte[] pcm = Files.readAllBytes(pcmFile.toPath());
            // Byte layout: "RIFF", 36+n, "WAVE", "fmt ", 16, format 1 (PCM), 1 channel, 16000 Hz,
            // byte rate 16000×2 = 32000, block align 2, 16 bits, "data", n, then the samples. For
            // 4 sample bytes the array is 48 long, the RIFF size is 40 and byte 40 holds 4.
            byte[] wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN) // RIFF 头，然后是采样
                    .put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(pcm.length).put(pcm).array();
            // The .wav stays on disk next to where the .pcm was; only the .pcm is deleted.
            Files.write(new File(pcmFile.getPath().replace(".pcm", ".wav")).toPath(), wav);
            pcmFile.delete();
            // NO_WRAP gives one line with no newlines, so the text can sit inside a JavaScript
            // string literal.
            onWavToBase64Listener.onSuccess(Base64.encodeToString(wav, Base64.NO_WRAP));
        } catch (IOException | InterruptedException e) {
            // On failure the listener is never called.
            e.printStackTrace();
        }
    }
}
