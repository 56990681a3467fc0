/*
 * Stand-in for the exception of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it.
 */
package jec;

/**
 * The requested item does not exist (any more) in the mailbox.
 */
public class ItemNotFoundException extends ExchangeGeneralException {

    private static final long serialVersionUID = 1L;

    public ItemNotFoundException(String itemId) {
        super("ErrorItemNotFound: " + itemId);
    }
}
