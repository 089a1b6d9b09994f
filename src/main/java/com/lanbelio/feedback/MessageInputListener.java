package com.lanbelio.feedback;

/**
 * The chat screen, as seen by its input bar and function panel.
 */
public interface MessageInputListener {
    /** A message was written and is being sent; show it. */
    void onClickSend(CustMessageBean message);

    /** The function panel was opened or closed. */
    void onClickAdd();

    /** The topic new messages belong to. */
    String getTopic();
}
