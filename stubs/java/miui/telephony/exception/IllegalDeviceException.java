// Stand-in for the system UI SDK's miui.telephony.exception.IllegalDeviceException.
package miui.telephony.exception;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException(String message) {
        super(message);
    }
}
