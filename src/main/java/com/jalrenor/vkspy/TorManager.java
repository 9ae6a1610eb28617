package com.jalrenor.vkspy;

import android.util.Log;

import com.jalrenor.app.AppContextHolder;
import com.jalrenor.utils.MainLooperHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the Tor program in the background. The program is the one named by the system property
 * "vkspy.tor.path", or else the "tor" binary the app ships in its files directory. It is started
 * once per process and stopped when the process exits.
 */
public class TorManager {

    public interface TorReadyListener {
        void onTorReady();
    }

    private static final String TAG = "TorManager";

    private static TorManager instance;

    private Process process;
    private TorReadyListener listener;
    private boolean ready;

    public static synchronized TorManager getInstance() {
        if (instance == null) {
            instance = new TorManager();
        }
        return instance;
    }

    /**
     * Starts Tor unless it already runs. The listener, replacing any earlier one, is called on the
     * main thread once Tor reports "Bootstrapped 100%", or at once if it already has. Nothing
     * waits for it.
     */
    public void start(TorReadyListener listener) {
        this.listener = listener;
        if (ready) {
            notifyReady();
            return;
        }
        if (process != null) {
            return;
        }

        File filesDir = AppContextHolder.getContext().getFilesDir();
        String path = System.getProperty("vkspy.tor.path", new File(filesDir, "tor").getPath());
        try {
            process = new ProcessBuilder(path, "--DataDirectory", new File(filesDir, "tor-data").getPath())
                    .redirectErrorStream(true)
                    .start();
        } catch (IOException e) {
            Log.e(TAG, "Tor could not be started", e);
            return;
        }

        final Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                started.destroy();
            }
        });

        // Tor writes its log to stdout; the whole output is read so that Tor never blocks on it.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.contains("Bootstrapped 100%")) {
                            MainLooperHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ready = true;
                                    notifyReady();
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Tor output could not be read", e);
                }
            }
        }, "tor-output");
        reader.setDaemon(true);
        reader.start();
    }

    private void notifyReady() {
        if (listener != null) {
            listener.onTorReady();
        }
    }
}
