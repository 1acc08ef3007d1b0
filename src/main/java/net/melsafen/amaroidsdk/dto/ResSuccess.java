package net.melsafen.amaroidsdk.dto;

/**
 * Server answer to a submission; a null or zero error code means success.
 */
public class ResSuccess {
    /**
     * A key missing from the answer leaves this null, which counts as success.
     */
    private Integer errorCode;

    public Integer getErrorCode() {
        return errorCode;
    }
}
