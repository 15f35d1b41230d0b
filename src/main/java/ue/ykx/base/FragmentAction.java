/*
 * Lets a fragment ask its host to hide it, or query visibility.
 */
package ue.ykx.base;

public interface FragmentAction {

    void hide(boolean immediate);

    boolean isShow();

}
