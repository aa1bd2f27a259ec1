/*
 * Carries one int code posted on the EventBus; the receivers decide what each value means.
 */
package event;

/**
 * A task message on the EventBus; the code tells the receivers what happened.
 */
public class EventMessage {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
