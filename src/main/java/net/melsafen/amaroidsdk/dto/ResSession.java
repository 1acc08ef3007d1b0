package net.melsafen.amaroidsdk.dto;

/**
 * Server answer to a session request: the new session id, or an error code.
 */
public class ResSession {
    /**
     * Gson fills these fields by reflection from the answer's keys, which is why there are no
     * setters.
     */
    private Integer errorCode;
    private Long id;

    public Integer getErrorCode() {
        return errorCode;
    }

    public Long getId() {
        return id;
    }
}
