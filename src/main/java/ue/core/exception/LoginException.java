/*
 * Checked login failure under CoreException, built with or without a message.
 */
package ue.core.exception;

public class LoginException extends CoreException {

    public LoginException() {
        super();
    }

    public LoginException(String detailMessage) {
        super(detailMessage);
    }

}
