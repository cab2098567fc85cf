package chat;

/**
 * One message of the chat between the client and the driver of an order.
 */
public class ChatMessage {
    private long id;
    private String author;
    private String text;

    /** Written by the driver (not by the client). */
    public boolean isFromDriver() {
        return "driver".equals(author);
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
