package com.cyvitro.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and plays the Dart side: -Dcalls="channel method key=value ...; ..." sends each
 * call through the Flutter host stand-in and prints its reply and the screens it started.
 * Run by the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("started " + activity.getApplication().getClass().getName() + " and " + activity.getClass().getName());
        for (String line : System.getProperty("calls", "").split(";")) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            Object[] arguments = new Object[2 * (words.length - 2)];
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                arguments[2 * (i - 2)] = pair[0];
                arguments[2 * (i - 2) + 1] = pair.length > 1 ? pair[1] : "";
            }
            Reply reply = Reply.send(activity, words[0], words[1], arguments);
            System.out.println(words[0] + " " + words[1] + " -> " + (reply.kind == null ? "no reply" : reply.kind + " " + reply.value));
            for (Intent started; (started = next(activity)) != null; ) {
                System.out.println("  screen started: " + started.toUri(0));
            }
        }
    }

    private static Intent next(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started != null ? started : shadowOf(activity.getApplication()).getNextStartedActivity();
    }
}
