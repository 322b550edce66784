/*
 * Unchecked emulator failure; the error-code constructor leaves the message null.
 */
package brinotix.com.cast.cache;

public class EmulatorException extends RuntimeException {

    public EmulatorException(int errorCode) {
    }

    public EmulatorException(String message) {
        super(message);
    }
}
