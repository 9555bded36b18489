package com.mivorio.dev130378.app167669.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host here (not a test): starts the launcher activity,
 * prints the texts on screen, saves a PNG of each step in target/screens, and takes the taps named
 * in the system property "taps", separated by ';' ("long:" before a label long-presses it;
 * "wait:N" lets N milliseconds pass; "swipe:left", "swipe:right" and "swipe:down" drag a finger).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        // a tap that finds nothing says so in a line; anything else shows its trace
        result.getFailures().forEach(failure -> System.err.println(failure.getException() instanceof IllegalArgumentException
                ? failure.getMessage() : failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        new File("target/screens").mkdirs();
        Phone phone = new Phone().start();
        show(phone, 0, "start");
        String taps = System.getProperty("taps", "");
        int step = 0;
        for (String tap : taps.split(";")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            step++;
            if (tap.startsWith("wait:")) {
                phone.waitFor(Duration.ofMillis(Long.parseLong(tap.substring(5).trim())));
            } else if (tap.startsWith("swipe:")) {
                phone.swipe(tap.substring(6).trim());
            } else {
                phone.tap(tap.trim());
            }
            show(phone, step, tap.trim());
        }
    }

    private static void show(Phone phone, int step, String what) throws Exception {
        System.out.println("== " + step + ": " + what);
        System.out.print(phone.screen());
        while (!phone.sent.isEmpty()) {
            System.out.println("[sent] " + phone.sent.remove(0).toUri(0));
        }
        String png = "target/screens/" + step + ".png";
        phone.savePng(png);
        System.out.println("(" + png + ")");
    }
}
