/*
 * Holds the order id and the local photo path for a print upload, set by whoever posts the event
 * and read by its subscriber.
 */
package event;

/**
 * Asks the home screen to upload the photo of a print order.
 */
public class PhotoEvent {

    private String orderId;
    private String photoPath;

    public String getOrderId() {
        return orderId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

}
