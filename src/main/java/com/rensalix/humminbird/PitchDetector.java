/*
 * Estimates the pitch of microphone input on two background threads and publishes it in hertz,
 * with 0 meaning no usable pitch. One loop records mono 44.1 kHz blocks and swaps each through an
 * Exchanger with the other loop. That loop decimates the block to 1024 samples at 16 kHz,
 * band-limits it with a forward and inverse FFT, center-clips it, autocorrelates it over a fixed
 * lag range and picks a peak lag. Each pass also refreshes waveform, autoCorrelationBuffer, color
 * and lastMaxIndex and adapts the clipping level. The constructor starts both loops and dispose
 * stops them.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.graphics.Color;
import com.rensalix.rtttl.Note;

import java.util.Arrays;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jtransforms.fft.FloatFFT_1D;
import org.jtransforms.utils.CommonUtils;

public class PitchDetector {

    /**
     * Pitches outside FILTER_LOW_HZ..FILTER_HIGH_HZ are reported as 0; the same two values also
     * fix the FFT indices kept by the filter and the lag range searched.
     */
    private static final float FILTER_LOW_HZ = Note.E2.hz;
    private static final float FILTER_HIGH_HZ = Note.G6.hz;

    private static final int SAMPLE_RATE = 16000;
    private static final int RAW_SAMPLE_RATE = 44100;
    private static final int FRAME_RATE = 30;
    /**
     * nextPow2 rounds 533 up to 1024, the power-of-two length that the FFT and every analysis
     * array use.
     */
    private static final int SAMPLE_LEN = CommonUtils.nextPow2(533);
    /**
     * 2822 raw samples at 44100 Hz is the 64 ms that the 1024 analysis samples span, so one read
     * paces one detector pass.
     */
    private static final int RAW_SAMPLE_LEN = SAMPLE_LEN * RAW_SAMPLE_RATE / SAMPLE_RATE;
    /**
     * Floor for maxEver, so after the first pass the center-clip threshold never drops under 5.
     */
    private static final float MIN_MAX_EVER = 10;

    /**
     * Exactly two threads, one per loop: exchange waits for its partner, so with one thread the
     * first loop would wait forever.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Swaps whole buffers between the loops, so each short[] belongs to one thread at a time and
     * no samples are copied in the handoff.
     */
    private Exchanger<short[]> exchanger = new Exchanger<short[]>();
    /**
     * Written only by the detector thread; volatile so getLastPitchHz sees each new value.
     */
    private volatile float lastPitchHz = 0;

    short [] waveform = new short[RAW_SAMPLE_LEN];
    float[] autoCorrelationBuffer = new float[SAMPLE_LEN];
    /**
     * Per-lag markers set by findPitch: cyan for the leading positive run, blue before the peak
     * region, red at each new running maximum, null elsewhere; only indices in the lag range are
     * set.
     */
    Color[] color = new Color[RAW_SAMPLE_LEN];

    private final AudioRecorder audioRecorder;
    private final MicRunnable mic;
    private final DetectorRunnable detector;

    public PitchDetector() {
        // Mono recording, so each short is one 44.1 kHz sample.
        audioRecorder = Gdx.audio.newAudioRecorder(RAW_SAMPLE_RATE, true);
        mic = new MicRunnable();
        detector = new DetectorRunnable();

        executor.execute(mic);
        executor.execute(detector);
        // Entries read white until the first findPitch pass clears them to null.
        Arrays.fill(color, Color.WHITE);
    }

    /**
     * Returns the newest single reading, not an average.
     */
    public float getLastPitchHz() {
        return lastPitchHz;
    }

    /**
     * Shutdown interrupts a loop waiting in exchange for the other, so both end at their next
     * isShutdown check; waits up to 3 s, then disposes the recorder either way.
     */
    public void dispose() {
        executor.shutdownNow();
        try {
            executor.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        try {
            audioRecorder.dispose();
        } catch (IllegalStateException e) {
            Gdx.app.log(PitchDetector.class.getSimpleName(), "Ignoring IllegalStateException when trying to dispose audio recorder", e);
        }
    }

    private class MicRunnable implements Runnable {

        private short[] fillingBuffer = new short[RAW_SAMPLE_LEN];

        @Override
        public void run() {
            while (!executor.isShutdown()) {
                audioRecorder.read(fillingBuffer, 0, RAW_SAMPLE_LEN);
                try {
                    fillingBuffer = exchanger.exchange(fillingBuffer);
                } catch (InterruptedException e) {
                    // The filled block is not handed over; shutdownNow has already marked the
                    // executor shut down, so the loop exits.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private class DetectorRunnable implements Runnable {

        private short[] processingBuffer = new short[RAW_SAMPLE_LEN];
        private short[] samples = new short[SAMPLE_LEN];
        private float[] floatSamples = new float[SAMPLE_LEN];
        private float[] autoCorrelation = new float[SAMPLE_LEN];
        private FloatFFT_1D fft = new FloatFFT_1D(SAMPLE_LEN);
        /**
         * Adaptive clipping level; it starts at 0, so the first pass clips nothing.
         */
        private float maxEver = 0;

        // Repeat hz detection 3 times, average it out, and filter out anything too far off
        private float[] hzWindow = new float[3];

        @Override
        public void run() {
            while (!executor.isShutdown()) {
                try {
                    processingBuffer = exchanger.exchange(processingBuffer);
                } catch (InterruptedException e) {
                    // An interrupted exchange still runs one more pass on the old block before the
                    // loop sees shutdown.
                    Thread.currentThread().interrupt();
                }

                processAudio();

                System.arraycopy(processingBuffer, 0, waveform, 0, processingBuffer.length);
            }
        }

        /**
         * Every stage works in place on floatSamples, so each step reads what the previous one
         * left.
         */
        private void processAudio() {
            downSample();
            convertShortSamplesToFloatSamples();
            fftFloatSamples();
            frequencyFilterFloatSamples();
            inverseFftFloatSamples();
            centerClipFloatSamples();
            bruteForceAutoCorrelationFloatSamples();
            findPitch();
            autoGainCorrection();

            System.arraycopy(autoCorrelation, 0, autoCorrelationBuffer, 0, autoCorrelation.length);
        }

        private void downSample() {
            for (int i = 0; i < SAMPLE_LEN; i++) {
                // Lower raw index for each 16 kHz sample, stepping about 2.76 raw samples;
                // Math.min keeps it inside the raw buffer. 44100 * 1023 fits in an int.
                int x = Math.min(RAW_SAMPLE_LEN - 1, RAW_SAMPLE_RATE * i / SAMPLE_RATE);
                // For example, i = 1023 reads raw index 2819.
                samples[i] = processingBuffer[x];
            }
        }

        private void convertShortSamplesToFloatSamples() {
            // Convert data to float [-1.0...1.0]
            for (int i = 0; i < SAMPLE_LEN; i++) {
                // Dividing by 32767 maps -32768 to just under -1.
                floatSamples[i] = samples[i] / 32767.0f;
            }
        }

        private void fftFloatSamples() {
            // realForward packs the spectrum in place, with bin k's real and imaginary parts at 2k
            // and 2k+1, so array index i belongs to bin i/2 at 7.8125 Hz per index.
            fft.realForward(floatSamples);
        }

        private void frequencyFilterFloatSamples() {
            // For example, a 100 Hz bound gives index 12, so indices 0..11, bins 0..5, are zeroed;
            // real and imaginary parts of a bin are cleared together.
            int minFilterIndex = getMinAutoCorrelationBufferIndex();
            int maxFilterIndex = getMaxAutoCorrelationBufferIndex();
            for (int i = 0; i < minFilterIndex; i++) {
                floatSamples[i] = 0;
            }
            for (int i = maxFilterIndex; i < SAMPLE_LEN; i++) {
                floatSamples[i] = 0;
            }
        }

        private void inverseFftFloatSamples() {
            // scale=false skips dividing by the length, so the wave comes back greatly enlarged;
            // maxEver and MIN_MAX_EVER are on that enlarged scale.
            fft.realInverse(floatSamples, false);
        }

        private void centerClipFloatSamples() {
            // Values inside ±threshold become 0 and the rest move toward 0 by threshold: threshold
            // 5 maps 7 to 2, -6 to -1 and 3 to 0.
            float threshold = maxEver / 2;

            for (int i = 0; i < SAMPLE_LEN; i++) {
                float x = floatSamples[i];
                float y;
                if (x > threshold) {
                    y = x - threshold;
                } else if (x < -threshold) {
                    y = x + threshold;
                } else {
                    y = 0;
                }
                floatSamples[i] = y;
            }
        }

        private void bruteForceAutoCorrelationFloatSamples() {
            // Autocorrelation of data
            int minAutoCorrelationIndex = getMinAutoCorrelationBufferIndex();
            int maxAutoCorrelationIndex = getMaxAutoCorrelationBufferIndex();
            Arrays.fill(autoCorrelation, minAutoCorrelationIndex, maxAutoCorrelationIndex, 0);
            for (int m = minAutoCorrelationIndex; m < maxAutoCorrelationIndex; m++) {
                float sum = 0;
                for (int n = 0; n < SAMPLE_LEN; n++) {
                    // The index wraps with % SAMPLE_LEN, making this circular; lag m stands for
                    // 16000 / m Hz.
                    sum += (floatSamples[n] * floatSamples[(n + m) % SAMPLE_LEN]);
                }
                autoCorrelation[m] = sum / SAMPLE_LEN;
            }
        }

        private void findPitch() {
            // Find peak via auto-correlation processing
            // Skip the initial positive lobe until the first non-positive value
            // Continue until the value found after the spike is < threshold (at which point the search stops)
            int minAutoCorrelationIndex = getMinAutoCorrelationBufferIndex();
            int maxAutoCorrelationIndex = getMaxAutoCorrelationBufferIndex();
            // Starting at 0 means a range with no positive value leaves both thresholds and
            // foundMax at 0, which reports no pitch.
            float autoCorrelationMax = 0;
            for (int i = minAutoCorrelationIndex; i < maxAutoCorrelationIndex; i++) {
                if (autoCorrelation[i] > autoCorrelationMax) {
                    autoCorrelationMax = autoCorrelation[i];
                }
            }

            float negativeSlopeThreshold = 0.85f * autoCorrelationMax;

            float endOfNegativeThreshold = 0.75f * autoCorrelationMax;

            float foundMax = 0;
            int brightestSample = 0;
            boolean foundSlopePositive = true;
            boolean foundInitialNegativeSpike = false;
            Arrays.fill(color, null);
            for (int i = minAutoCorrelationIndex; i < maxAutoCorrelationIndex; i++) {
                if (autoCorrelation[i] <= 0) {
                    foundSlopePositive = false;
                }
                if (foundSlopePositive) {
                    color[i] = Color.CYAN;
                    continue;
                }

                if (autoCorrelation[i] >= negativeSlopeThreshold) {
                    foundInitialNegativeSpike = true;
                }

                if (foundInitialNegativeSpike) {
                    if (autoCorrelation[i] > foundMax) {
                        color[i] = Color.RED;
                        foundMax = autoCorrelation[i];
                        brightestSample = i;
                    }
                    // Only the first peak region is searched; a higher peak later in the range is
                    // ignored.
                    if (autoCorrelation[i] < endOfNegativeThreshold) {
                        break;
                    }
                } else {
                    color[i] = Color.BLUE;
                }
            }


            // TODO more useful way to set this?
            lastMaxIndex = brightestSample;

            // Figure out the hz
            float currentHz;
            if (foundMax > 0) {
                // Lag 40 gives 16000 / 40 = 400 Hz.
                currentHz = (float) SAMPLE_RATE / brightestSample;

                // Adjust that window to include this hz, and drop last
                for (int i = 0; i < hzWindow.length - 1; i++) {
                    hzWindow[i] = hzWindow[i + 1];
                }
                hzWindow[hzWindow.length - 1] = currentHz;

                // Compute Average HZ
                float sumHz = 0;
                for (int i = 0; i < hzWindow.length; i++) {
                    sumHz += hzWindow[i];
                }
                float avgHz = sumHz / hzWindow.length;
                // Compute std dev
                float stdDevHz = 0;
                for (int i = 0; i < hzWindow.length; i++) {
                    stdDevHz += (hzWindow[i] - avgHz) * (hzWindow[i] - avgHz);
                }
                // Sample standard deviation over three entries: 400, 400, 410 gives about 5.8 and
                // passes; 200, 400, 400 gives about 115 and is rejected.
                stdDevHz = (float) Math.sqrt(stdDevHz / (hzWindow.length - 1));

                // Filter anything with a too big of a standard deviation
                final float stdDevMax = 10;
                if (stdDevHz > stdDevMax) {
                    currentHz = 0;
                }


            } else {
                currentHz = 0;
            }

            if (currentHz < FILTER_LOW_HZ) {
                // Note that this sets 0 to 0
                currentHz = 0f;
            } else if (currentHz > FILTER_HIGH_HZ) {
                currentHz = 0f;
            }

            // Publishes the newest reading itself; avgHz only serves the spread test.
            lastPitchHz = currentHz;
        }

        /**
         * The reference decays 3% per pass, about halving every 1.5 s at roughly 15.6 passes/s,
         * and jumps to any louder peak; the floor keeps it above 0.
         */
        private void autoGainCorrection() {

            maxEver *= 0.97;
            if (maxEver < MIN_MAX_EVER) {
                maxEver = MIN_MAX_EVER;
            }

            float maxFound = 0;
            for (int i = 0; i < SAMPLE_LEN; i++) {
                // floatSamples now holds the center-clipped wave, so with maxEver 20 a peak of 50
                // reads as 40 and maxEver becomes max(40, 19.4) = 40.
                float x = Math.abs(floatSamples[i]);
                if (x > maxFound) {
                    maxFound = x;
                }
            }

            maxEver = Math.max(maxFound, maxEver);
        }
    }

    /**
     * Lag of the last chosen peak, 0 when none was found.
     */
    int lastMaxIndex;

    public int pitchToIndex(float pitchHz) {
        // Inverse of the lag-to-Hz step: 400 Hz gives 40; a pitch of 0 divides to infinity and the
        // cast yields Integer.MAX_VALUE.
        return (int) (SAMPLE_RATE / pitchHz);
    }

    public int getMinAutoCorrelationBufferIndex() {
        // The bound in Hz divided by 7.8125 and rounded down; it serves as both the lowest FFT
        // index kept and the first lag searched.
        return (int) Math.floor(FILTER_LOW_HZ * SAMPLE_LEN / (SAMPLE_RATE / 2.0f));
    }

    public int getMaxAutoCorrelationBufferIndex() {
        // Rounded up, and exclusive in both uses.
        return (int) Math.ceil(FILTER_HIGH_HZ * SAMPLE_LEN / (SAMPLE_RATE / 2.0f));
    }
}
