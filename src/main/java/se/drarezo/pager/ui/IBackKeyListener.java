package se.drarezo.pager.ui;

/**
 * Something that may consume a back key press; see goBack for the return contract.
 */
public interface IBackKeyListener {
    /**
     * Called when the back key is pressed. Should return true if it "handled" the key press.
     * @return boolean.
     */
    boolean goBack();
}
