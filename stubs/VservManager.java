import java.util.Hashtable;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Stand-in for the ad SDK's entry class: it shows no ad. showAtStart hands straight on to the
 * MIDlet as the SDK does once its ad is over, and showAtEnd ends the MIDlet.
 */
public class VservManager {

    public static boolean startMainApp = false;

    private Solitario midlet;

    public VservManager(Solitario midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() throws MIDletStateChangeException {
        startMainApp = true;
        midlet.constructorMainApp();
        midlet.startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
