import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RMIDlet extends MIDlet {

    static public int startCount = 0;

    /**
     * Called by JAM
     */
    final public void startApp () throws MIDletStateChangeException {
        // The JAM calls startApp again after a pause; only the first call creates the canvas and
        // its thread.
        if (startCount == 0) {
            new GameCanvas(this).startThread();
            startCount++;
        }
        else
            startGame();
    }

    /**
     * Pauses the application
     */
    final public void pauseApp () {
        // Screen 2 is opened before the state change is reported.
        Navigator.go(2);
        notifyPaused();
    }

    /**
     * Destroys the application
     */
    final public void destroyApp (boolean unconditional) throws MIDletStateChangeException {
        Navigator.shutdown();
    }

    /**
     * Hook run by prepare(); empty by default
     */
    public void onInit () {}

    /**
     * On the first call registers this midlet with the navigator and opens screen 1,
     * afterwards opens screen 3.
     */
    public void startGame () throws MIDletStateChangeException {
        // A null midlet marks the first start; it must be set before any resource loading, which
        // reads through Navigator.midlet.
        if (Navigator.midlet == null) {
            Navigator.midlet = this;
            Navigator.go(1);
        }
        else
            Navigator.go(3);
    }

    /**
     * Runs the onInit() hook
     */
    public void prepare () {
        onInit();
    }

    /**
     * Continues with startGame()
     */
    public void resume () throws MIDletStateChangeException {
        startGame();
    }
}
