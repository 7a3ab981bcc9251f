// Stand-in for AndroidMP3Recorder's MP3Recorder: records the microphone into the given file with
// the platform's MediaRecorder (no LAME encoder here, so the audio is AAC whatever the file's name).
package com.czt.mp3recorder;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private final File file;
    private MediaRecorder recorder;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recorder != null) {
            return;
        }
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (RuntimeException e) {
            r.release();
            throw new IOException("cannot record to " + file, e);
        } catch (IOException e) {
            r.release();
            throw e;
        }
        recorder = r;
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after start: nothing was recorded
            Log.w("MP3Recorder", "stop failed: " + e.getMessage());
        }
        recorder.release();
        recorder = null;
    }
}
