package com.fentevex.fentevex;

import com.veldatix.sdk.inner.platform.ControlUI;

import org.junit.Test;

/**
 * The README's start: the game as Unity would drive it. GameHarness starts the stand-in server,
 * points the SDK at it and launches UnityPlayerActivity; this class then calls what Unity's C#
 * calls and prints every message the SDK sends back to the game object.
 */
public class UnityGame extends GameHarness {

    @Test
    public void play() {
        System.out.println("onCreate -> " + unity());
        System.out.println("IsInit() = " + activity.IsInit());

        activity.Login();
        show("Login()");
        activity.SubmitInfo(5, 1, "Server 1", "0", "r1001", "Hero", "1", "");
        show("SubmitInfo(5, ...)");
        activity.Pay("gem_60", "60 gems", "USD", 0.99f, "1", "Server 1", "r1001", "Hero", 1, "", "");
        show("Pay(gem_60, ...)");
        activity.Logout();
        show("Logout()");
    }

    private int shown = 1;

    private void show(String call) {
        for (int i = 0; i < 25; i++) {
            settle();
        }
        System.out.println(call + " -> " + unity().subList(shown, unity().size())
                + (ControlUI.dialog == null ? "" : ", on screen: " + ControlUI.dialog.getClass().getSimpleName()));
        shown = unity().size();
    }
}
