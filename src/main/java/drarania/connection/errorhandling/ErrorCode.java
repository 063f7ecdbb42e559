package drarania.connection.errorhandling;

/**
 *  This is used to specify that an error has occurred. It has a code and a
 *  reason description.
 */
public final class ErrorCode extends Exception
{

    /**
     * Numeric code, kept apart from the reason text.
     */
    private int code;

    /**Constructor for the ErrorCode object
     *
     * @param  reason   The reason for the error
     * @param  inCode  The error code
     */
    public ErrorCode(int inCode, String reason)
    {
        // The reason key, such as "error.routing", becomes the exception message.
        super(reason);
        code = inCode;
    }

    /**
     *  Gets the code attribute of the ErrorCode object
     *
     * @return    The code value
     */
    public final int getCode()
    {
        return code;
    }

}
