/*
 * Callbacks that a registered key entry receives: tryAdvance on its next key and showStep on
 * scroll.
 */
package ralnetia.kr.alltourmap.monkey;

public interface KeyActionListener {
    Boolean tryAdvance(final int[]step, int index);
    void showStep(final int[]step, int index);
}
