/*
 * Posted with a type code; the receiver chooses how to renew from it.
 */
package login;

/**
 * Asks the home screen to renew the user session; type 4444 is an expired token.
 */
public class SessionEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
