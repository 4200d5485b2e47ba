package com.brivivio.radar;

/**
 * A service alert announced by the headers of an alert check response.
 */
class Alert {
    private final String title;
    private final String message;
    private final boolean lowPriority;

    Alert(String title, String message, boolean lowPriority) {
        this.title = title;
        this.message = message;
        this.lowPriority = lowPriority;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLowPriority() {
        return lowPriority;
    }
}
