/*
 * Replacement for the sound-pairing library's player, which cannot be had here: a small working
 * one of our own. It plays DataEncoder's symbols as tones through AudioTrack, on its own thread.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {

	private static final int SAMPLE_RATE = 44100;
	private static final int TONE_MS = 50;

	private int[] freqs = new int[0];
	private volatile Thread thread;

	/** The tone of each symbol: freqs[i] is symbol i's frequency in Hz. */
	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	/** Plays the symbols the given number of times, pausing pauseMs after each round. */
	public void play(final String symbols, final int times, final int pauseMs) {
		stop();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				playTones(symbols, times, pauseMs);
			}
		});
		thread.start();
	}

	public void stop() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private void playTones(String symbols, int times, int pauseMs) {
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
				SAMPLE_RATE * TONE_MS / 500);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		track.play();
		try {
			for (int t = 0; t < times && thread == Thread.currentThread(); t++) {
				for (int i = 0; i < symbols.length() && thread == Thread.currentThread(); i++) {
					byte[] pcm = tone(freqs[DataEncoder.SYMBOLS.indexOf(symbols.charAt(i))]);
					track.write(pcm, 0, pcm.length);
				}
				Thread.sleep(pauseMs);
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			track.stop();
			track.release();
		}
	}

	/** TONE_MS of a sine at freq Hz, 16-bit little-endian PCM. */
	private static byte[] tone(int freq) {
		int n = SAMPLE_RATE * TONE_MS / 1000;
		byte[] pcm = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			short s = (short) (Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE) * 0.8 * Short.MAX_VALUE);
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}
}
